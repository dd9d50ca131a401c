/*
 * Robolectric tests of the customer display, which the main screen shows on an added second
 * display when the advertising flag is set. Each test starts the main screen through start, which
 * also fetches the presentation from the activity. One test drives weighings and key input on the
 * main screen and reads the mirrored texts back. The other writes two one-colour JPEGs to the
 * advertising folder and waits for them to appear in turn. A helper samples the centre colour of
 * the banner's image.
 */
package lf.eScale.ui.activity;

import static com.mitator.scale.sync.SyncPeers.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import lf.eScale.PrinterC;
import lf.eScale.R;
import lf.eScale.ScaleLauncher;

/**
 * The customer display on a second (presentation) display, as MainActivity creates it when the
 * advertising is switched on in the settings: it mirrors the weighing and the labelled item, and
 * after advs_start_waittimes idle seconds shows the advertising images in turn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land", shadows = PrinterC.Connection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerDisplayTest {
    /** The code reads the advertising images from this fixed folder. */
    private static final File ADVS = new File("/mnt/sdcard/LF/advs");
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainScreen screen;
    private CustomerDisplay customer;

    @After
    public void tearDown() throws Exception {
        // The screen stays null when start failed before it was assigned, so there is nothing to
        // stop then.
        if (screen != null)
            screen.stop();
    }

    /** The main screen started with a second display attached and the settings given (advertising on). */
    private void start(String... settings) throws Exception {
        // The display must exist before the screen starts, or the main screen has no second
        // display to put the presentation on.
        ShadowDisplayManager.addDisplay("w800dp-h480dp-land", 2 /* Display.TYPE_EXTERNAL */);
        screen = MainScreen.start(folder.getRoot(), settings);
        // The activity keeps its presentation in this private field; every lookup below goes
        // through it.
        customer = ReflectionHelpers.getField(screen.activity, "CustomerPresentation");
        assertTrue(customer.isShowing());
    }

    private String text(int id) {
        // The id must name a TextView in the presentation's layout, or the cast fails.
        return ((TextView) customer.findViewById(id)).getText().toString();
    }

    @Test
    public void mirrorsTheWeighingAndTheLabelledItem() throws Exception {
        start("advs_start_flag", "1", "show_itemImages_flag", "0");
        MainScreen.download(0x98, "goods.json");
        screen.tap(R.id.floatKeyBoard);
        screen.keys("1001");
        screen.weigh(320);
        screen.tap(R.id.btn_clear_tare);
        // Gross 1570 g less the 320 g tare gives the 1.250 shown; 6.50 × 1.250 = 8.125, shown as
        // 8.13.
        screen.weigh(1570);
        // The weighing after the tap sends a further reading for the display to mirror.
        screen.tap(R.id.one_item_area);
        screen.weigh(1570);

        assertEquals("1.250", text(R.id.tvItemWeight));
        assertEquals("0.320", text(R.id.tvItemTare));
        assertEquals("6.50", text(R.id.tvItemprice));
        assertEquals("8.13", text(R.id.tvTotalSum));
        assertEquals("苹果", text(R.id.one_item_name));
        assertEquals("1001", text(R.id.one_item_code));
        assertTrue(((CheckBox) customer.findViewById(R.id.chk_wdStatus)).isChecked());
        assertTrue(((CheckBox) customer.findViewById(R.id.chk_tareStatus)).isChecked());
        assertEquals(View.VISIBLE, customer.findViewById(R.id.one_item_area).getVisibility());

        screen.tap(R.id.floatKeyBoard);
        screen.keys("1");                   // the list found again: no item labelled
        // With no item labelled, the unit price falls back to 0.00.
        assertEquals("0.00", text(R.id.tvItemprice));
        assertEquals(View.GONE, customer.findViewById(R.id.one_item_area).getVisibility());
    }

    @Test
    public void showsTheAdvertisingImagesInTurnAfterTheIdleWait() throws Exception {
        // The result is kept so that the cleanup removes the folder only when this test made it.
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
            // A one-second idle wait, two images, one second for each.
            start("advs_start_flag", "1", "advs_display_mode", "0", "advs_start_waittimes", "1", "advs_image_count", "2",
                    "advs_image_waittimes", "1");
            View ads = customer.findViewById(R.id.advs_show_area);
            // Right after start the idle wait has not passed yet, so the advertising is still
            // hidden.
            assertEquals(View.GONE, ads.getVisibility());

            pumpUntil(() -> ads.getVisibility() == View.VISIBLE, 10000); // the idle timer runs in real time
            assertEquals(View.GONE, customer.findViewById(R.id.one_item_area).getVisibility());

            // The same ImageView is sampled below, so the test relies on the banner changing its
            // drawable instead of swapping views.
            ImageView shown = firstImageView((Banner) customer.findViewById(R.id.advs_banner_image));
            pumpUntil(() -> colourShown(shown) == Color.RED, 10000);
            // The one-second image wait passes before the next colour is expected; red, blue, red
            // shows the two images wrapping round to the first.
            ScaleLauncher.keepRunning(Duration.ofSeconds(1));
            pumpUntil(() -> colourShown(shown) == Color.BLUE, 10000);
            ScaleLauncher.keepRunning(Duration.ofSeconds(1));
            pumpUntil(() -> colourShown(shown) == Color.RED, 10000);
        } finally {
            for (File image : images) image.delete();
            // The images go first, because File.delete fails on a folder that still holds files.
            if (madeFolder) ADVS.delete();
        }
    }

    /**
     * Searches depth-first in child order and returns the first ImageView found, or null when the
     * tree has none.
     */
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

    /** The colour in the middle of the picture shown (Glide hands it over from its own threads), each channel rounded to 0 or 255. */
    private static int colourShown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Until a bitmap arrives this returns 0, which matches neither Color.RED nor Color.BLUE,
        // so the pumping goes on.
        if (!(drawable instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // A 32 × 32 image is sampled at (16, 16), away from the edges.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Integer division maps 0–127 to 0 and 128–255 to 255, so JPEG noise such as a red of 254
        // with a green of 3 still counts as Color.RED.
        return Color.rgb(Color.red(pixel) / 128 * 255, Color.green(pixel) / 128 * 255, Color.blue(pixel) / 128 * 255);
    }
}
