package lf.eScale.ui.activity;

import static lf.eScale.ui.activity.BlockingDialogs.answer;
import static lf.eScale.ui.comm.AIHelperTest.RED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import app.barcode.image.EscPosCommands;
import lf.eScale.PrinterC;
import lf.eScale.R;
import lf.eScale.ScaleLauncher;
import lf.eScale.http.BootReceiver;
import lf.eScale.http.PubInfo;
import lf.eScale.lable_prt.BarCodeUtils;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.LB_WeightData;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_group;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;
import standin.GoodsServer;
import standin.ImageUpdateServer;
import standin.PcSoftware;

/** The main screen's jobs, worked through the views a user touches, as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land", shadows = PrinterC.Connection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainScreen screen;

    @After
    public void tearDown() throws Exception {
        if (screen != null)
            screen.stop();
    }

    private boolean checked(int id) {
        return ((CheckBox) screen.view(id)).isChecked();
    }

    /** When the scale has booted, BootReceiver starts the main screen. */
    @Test
    public void bootStartsTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(BootReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new BootReceiver().onReceive(app, boot); // as the system hands it the broadcast
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Weight and total as the scale reports them; negative, unstable and overload readings. */
    @Test
    public void weighingShowsTheScalesReadings() throws Exception {
        screen = MainScreen.start(folder.getRoot());
        MainScreen.download(0x98, "goods.json");
        screen.tap(R.id.floatKeyBoard);
        screen.keys("1001");
        screen.weigh(1250);
        assertEquals("1.250", screen.text(R.id.tvItemWeight));
        assertEquals("6.50", screen.text(R.id.tvItemprice));
        assertEquals("8.13", screen.text(R.id.tvTotalSum));
        assertTrue(checked(R.id.chk_wdStatus));

        screen.weigh(-50);
        assertEquals("-0.050", screen.text(R.id.tvItemWeight));
        assertEquals(screen.activity.getColor(R.color.colorbtnDel), ((ColorDrawable) screen.view(R.id.tvItemWeight).getBackground()).getColor());

        screen.weigh(1300, false, 0);
        assertEquals("1.300", screen.text(R.id.tvItemWeight));
        assertFalse(checked(R.id.chk_wdStatus));

        screen.weigh(31000, true, -2);
        assertEquals("------", screen.text(R.id.tvItemWeight));
        assertEquals("过载", screen.text(R.id.tvMsgInfo));
    }

    /** Zero, tare and cancel tare by the buttons, a preset tare typed in. */
    @Test
    public void zeroTareAndPresetTare() throws Exception {
        screen = MainScreen.start(folder.getRoot());
        screen.weigh(20);
        screen.tap(R.id.btn_clear_zero);
        assertEquals("清零成功", screen.message());
        screen.weigh(20);
        assertEquals("0.000", screen.text(R.id.tvItemWeight));
        assertTrue(checked(R.id.chk_zeroStatus));

        screen.weigh(320);
        screen.tap(R.id.btn_clear_tare);
        assertEquals("去皮成功", screen.message());
        screen.weigh(1320);
        assertEquals("0.300", screen.text(R.id.tvItemTare));
        assertEquals("1.000", screen.text(R.id.tvItemWeight));
        assertTrue(checked(R.id.chk_tareStatus));
        assertEquals("取消去皮", screen.text(R.id.btn_clear_tare));

        screen.tap(R.id.btn_clear_tare);
        assertEquals("取消去皮成功", screen.message());
        screen.weigh(1320);
        assertEquals("1.300", screen.text(R.id.tvItemWeight));
        assertEquals("去皮", screen.text(R.id.btn_clear_tare));

        answer("150");
        screen.tap(R.id.btn_set_tare);
        assertEquals("预置皮重成功", screen.message());
        screen.weigh(1320);
        assertEquals("0.150", screen.text(R.id.tvItemTare));
        assertEquals("1.150", screen.text(R.id.tvItemWeight));
    }

    /**
     * Goods found by code or pinyin initials from the keys (one hit the big card, several the grid,
     * none nothing), by big and small group, by hot-key class; the keyboard switch.
     */
    @Test
    public void findingGoods() throws Exception {
        screen = MainScreen.start(folder.getRoot());
        MainScreen.download(0x97, "classes.json");
        MainScreen.download(0x98, "goods.json");
        MainScreen.download(0x94, "hotkeys.json");
        screen.restart();
        assertFalse(screen.shown(R.id.key_area));
        screen.tap(R.id.floatKeyBoard);
        assertTrue(screen.shown(R.id.key_area));

        screen.keys("100");
        assertEquals(2, screen.count(R.id.goods_item_list));
        assertFalse(screen.shown(R.id.one_item_area));
        screen.keys("2");
        assertTrue(screen.shown(R.id.one_item_area));
        assertEquals("香蕉", screen.text(R.id.one_item_name));
        assertEquals("3.20￥/kg", screen.text(R.id.one_item_price));
        screen.keys("clear");
        screen.keys("jd");
        assertEquals("鸡蛋", screen.text(R.id.one_item_name));
        assertEquals("1.20￥/PCS", screen.text(R.id.one_item_price));
        screen.keys("x");
        assertFalse(screen.shown(R.id.one_item_area));
        assertEquals(0, screen.count(R.id.goods_item_list));
        screen.tap(R.id.btn_key_point);
        screen.tap(R.id.btn_key_show);
        assertFalse(screen.shown(R.id.key_area));

        assertEquals(3, screen.count(R.id.goods_group_list));
        screen.pick(R.id.goods_group_list, 2);
        assertTrue(screen.shown(R.id.one_item_area));
        assertEquals("鸡蛋", screen.text(R.id.one_item_name));
        screen.pick(R.id.goods_group_list, 1);
        assertEquals(2, screen.count(R.id.goods_item_list));
        assertEquals(1, screen.count(R.id.goods_smallgroup_list));
        screen.pick(R.id.goods_group_list, 0);
        screen.pick(R.id.goods_smallgroup_list, 0);
        assertEquals(3, screen.count(R.id.goods_item_list));

        assertEquals(1, screen.count(R.id.hotkey_class_list));
        screen.pick(R.id.hotkey_class_list, 0);
        assertEquals(2, screen.count(R.id.goods_item_list));
        assertEquals("1001", ((Goods) ((GridView) screen.view(R.id.goods_item_list)).getItemAtPosition(0)).getplu_code());
    }

    /**
     * An item picked on the card is weighed and its label printed: the sale is kept (the PC reads
     * it back) and the item joins the hot goods row, whose tap prints it again; print by typed
     * code, an unknown code refused; the reprint; a counted item asks its count.
     */
    @Test
    public void pickedItemIsWeighedPrintedAndSold() throws Exception {
        screen = MainScreen.start(folder.getRoot());
        MainScreen.download(0x98, "goods.json");
        screen.tap(R.id.floatKeyBoard);
        screen.keys("1001");
        screen.weigh(1250);
        PrinterC.sent.reset();
        screen.tap(R.id.one_item_area);
        assertTrue(PrinterC.sent.size() > 0);
        JSONArray sales = MainScreen.PC.read(0x199, 0);
        assertEquals(1, sales.size());
        JSONObject sale = sales.getJSONObject(0);
        assertEquals("苹果", sale.getString("item_name"));
        assertEquals(1.25f, sale.getFloatValue("sale_weight"), 0.0001f);
        assertEquals(8.13f, sale.getFloatValue("sale_money"), 0.0001f);
        assertEquals("2001001008130", sale.getString("bar_code"));
        assertEquals(1, new dal_goods().getModel("1001").getclick_count());
        assertEquals("", screen.text(R.id.edtKeyvalue));

        screen.weigh(1500);
        screen.pick(R.id.hot_item_list, 0);
        assertEquals(2, new dal_goods().getModel("1001").getclick_count());
        PrinterC.sent.reset();
        screen.tap(R.id.btn_key_Print);
        assertTrue(PrinterC.sent.size() > 0);
        assertEquals(3, MainScreen.PC.read(0x199, 0).size());

        screen.tap(R.id.floatKeyBoard);
        screen.keys("9999");
        screen.tap(R.id.btn_key_Print);
        assertEquals("商品不存在：9999", screen.message());
        screen.keys("clear");
        screen.keys("2001");
        answer("3");
        screen.tap(R.id.btn_key_Print);
        JSONObject eggs = MainScreen.PC.read(0x199, 0).getJSONObject(3);
        assertEquals("鸡蛋", eggs.getString("item_name"));
        assertEquals(3f, eggs.getFloatValue("sale_count"), 0.0001f);
        assertEquals(3.6f, eggs.getFloatValue("sale_money"), 0.0001f);
    }

    /**
     * Labels refused: no weight, under the item's tare, not stable, the same weight again, no
     * price, off sale; a label the printer refused does not count as printed.
     */
    @Test
    public void printingRefusals() throws Exception {
        screen = MainScreen.start(folder.getRoot(), "avert_same_print", "1");
        MainScreen.download(0x98, "goods.json");
        JSONObject free = new JSONObject();
        free.put("plu_code", "3001");
        free.put("plu_name", "赠品");
        free.put("by_count", 1);
        free.put("sale_price", 0);
        MainScreen.PC.download(0x98, List.of(free));
        screen.tap(R.id.floatKeyBoard);
        screen.keys("1002");
        screen.tap(R.id.one_item_area);
        assertEquals("重量错误", screen.message());
        screen.weigh(15);
        screen.tap(R.id.one_item_area);
        assertEquals("重量异常，须大于商品皮重", screen.message());
        screen.weigh(800, false, 0);
        screen.tap(R.id.one_item_area);
        assertEquals("重量不稳定", screen.message());

        screen.weigh(800);
        screen.tap(R.id.one_item_area);
        screen.tap(R.id.floatKeyBoard);
        screen.keys("1002");
        screen.weigh(801);
        screen.tap(R.id.one_item_area);
        assertEquals("相同重量已打印，请勿重复打印", screen.message());
        screen.keys("clear");
        screen.keys("3001");
        screen.weigh(900);
        screen.tap(R.id.one_item_area);
        assertEquals("商品单价异常", screen.message());
        assertEquals(1, MainScreen.PC.read(0x199, 0).size());

        MainScreen.download(0x9a, "status.json");
        screen.keys("clear");
        screen.keys("1002");
        screen.tap(R.id.one_item_area);
        assertEquals("该商品已停售", screen.message());
        assertTrue(screen.shown(R.id.one_item_status));

        PrinterC.status = new byte[]{0, 0x20, 0, 0, 0}; // cover open: the label is not printed
        find("1001", 700);
        screen.tap(R.id.one_item_area);
        assertTrue(screen.message().startsWith("打印机开盖"));
        PrinterC.status = new byte[5];
        find("1001", 700);
        screen.tap(R.id.one_item_area); // the same weight again prints, as nothing was printed
        assertEquals(2, MainScreen.PC.read(0x199, 0).size());
    }

    /** Types the code on the keys (opened when hidden) and puts the load on the pan. */
    private void find(String code, int grams) throws Exception {
        if (!screen.shown(R.id.key_area))
            screen.tap(R.id.floatKeyBoard);
        screen.keys("clear");
        screen.keys(code);
        screen.weigh(grams);
    }

    private JSONObject lastSale() throws Exception {
        JSONArray sales = MainScreen.PC.read(0x199, 0);
        return sales.getJSONObject(sales.size() - 1);
    }

    /**
     * Price change modes behind the admin password: a temporary price and a discount label the
     * sale at the new price, a permanent price is stored without a label, a fixed total labels it.
     */
    @Test
    public void priceChangeModes() throws Exception {
        screen = MainScreen.start(folder.getRoot(), "admin_audit_pswd", "1234", "start_chgprice_func", "1",
                "start_discounts_func", "1", "start_longchgprice_func", "1", "start_fixMoney_func", "1");
        MainScreen.download(0x98, "goods.json");
        answer("1111");
        screen.tap(R.id.btn_chgprice_temp);
        assertEquals("密码错误", screen.message());
        new Handler(Looper.getMainLooper()).post(() -> { // a QR code held up: two frames queued
            audit_pswd_dialog audit = (audit_pswd_dialog) ShadowDialog.getLatestDialog();
            Bitmap qr = BarCodeUtils.getQRCodeBitmap("1234", 200, 200, 0);
            audit.TakePictureListener.onSetBitMap(qr);
            audit.TakePictureListener.onSetBitMap(qr);
        });
        screen.tap(R.id.btn_chgprice_temp);
        assertEquals("临时改价模式", screen.text(R.id.tvMsgInfo));

        find("1001", 1000);
        answer("8");
        screen.tap(R.id.one_item_area);
        assertEquals(8f, lastSale().getFloatValue("sale_price"), 0.001f);
        assertEquals(8f, lastSale().getFloatValue("sale_money"), 0.001f);
        find("1001", 2000);
        answer(new int[]{R.id.radio_check_dis}, "50");
        screen.tap(R.id.one_item_area);
        assertEquals(6.5f, lastSale().getFloatValue("sale_money"), 0.001f);
        find("1001", 3000);
        answer(new int[]{R.id.radio_chg_price}, "7");
        screen.tap(R.id.one_item_area);
        assertEquals("改价成功", screen.message());
        assertEquals(7f, new dal_goods().getModel("1001").getunit_price(), 0.001f);
        assertEquals(2, MainScreen.PC.read(0x199, 0).size());
        find("2001", 3000);
        answer(new int[]{R.id.radio_fix_money}, "5");
        screen.tap(R.id.one_item_area);
        assertEquals(5f, lastSale().getFloatValue("sale_money"), 0.001f);

        screen.tap(R.id.btn_chgprice_temp);
        assertEquals("", screen.text(R.id.tvMsgInfo));
    }

    /**
     * Prepackaged mode: the picked item's dialog prints the copies typed, again for each new
     * steady weight with auto-print on (its readings come with the camera's frames, so the AI is
     * on), and a copy of the last weight. Big-package mode labels a typed weight.
     */
    @Test
    public void prepackagedAndBigPackageModes() throws Exception {
        screen = MainScreen.start(folder.getRoot(), "use_ai_flag", "0", "start_bigprepacked_flag", "1");
        MainScreen.keepRunningUntil(() -> sys_variable.sf_CameraHelper != null, Duration.ofSeconds(10));
        MainScreen.download(0x98, "goods.json");
        screen.tap(R.id.btn_prepacked);
        assertEquals("预包装模式", screen.text(R.id.tvMsgInfo));
        find("1001", 500);
        screen.tap(R.id.one_item_area);
        assertEquals("苹果", screen.textInDialog(R.id.tv_item_name));
        screen.tapInDialog(R.id.btn_key_numdel);
        screen.tapInDialog(R.id.btn_key_2);
        screen.tapInDialog(R.id.btn_print);
        ScaleLauncher.keepRunning(Duration.ofSeconds(1));
        assertEquals("2", screen.textInDialog(R.id.tv_print_success_count));
        assertEquals("2001001003258", LB_WeightData.print_bar_code);

        screen.tapInDialog(R.id.chk_auto_flag);
        screen.weigh(800);
        ScaleLauncher.keepRunning(Duration.ofSeconds(1));
        assertEquals("2001001005207", LB_WeightData.print_bar_code);
        screen.tapInDialog(R.id.chk_auto_flag);
        screen.weigh(0);
        screen.tapInDialog(R.id.btn_copy_print);
        ScaleLauncher.keepRunning(Duration.ofSeconds(1));
        assertEquals("2001001005207", LB_WeightData.print_bar_code);
        assertEquals(0, MainScreen.PC.read(0x199, 0).size());
        screen.tapInDialog(R.id.btn_set_back);
        screen.tap(R.id.btn_prepacked);

        screen.tap(R.id.btn_bigprepacked);
        assertEquals("大包装模式", screen.text(R.id.tvMsgInfo));
        find("1001", 0);
        answer("12.5");
        screen.tap(R.id.one_item_area);
        JSONObject sale = lastSale();
        assertEquals("苹果(大包装)", sale.getString("item_name"));
        assertEquals(12.5f, sale.getFloatValue("sale_weight"), 0.0001f);
        assertEquals(81.25f, sale.getFloatValue("sale_money"), 0.0001f);
    }

    /**
     * One label for several goods: picks are queued (and sold) up to 8, a row deleted, the rest
     * printed on one label and reprinted; goods off and on sale by a long press; paper
     * calibration and feed.
     */
    @Test
    public void severalGoodsOnOneLabelSaleLockAndPaper() throws Exception {
        screen = MainScreen.start(folder.getRoot(), "use_labmanyitem", "1", "use_itemlock", "1");
        MainScreen.download(0x98, "goods.json");
        List<JSONObject> style = PcSoftware.load(Paths.get("examples/pc-software/labelstyle.json"));
        style.forEach(row -> row.put("labNo", 99)); // the several-goods label
        MainScreen.PC.download(0x95, style);
        screen.tap(R.id.btn_lab_goods);
        assertTrue(screen.shown(R.id.lab_goods_area));
        for (int i = 1; i <= 9; i++) {
            find("1001", 1000);
            screen.tap(R.id.one_item_area);
        }
        assertEquals("商品已满，不能再增加，可重打", screen.message());
        assertEquals("8", screen.text(R.id.txt_sub_total_count));
        assertEquals(8, MainScreen.PC.read(0x199, 0).size());
        screen.tap(R.id.btn_sub_del);
        assertEquals("请先选择要删除的商品", screen.message());
        screen.pick(R.id.lab_goods_list, 0);
        screen.tap(R.id.btn_sub_del);
        screen.tapInDialog(R.id.btn_confirm);
        assertEquals("7", screen.text(R.id.txt_sub_total_count));
        assertEquals("45.50", screen.text(R.id.txt_sub_total_sum));
        PrinterC.sent.reset();
        screen.tap(R.id.btn_sub_print);
        assertTrue(screen.message(), PrinterC.sent.size() > 0);
        assertEquals("0", screen.text(R.id.txt_sub_total_count));
        PrinterC.sent.reset();
        screen.keys("clear");
        screen.tap(R.id.btn_key_Print);
        assertTrue(PrinterC.sent.size() > 0);
        screen.tap(R.id.btn_lab_goods);
        assertFalse(screen.shown(R.id.lab_goods_area));

        find("1001", 0);
        screen.longPress(R.id.one_item_area);
        screen.tapInDialog(R.id.btn_confirm);
        assertTrue(screen.shown(R.id.one_item_status));
        assertEquals(1, new dal_goods().getModel("1001").getstatus());
        screen.keys("clear");
        screen.keys("100");
        screen.pickLong(R.id.goods_item_list, 0);
        screen.tapInDialog(R.id.btn_confirm);
        assertEquals(0, new dal_goods().getModel("1001").getstatus());

        PrinterC.sent.reset();
        screen.tap(R.id.btn_printAgain);
        assertArrayEquals(EscPosCommands.paperStudy(), PrinterC.sent.toByteArray());
        PrinterC.sent.reset();
        screen.tap(R.id.btn_key_page);
        assertArrayEquals(EscPosCommands.feedPaper(), PrinterC.sent.toByteArray());
    }

    /**
     * AI on the main screen, started in trial: study mode teaches the picked item from the
     * camera's frame and takes its photo; a settled weight starts recognition, which lists the
     * item (handed on behind the camera's licence gate); an empty pan clears the list; the
     * refresh key recognizes again.
     */
    @Test
    public void aiStudyAndRecognition() throws Exception {
        File images = folder.newFolder("images");
        String imagesBefore = ReflectionHelpers.getStaticField(PubInfo.class, "LOG_PATH_SDCARD_IMAGES_DIR");
        ReflectionHelpers.setStaticField(PubInfo.class, "LOG_PATH_SDCARD_IMAGES_DIR", images.getPath());
        screen = MainScreen.start(folder.getRoot(), "use_ai_flag", "0");
        MainScreen.keepRunningUntil(() -> AIHelper.getAiInitIsOk() && sys_variable.sf_CameraHelper != null, Duration.ofSeconds(10));
        ScaleLauncher.keepRunning(Duration.ofMillis(300));
        assertEquals("1.0(AI试用)", screen.text(R.id.tv_sysver_tip));
        screen.tap(R.id.btn_ai_refresh); // the camera opens for a frame, and the licence keeps it shut
        String refused = "Open Camera Failed:SFM-3 未激活(-1007)";
        MainScreen.keepRunningUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10));
        assertEquals(refused, screen.message());
        MainScreen.download(0x98, "goods.json");
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(RED);
        try (AutoCloseable camera = screen.camera(red)) {
            screen.longPress(R.id.btn_key_study);
            assertEquals("已开启AI学习模式", screen.message());
            find("1001", 500);
            assertEquals("学习模式", screen.text(R.id.tvItemWeight));
            screen.tap(R.id.one_item_area);
            assertEquals("苹果", screen.textInDialog(R.id.tv_item_name));
            ScaleLauncher.keepRunning(Duration.ofMillis(300));
            screen.tapInDialog(R.id.btn_study);
            assertEquals(1, ((GridView) MainScreen.top().findViewById(R.id.study_picture_list)).getCount());
            screen.takePhotoNext();
            screen.tapInDialog(R.id.btn_take_picture);
            assertEquals("保存成功", screen.message());
            // The frame clipped to the dialog's crop corners (15 px in from its edges), the edge drawn blue
            Bitmap photo = BitmapFactory.decodeFile(new File(images, "1001.jpg").getPath());
            assertEquals(RED, photo.getPixel(40, 30));
            assertEquals(Color.TRANSPARENT, photo.getPixel(5, 5));
            assertEquals(Color.BLUE, photo.getPixel(40, 15));
            screen.tapInDialog(R.id.btn_set_back);
            screen.longPress(R.id.btn_key_study);

            screen.keys("clear"); // the card of the study's pick goes
            sys_variable.AiRecognizedStartFlag = 0;
            screen.weigh(0);
            screen.weigh(700);
            ScaleLauncher.keepRunning(Duration.ofMillis(300));
            assertEquals(1, sys_variable.AiRecognizedStartFlag);
            // behind the gate: the frame recognized, and the result handed to the screen
            assertEquals(0, AIHelper.getAiGetRecognizedResult(red));
            assertFalse(screen.shown(R.id.one_item_area));
            ((Handler) ReflectionHelpers.getField(screen.activity, "AIhandler")).sendEmptyMessage(1005);
            screen.idle();
            assertTrue(screen.shown(R.id.one_item_area));
            assertEquals("苹果", screen.text(R.id.one_item_name));
            screen.weigh(0);
            assertFalse(screen.shown(R.id.one_item_area));

            screen.weigh(650);
            screen.tap(R.id.btn_ai_refresh);
            assertTrue(screen.shown(R.id.one_item_area));
            assertEquals("苹果", screen.text(R.id.one_item_name));
        } finally {
            AIHelper.resetDevice();
            ReflectionHelpers.setStaticField(PubInfo.class, "LOG_PATH_SDCARD_IMAGES_DIR", imagesBefore);
        }
    }

    /**
     * Settings open with today's date as the password (the scale is closed for them), not with
     * another; back on the screen the header shows the store, the version, the Wi-Fi address, the
     * time and the last transfer from the PC.
     */
    @Test
    public void settingsPasswordAndStatusHeader() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.10"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        screen = MainScreen.start(folder.getRoot(), "branch_name", "一号店");
        answer("20000101");
        screen.tap(R.id.image_set);
        assertEquals("设置密码错误", screen.message());
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
        answer(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        screen.tap(R.id.image_set);
        Intent settings = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(setActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.hasExtra("beepValue"));
        assertNull(MainActivity.mLongflgScale);

        MainScreen.download(0x98, "goods.json");
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String before = minute.format(new Date());
        screen.restart();
        assertEquals("一号店", screen.text(R.id.tv_branch_name));
        assertEquals("1.0", screen.text(R.id.tv_sysver_tip));
        assertEquals("WiFi IP:192.168.1.10", screen.text(R.id.tv_str_ipaddr));
        String time = screen.text(R.id.tv_datetime_tip);
        assertTrue(time, time.equals(before) || time.equals(minute.format(new Date())));
        assertEquals("最后传秤：" + sys_variable.str_last_transfer_time, screen.text(R.id.last_transfer_time));
        screen.weigh(500);
        assertEquals("0.500", screen.text(R.id.tvItemWeight));
    }

    /**
     * The scale's answers: -13 opens the area dialog, where a province is picked and confirmed
     * (the version line then names it); -9 sends the firmware to the scale.
     */
    @Test
    public void scaleAreaAndFirmwareUpgrade() throws Exception {
        screen = MainScreen.start(folder.getRoot());
        screen.weigh(0, true, -13);
        screen.weigh(0);
        assertTrue(MainScreen.top() instanceof user_area_dialog);
        GridView areas = MainScreen.top().findViewById(R.id.area_city_list);
        View recycled = areas.getAdapter().getView(0, null, areas); // a scrolled-out row, bound again
        TextView row = areas.getAdapter().getView(5, recycled, areas).findViewById(R.id.list_city_name);
        assertEquals(areas.getAdapter().getItem(5), row.getText().toString());
        areas.performItemClick(null, 0, 0);
        screen.idle();
        assertEquals("010", screen.textInDialog(R.id.edt_area_code));
        screen.tapInDialog(R.id.btn_confirm);
        screen.tapInDialog(R.id.btn_confirm);
        screen.restart();
        assertEquals("1.0-北京市", screen.text(R.id.tv_sysver_tip));

        screen.weigh(0, true, -9);
        screen.weigh(0);
        ScaleLauncher.keepRunning(Duration.ofSeconds(1));
        assertEquals("称重程序升级成功", screen.message());
    }

    /**
     * A printed label is announced as the voice settings say; a long press of the total asks before
     * the log upload (which then needs the device's root shell, su), and a cancel uploads nothing.
     */
    @Test
    public void voiceAnnouncementAndLogUpload() throws Exception {
        screen = MainScreen.start(folder.getRoot(), "start_speech_flag", "1", "start_speech_itemname", "1",
                "start_speech_itemprice", "1", "start_speech_itemnumber", "1", "start_speech_totalprice", "1");
        MainScreen.download(0x98, "goods.json");
        find("1001", 1250);
        screen.tap(R.id.one_item_area);
        assertEquals("苹果，单价6.50元，1.250公斤，总价8.13元",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        screen.longPress(R.id.tvTotalSum);
        assertEquals("确定上传运行日志吗？", screen.textInDialog(R.id.tx_confirm_msg));
        screen.tapInDialog(R.id.btn_cancel);
        ScaleLauncher.keepRunning(Duration.ofMillis(300));
        assertNull(screen.message());
    }

    /** The shop's goods server data (GoodsServer's file): the apple's time and price given. */
    public static void goodsOnTheHost(File data, String appleTime, String applePrice) throws Exception {
        Files.write(data.toPath(), String.join("\n",
                "[pr_lableitem_interface]",
                "item_no\titem_name\tsale_price\titem_pricetype\titem_subno\titem_clsno\tvalid_days\tbranch_no\tlast_update",
                "001001\t苹果\t" + applePrice + "\t1\tA1\t01\t3\t\t" + appleTime,
                "1002\t矿泉水\t2.00\t2\tA2\t02\t180\t000001\t2024-05-01 08:00:00",
                "1003\t别店商品\t9.00\t1\tA3\t01\t0\t000009\t2024-05-01 08:00:00",
                "[pr_labitemcls_interface]",
                "item_clsno\titem_clsname\tcls_parent\tlast_update",
                "01\t水果\t0\t2024-05-01 08:00:00",
                "02\t饮料\t0\t2024-05-01 08:00:00").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The screen's 10-second timer: on the tick that is due it syncs the branch's goods from the
     * shop's SQL Server (weighed prices from jin to kg, classes, the sync time kept; the next sync
     * takes only what changed) and posts the device information once.
     */
    @Test
    public void timerSyncsGoodsAndPostsDeviceInfo() throws Exception {
        File data = folder.newFile("goods.txt");
        goodsOnTheHost(data, "2024-05-01 08:00:00", "6.50");
        GoodsServer goodsServer = new GoodsServer(0, data, "shop", "sa", "pw").start();
        File served = folder.newFolder("served");
        HttpServer updateServer = ImageUpdateServer.start(0, served, ImageUpdateServer.SIGN_KEY);
        try {
            screen = MainScreen.start(folder.getRoot(), "data_link_mode", "1", "update_frequency", "1",
                    "host_url", "127.0.0.1", "sql_host_port", String.valueOf(goodsServer.getPort()), "sql_db_name", "shop",
                    "sql_db_user", "sa", "sql_db_psw", "pw", "branch_no", "000001", "last_update_dttime", "", "price_unit", "1",
                    "server_line_mode", "2", "server_line_custom", "http://127.0.0.1:" + updateServer.getAddress().getPort() + "/api");
            sys_variable.upload_sys_info = 0;
            comm_funs.time_task_run_count = 101; // the next tick is the 102nd: goods sync (every 6) and device info (every 17)
            MainScreen.keepRunningUntil(() -> !sys_variable.LAST_UPDATE_DTTIME.isEmpty() && sys_variable.upload_sys_info != 0, Duration.ofSeconds(15));
            dal_goods goods = new dal_goods();
            Goods apple = goods.getModel("1001");
            assertEquals(13.00f, apple.getunit_price(), 0.001f);
            assertEquals("01", apple.getgroup_no());
            assertEquals(3, apple.getsell_by_days());
            assertEquals("pg", apple.getitem_rem());
            assertEquals(2.00f, goods.getModel("1002").getunit_price(), 0.001f);
            assertNull(goods.getModel("1003"));
            assertEquals("饮料", new dal_group().getModel("02").group_name);
            assertTrue(sys_variable.LAST_UPDATE_DTTIME.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            assertEquals(sys_variable.LAST_UPDATE_DTTIME, new dal_parameter().getKeyValue("LAST_UPDATE_DTTIME"));
            String posted = new String(Files.readAllBytes(new File(served, "posted/device-info.txt").toPath()), StandardCharsets.UTF_8);
            assertTrue(posted, posted.startsWith("{\"uuid\":\"" + comm_funs.getSerialNumber() + "\""));

            goods.delete("1002");
            goodsOnTheHost(data, "2999-01-01 00:00:00", "7.00");
            screen.activity.handler.sendEmptyMessage(1000); // the timer's next sync
            MainScreen.keepRunningUntil(() -> goods.getModel("1001").getunit_price() >= 14, Duration.ofSeconds(10));
            assertEquals(14.00f, goods.getModel("1001").getunit_price(), 0.001f);
            assertNull(goods.getModel("1002"));
        } finally {
            goodsServer.close();
            updateServer.stop(0);
        }
    }
}
