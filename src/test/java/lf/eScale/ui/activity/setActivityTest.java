package lf.eScale.ui.activity;

import static lf.eScale.ui.activity.BlockingDialogs.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitator.recognition.SFAiFreshManagerImpl;
import com.mitator.scale.sync.SyncPeers;
import com.zensavik.Longfly_Scale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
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

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.barcode.image.EscPosCommands;
import lf.eScale.CameraHelper.SFCameraHelper;
import lf.eScale.PrinterC;
import lf.eScale.R;
import lf.eScale.lable_prt.Lable_Prt_API;
import lf.eScale.print_comm.Print_API;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;

/**
 * The settings screen as the main screen opens it after the date password (the scale's beep level
 * in the Intent), worked as a user works it: rows, boxes, lists and seek bars, with the stand-ins
 * behind them. Each job is checked in parameter_table (or its table or files) and on the screen
 * opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BlockingDialogs.TextInput.class, BlockingDialogs.NumberInput.class, BlockingDialogs.UserInput.class, PrinterC.Connection.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class setActivityTest {
    private static final Map<Field, Object> SETTINGS = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<setActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Lb_Keys.mContext = app;
        Lb_Keys.SQLiteDb = null;
        if (SETTINGS.isEmpty()) {
            for (Field f : sys_variable.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) SETTINGS.put(f, f.get(null));
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        AIHelper.resetDevice(); // the engine is one per process
        AIHelper.UnInitAiDevice();
        for (ActivityController<setActivity> screen : opened) screen.pause().stop().destroy();
        for (Map.Entry<Field, Object> setting : SETTINGS.entrySet()) setting.getKey().set(null, setting.getValue());
    }

    /** MainActivity's image_set after the date password: the scale's beep level goes along. */
    private setActivity open() {
        Longfly_Scale scale = new Longfly_Scale(app, null);
        Intent intent = new Intent(app, setActivity.class).putExtra("beepValue", scale.Order_Read_Beep());
        scale.stop();
        ActivityController<setActivity> screen = Robolectric.buildActivity(setActivity.class, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity screen, int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    private static void check(Activity screen, int id, boolean on) {
        ((CheckBox) screen.findViewById(id)).setChecked(on);
    }

    private static String saved(String key) {
        return new dal_parameter().getKeyValue(key);
    }

    /** Picks the entry of the single-choice list just opened. */
    private static void choose(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** Confirms the yes/no dialog just opened. */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    /** Lets the seek bar go at the position, as a drag ends. */
    private static void drag(Activity screen, int id, int progress) {
        SeekBar bar = screen.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Turns the main looper until the condition holds (background jobs report through it). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowMainLooper().idle();
            Thread.sleep(20);
        }
        shadowMainLooper().idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The printer's last command is the one given. */
    private static boolean sentLast(byte[] command) {
        return HexFormat.of().formatHex(PrinterC.sent.toByteArray()).endsWith(HexFormat.of().formatHex(command));
    }

    private static BooleanSupplier toastIs(String text) {
        return () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    private static void addGoods(int count) {
        dal_goods goods = new dal_goods();
        for (int i = 1; i <= count; i++) {
            Goods item = new Goods(String.valueOf(1000 + i), "商品" + i, "", 1.5f);
            item.setitem_rem("sp");
            goods.add(item);
        }
    }

    private String toast() {
        shadowMainLooper().idle();
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void basicTabRowsAreSavedAndShownAgain() {
        setActivity set = open();
        answer("7");
        click(set, R.id.tv_base_escaleno);
        answer("一号店");
        click(set, R.id.tv_branchName);
        answer("25");
        click(set, R.id.tv_init_digital_tare);
        drag(set, R.id.sb_minus_warning, 3);
        click(set, R.id.tv_lab_codebar_len);
        choose(1);
        click(set, R.id.edt_lable_content2);
        choose(2);
        click(set, R.id.edt_lable_calcrule);
        choose(1);
        answer("21");
        click(set, R.id.tv_LableWeightFix);
        answer("4");
        click(set, R.id.tv_LableCountNo);
        answer("$");
        click(set, R.id.tv_coin_symbol);
        click(set, R.id.tv_transfer_unit);
        choose(1);
        click(set, R.id.tv_print_barcode_unit);
        choose(1);
        click(set, R.id.tv_amount_decimal);
        choose(1);
        click(set, R.id.tv_calc_decimal_mode);
        choose(1);
        check(set, R.id.chk_speech_open, true);
        check(set, R.id.chk_start_chgPrice, true);
        check(set, R.id.chk_itemImage_show, true);
        check(set, R.id.chk_hotgoods_show, true);
        answer("8");
        click(set, R.id.tv_hotgoods_count);
        check(set, R.id.chk_use_itemlock, true);
        check(set, R.id.chk_selfops_model, true);
        check(set, R.id.chk_bycount_use, false);
        click(set, R.id.tv_item_matchModel);
        choose(1);

        assertEquals("7", saved("escale_no"));
        assertEquals("一号店", saved("branch_name"));
        assertEquals("一号店", saved("ai_branch_no"));
        assertEquals("25", saved("init_digital_tare"));
        assertEquals(3, new Longfly_Scale(app, null).Order_Read_Beep());
        assertEquals("18", saved("lab_len"));
        assertTrue(set.findViewById(R.id.edt_lable_content2).isEnabled());
        assertEquals("2", saved("lab_content2_index"));
        assertEquals("1", saved("lab_calcrule_index"));
        assertEquals("21", saved("lab_weight_fix"));
        assertEquals("4", saved("item_count_labno"));
        assertEquals("$", saved("comm_coin_symbol"));
        assertEquals("1", saved("price_unit"));
        assertEquals("1", saved("print_barcode_unit"));
        assertEquals("1", saved("decimal_count"));
        assertEquals("1", saved("calc_decimal_mode"));
        assertEquals("1", saved("start_speech_flag"));
        assertEquals(View.VISIBLE, set.findViewById(R.id.ll_speech_open_area).getVisibility());
        assertEquals("1", saved("start_chgprice_func"));
        assertEquals(View.VISIBLE, set.findViewById(R.id.ll_item_images_area).getVisibility());
        assertEquals("8", saved("hot_goods_showcount"));
        assertEquals("1", saved("use_itemlock"));
        assertEquals("1", saved("start_selfops_model"));
        assertEquals("1", saved("limit_bycount_item"));
        assertEquals("1", saved("itemno_match_mode"));

        setActivity again = open();
        String[] beep = app.getResources().getStringArray(R.array.BeepArr);
        assertEquals("7", text(again, R.id.tv_base_escaleno));
        assertEquals("一号店", text(again, R.id.tv_branchName));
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
        assertEquals(View.GONE, again.findViewById(R.id.ll_item_bycount_area).getVisibility());
        assertEquals("8", text(again, R.id.tv_hotgoods_count));
        assertEquals(app.getString(R.string.base_query_exact), text(again, R.id.tv_item_matchModel));

        // The currency symbol back to ￥ after the question
        click(again, R.id.tv_coin_symbol_select);
        confirm();
        assertEquals("￥", saved("comm_coin_symbol"));
        assertEquals("￥", text(again, R.id.tv_coin_symbol));
    }

    @Test
    public void adminPasswordAsksTheOldOneAndTakesDigitsOnly() {
        setActivity set = open();
        answer("1234");
        click(set, R.id.tv_admin_audit_pswd);
        assertEquals("1234", saved("admin_audit_pswd"));

        answer("9999");
        click(set, R.id.tv_admin_audit_pswd);
        assertEquals(app.getString(R.string.main_pswd_error_msg), toast());
        answer("1234", "12a4");
        click(set, R.id.tv_admin_audit_pswd);
        assertEquals(app.getString(R.string.set_pswd_onlynum_hint), toast());
        assertEquals("1234", saved("admin_audit_pswd"));

        answer("1234", "5678");
        click(set, R.id.tv_admin_audit_pswd);
        assertEquals("5678", saved("admin_audit_pswd"));
        assertEquals("5678", text(open(), R.id.tv_admin_audit_pswd));
    }
    @Test
    public void labelTabDarknessNeedsThePrinterAndTheRestIsSaved() {
        setActivity set = open();
        drag(set, R.id.sb_print_chroma, 4);
        assertTrue(toast().startsWith(app.getString(R.string.set_save_error)));
        assertEquals("", saved("print_thick_index"));

        PrinterC.attach(app);
        Print_API.mLongflyLablePrt = new Lable_Prt_API(app); // MainActivity.onStart
        PrinterC.sent.reset();
        drag(set, R.id.sb_print_chroma, 4);
        assertEquals("4", saved("print_thick_index"));
        assertTrue(sentLast(EscPosCommands.setDark(4)));
        PrinterC.sent.reset();
        click(set, R.id.tv_check_style);
        assertTrue(sentLast(EscPosCommands.paperStudy()));
        PrinterC.sent.reset();
        click(set, R.id.tv_print_test);
        assertTrue(PrinterC.sent.size() > 1000);
        check(set, R.id.chk_printer_start, false);
        check(set, R.id.chk_use_labmanyitem, true);
        check(set, R.id.chk_print_unit_use, true);
        check(set, R.id.chk_validity_days0_print, true);
        check(set, R.id.chk_confirm_print_use, true);
        click(set, R.id.ll_style_4030v);
        assertEquals("0", saved("start_lable_printer"));
        assertEquals("1", saved("use_labmanyitem"));
        assertEquals("1", saved("print_unit_flag"));
        assertEquals("1", saved("print_validity_days0_flag"));
        assertEquals("1", saved("confirm_print_model"));
        assertEquals("3", saved("lable_style"));

        setActivity again = open();
        assertEquals(4, ((SeekBar) again.findViewById(R.id.sb_print_chroma)).getProgress());
        assertEquals(app.getResources().getStringArray(R.array.PrintThickArr)[4], text(again, R.id.tv_print_chroma));
        assertFalse(checked(again, R.id.chk_printer_start));
        assertTrue(checked(again, R.id.chk_use_labmanyitem) && checked(again, R.id.chk_print_unit_use)
                && checked(again, R.id.chk_validity_days0_print) && checked(again, R.id.chk_confirm_print_use));
        assertEquals(Color.parseColor("#BEBEBE"), ((ColorDrawable) again.findViewById(R.id.ll_style_4030v).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) again.findViewById(R.id.ll_style_6040h).getBackground()).getColor());
    }
    @Test
    public void aiTabSwitchActivationRefusedAndRecognitionSettings() throws Exception {
        SyncPeers.start();
        System.setProperty(SFAiFreshManagerImpl.AUTH_URL_PROPERTY, System.getProperty(SFAiFreshManagerImpl.SAAS_URL_PROPERTY));
        addGoods(150);
        app.getSharedPreferences("sp_point_cropview", 0).edit().putString("camera_service_viewlt", "0.0,0.0")
                .putString("camera_service_viewrt", "0.5,0.0").putString("camera_service_viewlb", "0.0,1.0")
                .putString("camera_service_viewrb", "0.5,1.0").commit();
        sys_variable.sf_CameraHelper = new SFCameraHelper(app, 0, null, null); // MainActivity's, when the AI started
        setActivity set = open();
        assertTrue(checked(set, R.id.chk_ai_status));
        check(set, R.id.chk_ai_status, false);
        assertEquals("2", saved("use_ai_flag"));
        assertEquals(app.getString(R.string.ai_closestatus_hint), text(set, R.id.tx_ai_hint));
        click(set, R.id.tv_load_item_toai);
        confirm();
        assertEquals(app.getString(R.string.main_ai_notopen), toast());
        check(set, R.id.chk_ai_status, true);
        assertEquals("0", saved("use_ai_flag"));

        // The four-box code goes to the licence server, which refuses it
        click(set, R.id.btn_ai_activate);
        Dialog code = ShadowDialog.getLatestDialog();
        for (int box : new int[]{R.id.edt_activate_code, R.id.edt_activate_code1, R.id.edt_activate_code2, R.id.edt_activate_code3}) {
            ((TextView) code.findViewById(box)).setText("ab");
        }
        code.findViewById(R.id.btn_InputNum_confirm).performClick();
        until(toastIs("(软件授权无效)"));
        assertEquals("", sys_variable.ai_activate_code);
        assertEquals("", saved("ai_activate_flag"));
        assertEquals(app.getString(R.string.ai_activate_name), text(set, R.id.btn_ai_activate));

        click(set, R.id.tv_ai_ini);
        confirm();
        until(toastIs(app.getString(R.string.ai_init_successd)));
        answer("0.6");
        click(set, R.id.tv_ai_Similarity);
        assertEquals(app.getString(R.string.set_confidence_inputerror_hint1), toast());
        answer("0.3");
        click(set, R.id.tv_ai_Similarity);
        assertEquals(0.3f, AIHelper.Api_GetParam_topSimilarity(), 0.0001f);
        click(set, R.id.tv_ai_camera_model);
        choose(2);
        drag(set, R.id.sb_ai_StartTime, 4);
        drag(set, R.id.sb_AIRecognizedTop, 1);
        assertEquals("2", saved("camera_use_model"));
        assertEquals("4", saved("AIStartTime"));
        assertEquals("1", saved("AIRecognizedTop"));

        click(set, R.id.tv_load_item_toai);
        confirm();
        until(toastIs(app.getString(R.string.set_register_itemcount) + 150));

        // The crop frame back to the whole picture, kept when it is let go
        click(set, R.id.tv_resetCrop);
        shadowMainLooper().idle();
        View crop = set.findViewById(R.id.ar_civ_view);
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        String rightTop = app.getSharedPreferences("sp_point_cropview", 0).getString("camera_service_viewrt", "");
        assertTrue(rightTop, Float.parseFloat(rightTop.split(",")[0]) > 0.9f);

        setActivity again = open();
        assertTrue(checked(again, R.id.chk_ai_status));
        assertEquals(app.getString(R.string.ai_unactivate_hint), text(again, R.id.tx_ai_hint));
        assertEquals("0.3", text(again, R.id.tv_ai_Similarity));
        assertEquals(app.getResources().getStringArray(R.array.Camera_model_Arr)[2], text(again, R.id.tv_ai_camera_model));
        assertEquals(4, ((SeekBar) again.findViewById(R.id.sb_ai_StartTime)).getProgress());
        assertEquals(app.getResources().getStringArray(R.array.AIRecognizedTopArr)[1], text(again, R.id.tv_AIRecognizedTop));
    }
}
