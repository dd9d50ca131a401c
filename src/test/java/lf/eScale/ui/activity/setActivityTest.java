/*
 * Robolectric tests drive setActivity as MainActivity opens it: each job is done through the
 * screen's rows, check boxes, single-choice lists, seek bars and sub-dialogs, then checked in
 * parameter_table, other tables or files, and again on a newly opened screen. The tests share
 * mutable statics. sys_variable's fields are recorded once and written back after every test, the
 * image folder path in PubInfo is pointed at a temporary folder, and every screen that open()
 * builds is destroyed in tearDown. Text input relies on answers queued with BlockingDialogs.answer
 * before the click that opens the input dialog. Work that finishes in the background is awaited
 * with pumpUntil on the toast it shows, up to 20 seconds.
 */
package lf.eScale.ui.activity;

import static com.mitator.scale.sync.SyncPeers.pumpUntil;
import static lf.eScale.ui.activity.BlockingDialogs.answer;
import static lf.eScale.ui.comm.AIHelperTest.RED;
import static lf.eScale.ui.comm.AIHelperTest.cropToLeftHalf;
import static lf.eScale.ui.comm.AIHelperTest.picture;
import static lf.eScale.ui.comm.AIHelperTest.recognized;
import static lf.eScale.ui.comm.AIHelperTest.releaseEngine;
import static lf.eScale.ui.comm.AIHelperTest.startTrial;
import static lf.eScale.ui.comm.AIHelperTest.teach;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.jalririx.freshgoodsutil.FileUtil;
import com.sun.net.httpserver.HttpServer;
import com.mitator.recognition.SFAiFreshManagerImpl;
import com.mitator.scale.sync.SyncPeers;
import com.zensavik.Longfly_Scale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.barcode.image.EscPosCommands;
import lf.eScale.CameraHelper.SFCameraHelper;
import lf.eScale.PrinterC;
import lf.eScale.R;
import lf.eScale.ScaleLauncher;
import lf.eScale.http.PubInfo;
import lf.eScale.lable_prt.Lable_Prt_API;
import lf.eScale.print_comm.Print_API;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_group;
import lf.eScale.ui.dal.dal_labstyle;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.labStyle;
import lf.eScale.ui.model.sys_variable;
import standin.EslCloud;
import standin.GoodsServer;
import standin.ImageUpdateServer;

/**
 * The settings screen as the main screen opens it after the date password (the scale's beep level
 * in the Intent), worked as a user works it: rows, boxes, lists and seek bars, with the stand-ins
 * behind them. Each job is checked in parameter_table (or its table or files) and on the screen
 * opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrinterC.Connection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class setActivityTest {
    /**
     * Holds the value of every static, non-final public field of sys_variable. It is filled only
     * while empty, so it keeps the values seen by the first setUp in this class loader, and
     * tearDown writes them all back so one test's settings don't carry into the next.
     */
    private static final Map<Field, Object> SETTINGS = new HashMap<>();
    /**
     * Gives each test a fresh folder, deleted afterwards; the images folder and the servers'
     * "served" folders are made in it.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test's own image folder, set as PubInfo's images path for the length of the test.
     */
    private File images;
    /**
     * The images path before setUp changed it, put back in tearDown.
     */
    private String imagesBefore;
    /**
     * Every controller open() builds, including screens opened only to read values back, so
     * tearDown can destroy each one.
     */
    private final List<ActivityController<setActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Set before any dal_ class is used, the same reset MainScreen.start does before starting
        // a screen.
        Lb_Keys.mContext = app;
        Lb_Keys.SQLiteDb = null;
        Utils.init(app); // as utilcodex's provider does when the app starts
        // Called in every setUp, as MainScreen.start calls it before its screen starts.
        BlockingDialogs.endAsOnADevice();
        images = temp.newFolder("images");
        imagesBefore = PubInfo.Get_Images_Dir();
        // Files the screen writes or deletes as item pictures land in the temporary folder, so the
        // image and backup tests can check them and leave nothing behind.
        ReflectionHelpers.setStaticField(PubInfo.class, "LOG_PATH_SDCARD_IMAGES_DIR", images.getPath());
        if (SETTINGS.isEmpty()) {
            for (Field f : sys_variable.class.getFields()) {
                // Final fields are skipped because Field.set can't write them back in tearDown.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) SETTINGS.put(f, f.get(null));
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, whether or not the test started the recognition engine through
        // startTrial.
        releaseEngine();
        // Each screen goes through pause, stop and destroy in the order a leaving activity does.
        for (ActivityController<setActivity> screen : opened) screen.pause().stop().destroy();
        ReflectionHelpers.setStaticField(PubInfo.class, "LOG_PATH_SDCARD_IMAGES_DIR", imagesBefore);
        // Puts back every sys_variable field recorded in SETTINGS, whichever of them the test
        // changed.
        for (Map.Entry<Field, Object> setting : SETTINGS.entrySet()) setting.getKey().set(null, setting.getValue());
    }

    /** MainActivity's image_set after the date password: the scale's beep level goes along. */
    private setActivity open() {
        // Made with the application context to read the beep level, the value MainActivity passes
        // under "beepValue".
        Longfly_Scale scale = new Longfly_Scale(app, null);
        Intent intent = new Intent(app, setActivity.class).putExtra("beepValue", scale.Order_Read_Beep());
        // Stopped once the level is read; each open() makes its own scale object.
        scale.stop();
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and listeners are set when the test touches them.
        ActivityController<setActivity> screen = Robolectric.buildActivity(setActivity.class, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** The view of the screen or dialog. */
    private static <T extends View> T find(Object screen, int id) {
        // Any object that is not an Activity is cast to Dialog, so the same helpers work on the
        // goods and keyword-filter dialogs; anything else throws ClassCastException.
        return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
    }

    private static void click(Object screen, int id) {
        // The click listener runs at once, but nothing here idles the main looper, so work the
        // screen posts waits until toast() or pumpUntil runs it.
        find(screen, id).performClick();
    }

    private static String text(Object screen, int id) {
        return ((TextView) find(screen, id)).getText().toString();
    }

    private static boolean checked(Object screen, int id) {
        return ((CheckBox) find(screen, id)).isChecked();
    }

    /**
     * CheckBox.setChecked notifies the change listener only when the state actually changes, so
     * setting a box to the state it already has saves nothing.
     */
    private static void check(Object screen, int id, boolean on) {
        ((CheckBox) find(screen, id)).setChecked(on);
    }

    /** Types the value into the row's input dialog and confirms it. */
    private static void type(Object screen, int row, String value) {
        // The answer has to be queued before the click, because the click opens the row's input
        // dialog, which takes it.
        answer(value);
        click(screen, row);
    }

    /** Picks the entry in the row's list. */
    private static void pick(Activity screen, int row, int index) {
        // The row's click opens a single-choice AlertDialog, and choose then clicks the entry in
        // the latest one.
        click(screen, row);
        choose(index);
    }

    /** Each key's value in parameter_table: key, value, key, value... */
    private static void assertSaved(String... keysAndValues) {
        // Pairs are read two at a time; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // The key is the assertion message, so a failure names the setting that differs.
            assertEquals(keysAndValues[i], keysAndValues[i + 1], saved(keysAndValues[i]));
        }
    }

    private static String saved(String key) {
        // Keys that were never stored read back as "", which tests such as the darkness and
        // cloud-sync checks compare against.
        return new dal_parameter().getKeyValue(key);
    }

    /** Picks the entry of the single-choice list just opened. */
    private static void choose(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** Confirms the yes/no dialog just opened. */
    private static void confirm() {
        // Works on the latest dialog of any kind, which has to have a btn_confirm view or the call
        // throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    /** Lets the seek bar go at the position, as a drag ends. */
    private static void drag(Activity screen, int id, int progress) {
        SeekBar bar = find(screen, id);
        // setProgress alone doesn't save; the tests expect the save to happen only once the drag
        // ends.
        bar.setProgress(progress);
        // Robolectric can't drag, so the end of the drag is sent to the bar's listener by hand.
        // For example, sb_minus_warning at 3 makes the scale report beep level 3.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** The printer's last command is the one given. */
    private static boolean sentLast(byte[] command) {
        // Both sides are turned into hex text, so endsWith compares the tail of everything sent
        // since the last PrinterC.sent.reset() with the command's bytes.
        return HexFormat.of().formatHex(PrinterC.sent.toByteArray()).endsWith(HexFormat.of().formatHex(command));
    }

    private static BooleanSupplier toastIs(String text) {
        // String.valueOf turns a missing toast into "null", which compares false, so pumpUntil
        // keeps waiting instead of throwing.
        return () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    private static void addGoods(int count) {
        // Items are numbered from 1001 to 1000 + count. For example, addGoods(450) makes 1001 to
        // 1450, each named 商品 plus its number, priced 1.5 and with item_rem "sp".
        dal_goods goods = new dal_goods();
        for (int i = 1; i <= count; i++) {
            Goods item = new Goods(String.valueOf(1000 + i), "商品" + i, "", 1.5f);
            item.setitem_rem("sp");
            goods.add(item);
        }
    }

    private String toast() {
        // Runs the work the click posted, which is what shows the toast.
        shadowMainLooper().idle();
        // Throws NullPointerException, and so fails the test, when no toast has been shown.
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void basicTabRowsAreSavedAndShownAgain() {
        setActivity set = open();
        type(set, R.id.tv_base_escaleno, "7");
        type(set, R.id.tv_branchName, "一号店");
        type(set, R.id.tv_init_digital_tare, "25");
        // Position 3 is checked twice: as the scale board's beep level and as beep[3] in the label
        // on the reopened screen.
        drag(set, R.id.sb_minus_warning, 3);
        // Entry 1 of the bar-code length list is the one saved and shown as "18".
        pick(set, R.id.tv_lab_codebar_len, 1);
        pick(set, R.id.edt_lable_content2, 2);
        pick(set, R.id.edt_lable_calcrule, 1);
        type(set, R.id.tv_LableWeightFix, "21");
        type(set, R.id.tv_LableCountNo, "4");
        type(set, R.id.tv_coin_symbol, "$");
        pick(set, R.id.tv_transfer_unit, 1);
        pick(set, R.id.tv_print_barcode_unit, 1);
        pick(set, R.id.tv_amount_decimal, 1);
        pick(set, R.id.tv_calc_decimal_mode, 1);
        check(set, R.id.chk_speech_open, true);
        check(set, R.id.chk_start_chgPrice, true);
        check(set, R.id.chk_itemImage_show, true);
        check(set, R.id.chk_hotgoods_show, true);
        type(set, R.id.tv_hotgoods_count, "8");
        check(set, R.id.chk_use_itemlock, true);
        check(set, R.id.chk_selfops_model, true);
        // Unchecking this box saves limit_bycount_item as "1", as the assertion below expects.
        check(set, R.id.chk_bycount_use, false);
        pick(set, R.id.tv_item_matchModel, 1);

        // The branch name is saved twice, under branch_name and ai_branch_no.
        assertSaved("escale_no", "7", "branch_name", "一号店", "ai_branch_no", "一号店", "init_digital_tare", "25",
                "lab_len", "18", "lab_content2_index", "2", "lab_calcrule_index", "1", "lab_weight_fix", "21",
                "item_count_labno", "4", "comm_coin_symbol", "$", "price_unit", "1", "print_barcode_unit", "1",
                "decimal_count", "1", "calc_decimal_mode", "1", "start_speech_flag", "1", "start_chgprice_func", "1",
                "hot_goods_showcount", "8", "use_itemlock", "1", "start_selfops_model", "1", "limit_bycount_item", "1",
                "itemno_match_mode", "1");
        // The beep level goes to the scale itself, not only to parameter_table.
        assertEquals(3, new Longfly_Scale(app, null).Order_Read_Beep());
        assertTrue(set.findViewById(R.id.edt_lable_content2).isEnabled());
        assertEquals(View.VISIBLE, set.findViewById(R.id.ll_speech_open_area).getVisibility());
        assertEquals(View.VISIBLE, set.findViewById(R.id.ll_item_images_area).getVisibility());

        // A new screen reads every value back from storage, not from the first screen's views.
        setActivity again = open();
        String[] beep = app.getResources().getStringArray(R.array.BeepArr);
        assertEquals("7", text(again, R.id.tv_base_escaleno));
        assertEquals("一号店", text(again, R.id.tv_branchName));
        // The tare is saved as "25" but shown with a gram suffix.
        assertEquals("25g", text(again, R.id.tv_init_digital_tare));
        assertEquals(beep[3], text(again, R.id.tv_minus_warning));
        assertEquals("18", text(again, R.id.tv_lab_codebar_len));
        assertEquals(app.getResources().getStringArray(R.array.labDataArr)[2], text(again, R.id.edt_lable_content2));
        assertEquals(app.getResources().getStringArray(R.array.labCalcArr)[1], text(again, R.id.edt_lable_calcrule));
        assertEquals("21", text(again, R.id.tv_LableWeightFix));
        assertEquals("4", text(again, R.id.tv_LableCountNo));
        assertEquals("$", text(again, R.id.tv_coin_symbol));
        assertEquals(app.getResources().getStringArray(R.array.transfer_unit)[1], text(again, R.id.tv_transfer_unit));
        assertEquals(app.getResources().getStringArray(R.array.amount_decimal)[1], text(again, R.id.tv_amount_decimal));
        assertTrue(checked(again, R.id.chk_speech_open) && checked(again, R.id.chk_start_chgPrice) && checked(again, R.id.chk_itemImage_show)
                && checked(again, R.id.chk_hotgoods_show) && checked(again, R.id.chk_use_itemlock) && checked(again, R.id.chk_selfops_model)
                && !checked(again, R.id.chk_bycount_use));
        // The by-count area is hidden while its box is unchecked.
        assertEquals(View.GONE, again.findViewById(R.id.ll_item_bycount_area).getVisibility());
        assertEquals("8", text(again, R.id.tv_hotgoods_count));
        assertEquals(app.getString(R.string.base_query_exact), text(again, R.id.tv_item_matchModel));

        // The currency symbol back to ￥ after the question
        click(again, R.id.tv_coin_symbol_select);
        // The symbol is reset only after the yes/no dialog is confirmed; both the saved value and
        // the label change.
        confirm();
        assertEquals("￥", saved("comm_coin_symbol"));
        assertEquals("￥", text(again, R.id.tv_coin_symbol));
    }

    @Test
    public void adminPasswordAsksTheOldOneAndTakesDigitsOnly() {
        setActivity set = open();
        // With no password stored yet, one answer is enough: the new password is saved with no old
        // one asked.
        type(set, R.id.tv_admin_audit_pswd, "1234");
        assertEquals("1234", saved("admin_audit_pswd"));

        type(set, R.id.tv_admin_audit_pswd, "9999");
        // With a password stored, the single answer "9999" is taken as the old password and
        // refused.
        assertEquals(app.getString(R.string.main_pswd_error_msg), toast());
        // Two answers are needed: the old password, then the new one. "12a4" has a letter, so it
        // is refused and the stored "1234" stays.
        answer("1234", "12a4");
        click(set, R.id.tv_admin_audit_pswd);
        assertEquals(app.getString(R.string.set_pswd_onlynum_hint), toast());
        assertEquals("1234", saved("admin_audit_pswd"));

        answer("1234", "5678");
        click(set, R.id.tv_admin_audit_pswd);
        assertEquals("5678", saved("admin_audit_pswd"));
        // A new screen shows the changed password.
        assertEquals("5678", text(open(), R.id.tv_admin_audit_pswd));
    }

    @Test
    public void labelTabDarknessNeedsThePrinterAndTheRestIsSaved() {
        setActivity set = open();
        drag(set, R.id.sb_print_chroma, 4);
        // With no printer attached, the darkness can't be sent, so the screen shows set_save_error
        // and saves nothing.
        assertTrue(toast().startsWith(app.getString(R.string.set_save_error)));
        assertEquals("", saved("print_thick_index"));

        PrinterC.attach(app);
        // The label printer MainActivity sets up when it starts; the darkness, paper-study and
        // test-print rows send through it.
        Print_API.mLongflyLablePrt = new Lable_Prt_API(app); // MainActivity.onStart
        // Cleared so that sentLast sees only what the next action sends.
        PrinterC.sent.reset();
        drag(set, R.id.sb_print_chroma, 4);
        assertEquals("4", saved("print_thick_index"));
        assertTrue(sentLast(EscPosCommands.setDark(4)));
        PrinterC.sent.reset();
        click(set, R.id.tv_check_style);
        assertTrue(sentLast(EscPosCommands.paperStudy()));
        PrinterC.sent.reset();
        click(set, R.id.tv_print_test);
        // A test label is a whole printed image, far more than the single-command rows send.
        assertTrue(PrinterC.sent.size() > 1000);
        check(set, R.id.chk_printer_start, false);
        check(set, R.id.chk_use_labmanyitem, true);
        check(set, R.id.chk_print_unit_use, true);
        check(set, R.id.chk_validity_days0_print, true);
        check(set, R.id.chk_confirm_print_use, true);
        // Tapping the 40x30 vertical style saves lable_style as "3".
        click(set, R.id.ll_style_4030v);
        assertSaved("start_lable_printer", "0", "use_labmanyitem", "1", "print_unit_flag", "1",
                "print_validity_days0_flag", "1", "confirm_print_model", "1", "lable_style", "3");

        setActivity again = open();
        assertEquals(4, ((SeekBar) again.findViewById(R.id.sb_print_chroma)).getProgress());
        assertEquals(app.getResources().getStringArray(R.array.PrintThickArr)[4], text(again, R.id.tv_print_chroma));
        assertFalse(checked(again, R.id.chk_printer_start));
        assertTrue(checked(again, R.id.chk_use_labmanyitem) && checked(again, R.id.chk_print_unit_use)
                && checked(again, R.id.chk_validity_days0_print) && checked(again, R.id.chk_confirm_print_use));
        // The chosen style is shown with a grey background and the others in white.
        assertEquals(Color.parseColor("#BEBEBE"), ((ColorDrawable) again.findViewById(R.id.ll_style_4030v).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) again.findViewById(R.id.ll_style_6040h).getBackground()).getColor());
    }

    @Test
    public void aiTabSwitchActivationRefusedAndRecognitionSettings() throws Exception {
        SyncPeers.start();
        // Points the activation service at the same server as the recognition service's property,
        // so the refused code below comes back from that server.
        System.setProperty(SFAiFreshManagerImpl.AUTH_URL_PROPERTY, System.getProperty(SFAiFreshManagerImpl.SAAS_URL_PROPERTY));
        // 150 items, the number the load-into-AI step reports below.
        addGoods(150);
        cropToLeftHalf(app);
        sys_variable.sf_CameraHelper = new SFCameraHelper(app, 0, null, null); // MainActivity's, when the AI started
        setActivity set = open();
        // The AI is on when the screen opens, since this test saved no use_ai_flag.
        assertTrue(checked(set, R.id.chk_ai_status));
        check(set, R.id.chk_ai_status, false);
        // Off is stored as "2" and on as "0", as the next assertions show.
        assertEquals("2", saved("use_ai_flag"));
        assertEquals(app.getString(R.string.ai_closestatus_hint), text(set, R.id.tx_ai_hint));
        click(set, R.id.tv_load_item_toai);
        confirm();
        // Loading items while the AI is off is refused with main_ai_notopen.
        assertEquals(app.getString(R.string.main_ai_notopen), toast());
        check(set, R.id.chk_ai_status, true);
        assertEquals("0", saved("use_ai_flag"));

        // The four-box code goes to the licence server, which refuses it
        click(set, R.id.btn_ai_activate);
        Dialog code = ShadowDialog.getLatestDialog();
        // Each of the four code boxes gets two characters before the code is sent.
        for (int box : new int[]{R.id.edt_activate_code, R.id.edt_activate_code1, R.id.edt_activate_code2, R.id.edt_activate_code3}) {
            ((TextView) code.findViewById(box)).setText("ab");
        }
        code.findViewById(R.id.btn_InputNum_confirm).performClick();
        // The refusal arrives in the background, so the test pumps until its toast shows, for up
        // to 20 seconds.
        pumpUntil(toastIs("(软件授权无效)"), 20000);
        // A refused code is neither stored in sys_variable nor flagged in parameter_table, and the
        // button keeps its "activate" label.
        assertEquals("", sys_variable.ai_activate_code);
        assertEquals("", saved("ai_activate_flag"));
        assertEquals(app.getString(R.string.ai_activate_name), text(set, R.id.btn_ai_activate));

        startTrial(); // MainActivity starts the AI, which learns an item
        teach("1001", "苹果", picture(RED));
        assertEquals(List.of("1001"), recognized(picture(RED)));
        // Initialising the AI, once confirmed, makes the engine forget what it learned: the same
        // red picture gives no match afterwards.
        click(set, R.id.tv_ai_ini);
        confirm();
        pumpUntil(toastIs(app.getString(R.string.ai_init_successd)), 20000);
        assertEquals(List.of(), recognized(picture(RED)));
        type(set, R.id.tv_ai_Similarity, "0.6");
        // 0.6 is refused by the similarity input check.
        assertEquals(app.getString(R.string.set_confidence_inputerror_hint1), toast());
        type(set, R.id.tv_ai_Similarity, "0.3");
        // An accepted similarity goes straight to the recognition engine, not only to the table.
        assertEquals(0.3f, AIHelper.Api_GetParam_topSimilarity(), 0.0001f);
        pick(set, R.id.tv_ai_camera_model, 2);
        drag(set, R.id.sb_ai_StartTime, 4);
        drag(set, R.id.sb_AIRecognizedTop, 1);
        assertSaved("camera_use_model", "2", "AIStartTime", "4", "AIRecognizedTop", "1");

        click(set, R.id.tv_load_item_toai);
        confirm();
        // All 150 items are registered, and the count ends the toast.
        pumpUntil(toastIs(app.getString(R.string.set_register_itemcount) + 150), 20000);

        // The crop frame back to the whole picture, then its right-bottom corner dragged: kept when let go
        click(set, R.id.tv_resetCrop);
        // Lets the reset of the crop frame finish before the touches read its size.
        shadowMainLooper().idle();
        View crop = set.findViewById(R.id.ar_civ_view);
        int w = crop.getWidth(), h = crop.getHeight();
        // The touch starts 15 pixels inside the bottom-right corner and moves and lets go at three
        // quarters of the width and height.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, w - 15, h - 15}, {MotionEvent.ACTION_MOVE, w * 3 / 4, h * 3 / 4}, {MotionEvent.ACTION_UP, w * 3 / 4, h * 3 / 4}})
            crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1], touch[2], 0));
        SharedPreferences points = app.getSharedPreferences("sp_point_cropview", 0);
        // The top-right corner keeps the reset value near the right edge; only the bottom-right
        // corner records the drag.
        assertTrue(Float.parseFloat(points.getString("camera_service_viewrt", "").split(",")[0]) > 0.9f);
        // Corners are saved as fractions of the view's size. For a view 800 by 600, the drag to
        // 600,450 is saved as "0.75,0.75".
        assertEquals((float) (w * 3 / 4) / w + "," + (float) (h * 3 / 4) / h, points.getString("camera_service_viewrb", ""));

        setActivity again = open();
        assertTrue(checked(again, R.id.chk_ai_status));
        // The AI is still on, but the hint says it is not activated, since the code was refused.
        assertEquals(app.getString(R.string.ai_unactivate_hint), text(again, R.id.tx_ai_hint));
        assertEquals("0.3", text(again, R.id.tv_ai_Similarity));
        assertEquals(app.getResources().getStringArray(R.array.Camera_model_Arr)[2], text(again, R.id.tv_ai_camera_model));
        assertEquals(4, ((SeekBar) again.findViewById(R.id.sb_ai_StartTime)).getProgress());
        assertEquals(app.getResources().getStringArray(R.array.AIRecognizedTopArr)[1], text(again, R.id.tv_AIRecognizedTop));
    }

    @Test
    public void dataTabGoodsServerLinkUpdateAndClear() throws Exception {
        File data = temp.newFile("goods.txt");
        // Writes the goods data the server serves: two items with a unit price of 6.50.
        MainActivityTest.goodsOnTheHost(data, "2024-05-01 08:00:00", "6.50");
        // Port 0 lets the system pick a free port, which the test types into the port row.
        GoodsServer server = new GoodsServer(0, data, "shop", "sa", "pw").start();
        try {
            setActivity set = open();
            type(set, R.id.tv_host_address, "127.0.0.1");
            type(set, R.id.tv_Host_Port, String.valueOf(server.getPort()));
            type(set, R.id.tv_db_name, "shop");
            type(set, R.id.tv_user_name, "sa");
            type(set, R.id.tv_user_pswd, "pw");
            type(set, R.id.tv_shop_no, "000001");
            check(set, R.id.chk_auto_update, true);
            type(set, R.id.tv_update_frequency, "5");
            assertEquals("127.0.0.1", saved("host_url"));
            assertEquals(String.valueOf(server.getPort()), saved("sql_host_port"));
            // Checking auto update saves data_link_mode as "1".
            assertSaved("branch_no", "000001", "data_link_mode", "1", "update_frequency", "5");

            click(set, R.id.tv_test_link);
            // The link test runs in the background and reports through a toast.
            pumpUntil(toastIs(app.getString(R.string.data_data_link_successd)), 20000);
            sys_variable.LAST_UPDATE_DTTIME = "2999-01-01 00:00:00"; // the tab's update takes everything
            click(set, R.id.tv_update_data);
            confirm();
            // The sync reports two items, the count added to the end of the toast.
            pumpUntil(toastIs(app.getString(R.string.data_data_sync_count) + 2), 20000);
            assertEquals(6.50f, new dal_goods().getModel("1001").getunit_price(), 0.001f);
            // The sync fills the group table as well as the goods table.
            assertEquals("水果", new dal_group().getModel("01").group_name);

            setActivity again = open();
            assertEquals(String.valueOf(server.getPort()), text(again, R.id.tv_Host_Port));
            assertEquals("pw", text(again, R.id.tv_user_pswd));
            assertTrue(checked(again, R.id.chk_auto_update));
            // The item count in the row's label comes from the goods table: (2) after the sync.
            assertEquals(app.getString(R.string.set_data_item_info) + app.getString(R.string.main_item_count) + "(2)",
                    text(again, R.id.tv_data_item_info));

            click(again, R.id.tv_data_clear);
            confirm();
            // Clearing runs in the background after confirmation, removes every item and resets
            // the last update time to "".
            pumpUntil(toastIs(app.getString(R.string.set_clear_succeed)), 20000);
            assertTrue(new dal_goods().getList(0, "", "plu_code").isEmpty());
            assertEquals("", saved("LAST_UPDATE_DTTIME"));
        } finally {
            // The server is closed even when an assertion fails, so no listener is left running.
            server.close();
        }
    }

    @Test
    public void dataTabItemImagesAndShelfLabelUpload() throws Exception {
        File served = temp.newFolder("served");
        // The image server checks requests with ImageUpdateServer.SIGN_KEY.
        HttpServer imageServer = ImageUpdateServer.start(0, served, ImageUpdateServer.SIGN_KEY);
        EslCloud cloud = new EslCloud("shop01", "secret").start(0);
        try {
            addGoods(450);
            byte[] apple = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
            new File(served, "images").mkdirs();
            Files.write(new File(served, "images/1001.jpg").toPath(), apple);
            // A local picture the server doesn't hold, which the update is expected to delete.
            Files.write(new File(images, "1002.jpg").toPath(), new byte[]{9});
            setActivity set = open();
            // Entry 2 of the host-line list is the custom line, saved as server_line_mode "2" and
            // typed in next.
            pick(set, R.id.tv_image_host_line, 2);
            type(set, R.id.tv_line_custom_host, "http://127.0.0.1:" + imageServer.getAddress().getPort() + "/api");
            assertEquals("2", saved("server_line_mode"));
            click(set, R.id.tv_update_images);
            confirm();
            // The update shows a progress dialog and closes it when it ends, which is what the
            // wait looks for.
            pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing(), 20000);
            assertArrayEquals(apple, Files.readAllBytes(new File(images, "1001.jpg").toPath()));
            assertFalse(new File(images, "1002.jpg").exists());
            // The item's last-update time is set from the server file's modification time,
            // formatted to the second.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new File(served, "images/1001.jpg").lastModified()),
                    new dal_goods().getModel("1001").getlasttime());

            type(set, R.id.tv_esl_hostAddress, "http://127.0.0.1:" + cloud.server.getAddress().getPort());
            type(set, R.id.tv_esl_storeId, "S1");
            type(set, R.id.tv_esl_user_account, "shop01");
            type(set, R.id.tv_esl_user_password, "guess");
            click(set, R.id.tv_upload_pricelable);
            confirm();
            // The cloud's refusal of the wrong password is shown as a toast, and the progress
            // dialog is closed.
            pumpUntil(toastIs("14015 账号或密码错误"), 20000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            type(set, R.id.tv_esl_user_password, "secret");
            click(set, R.id.tv_upload_pricelable);
            confirm();
            // With the right password all 450 items are sent, and the count ends the toast.
            pumpUntil(toastIs(app.getString(R.string.set_register_itemcount) + 450), 20000);
            // Items are sent in batches of at most 200, so 450 goes as 200, 200 and 50.
            assertEquals(List.of(200, 200, 50), cloud.batches);
            assertEquals("商品450", cloud.items.get("S1").get("1450").getString("itemTitle"));
            // The price 1.5 reaches the cloud as 150, in hundredths.
            assertEquals(150, cloud.items.get("S1").get("1450").getIntValue("price"));

            setActivity again = open();
            assertEquals(app.getString(R.string.base_line_custom), text(again, R.id.tv_image_host_line));
            assertEquals("S1", text(again, R.id.tv_esl_storeId));
            assertEquals("secret", text(again, R.id.tv_esl_user_password));
        } finally {
            imageServer.stop(0);
            cloud.server.stop(0);
        }
    }

    @Test
    public void dataTabAiSyncCloudSyncWithTheDatePasswordAndAdvertising() {
        setActivity set = open();
        // Checking the box shows the AI sync settings area at once.
        check(set, R.id.chk_ai_model_area, true);
        assertEquals(View.VISIBLE, set.findViewById(R.id.ll_ai_model_area).getVisibility());
        type(set, R.id.tv_aihost_address, "127.0.0.1");
        type(set, R.id.tv_ai_update_frequency, "30");
        pick(set, R.id.tv_ai_update_rate, 3);
        check(set, R.id.upload_itemprice_flag, true);
        // The answer is queued before the check, because checking cloud sync opens the
        // date-password dialog.
        answer("20000101");
        check(set, R.id.chk_check_cloudsync, true);
        assertEquals(app.getString(R.string.main_setpswd_error_msg), toast());
        // A wrong date password unchecks the box again and saves nothing.
        assertFalse(checked(set, R.id.chk_check_cloudsync));
        assertEquals("", saved("start_cloudsync_flag"));
        // The password is today's date as yyyyMMdd.
        answer(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        check(set, R.id.chk_check_cloudsync, true);
        assertEquals("1", saved("start_cloudsync_flag"));

        check(set, R.id.chk_advs_areashow_flag, true);
        check(set, R.id.chk_advs_start_flag, true);
        check(set, R.id.chk_advs_alldisplay_use, true);
        // Entry 1 of the display-type list is video, as the reopened screen shows.
        pick(set, R.id.tv_advs_displaytype, 1);
        type(set, R.id.tv_advs_waittime_name, "60");
        type(set, R.id.tv_advs_advsimages_count, "3");
        type(set, R.id.tv_advs_advsshow_time, "8");
        type(set, R.id.tv_advs_advstext_name, "欢迎光临");
        assertSaved("str_ai_host_address", "127.0.0.1", "i_ai_update_rate", "30", "ai_sysc_model", "3",
                "upload_itemprice_flag", "1", "advs_start_flag", "1", "advs_alldisplay_flag", "1",
                "advs_display_mode", "1", "advs_start_waittimes", "60", "advs_image_count", "3",
                "advs_image_waittimes", "8", "advs_characters_message", "欢迎光临");

        setActivity again = open();
        // The advertising area shows on opening, since its box was saved as checked.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_adv_show_area).getVisibility());
        assertEquals("30", text(again, R.id.tv_ai_update_frequency));
        assertEquals(app.getResources().getStringArray(R.array.Sync_model_Arr)[3], text(again, R.id.tv_ai_update_rate));
        assertTrue(checked(again, R.id.upload_itemprice_flag) && checked(again, R.id.chk_check_cloudsync)
                && checked(again, R.id.chk_advs_start_flag) && checked(again, R.id.chk_advs_alldisplay_use));
        assertEquals(app.getString(R.string.advs_advscontent_video), text(again, R.id.tv_advs_displaytype));
        assertEquals("60", text(again, R.id.tv_advs_waittime_name));
        assertEquals("欢迎光临", text(again, R.id.tv_advs_advstext_name));
    }

    @Test
    public void goodsManagementEditsTheItemAndFilterKeywordsAreKept() throws Exception {
        for (String[] g : new String[][]{{"1001", "苹果", "pg"}, {"1002", "香蕉", "xj"}}) {
            Goods item = new Goods(g[0], g[1], "", 6f);
            item.setitem_rem(g[2]);
            new dal_goods().add(item);
        }
        File picture = new File(images, "1001.jpg");
        Files.write(picture.toPath(), new byte[]{1});
        // The AI learns item 1001 so that deleting the item's model can be checked against
        // recognition.
        startTrial(); // MainActivity starts the AI, which learns the item
        teach("1001", "苹果", picture(RED));
        assertEquals(List.of("1001"), recognized(picture(RED)));
        setActivity set = open();
        click(set, R.id.tv_data_item_info);
        Dialog goods = ShadowDialog.getLatestDialog();
        ((TextView) goods.findViewById(R.id.edtKeyvalue)).setText("pg");
        GridView list = goods.findViewById(R.id.goods_item_list);
        assertEquals(1, list.getAdapter().getCount());
        // Opens the item at position 0 of the filtered list; no row view is passed.
        list.performItemClick(null, 0, 0);
        type(goods, R.id.tv_item_name, "红苹果");
        type(goods, R.id.tv_item_price, "7.5");
        type(goods, R.id.tv_item_tare, "20");
        type(goods, R.id.tv_item_shelflife, "5");
        check(goods, R.id.chk_item_nosale, true);
        Goods apple = new dal_goods().getModel("1001");
        assertEquals("红苹果", apple.getplu_name());
        assertEquals(7.5f, apple.getunit_price(), 0.001f);
        // The tare typed as 20 grams is stored as 0.02, in kilograms, and shown again as "20g".
        assertEquals(0.02f, apple.gettare_weight(), 0.0001f);
        assertEquals(5, apple.getsell_by_days());
        // Checking no-sale stores status 1.
        assertEquals(1, apple.getstatus());
        assertEquals("20g", text(goods, R.id.tv_item_tare));
        click(goods, R.id.tv_item_delmodel);
        confirm();
        assertEquals(app.getString(R.string.study_del_successd_hint), toast());
        // Deleting the model takes the item out of the recognition engine.
        assertEquals(List.of(), recognized(picture(RED)));
        click(goods, R.id.tv_del_picture);
        confirm();
        assertFalse(picture.exists());
        click(goods, R.id.tv_item_del);
        confirm();
        // Deleting the item removes it from the goods table and from the dialog's list.
        assertEquals(null, new dal_goods().getModel("1001"));
        assertEquals(0, list.getAdapter().getCount());
        click(goods, R.id.tv_back);
        // A new screen counts only the item that remains.
        assertEquals(app.getString(R.string.set_data_item_info) + app.getString(R.string.main_item_count) + "(1)",
                text(open(), R.id.tv_data_item_info));

        click(set, R.id.tv_set_keyfilter);
        Dialog filter = ShadowDialog.getLatestDialog();
        // The second 袋 is a duplicate, refused with filter_key_is_exist; the keywords are saved
        // joined with commas.
        for (String word : new String[]{"袋", "袋", "称"}) {
            ((TextView) filter.findViewById(R.id.edtKeyWordvalue)).setText(word);
            click(filter, R.id.btn_add);
        }
        assertEquals(app.getString(R.string.filter_key_is_exist), toast());
        assertEquals("袋,称", saved("str_filter_keyword"));
        ((GridView) filter.findViewById(R.id.gridview_filter_keyword)).performItemClick(null, 0, 0);
        confirm();
        assertEquals("称", saved("str_filter_keyword"));
        click(filter, R.id.btn_back);
        // The back button closes the filter dialog.
        assertFalse(filter.isShowing());
        click(open(), R.id.tv_set_keyfilter);
        // A new screen's filter dialog lists the one saved keyword.
        assertEquals(1, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview_filter_keyword)).getAdapter().getCount());
    }

    @Test
    public void backupAndRestoreOfGoodsImagesLabelStylesAndParameters() throws Exception {
        // The folder is deleted before the test and again in finally, so no earlier backup is
        // restored and none is left behind.
        File folder = new File("/mnt/sdcard/lf_backup_folder"); // the screen's fixed backup folder
        FileUtil.delete(folder);
        try {
            addGoods(3);
            Files.write(new File(images, "1001.jpg").toPath(), new byte[]{1, 2});
            // A label style with text "barcode" and width 40, the values checked after the
            // restore.
            new dal_labstyle().add(new labStyle((byte) 5, "barcode", (byte) 10, (byte) 20, (byte) 40, (byte) 12, (byte) 0, (byte) 2));
            dal_parameter parameters = new dal_parameter();
            parameters.saveKeyValue("branch_name", "一号店");
            parameters.saveKeyValue("escale_no", "7");
            // escale_no and ai_activate_code are stored so the test can check that the backup
            // leaves them out.
            parameters.saveKeyValue("ai_activate_code", "AB-CD-EF-GH");
            setActivity set = open();
            for (int box : new int[]{R.id.chk_backup_item, R.id.chk_backup_item_images, R.id.chk_backup_lab_style, R.id.chk_backup_set_parameter}) {
                check(set, box, true);
            }
            // Backup runs with no confirmation and reports success in a toast.
            click(set, R.id.tv_base_backup);
            pumpUntil(toastIs(app.getString(R.string.set_tab_backup_name) + app.getString(R.string.comm_succeed)), 20000);
            // One line per item: three items give three lines.
            assertEquals(3, Files.readAllLines(new File(folder, "item_info.txt").toPath()).size());
            String kept = new String(Files.readAllBytes(new File(folder, "parameter_info.txt").toPath()), StandardCharsets.UTF_8);
            assertTrue(kept, kept.contains("{\"keyId\":\"branch_name\",\"keyValue\":\"一号店\"}"));
            assertFalse(kept, kept.contains("escale_no") || kept.contains("ai_activate_code"));

            // Goods, label styles, pictures and branch name are wiped, so the restore has to bring
            // each back.
            new dal_goods().clearData();
            new dal_labstyle().clearData();
            PubInfo.ClearAllImages();
            parameters.saveKeyValue("branch_name", "");
            for (int box : new int[]{R.id.chk_recovery_item, R.id.chk_recovery_item_images, R.id.chk_recovery_lab_style, R.id.chk_recovery_set_parameter}) {
                check(set, box, true);
            }
            click(set, R.id.tv_base_recovery);
            // Unlike backup, restore asks first and runs only after confirmation.
            confirm();
            pumpUntil(toastIs(app.getString(R.string.set_tab_recovery_name) + app.getString(R.string.comm_succeed)), 20000);
            assertEquals("商品3", new dal_goods().getModel("1003").getplu_name());
            assertEquals(1.5f, new dal_goods().getModel("1003").getunit_price(), 0.001f);
            assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(images, "1001.jpg").toPath()));
            labStyle style = new dal_labstyle().getList(0, "", "labType").get(0);
            assertEquals("barcode", style.txtValue);
            assertEquals(40, style.iWidth);
            assertEquals("一号店", saved("branch_name"));

            // The backup has to succeed even with no images folder.
            FileUtil.delete(images); // a scale with no item picture yet
            click(set, R.id.tv_base_backup);
            pumpUntil(toastIs(app.getString(R.string.set_tab_backup_name) + app.getString(R.string.comm_succeed)), 20000);
        } finally {
            FileUtil.delete(folder);
        }
    }

    @Test
    public void aboutTabShowsTheVersionAndInstallsTheOfferedUpdate() throws Exception {
        File served = temp.newFolder("served");
        HttpServer server = ImageUpdateServer.start(0, served, ImageUpdateServer.SIGN_KEY);
        ScaleLauncher.attachDevices(); // the device's external storage, which the installer's provider shares
        try {
            sys_variable.server_line_mode = 2; // set on the Data tab
            sys_variable.server_line_custom = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            byte[] apk = "the new scale app".getBytes(StandardCharsets.UTF_8);
            // The file the offer names, which the screen is expected to download as the new app.
            Files.write(new File(served, "scale-2.apk").toPath(), apk);
            File offer = new File(served, "update.properties");
            // The offered version code is one above the app's own, so the offer counts as newer.
            Files.write(offer.toPath(), ("apk=scale-2.apk\nversioncode=" + (comm_funs.getVersionCode() + 1)
                    + "\nversion=2.0\nmessage=new\n").getBytes(StandardCharsets.UTF_8));
            setActivity set = open();
            // The About tab shows the version name, serial number, version code and database
            // version.
            assertEquals(comm_funs.getVersionName(), text(set, R.id.tv_softver_info));
            assertEquals(comm_funs.getSerialNumber(), text(set, R.id.tv_sn_info));
            assertEquals(String.valueOf(comm_funs.getVersionCode()), text(set, R.id.tv_sys_id));
            assertEquals(String.valueOf(Lb_Keys.DATABASE_VERSION), text(set, R.id.tv_data_id));

            click(set, R.id.tv_check_update);
            // Waits for a dialog with a confirm message, which the update check shows once it
            // finds the newer offer.
            pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tx_confirm_msg) != null, 20000);
            assertEquals("发现新版本，是否升级？版本号：2.0", text(ShadowDialog.getLatestDialog(), R.id.tx_confirm_msg));
            confirm();
            // After confirmation the download runs in the background and ends by starting the
            // installer.
            pumpUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The installer gets a content URI from the app's file provider, with the file named
            // after the serial number.
            assertEquals("content://lf.eScale.fileprovider/apk/" + comm_funs.getSerialNumber() + ".apk", install.getData().toString());
            // The downloaded bytes are the served APK's, saved under the same name.
            assertArrayEquals(apk, Files.readAllBytes(new File(PubInfo.get_apk_filePath(comm_funs.getSerialNumber() + ".apk")).toPath()));

            // An offer with the same version code as the app is not an update, so the check ends
            // with a toast.
            Files.write(offer.toPath(), ("apk=scale-2.apk\nversioncode=" + comm_funs.getVersionCode() + "\n").getBytes(StandardCharsets.UTF_8));
            click(set, R.id.tv_check_update);
            pumpUntil(toastIs("当前已是最新版本"), 20000);
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0);
        }
    }
}
