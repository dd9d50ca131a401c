package lf.eScale.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import lf.eScale.R;
import lf.eScale.ui.comm.LB_WeightData;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;

/**
 * The customer display on a second (presentation) display, created and shown as
 * MainActivity.setCustomerDisplay does: it mirrors the item and the weighing the main screen hands
 * it, and after advs_start_waittimes idle seconds shows the advertising images in turn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerDisplayTest {
    /** The code reads the advertising images from this fixed folder. */
    private static final File ADVS = new File("/mnt/sdcard/LF/advs");
    private CustomerDisplay customer;

    @Before
    public void setUp() {
        Lb_Keys.mContext = RuntimeEnvironment.getApplication();
        Utils.init(RuntimeEnvironment.getApplication());
        sys_variable.advs_start_flag = 1;
        sys_variable.advs_display_mode = 0;
        sys_variable.advs_start_waittimes = 1;
        sys_variable.advs_image_count = 2;
        sys_variable.advs_image_waittimes = 1;
        sys_variable.show_itemImages_flag = 0;
        sys_variable.display_price_unit = 0;
    }

    @After
    public void tearDown() {
        if (customer != null) customer.dismiss();
        sys_variable.advs_start_flag = 0;
        sys_variable.advs_start_waittimes = 30;
        sys_variable.advs_image_count = 1;
        sys_variable.advs_image_waittimes = 5;
        sys_variable.show_itemImages_flag = 1;
    }

    /** MainActivity.setCustomerDisplay: the first presentation display gets a new CustomerDisplay, shown. */
    private void showOnSecondDisplay() {
        ShadowDisplayManager.addDisplay("w800dp-h480dp-land", 2 /* Display.TYPE_EXTERNAL */);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayManager displays = (DisplayManager) main.getSystemService(Context.DISPLAY_SERVICE);
        Display[] presentationDisplays = displays.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        assertTrue(presentationDisplays.length > 0);
        customer = new CustomerDisplay(main, presentationDisplays[0]);
        customer.show();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) customer.findViewById(id)).getText().toString();
    }

    @Test
    public void mirrorsTheItemAndTheWeighingOfTheMainScreen() {
        showOnSecondDisplay();
        Goods apple = new Goods("1001", "苹果", "", 12.5f);
        apple.setby_count((byte) 1);
        LB_WeightData.Item_Price = 12.5;
        LB_WeightData.net_tare = 0.1;
        LB_WeightData.is_tare = 1;
        LB_WeightData.Is_Ok = 1;
        LB_WeightData.Is_Zero = 0;

        customer.setItemInfo(apple);           // an item picked on the main screen
        customer.setCustomerNetweight(1.2);    // a scale reading (handler case -1)

        assertEquals("1.200", text(R.id.tvItemWeight));
        assertEquals("0.100", text(R.id.tvItemTare));
        assertEquals("12.50", text(R.id.tvItemprice));
        assertEquals("15.00", text(R.id.tvTotalSum));
        assertEquals("苹果", text(R.id.one_item_name));
        assertEquals("1001", text(R.id.one_item_code));
        assertTrue(text(R.id.one_item_price).startsWith("12.50"));
        assertTrue(((CheckBox) customer.findViewById(R.id.chk_wdStatus)).isChecked());
        assertTrue(((CheckBox) customer.findViewById(R.id.chk_tareStatus)).isChecked());
        assertEquals(View.VISIBLE, customer.findViewById(R.id.one_item_area).getVisibility());

        customer.setItemInfo(null);            // the main screen's list refreshed: no item
        assertEquals("0.00", text(R.id.tvItemprice));
        assertEquals(View.GONE, customer.findViewById(R.id.one_item_area).getVisibility());
    }

    @Test
    public void showsTheAdvertisingImagesInTurnAfterTheIdleWait() throws Exception {
        boolean madeFolder = ADVS.mkdirs();
        File[] images = {new File(ADVS, "1.jpg"), new File(ADVS, "2.jpg")};
        int[] colours = {Color.RED, Color.BLUE};
        try {
            for (int i = 0; i < images.length; i++) {
                Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(colours[i]);
                try (FileOutputStream out = new FileOutputStream(images[i])) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
            showOnSecondDisplay();
            View ads = customer.findViewById(R.id.advs_show_area);
            assertEquals(View.GONE, ads.getVisibility());

            long end = System.currentTimeMillis() + 10000;   // the idle timer runs in real time
            while (ads.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, ads.getVisibility());
            assertEquals(View.GONE, customer.findViewById(R.id.one_item_area).getVisibility());

            ImageView shown = firstImageView((Banner) customer.findViewById(R.id.advs_banner_image));
            assertEquals(Color.RED, colourShown(shown, Color.RED));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(sys_variable.advs_image_waittimes));
            assertEquals(Color.BLUE, colourShown(shown, Color.BLUE));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(sys_variable.advs_image_waittimes));
            assertEquals(Color.RED, colourShown(shown, Color.RED));
        } finally {
            for (File image : images) image.delete();
            if (madeFolder) ADVS.delete();
        }
    }

    private static ImageView firstImageView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) return (ImageView) child;
            if (child instanceof ViewGroup) {
                ImageView found = firstImageView((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Glide loads on its own threads and hands the picture to the main looper: wait for the expected one. */
    private static int colourShown(ImageView view, int expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        int colour = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                colour = Color.rgb(Color.red(pixel) / 128 * 255, Color.green(pixel) / 128 * 255, Color.blue(pixel) / 128 * 255);
                if (colour == expected) return colour;
            }
            Thread.sleep(50);
        }
        return colour;
    }
}
