/*
 * Handles the settings screen's single-choice pickers: when one reports a setting key, the chosen
 * index and its display text, the listener stores the value with dal_parameter, copies it into the
 * matching static sys_variable field, and shows the text in that setting's view. Most branches
 * save first and touch the global and the view only if saving returns true. A few branches set the
 * global before saving. The print-darkness branch waits for a confirmation dialog and a printer
 * call before it saves anything. The beep branch only sends the value to the scale and stores
 * nothing.
 */
package lf.eScale.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import com.alibaba.fastjson.JSONObject;
import com.mitator.cameralibrary.camera.view.SFCameraPointCropView;
import com.zensavik.Longfly_Scale;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import lf.eScale.PinyinUtils.PinyinUtilsPro;
import lf.eScale.R;
import lf.eScale.SQL_SERVER.SQL_GetItem;
import lf.eScale.http.Comm_App;
import lf.eScale.http.Http_ApkUpdate;
import lf.eScale.http.Http_GetItemImage;
import lf.eScale.http.Http_ZKESL_API;
import lf.eScale.http.PubInfo;
import lf.eScale.lable_prt.Lable_Prt_API;
import lf.eScale.print_comm.Print_API;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.InstallUtil;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.QueueNotFullEnqueueThreadPool;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_attach;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_group;
import lf.eScale.ui.dal.dal_hotkey;
import lf.eScale.ui.dal.dal_labstyle;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.Parameter;
import lf.eScale.ui.model.labStyle;
import lf.eScale.ui.model.sys_variable;

public class setActivity extends AppCompatActivity implements View.OnClickListener {

    //电子秤API变量
    /**
     * Scale handle that may be null; the negative-weight beep row reads its current beep index
     * from it and falls back to index 0 when it is absent.
     * Released by Scale_Close, which stops it and clears the reference.
     */
    private Longfly_Scale SetActivityLongflgScale;

    /**
     * Four-box dialog read when sys_variable.ai_factory_flag is 3; otherwise userActivateDialog
     * supplies a single-box code. The click listener dismisses both and sets both to null.
     */
    private activate_code_dialog activatedialog;//激活弹窗对象
    /**
     * Shared by showUserActivateDialog and showInputAdminPswdDialog, so whichever call creates it
     * first fixes the mode and listener used by every later show.
     */
    private UserNumberDialog userActivateDialog;//输入用户名进行远程激活对象
    /**
     * At most one filter dialog is kept here; it is null whenever no dialog is open, and both show
     * and close reset it.
     */
    private FilterKeyWordDialog filterKeyForm;
    /**
     * Every timer tick adds one ThreadTakeRunnable here, so captures run on the pool rather than
     * on the timer thread.
     */
    QueueNotFullEnqueueThreadPool TakePicturePool = new QueueNotFullEnqueueThreadPool(1);

    // 保存APK更新信息
    /**
     * Written by checkUpdate before code 2001 is sent, then read by the download thread started
     * from the confirm dialog. Both fields therefore hold the values from the most recent update
     * check.
     */
    private String apk_update_url;
    private String apk_file_md5;
    // 声明进度条
    /**
     * Horizontal bar for the APK download. Code 102 creates it lazily, 100 advances it, and 101
     * cancels it and sets the field back to null, so the next download builds a fresh one.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Holds the goods read by iniAiItemDate or iniPriceLableItemDate. The upload thread started by
     * setProgressDialog or UploadPriceLableDialog then reads this same list.
     */
    private ArrayList<Goods> itemList = null;
    /**
     * Loading dialog owned by AIhandler. Code 1004 only dismisses it, so later 1002 messages show
     * the same instance again.
     */
    private LoadProgressDialog loadProgressDialog = null;
    //相机拍照定时器
    private Timer mTimer = null;

    /**
     * val names the setting, index is the chosen position and value is the text shown for it; the
     * text is never stored, only the index or a number derived from it.
     */
    public Lb_Keys.OnSingleChoiceListener SingleChoiceListener = new Lb_Keys.OnSingleChoiceListener() {
        @Override
        public void CallBack(String val, int index, String value) {
            // A new dal_parameter is made on every callback; saveKeyValue returns a boolean, and
            // each branch stores its number as a decimal string.
            dal_parameter ps = new dal_parameter();
            // The key is lowercased before matching, so a caller may send any letter case. A key
            // that matches no case falls through and changes nothing.
            switch (val.toLowerCase()) {
                case "lab_content_index":
                    if (ps.saveKeyValue("lab_content_index", String.valueOf(index))) {
                        // The cast to byte keeps only the low eight bits, so an index above 127
                        // would be stored in the global as a negative number while the saved
                        // string keeps the full value.
                        sys_variable.lab_content_index = (byte) index;
                        TextView edt_lable_content = (TextView) findViewById(R.id.edt_lable_content);
                        edt_lable_content.setText(value);
                    }
                    break;
                case "lab_content1_index":
                    if (ps.saveKeyValue("lab_content1_index", String.valueOf(index))) {
                        sys_variable.lab_content1_index = (byte) index;
                        TextView edt_lable_content1 = (TextView) findViewById(R.id.edt_lable_content1);
                        edt_lable_content1.setText(value);
                    }
                    break;
                case "lab_content2_index":
                    if (ps.saveKeyValue("lab_content2_index", String.valueOf(index))) {
                        sys_variable.lab_content2_index = (byte) index;
                        TextView edt_lable_content2 = (TextView) findViewById(R.id.edt_lable_content2);
                        edt_lable_content2.setText(value);
                    }
                    break;
                case "lab_calcrule_index":
                    if (ps.saveKeyValue("lab_calcrule_index", String.valueOf(index))) {
                        sys_variable.lab_calcrule_index = (byte) index;
                        TextView edt_lable_calcrule = (TextView) findViewById(R.id.edt_lable_calcrule);
                        edt_lable_calcrule.setText(value);
                    }
                    break;
                // Stores a barcode length instead of the index: index 0 gives 13, any other index
                // gives 18. For example, index 1 saves "18", sets lab_len to 18 and enables the
                // third content field.
                case "lab_len":
                    int len = 18;
                    if (index == 0) len = 13;
                    if (ps.saveKeyValue("lab_len", String.valueOf(len))) {
                        sys_variable.lab_len = (byte) len;
                        TextView tv_lab_codebar_len = (TextView) findViewById(R.id.tv_lab_codebar_len);
                        tv_lab_codebar_len.setText(value);

                        // The third content field can be edited only at length 18; at 13 it is
                        // disabled, and it keeps whatever value it had before.
                        EditText edt_lable_content2 = (EditText) findViewById(R.id.edt_lable_content2);
                        if (sys_variable.lab_len == 13) {
                            edt_lable_content2.setEnabled(false);
                        } else {
                            edt_lable_content2.setEnabled(true);
                        }
                    }
                    break;
                case "price_unit":
                    if (ps.saveKeyValue("price_unit", String.valueOf(index))) {
                        sys_variable.price_unit = (byte) index;
                        TextView tv_transfer_unit = (TextView) findViewById(R.id.tv_transfer_unit);
                        tv_transfer_unit.setText(value);
                    }
                    break;
                case "display_price_unit":
                    if (ps.saveKeyValue("display_price_unit", String.valueOf(index))) {
                        sys_variable.display_price_unit = (byte) index;
                        TextView tv_display_unit = (TextView) findViewById(R.id.tv_display_unit);
                        tv_display_unit.setText(value);
                    }
                    break;
                case "print_price_unit":
                    if (ps.saveKeyValue("print_price_unit", String.valueOf(index))) {
                        sys_variable.print_price_unit = (byte) index;
                        TextView tv_print_unit = (TextView) findViewById(R.id.tv_print_unit);
                        tv_print_unit.setText(value);
                    }
                    break;
                case "oper_price_unit":
                    if (ps.saveKeyValue("oper_price_unit", String.valueOf(index))) {
                        sys_variable.oper_price_unit = (byte) index;
                        TextView tv_oper_price_unit = (TextView) findViewById(R.id.tv_oper_price_unit);
                        tv_oper_price_unit.setText(value);
                    }
                    break;
                case "decimal_count":
                    if (ps.saveKeyValue("decimal_count", String.valueOf(index))) {
                        sys_variable.decimal_Count = (byte) index;
                        TextView tv_amount_decimal = (TextView) findViewById(R.id.tv_amount_decimal);
                        tv_amount_decimal.setText(value);
                    }
                    break;
                case "calc_decimal_mode":
                    if (ps.saveKeyValue("calc_decimal_mode", String.valueOf(index))) {
                        sys_variable.calc_decimal_mode = (byte) index;
                        TextView tv_calc_decimal_mode = (TextView) findViewById(R.id.tv_calc_decimal_mode);
                        tv_calc_decimal_mode.setText(value);
                    }
                    break;
                case "itemno_match_mode":
                    if (ps.saveKeyValue("itemno_match_mode", String.valueOf(index))) {
                        sys_variable.itemno_match_mode = (byte) index;
                        TextView tv_item_matchModel = (TextView) findViewById(R.id.tv_item_matchModel);
                        tv_item_matchModel.setText(value);
                    }
                    break;
                // The global is set before the save here, so if saving fails the running value
                // changes while the view and stored value keep the old one.
                case "advs_display_mode":
                    sys_variable.advs_display_mode = (byte) index;
                    if (ps.saveKeyValue("advs_display_mode", String.valueOf(sys_variable.advs_display_mode))) {
                        TextView tv_advs_display_mode = (TextView) findViewById(R.id.tv_advs_displaytype);
                        tv_advs_display_mode.setText(value);
                    }
                    break;
                // Same order as the branch above: the global changes even when the save returns
                // false.
                case "ai_sysc_model":
                    sys_variable.ai_sysc_model = (byte) index;
                    if (ps.saveKeyValue("ai_sysc_model", String.valueOf(sys_variable.ai_sysc_model))) {
                        TextView tv_ai_update_rate = (TextView) findViewById(R.id.tv_ai_update_rate);
                        tv_ai_update_rate.setText(value);
                    }
                    break;
                // Same order again: server_line_mode is set before it is saved.
                case "server_line_mode":
                    sys_variable.server_line_mode = (byte) index;
                    if (ps.saveKeyValue("server_line_mode", String.valueOf(sys_variable.server_line_mode))) {
                        TextView tv_image_host_line = (TextView) findViewById(R.id.tv_image_host_line);
                        tv_image_host_line.setText(value);
                    }
                    break;
                // Nothing happens until the user confirms. Then the darkness is sent to the
                // printer first and saved only if SetDark returns 0. If saving then fails, the
                // printer already uses the new darkness while sys_variable and the view keep the
                // old one.
                case "print_thick_index":
                    confirmDialog.show(setActivity.this,getString(R.string.set_print_chroma_hint), new confirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirmClick() {
                            // A new printer API object is made on each confirmation; its
                            // Lable_GetErrString turns a non-zero SetDark result into text for the
                            // error message.
                            Lable_Prt_API lable_prt_api = new Lable_Prt_API(setActivity.this);
                            int result = lable_prt_api.SetDark(index);
                            if (result == 0) {
                                if(new dal_parameter().saveKeyValue("print_thick_index",String.valueOf(index))) {
                                    sys_variable.print_thick_index = (byte) index;
                                    TextView tv_print_chroma = (TextView) findViewById(R.id.tv_print_chroma);
                                    tv_print_chroma.setText(value);
                                }else{
                                    comm_funs.showMsgBox(setActivity.this,getString(R.string.set_print_chroma_error));
                                }
                            }else {
                                // A non-zero result from the printer means nothing is saved, and
                                // the message appends the printer's error text to the save-error
                                // string.
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_error)+lable_prt_api.Lable_GetErrString(result));
                            }
                        }
                    });

                    // The break runs at once, before the user answers; the dialog's listener does
                    // the rest later.
                    break;
                case "camera_use_model":
                    if (ps.saveKeyValue("camera_use_model", String.valueOf(index))) {
                        sys_variable.Camera_Use_Model = (byte) index;
                        TextView tv_ai_camera_model = (TextView) findViewById(R.id.tv_ai_camera_model);
                        tv_ai_camera_model.setText(value);
                    }
                    break;
                // The key is matched in lowercase but saved under the mixed-case name
                // "AIStartTime". Anything reading it back must use that exact spelling.
                case "aistarttime":
                    if (ps.saveKeyValue("AIStartTime", String.valueOf(index))) {
                        sys_variable.AIStartTime = (byte) index;
                        TextView tv_ai_StartTime = (TextView) findViewById(R.id.tv_ai_StartTime);
                        tv_ai_StartTime.setText(value);
                    }
                    break;
                // Like the start-time branch, this one matches in lowercase and saves under
                // "AIRecognizedTop".
                case "airecognizedtop":
                    if (ps.saveKeyValue("AIRecognizedTop", String.valueOf(index))) {
                        sys_variable.AIRecognizedTop = (byte) index;
                        TextView tv_AIRecognizedTop = (TextView) findViewById(R.id.tv_AIRecognizedTop);
                        tv_AIRecognizedTop.setText(value);
                    }
                    break;
                case "print_barcode_unit":
                    if (ps.saveKeyValue("print_barcode_unit", String.valueOf(index))) {
                        sys_variable.print_barcode_unit = (byte) index;
                        TextView tv_print_barcode_unit = (TextView) findViewById(R.id.tv_print_barcode_unit);
                        tv_print_barcode_unit.setText(value);
                    }
                    break;
                // The beep value is neither saved nor copied to sys_variable. It lives only in the
                // scale, and the text is updated only when Order_Set_Beep returns 0.
                case "beep_value":
                    if(SetActivityLongflgScale!=null){
                        if(SetActivityLongflgScale.Order_Set_Beep(index)==0){
                            // The beep text is shown in the view with id tv_minus_warning, not in
                            // a view of its own.
                            TextView tv_beep_value = (TextView) findViewById(R.id.tv_minus_warning);
                            tv_beep_value.setText(value);
                        }
                    }
                    break;
            }
        }
    };

    /*
     * Persists on/off options for the scale from a settings screen. One shared checkbox listener
     * switches on the id of the box that changed and writes 1 or 0 into the matching static field of
     * sys_variable. It then saves that field as text through dal_parameter.saveKeyValue, under a key
     * spelled like the field. A failed save shows R.string.set_save_error followed by the key, and the
     * handler returns at once. Some boxes then pass a layout id and the new flag to ctrl_area_show;
     * the cloud sync box asks for a date-based password before it can be turned on, and the AI box
     * stores 0 or 2.
     */
    /**
     * One listener instance serves every checkbox it is attached to. The fields it writes are
     * static on sys_variable, so a new value is visible to the rest of the app as soon as it is
     * assigned, which happens before the save is attempted.
     */
    private CompoundButton.OnCheckedChangeListener ck_on_changed=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChg) {
            // Declared before the switch because only the cloud sync case uses it, as a 0/1 marker
            // meaning the change may be stored.
            byte b2;

            // A new dal_parameter is made on every toggle, and each case makes at most one
            // saveKeyValue call with it.
            dal_parameter dal1=new dal_parameter();
            // Every case follows the same order: set the static field from isChg, save it, stop on
            // failure, and only then update any dependent layout area. An id with no case here
            // falls through the switch and nothing happens.
            switch (compoundButton.getId()) {
                case R.id.chk_printer_start:
                    // isChg true maps to 1 and false to 0, held as a byte.
                    sys_variable.start_lable_printer = (byte) (isChg ? 1 : 0);
                    // String.valueOf on the byte produces the text "1" or "0", so this key only
                    // ever stores one of those two strings.
                    if (!dal1.saveKeyValue("start_lable_printer", String.valueOf(sys_variable.start_lable_printer))) {
                        // The key name is appended to the error text so the message shows which
                        // option failed. The static field keeps the value assigned just above even
                        // when the save fails.
                        comm_funs.showMsgBox(setActivity.this, setActivity.this.getString(R.string.set_save_error) + " start_lable_printer");
                        // return and break end the handler the same way here, because nothing
                        // follows the switch. The difference matters only in cases that call
                        // ctrl_area_show after the save.
                        return;
                    }
                    break;
                case R.id.chk_speech_open:
                    sys_variable.start_speech_flag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("start_speech_flag", String.valueOf(sys_variable.start_speech_flag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "start_speech_flag");
                        // A failed save returns before the ctrl_area_show call below, so
                        // ll_speech_open_area is not updated for this toggle.
                        return;
                    }
                    // Runs only after a successful save and is handed the saved flag, so the area
                    // is driven by the value that was stored.
                    ctrl_area_show(R.id.ll_speech_open_area, sys_variable.start_speech_flag);
                    break;
                case R.id.chk_speech_itemname:
                    sys_variable.start_speech_itemname=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("start_speech_itemname", String.valueOf(sys_variable.start_speech_itemname))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "start_speech_itemname");
                        return;
                    }
                    break;
                case R.id.chk_speech_itemprice:
                    sys_variable.start_speech_itemprice=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("start_speech_itemprice", String.valueOf(sys_variable.start_speech_itemprice))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "start_speech_itemprice");
                        return;
                    }
                    break;
                case R.id.chk_speech_itemcount:
                    sys_variable.start_speech_itemnumber=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("start_speech_itemnumber", String.valueOf(sys_variable.start_speech_itemnumber))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "start_speech_itemnumber");
                        return;
                    }
                    break;
                case R.id.chk_speech_itemsum:
                    sys_variable.start_speech_totalprice=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("start_speech_totalprice", String.valueOf(sys_variable.start_speech_totalprice))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "start_speech_totalprice");
                        return;
                    }
                    break;
                case R.id.chk_advs_areashow_flag:
                    sys_variable.advs_areashow_flag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("advs_areashow_flag", String.valueOf(sys_variable.advs_areashow_flag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " advs_areashow_flag");
                        return;
                    }
                    // Same order as the speech option: ll_adv_show_area is updated only once
                    // advs_areashow_flag has been saved.
                    ctrl_area_show(R.id.ll_adv_show_area, sys_variable.advs_areashow_flag);
                    break;
                case R.id.chk_advs_start_flag:
                    sys_variable.advs_start_flag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("advs_start_flag", String.valueOf(sys_variable.advs_start_flag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " advs_start_flag");
                        return;
                    }
                    break;
                case R.id.chk_start_fixmoney:
                    sys_variable.start_fixMoney_func=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("start_fixMoney_func", String.valueOf(sys_variable.start_fixMoney_func))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "start_fixMoney_func");
                        return;
                    }
                    break;
                case R.id.chk_start_chgPrice:
                    sys_variable.start_chgprice_func=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("start_chgprice_func", String.valueOf(sys_variable.start_chgprice_func))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "start_chgprice_func");
                        return;
                    }
                    break;
                case R.id.chk_start_discounts:
                    sys_variable.start_discounts_func=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("start_discounts_func", String.valueOf(sys_variable.start_discounts_func))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "start_discounts_func");
                        return;
                    }
                    break;
                case R.id.chk_long_chgPrice:
                    sys_variable.start_longchgprice_func=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("start_longchgprice_func", String.valueOf(sys_variable.start_longchgprice_func))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "start_longchgprice_func");
                        return;
                    }
                    break;
                case R.id.upload_itemprice_flag:
                    sys_variable.upload_itemprice_flag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("upload_itemprice_flag", String.valueOf(sys_variable.upload_itemprice_flag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " upload_itemprice_flag");
                        return;
                    }
                    break;
                case R.id.chk_item_area:  //商品区
                    sys_variable.item_area_show_flag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("item_area_show_flag", String.valueOf(sys_variable.item_area_show_flag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " item_area_show_flag");
                        return;
                    }
                    // ll_item_area is updated only after item_area_show_flag has been saved.
                    ctrl_area_show(R.id.ll_item_area, sys_variable.item_area_show_flag);
                    break;
                case R.id.chk_TotalSum_Show:
                    sys_variable.itemlist_show_totalSum=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("itemlist_show_totalSum", String.valueOf(sys_variable.itemlist_show_totalSum))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "itemlist_show_totalSum");
                        return;
                    }
                    break;
                case R.id.chk_itemImage_show:
                    sys_variable.show_itemImages_flag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("show_itemImages_flag", String.valueOf(sys_variable.show_itemImages_flag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "show_itemImages_flag");
                        return;
                    }
                    // ll_item_images_area is updated only after show_itemImages_flag has been
                    // saved.
                    ctrl_area_show(R.id.ll_item_images_area, sys_variable.show_itemImages_flag);
                    break;
                case R.id.chk_hotgoods_show:
                    sys_variable.hot_goods_showFlag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("hot_goods_showFlag", String.valueOf(sys_variable.hot_goods_showFlag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "hot_goods_showFlag");
                        return;
                    }
                    break;
                case R.id.chk_use_labmanyitem:
                    sys_variable.use_labmanyitem=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("use_labmanyitem", String.valueOf(sys_variable.use_labmanyitem))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "use_labmanyitem");
                        return;
                    }
                    break;
                case R.id.chk_bycount_use:
                    // Inverted mapping: a checked box stores 0 in limit_bycount_item and an
                    // unchecked box stores 1. For example, ticking the box saves the text "0".
                    sys_variable.limit_bycount_item=(byte)(isChg?0:1);
                    if (!dal1.saveKeyValue("limit_bycount_item", String.valueOf(sys_variable.limit_bycount_item))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " limit_bycount_item");
                        return;
                    }
                    // The area flag is rebuilt from isChg rather than read from
                    // limit_bycount_item, since that field holds the opposite value. Ticking the
                    // box passes 1 here while 0 was saved.
                    ctrl_area_show(R.id.ll_item_bycount_area, (byte)(isChg?1:0));
                    break;
                case R.id.chk_bycount_shift_use:
                    sys_variable.bycount_item_shift=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("bycount_item_shift", String.valueOf(sys_variable.bycount_item_shift))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " bycount_item_shift");
                        return;
                    }
                    break;
                case R.id.chk_keyBoard_show:
                    sys_variable.KeyBoard_showFlag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("KeyBoard_showFlag", String.valueOf(sys_variable.KeyBoard_showFlag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "KeyBoard_showFlag");
                        return;
                    }
                    break;
                case R.id.chk_check_goods:
                    sys_variable.check_item_chgprice=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("check_item_chgprice", String.valueOf(sys_variable.check_item_chgprice))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "check_item_chgprice");
                        return;
                    }
                    break;
                case R.id.chk_esl_area_show_flag:
                    sys_variable.esl_area_show_flag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("esl_area_show_flag", String.valueOf(sys_variable.esl_area_show_flag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " esl_area_show_flag");
                        return;
                    }
                    // ll_esl_area_show is updated only after esl_area_show_flag has been saved.
                    ctrl_area_show(R.id.ll_esl_area_show, sys_variable.esl_area_show_flag);
                    break;
                case R.id.chk_ai_model_area:
                    sys_variable.ai_modelarea_show_flag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("ai_modelarea_show_flag", String.valueOf(sys_variable.ai_modelarea_show_flag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " ai_modelarea_show_flag");
                        return;
                    }
                    // ll_ai_model_area is updated only after ai_modelarea_show_flag has been
                    // saved.
                    ctrl_area_show(R.id.ll_ai_model_area, sys_variable.ai_modelarea_show_flag);
                    break;
                case R.id.chk_advs_alldisplay_use:
                    sys_variable.advs_alldisplay_flag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("advs_alldisplay_flag", String.valueOf(sys_variable.advs_alldisplay_flag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " advs_alldisplay_flag");
                        return;
                    }
                    break;
                case R.id.chk_chgprice_onetime:
                    sys_variable.chgprice_onetime_flag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("chgprice_onetime_flag", String.valueOf(sys_variable.chgprice_onetime_flag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "chgprice_onetime_flag");
                        return;
                    }
                    break;
                case R.id.chk_selfops_model:
                    sys_variable.start_selfops_model=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("start_selfops_model", String.valueOf(sys_variable.start_selfops_model))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " start_selfops_model");
                        return;
                    }
                    break;
                case R.id.chk_validity_days0_print:
                    sys_variable.print_validity_days0_flag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("print_validity_days0_flag", String.valueOf(sys_variable.print_validity_days0_flag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " print_validity_days0_flag");
                        return;
                    }
                    break;
                case R.id.chk_bigprepacked_flag:
                    sys_variable.start_bigprepacked_flag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("start_bigprepacked_flag", String.valueOf(sys_variable.start_bigprepacked_flag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "start_bigprepacked_flag");
                        return;
                    }
                    break;
                case R.id.chk_use_itemlock:
                    sys_variable.use_itemlock=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("use_itemlock", String.valueOf(sys_variable.use_itemlock))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "use_itemlock");
                        return;
                    }
                    break;
                // This is the only case where a change of the box can end with nothing saved. b2
                // acts as a gate around a single save at the end of the case.
                case R.id.chk_check_cloudsync:
                    // switching on requires today's date (yyyyMMdd) as password
                    b2=0;
                    // Only turning sync on goes through the password check; turning it off takes
                    // the else branch with no check.
                    if(isChg) {
                        StringBuffer sb1 = new StringBuffer();
                        // The user's entry comes back through sb1. When the dialog returns false,
                        // b2 stays 0 and the box is unchecked again.
                        if (comm_funs.show_user_input_dialog(setActivity.this, 6, sb1)) {
                            // The expected password is built from the device clock in the default
                            // time zone: eight digits, four for the year, then two for the month
                            // and two for the day.
                            SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
                            Date date1;
                            date1 = new Date(System.currentTimeMillis());
                            // This is an exact string comparison, so extra spaces, extra
                            // characters or a different field order all fail.
                            if(sb1.toString().equals(format1.format(date1))) {
                                b2=1;
                            }
                            else {
                                ((CheckBox)findViewById(R.id.chk_check_cloudsync)).setChecked(false);
                                comm_funs.showMsgBox(setActivity.this, getString(R.string.main_setpswd_error_msg));
                            }
                        } else {
                            ((CheckBox)findViewById(R.id.chk_check_cloudsync)).setChecked(false);
                        }
                    }
                    else {
                        // Switching off, including the re-entry from setChecked(false) above, is
                        // stored without asking for the password.
                        b2=1;
                    }
                    if(b2==1) {
                        // Reached with isChg true only after a correct password, which stores 1;
                        // switching off stores 0.
                        sys_variable.start_cloudsync_flag = (byte) (isChg ? 1 : 0);
                        if (!dal1.saveKeyValue("start_cloudsync_flag", String.valueOf(sys_variable.start_cloudsync_flag))) {
                            comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " start_cloudsync_flag");
                            return;
                        }
                    }
                    break;
                case R.id.chk_validity_include_now:
                    sys_variable.validity_include_now=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("validity_include_now", String.valueOf(sys_variable.validity_include_now))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "validity_include_now");
                        return;
                    }
                    break;
                case R.id.chk_confirm_print_use:
                    sys_variable.confirm_print_model=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("confirm_print_model", String.valueOf(sys_variable.confirm_print_model))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " confirm_print_model");
                        return;
                    }
                    break;
                case R.id.chk_add_weighing_time:
                    sys_variable.lab_add_weighing_time=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("lab_add_weighing_time", String.valueOf(sys_variable.lab_add_weighing_time))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " lab_add_weighing_time");
                        return;
                    }
                    break;
                case R.id.chk_print_unit_use:
                    sys_variable.print_unit_flag=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("print_unit_flag", String.valueOf(sys_variable.print_unit_flag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " print_unit_flag");
                        return;
                    }
                    break;
                case R.id.chk_SamePrint_open:
                    sys_variable.avert_same_print=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("avert_same_print", String.valueOf(sys_variable.avert_same_print))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + "avert_same_print");
                        return;
                    }
                    break;
                // The AI status box maps to a field that takes 0 or 2 here rather than a 0/1 flag.
                case R.id.chk_ai_status:
                    // Looks up the box and its hint text on every toggle; tx_ai_hint shows text
                    // for the state just chosen.
                    CheckBox chk1=(CheckBox)findViewById(R.id.chk_ai_status);
                    TextView tx1=(TextView)findViewById(R.id.tx_ai_hint);
                    // The box is set to VISIBLE on every toggle, whatever the new state.
                    chk1.setVisibility(View.VISIBLE);
                    // Checked stores 0 along with the ai_unactivate_hint text, and unchecked
                    // stores 2. This handler never writes 1 to use_ai_flag.
                    if (isChg) {
                        sys_variable.use_ai_flag=0;
                        tx1.setText(getString(R.string.ai_unactivate_hint));
                    }
                    else {  //停用模型,放弃ai判别
                        sys_variable.use_ai_flag=2;
                        tx1.setText(getString(R.string.ai_closestatus_hint));
                    }
                    // The hint text has already changed before this save, so after a failed save
                    // the new hint stays on screen next to the error message.
                    if (!dal1.saveKeyValue("use_ai_flag", String.valueOf(sys_variable.use_ai_flag))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " use_ai_flag");
                        return;
                    }
                    break;
                case R.id.chk_auto_update:
                    // The chk_auto_update box is stored under the key data_link_mode: checked
                    // saves "1" and unchecked saves "0".
                    sys_variable.data_link_mode=(byte)(isChg?1:0);
                    if (!dal1.saveKeyValue("data_link_mode", String.valueOf(sys_variable.data_link_mode))) {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error) + " data_link_mode");
                        return;
                    }
                    break;
            }
        }
    };

    /*
     * Hosts the scale's settings screen as seven tabs and carries results from background work back to
     * the UI thread. The callback objects for update, progress, activation and picture never touch
     * views. Each wraps its data in a Message with a numeric code and sends it to handler, whose
     * switch shows message boxes, drives a horizontal ProgressDialog, installs a downloaded APK or
     * completes AI activation by saving keys through dal_parameter. AIhandler does the same job for a
     * separate loading dialog. Activation starts in onClickActivateListener, which stores the code in
     * sys_variable and calls AIHelper.Api_Activate with ActivateListener; a successful ActivateOK then
     * leads to code 106.
     */
    //激活码验证使用
    private View.OnClickListener onClickActivateListener=new View.OnClickListener(){
        @Override
        public void onClick(View view) {

            // Only the confirm button submits a code. Any other view reaching this listener goes
            // straight to the dismissal below, so it acts as a cancel.
            if(view.getId()==R.id.btn_InputNum_confirm){
                String activate_code ="";

                // With factory flag 3, all four boxes are required. They are trimmed, upper-cased
                // and joined in order with hyphens, so entries ab, cd, ef and gh become
                // AB-CD-EF-GH.
                if(sys_variable.ai_factory_flag==3){
                    if(TextUtils.isEmpty(activatedialog.edt_activate_code.getText().toString())||TextUtils.isEmpty(activatedialog.edt_activate_code1.getText().toString())||
                            TextUtils.isEmpty(activatedialog.edt_activate_code2.getText().toString())||TextUtils.isEmpty(activatedialog.edt_activate_code3.getText().toString())){
                        comm_funs.showMsgBox(setActivity.this,getString(R.string.set_input_activate_hint));
                        return;
                    }else{
                        activate_code=activatedialog.edt_activate_code.getText().toString().trim().toUpperCase()+"-"+activatedialog.edt_activate_code1.getText().toString().trim().toUpperCase()+"-"
                                +activatedialog.edt_activate_code2.getText().toString().trim().toUpperCase()+"-"+activatedialog.edt_activate_code3.getText().toString().trim().toUpperCase();
                    }
                }else{
                    // Single-box dialogs pass the trimmed text as typed. A blank entry becomes the
                    // empty string and is caught by the check below.
                    activate_code=userActivateDialog.edtInputNum.getText().toString().trim();
                }
                if(TextUtils.isEmpty(activate_code)){
                    comm_funs.showMsgBox(setActivity.this,getString(R.string.set_input_activate_hint));
                }else{
                    // The code is kept in sys_variable before the request so that case 106 can
                    // persist it after success; case 105 clears it again on failure. branch_id is
                    // blanked here, and case 106 later saves whatever value it holds at that
                    // point.
                    sys_variable.ai_activate_code=activate_code;
                    sys_variable.branch_id="";
                    openProgressDialog();
                    // The outcome returns through ActivateListener, which posts code 105 with a
                    // message on failure or code 106 on success to handler.
                    AIHelper.Api_Activate("",activate_code,ActivateListener);
                }
            }
            // Runs after a submission or any non-confirm click. The early return for empty boxes
            // in the four-box branch skips this step, so that dialog stays open for correction.
            if(userActivateDialog!=null){
                userActivateDialog.dismiss();
                userActivateDialog=null;
            }
            if(activatedialog!=null){
                activatedialog.dismiss();
                activatedialog=null;
            }
        }

    };
    /**
     * Main-thread dispatcher for every callback in this class. It is created as a field while the
     * activity is constructed on the UI thread, so its messages run on that thread and may update
     * views.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 104 shows a plain message from the update or progress callbacks. Code 103
                // instead puts the sync-error text in front of the message.
                case 104:
                    String errormsg= (String) msg.obj;
                    comm_funs.showMsgBox(setActivity.this, errormsg);
                    break;
                // Activation failed: the pending code stored by the click listener is cleared and
                // the progress dialog is closed before the reason is shown.
                case 105:
                    String ai_msg= (String) msg.obj;
                    sys_variable.ai_activate_code="";
                    closeProgressDialog();
                    comm_funs.showMsgBox(setActivity.this, ai_msg);
                    break;
                // Activation accepted. The handler starts the AI device, uploads the goods list,
                // binds the store and then saves the settings one key at a time. Each failure
                // shows its own message and returns. Keys after the failing one keep their stored
                // values, while sys_variable may already hold the new ones.
                case 106:
                    dal_parameter dal_param = new dal_parameter();
                    setProgressDialog(getString(R.string.comm_ai_starting));
                    // A nonzero return from startAiDeviceActivate means the device did not start.
                    // In that case the upload and the binding are both skipped.
                    int ret = AIHelper.startAiDeviceActivate();
                    if (ret != 0) {
                        closeProgressDialog();
                        comm_funs.showMsgBox(setActivity.this,getString(R.string.set_ai_start_error));
                        return;
                    }else{
                        dal_goods the_dal_goods = new dal_goods();
                        //AI 初次激活上传商品资料
                        AIHelper.uploadProduct(the_dal_goods.getList(0, "", "plu_code"));
                        //门店号固定为 sys_variable.branch_name
                        ret = AIHelper.activeDevice(sys_variable.branch_name, sys_variable.branch_name);
                        // branch_name is passed as both the store number and the store name. After
                        // a zero return it also becomes ai_branch_no.
                        if (ret != 0) {
                            closeProgressDialog();
                            comm_funs.showMsgBox(setActivity.this, getString(R.string.set_bind_shopno_error));
                            return;
                        }else{
                            sys_variable.ai_branch_no= sys_variable.branch_name;
                            if(!dal_param.saveKeyValue("ai_branch_no",sys_variable.ai_branch_no)){
                                closeProgressDialog();
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_aibranch_error));
                                return;
                            }
                            if(!dal_param.saveKeyValue("branch_id",sys_variable.branch_id.toString())){
                                closeProgressDialog();
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_aibranchid_error));
                                return;
                            }
                            if(!dal_param.saveKeyValue("branch_name",sys_variable.branch_name)){
                                closeProgressDialog();
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_aibranchname_error));
                                return;
                            }
                            // Both flags are set in memory before their saves below. If a later
                            // save fails, the running app treats AI as activated and in use even
                            // though storage still holds the earlier values.
                            sys_variable.ai_activate_flag=1;
                            sys_variable.use_ai_flag=1;
                            if(!dal_param.saveKeyValue("ai_activate_code",sys_variable.ai_activate_code)){
                                closeProgressDialog();
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_aiactivatecode_error));
                                return;
                            }
                            if(!dal_param.saveKeyValue("use_ai_flag",String.valueOf(sys_variable.use_ai_flag))){
                                closeProgressDialog();
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_aistatus_error));
                                return;
                            }
                            if(!dal_param.saveKeyValue("ai_activate_flag",String.valueOf(sys_variable.ai_activate_flag))){
                                closeProgressDialog();
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_aiactivatestatus_error));
                                return;
                            }
                            ((TextView)findViewById(R.id.tx_ai_hint)).setText(getString(R.string.set_activate_code)+sys_variable.ai_activate_code);
                            ((Button)findViewById(R.id.btn_ai_activate)).setText(getString(R.string.set_ai_unbind_name));
                            // The screen text and the button label switch to the bound state only
                            // after every key has saved. Each failure path above also calls
                            // closeProgressDialog before its message.
                            closeProgressDialog();
                            comm_funs.showMsgBox(setActivity.this, getString(R.string.set_activate_succeed));
                        }
                    }
                    break;
                // Deactivation clears the code and sets ai_activate_flag to 0 and use_ai_flag to
                // 2, both in memory and in storage. The save results are not checked, and the
                // button goes back to its activate label.
                case 107:
                    //AI反激活后本地存储的激活相关信息也要同步删除。
                    sys_variable.ai_activate_code="";
                    sys_variable.ai_activate_flag=0;
                    sys_variable.use_ai_flag=2;
                    dal_parameter dal_param_deactivate = new dal_parameter();
                    dal_param_deactivate.saveKeyValue("ai_activate_flag",String.valueOf(sys_variable.ai_activate_flag));
                    dal_param_deactivate.saveKeyValue("use_ai_flag",String.valueOf(sys_variable.use_ai_flag));
                    dal_param_deactivate.saveKeyValue("ai_activate_code",sys_variable.ai_activate_code);
                    ((Button)findViewById(R.id.btn_ai_activate)).setText(getString(R.string.ai_activate_name));
                    break;
                // Update available: the confirm dialog shows the server text. Only on confirmation
                // does the download start on a new thread, with the stored URL, the device serial
                // number and the MD5. Its progress and results come back here through
                // DC_ProgressListener and ApkUpdateListener.
                case 2001:
                    String content = (String) msg.obj;
                    confirmDialog.show(setActivity.this,content, new confirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirmClick() {
                            new Thread() {
                                @Override
                                public void run() {
                                    Http_ApkUpdate.Comm_App_ApkUpdateFile(
                                            ApkUpdateListener,
                                            DC_ProgressListener,
                                            apk_update_url,
                                            comm_funs.getSerialNumber(),
                                            apk_file_md5);
                                }
                            }.start();
                        }
                    });
                    break;
                // Download finished: the file name reported by InstallApk is passed to
                // InstallUtil.installApkNew.
                case 2002:
                    String filename = (String) msg.obj;
                    InstallUtil.installApkNew(setActivity.this,filename);
                    break;
                // Codes 100 to 102 drive the download bar. A value arriving while no dialog exists
                // is ignored, and a cancel with no dialog still sets the field to null.
                case 100:
                    if (progressDialog != null)
                        progressDialog.setProgress(msg.arg1);
                    break;
                case 101:
                    if (progressDialog != null)
                        progressDialog.cancel();
                    progressDialog = null;
                    break;
                // Creates the dialog if needed, resets it to 0, and sets its title and maximum
                // before showing it. For example, after a maximum of 2048 from SetProgressMax, a
                // later value of 1024 shows the bar half full.
                case 102:
                    int max = msg.arg1;
                    String s = (String) msg.obj;
                    if (progressDialog == null)
                        progressDialog = new ProgressDialog(setActivity.this);
                    progressDialog.setProgress(0);
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle(s);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(max);
                    progressDialog.show();
                    break;
                case 103:
                    String errorMsg = getString(R.string.set_data_sync_error)+(String) msg.obj;
                    comm_funs.showMsgBox(setActivity.this, errorMsg);
                    break;
                // Code 99 carries a Bitmap from TakePictureListener. A null bitmap, or a layout
                // without ai_setCorp_image, leaves the screen unchanged.
                case 99:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if(bitmap!=null){
                        ImageView image =  findViewById(R.id.ai_setCorp_image);
                        if(image!=null){
                            image.setImageBitmap(bitmap);
                            image.refreshDrawableState();
                        }
                    }
                    break;
                default:
                    break;
            }
            // The base Handler.handleMessage does nothing, so this call adds no behaviour for any
            // code.
            super.handleMessage(msg);
        }
    };
    /**
     * Separate dispatcher for the loading dialog. Code 1002 shows it, creating it with the
     * activating text the first time; 1003 replaces its message; 1004 dismisses it. Codes 1003 and
     * 1004 do nothing before the first 1002, and 1001 shows a message box.
     */
    private Handler AIhandler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1001:
                    String ai_msg= (String) msg.obj;
                    comm_funs.showMsgBox(setActivity.this, ai_msg);
                    break;
                case 1002:
                    if(loadProgressDialog==null){
                        loadProgressDialog=new LoadProgressDialog(setActivity.this, getString(R.string.set_activateing));
                    }
                    loadProgressDialog.show();
                    break;
                case 1003:
                    String showmsg= (String) msg.obj;
                    if(loadProgressDialog!=null){
                        loadProgressDialog.setMessage(showmsg);
                    }
                    break;
                case 1004:
                    if (loadProgressDialog!=null) {
                        loadProgressDialog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Passed to the download call running on the thread started in case 2001. For that reason
     * every callback only posts a message and never touches views.
     */
    public Http_ApkUpdate.OnApkUpdateListener ApkUpdateListener = new Http_ApkUpdate.OnApkUpdateListener() {
        @Override
        public void showMsg(String msg) {
            Message m = new Message();
            m.what = 104;
            m.obj = msg;
            handler.sendMessage(m);
        }
        @Override
        public void InstallApk(String filename) {
            Message m = new Message();
            m.what=2002;
            m.obj = filename;
            handler.sendMessage(m);
        }

        @Override
        public void checkUpdate(String msg, String apkURL, String md5) {
            Message m = new Message();
            m.what=2001;
            //获取参数用来下载更新文件并校验MD5
            apk_update_url=apkURL;
            apk_file_md5=md5;
            m.obj = msg;
            handler.sendMessage(m);

        }
    };
    /**
     * Each long is narrowed to int for Message.arg1, so a size must fit in an int (at most
     * 2147483647) to display as given. ShowMsgBox and SendErr both map to code 104, so notices and
     * errors look the same to the user.
     */
    public Lb_Keys.OnProgressListener DC_ProgressListener = new Lb_Keys.OnProgressListener() {
        @Override
        public void SetProgressMax(long max) {
            // Message.obtain takes a pooled message, unlike the new Message() used by the other
            // listeners. In both cases the looper recycles the message after dispatch.
            Message msg = Message.obtain();
            msg.arg1 = (int) max;
            msg.what = 102;
            if (handler != null){
                handler.sendMessage(msg);
            }
        }
        @Override
        public void SetProgressValue(long value) {
            Message msg = Message.obtain();
            msg.arg1 = (int) value;
            msg.what = 100;
            if (handler != null)
                handler.sendMessage(msg);
        }

        @Override
        public void DissProgress() {
            Message msg = Message.obtain();
            msg.what = 101;
            if (handler != null)
                handler.sendMessage(msg);
        }

        @Override
        public void ShowMsgBox(String msgbox) {
            Message msg = Message.obtain();
            msg.what = 104;
            msg.obj= msgbox;
            if (handler != null)
                handler.sendMessage(msg);
        }

        @Override
        public void SendErr(String err) {
            Message msg = Message.obtain();
            msg.what = 104;
            msg.obj= err;
            if (handler != null)
                handler.sendMessage(msg);
        }


    };

    //激活结果的接收函数
    public Lb_Keys.OnActivateListener ActivateListener = new Lb_Keys.OnActivateListener() {

        // A failure text goes to code 105, which also clears the stored activation code.
        @Override
        public void showMsg(String msg) {
            Message m = new Message();
            m.what = 105;
            m.obj = msg;
            handler.sendMessage(m);
        }

        // Success carries no data. Code 106 reads everything it needs from sys_variable.
        @Override
        public void ActivateOK() {
            Message m = new Message();
            m.what = 106;
            handler.sendMessage(m);
        }
    };

    /**
     * Builds one tab indicator from custom_tab_layout with no parent. Its layout params are
     * therefore assigned when the TabWidget adds it. Because TabWidget is a LinearLayout, onCreate
     * can cast those params to LinearLayout.LayoutParams.
     */
    private View createTabView(int icon, String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.custom_tab_layout, null);
        ImageView iconImageView = view.findViewById(R.id.tab_icon);
        TextView titleTextView = view.findViewById(R.id.tab_title);

        iconImageView.setImageResource(icon);
        titleTextView.setText(title);

        return view;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // setup() must run before addTab when the TabHost is found by id rather than provided by a
        // TabActivity.
        TabHost tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Every tab layout is inflated into the shared content container first. setContent with a
        // view id looks that id up inside this container when the tab is added.
        inflater.inflate(R.layout.tab_fastset, tabHost.getTabContentView());//快速设置
        inflater.inflate(R.layout.tab_baseset, tabHost.getTabContentView());//基础参数设置
        inflater.inflate(R.layout.tab_aiset, tabHost.getTabContentView());//AI识别设置设置
        inflater.inflate(R.layout.tab_labset, tabHost.getTabContentView());//打印设置
        inflater.inflate(R.layout.tab_data, tabHost.getTabContentView());//数据管理
        inflater.inflate(R.layout.tab_backup_recovery, tabHost.getTabContentView());//备份与恢复
        inflater.inflate(R.layout.tab_about, tabHost.getTabContentView());//关于
        //添加选项卡。
        tabHost.addTab(tabHost.newTabSpec("tab_fastset")
                .setIndicator(createTabView(R.drawable.set_icon01,getString(R.string.set_tab_fastset)))
                .setContent(R.id.tab_fastset) );
        tabHost.addTab(tabHost.newTabSpec("tab_baseset")
                .setIndicator(createTabView(R.drawable.set_icon02,getString(R.string.set_tab_base)))
                .setContent(R.id.tab_baseset) );
        tabHost.addTab(tabHost.newTabSpec("tab_aiset")
                .setIndicator(createTabView(R.drawable.set_icon03,getString(R.string.set_tab_ai)))
                .setContent(R.id.tab_aiset) );

        tabHost.addTab(tabHost.newTabSpec("tab_labset")
                .setIndicator(createTabView(R.drawable.set_icon04,getString(R.string.set_tab_labset)))
                .setContent(R.id.tab_labset) );

        tabHost.addTab(tabHost.newTabSpec("tab_data")
                .setIndicator(createTabView(R.drawable.set_icon05,getString(R.string.set_tab_data)))
                .setContent(R.id.tab_data) );
        tabHost.addTab(tabHost.newTabSpec("tab_backup_recovery")
                .setIndicator(createTabView(R.drawable.set_icon06,getString(R.string.set_tab_backup_recovery)))
                .setContent(R.id.tab_backup_recovery) );
        tabHost.addTab(tabHost.newTabSpec("tab_about")
                .setIndicator(createTabView(R.drawable.set_icon07,getString(R.string.set_tab_about)))
                .setContent(R.id.tab_about) );

        // Each tab keeps its own width at a fixed height of 100 pixels and aligns to the start
        // instead of sharing the row equally. The first title is coloured red by hand because the
        // change listener runs only on later switches.
        TabWidget tabWidget = tabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View view = tabWidget.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = 100; // 设置你想要的高度
            layoutParams.weight=0;
            layoutParams.gravity = Gravity.START;
            View tabIndicator = tabHost.getTabWidget().getChildAt(i);
            if(i==0){
                TextView tabTitle = tabIndicator.findViewById(R.id.tab_title);
                tabTitle.setTextColor(getResources().getColor(R.color.colorRed));
            }
        }

        // On every switch all titles are repainted, red for the current tab and white for the
        // others, so exactly one title is red.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                 // 获取Tab的数量
                int tabCount = tabHost.getTabWidget().getTabCount();
                for (int i = 0; i < tabCount; i++) {
                    // 获取Tab的标题TextView
                    TextView tabTitle = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_title);
                    // 检查当前Tab是否被选中
                    if (i == tabHost.getCurrentTab()) {
                        // 如果是，设置为选中状态的颜色或样式
                        tabTitle.setTextColor(getResources().getColor(R.color.colorRed));
                    } else {
                        // 如果不是，设置为未选中状态的颜色或样式
                        tabTitle.setTextColor(getResources().getColor(R.color.colorWhite));
                    }
                }
            }
        });

        ///基础参数设置
        BaseWindowsSet();
        //AI设置
        AIWindowsSet();
        //打印设置
        LabWindowsSet();
        //数据
        DataWindowsSet();
        // 关于
        aboutWindowsSet();
        // 备份恢复
        backup_recoveryWindowsSet();
        // 标签样式设置
        ((LinearLayout) findViewById(R.id.ll_style_customize)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_style_6040h)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_style_6040v)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_style_4030h)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_style_4030v)).setOnClickListener(this);

        // Chooses the layout that matches the stored label style index: 0 is 6040h, 1 is 6040v, 2
        // is 4030h, 3 is 4030v and 5 is customize. A value of 4, or any other value, has no case,
        // so set_style_show_bg is not called here.
        switch (sys_variable.lable_style){
            case  0:
                set_style_show_bg(R.id.ll_style_6040h, false);
                break;
            case  1:
                set_style_show_bg(R.id.ll_style_6040v, false);
                break;
            case  2:
                set_style_show_bg(R.id.ll_style_4030h, false);
                break;
            case  3:
                set_style_show_bg(R.id.ll_style_4030v, false);
                break;
            case  5:
                set_style_show_bg(R.id.ll_style_customize, false);
                break;
        }

    }
    @Override
    protected void onStart() {

        // Hides the navigation keys each time the screen becomes visible. The scale object is
        // created only while the field is null, so an existing instance is kept.
        comm_funs.hideNavKey(this);
        //启动电子秤
        if(SetActivityLongflgScale==null){
            SetActivityLongflgScale= new Longfly_Scale(setActivity.this, null);
        }
        StartTimesTask();
        super.onStart();

    }


    @Override
    protected void onStop() {

        // The scale is closed and the timer task is stopped on every stop, before the base class
        // call.
        Scale_Close();
        stopTimesTask();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * Settings screen for a scale app: one click handler routes every settings row to an editor, a
     * device action or a data job. Each row has an icon and a label that share one case. Text and
     * number rows open an input dialog, write the trimmed value through dal_parameter.saveKeyValue,
     * and only on success copy it into the shared static sys_variable field and the row's label, so
     * stored and in-memory settings stay in step. List rows hand the current index and a storage key
     * to show_single_choice_dialog with the shared SingleChoiceListener, and network and image jobs
     * run on background threads that report through DC_ProgressListener.
     */
    /**
     * Dispatches on the clicked view id. Icon and label ids share a case so both open the same
     * editor. Only one case runs per click, so the per-click buffer and data object below are
     * never shared between settings.
     */
    @Override
    public void onClick(View view) {
        // Output buffer filled by the input dialogs. Every case reads it only after the dialog
        // call has returned true, meaning the user confirmed an entry.
        StringBuffer sValue = new StringBuffer();
        // A new data-access object is made on each click. It is also captured by the coin-symbol
        // reset listener further down, which works because the variable is never reassigned.
        dal_parameter dal = new dal_parameter();
        switch (view.getId())
        {
            case R.id.img_set_keyfilter:
            // Key filter editing is delegated entirely to showFilterKeyDialog; nothing is saved
            // here.
            case R.id.tv_set_keyfilter:showFilterKeyDialog();break;
            case R.id.img_user_name:
            case R.id.tv_user_name:
                // Current value pre-fills the dialog; on cancel nothing is written and the label
                // keeps its text.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.data_user_name), sys_variable.SQL_DB_USER, sValue)) {
                    String str = sValue.toString().trim();
                    // Save first, then update memory and label; if the store rejects the value,
                    // the old in-memory setting and on-screen text remain.
                    if (dal.saveKeyValue("SQL_DB_USER", str)) {
                        sys_variable.SQL_DB_USER = str;
                        ((TextView) findViewById(R.id.tv_user_name)).setText(str);
                    }
                }break;
            case R.id.img_user_pswd:
            case R.id.tv_user_pswd:
                // Same save-then-apply order as the user name, under the key SQL_DB_PSW; the
                // entered text is shown as-is in the label.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.data_user_pswd), sys_variable.SQL_DB_PSW, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("SQL_DB_PSW", str)) {
                        sys_variable.SQL_DB_PSW = str;
                        ((TextView) findViewById(R.id.tv_user_pswd)).setText(str);
                    }
                }break;
            case R.id.img_db_name:
            case R.id.tv_db_name:
                // Database name edit follows the same confirm, trim, save, then apply sequence.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.data_db_name), sys_variable.SQL_DB_NAME, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("SQL_DB_NAME", str)) {
                        sys_variable.SQL_DB_NAME = str;
                        ((TextView) findViewById(R.id.tv_db_name)).setText(str);
                    }
                }break;
            case R.id.img_host_address:
            case R.id.tv_host_address:
                // Host address is stored under key host_url and mirrored into
                // sys_variable.host_url only when the save succeeds.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.data_host_address), sys_variable.host_url, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("host_url", str)) {
                        sys_variable.host_url = str;
                        ((TextView) findViewById(R.id.tv_host_address)).setText(str);
                    }
                }break;
                case R.id.img_Host_Port:
                case R.id.tv_Host_Port:
                // Number dialog seeded with the current port rendered as text; the 1 passed here
                // is the same mode argument used by the other integer rows.
                if (comm_funs.show_input_number_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.data_host_port), String.valueOf(sys_variable.SQL_HOST_PORT), 1, sValue)) {
                    String str = sValue.toString().trim();
                    // The raw trimmed text is stored, while the in-memory port is the strToInt
                    // conversion with 0 as the second argument, so memory holds an int and the
                    // label shows the typed text.
                    if (dal.saveKeyValue("sql_host_port", str)) {
                        sys_variable.SQL_HOST_PORT = comm_funs.strToInt(str, 0);
                        ((TextView) findViewById(R.id.tv_Host_Port)).setText(str);
                    }
                }break;
            case R.id.img_shop_no:
            case R.id.tv_shop_no:
                // Shop number is a free-text entry stored under key branch_no.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.data_shop_no), sys_variable.branch_no, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("branch_no", str)) {
                        sys_variable.branch_no = str;
                        ((TextView) findViewById(R.id.tv_shop_no)).setText(str);
                    }
                }break;
            case R.id.img_branchName:
            case R.id.tv_branchName:
                // Shop name must be saved under two keys, branch_name and ai_branch_no, before
                // memory and label change.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.ai_shop_name), sys_variable.branch_name, sValue)) {
                    String str = sValue.toString().trim();
                    // If the first save fails, an error dialog appears and the method returns
                    // without trying the second key.
                    if (!dal.saveKeyValue("branch_name", str)) {
                        showMsgDialog(getString(R.string.set_save_error) + "ai_branch_no");
                        return;
                    }
                    // If branch_name was already stored but this second save fails, the method
                    // returns with sys_variable.branch_name and the label left at their old
                    // values.
                    if (!dal.saveKeyValue("ai_branch_no", str)) {
                        comm_funs.showMsgBox(this, getString(R.string.set_save_error) + "ai_branch_no");
                        return;
                    }
                    sys_variable.branch_name = str;
                    ((TextView) findViewById(R.id.tv_branchName)).setText(str);
                    // Breaks only after both saves succeed; the return below handles a cancelled
                    // dialog. Because nothing follows the switch, break and return end the click
                    // the same way.
                    break;
                }
                return;
            case R.id.img_update_data:
            case R.id.tv_update_data:
                // The label and icon are fetched so both can be disabled while the update runs,
                // blocking repeat taps during the call.
                TextView tv_update_data = ((TextView) findViewById(R.id.tv_update_data));
                ImageView img_update_data = ((ImageView) findViewById(R.id.img_update_data));

            tv_update_data.setEnabled(false);
            img_update_data.setEnabled(false);
            try{
                // updateData runs synchronously on this click's thread; the finally block
                // re-enables both views even if it throws.
                updateData();
            }finally {
                tv_update_data.setEnabled(true);
                img_update_data.setEnabled(true);
            }
            break;
            case R.id.img_update_images:
            case R.id.tv_update_images:
                TextView tv_update_images = ((TextView) findViewById(R.id.tv_update_images));
                ImageView img_update_images = ((ImageView) findViewById(R.id.img_update_images));
                // Both image-update views are disabled before the confirmation dialog is shown.
                tv_update_images.setEnabled(false);
                img_update_images.setEnabled(false);
                try{

                // Image download starts only after the user confirms. It runs on a new thread so
                // the transfer stays off the UI thread, with progress reported through
                // DC_ProgressListener.
                confirmDialog.show(this, getString(R.string.set_update_data_hint), new confirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirmClick() {
                        new Thread() {
                            @Override
                            public void run() {
                                Http_GetItemImage fdal = new Http_GetItemImage();
                                fdal.Comm_get_item_Images(DC_ProgressListener);
                            }
                        }.start();
                    }
                });}finally {
                    // The finally runs as soon as confirmDialog.show returns, so the views are
                    // re-enabled before or while the background download runs, not after it ends.
                    tv_update_images.setEnabled(true);
                    img_update_images.setEnabled(true);
                }
                break;
            case R.id.img_update_frequency:
            case R.id.tv_update_frequency:
                // Update frequency is held in memory as a byte via strTobyte with 0 as the second
                // argument; the stored value is the trimmed text.
                if (comm_funs.show_input_number_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.data_update_frequency_name), String.valueOf(sys_variable.update_frequency), 1, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("update_frequency", str)) {
                        sys_variable.update_frequency = comm_funs.strTobyte(str,(byte)0);
                        ((TextView) findViewById(R.id.tv_update_frequency)).setText(str);
                    }
                }break;
            case R.id.img_transfer_unit:
            case R.id.tv_transfer_unit:
            // Transfer, print, barcode, operation and display price units all offer the same
            // transfer_unit array. Each passes its own current index and key, and nothing is saved
            // in this method, so storing the choice depends on SingleChoiceListener.
            comm_funs.show_single_choice_dialog(this,getString(R.string.comm_select_hint) + getString(R.string.base_transfer_unit),this.getResources().getStringArray(R.array.transfer_unit),sys_variable.price_unit,"price_unit",SingleChoiceListener);break;
             case R.id.img_print_unit:
            case R.id.tv_print_unit:
                // Print price unit: same options array as the transfer unit, with its own index
                // print_price_unit and key.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_select_hint) + getString(R.string.base_print_unit),this.getResources().getStringArray(R.array.transfer_unit),sys_variable.print_price_unit,"print_price_unit",SingleChoiceListener);break;
            case R.id.img_print_barcode_unit:
            case R.id.tv_print_barcode_unit:
                // Barcode price unit selection, keyed print_barcode_unit.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_select_hint) + getString(R.string.base_codebar_unit),this.getResources().getStringArray(R.array.transfer_unit),sys_variable.print_barcode_unit,"print_barcode_unit",SingleChoiceListener);
                break;
            case R.id.img_oper_price_unit:
            case R.id.tv_oper_price_unit:
                // Operation price unit selection, keyed oper_price_unit.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_select_hint) + getString(R.string.base_oper_unit),this.getResources().getStringArray(R.array.transfer_unit),sys_variable.oper_price_unit,"oper_price_unit",SingleChoiceListener);
                break;
            case R.id.img_display_unit:
            case R.id.tv_display_unit:
                // Display price unit selection, keyed display_price_unit.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_select_hint) + getString(R.string.base_display_unit),this.getResources().getStringArray(R.array.transfer_unit),sys_variable.display_price_unit,"display_price_unit",SingleChoiceListener);break;
            case R.id.img_hotgoods_count:
            case R.id.tv_hotgoods_count:
                // Hot-goods display count uses 5, not 0, as the second argument to strTobyte,
                // unlike the other byte settings here.
                if (comm_funs.show_input_number_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.base_item_showcount), String.valueOf(sys_variable.hot_goods_showcount), 1, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("hot_goods_showcount", str)) {
                        sys_variable.hot_goods_showcount = comm_funs.strTobyte(str, (byte) 5);
                        ((TextView) findViewById(R.id.tv_hotgoods_count)).setText(str);
                    }
                }break;
            case R.id.tv_print_test:
                // A nonzero return from the test print means failure, and the printer API is then
                // asked for its own error text.
                if(Print_API.printLable_PageTest() != 0)
                    comm_funs.showMsgBox(this,Print_API.getErrMsg());
                break;
            case R.id.tv_check_style:
                // A fresh label printer object is built per click; PaperStudy returns a code and
                // any nonzero code is turned into a message through the same object.
                Lable_Prt_API ps = new Lable_Prt_API(this);
                int ret =  ps.PaperStudy();
                if(ret != 0)
                    comm_funs.showMsgBox(this,ps.Lable_GetErrString(ret));
                break;
            case R.id.img_eslcalno:
            case R.id.tv_base_escaleno:
                // Scale number edit; unlike the silent rows, a failed save shows set_save_error
                // with the key name and returns.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.base_escaleno), sys_variable.escale_no, sValue)) {
                    String eslStr = sValue.toString().trim();
                    if (!dal.saveKeyValue("escale_no", eslStr)) {
                        comm_funs.showMsgBox(this, getString(R.string.set_save_error) + "escale_no");
                        return;
                    }
                    sys_variable.escale_no = eslStr;
                    ((TextView) findViewById(R.id.tv_base_escaleno)).setText(sys_variable.escale_no);
                    // Reached only after a successful save; a cancelled dialog falls to the return
                    // below instead.
                    break;
                }
                return;
            // Backup starts at once, while recovery below needs explicit confirmation first, since
            // it runs recovery_comm only from the confirm callback.
            case R.id.tv_base_backup: back_up_comm();break;
            case R.id.tv_base_recovery:
                confirmDialog.show(this, getString(R.string.set_data_recovery_confirm_hint), new confirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirmClick() {
                        recovery_comm();
                    }
                });
                break;
            case R.id.img_load_item_toai:
            case R.id.tv_load_item_toai:
                // Loading items into the AI side is delegated to iniAiItemDate with no
                // confirmation.
                iniAiItemDate();
                break;
            case R.id.img_test_link:
            case R.id.tv_test_link:
                // Only the label is disabled here, not the icon, and the finally re-enables it
                // right after the thread is started, not when the check ends.
                TextView tv_link = ((TextView) findViewById(R.id.tv_test_link));
                tv_link.setEnabled(false);
                try{
                    new Thread() {
                        @Override
                        public void run() {
                            // Connection check runs off the UI thread and reports through the
                            // shared DC_ProgressListener.
                            SQL_GetItem.Comm_App_Check_Link(DC_ProgressListener);
                        }
                    }.start();
                }finally {
                    tv_link.setEnabled(true);
                }
                break;
            case R.id.img_image_host_line:
            case R.id.tv_image_host_line:
                // Server route choice offers three fixed entries: default, reserve and custom
                // line, indexed by sys_variable.server_line_mode.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_select_hint) + getString(R.string.base_server_route),
                        new String[]{getString(R.string.base_line_default),getString(R.string.base_line_reserve),getString(R.string.base_line_custom)},sys_variable.server_line_mode,"server_line_mode",SingleChoiceListener);break;
            case R.id.img_esl_hostAddress:
            case R.id.tv_esl_hostAddress:
                // ESL host URL follows the standard save-then-apply pattern under key
                // esl_host_url.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.data_esl_hosturl), sys_variable.esl_host_url, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("esl_host_url", str)) {
                        sys_variable.esl_host_url = str;
                        ((TextView) findViewById(R.id.tv_esl_hostAddress)).setText(str);
                    }
                }break;
            case R.id.img_esl_storeId:
            case R.id.tv_esl_storeId:
                // ESL store id is saved under key esl_store_Id; the dialog hint reuses the
                // data_esl_hosturl string.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.data_esl_hosturl), sys_variable.esl_store_Id, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("esl_store_Id", str)) {
                        sys_variable.esl_store_Id = str;
                        ((TextView) findViewById(R.id.tv_esl_storeId)).setText(str);
                    }
                }break;
            case R.id.img_esl_user_account:
            case R.id.tv_esl_user_account:
                // ESL account name edit, key esl_user_account.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.data_esl_user_account), sys_variable.esl_user_account, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("esl_user_account", str)) {
                        sys_variable.esl_user_account = str;
                        ((TextView) findViewById(R.id.tv_esl_user_account)).setText(str);
                    }
                }break;
            case R.id.img_esl_user_password:
            case R.id.tv_esl_user_password:
                // ESL password edit; the prompt reuses the account hint string, and the value is
                // saved and shown in plain text like the other text settings.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.data_esl_user_account), sys_variable.esl_user_password, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("esl_user_password", str)) {
                        sys_variable.esl_user_password = str;
                        ((TextView) findViewById(R.id.tv_esl_user_password)).setText(str);
                    }
                }break;
            case R.id.img_upload_pricelable:
            // Price-label upload is delegated to iniPriceLableItemDate.
            case R.id.tv_upload_pricelable:iniPriceLableItemDate(); break;
            case R.id.img_data_clear:
            case R.id.tv_data_clear:
                TextView tv_data_clear = ((TextView) findViewById(R.id.tv_data_clear));
                ImageView img_data_clear = ((ImageView) findViewById(R.id.img_data_clear));
                // Clear-data views are disabled only for the synchronous clearData call and
                // re-enabled in finally.
                tv_data_clear.setEnabled(false);
                img_data_clear.setEnabled(false);
                try{
                clearData();}
                finally {
                    tv_data_clear.setEnabled(true);
                    img_data_clear.setEnabled(true);
                }
                break;
            case R.id.img_data_item_info:
            case R.id.tv_data_item_info:
                // Opens the goods item management dialog; nothing here saves or reads settings.
                new goods_item_mag_dialog(this).show();break;
            case R.id.img_coin_symbol:
            case R.id.tv_coin_symbol:
                // Custom currency symbol entry; any trimmed text is accepted, including an empty
                // string.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.base_coin_symbol), sys_variable.comm_coin_symbol, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("comm_coin_symbol", str)) {
                        sys_variable.comm_coin_symbol= str;
                        ((TextView) findViewById(R.id.tv_coin_symbol)).setText(str);
                    }
                }break;
            case R.id.tv_coin_symbol_select:
                // Reset asks for confirmation, then saves a hard-coded default symbol.
                confirmDialog.show(this, getString(R.string.set_reset_coinsymbol_hint) , new confirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirmClick() {
                        String str = "";
                        // The assignment inside the call sets str to the literal symbol, so the
                        // stored value, sys_variable and the label all get the same string.
                        if (dal.saveKeyValue("comm_coin_symbol", (str = "\uffe5"))) {
                            sys_variable.comm_coin_symbol= str;
                            ((TextView) findViewById(R.id.tv_coin_symbol)).setText(str);
                        }
                    }
                });break;
            case R.id.img_advs_waittime_name:
            case R.id.tv_advs_waittime_name:
                // Start-wait time for ads is kept as a byte, converted with 0 as the second
                // argument.
                if (comm_funs.show_input_number_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.advs_waittime_name), String.valueOf(sys_variable.advs_start_waittimes), 1, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("advs_start_waittimes", str)) {
                        sys_variable.advs_start_waittimes = comm_funs.strTobyte(str, (byte) 0);
                        ((TextView) findViewById(R.id.tv_advs_waittime_name)).setText(str);
                    }
                }break;
            case R.id.img_advs_displaytype:
            case R.id.tv_advs_displaytype:
            // Ad display mode has two entries, images at index 0 and video at index 1, saved
            // through the listener under advs_display_mode.
            comm_funs.show_single_choice_dialog(this,getString(R.string.comm_input_hint) + getString(R.string.advs_advscontent_name),
            new String[]{getString(R.string.advs_advscontent_images),getString(R.string.advs_advscontent_video)},sys_variable.advs_display_mode,"advs_display_mode",SingleChoiceListener);break;
            case R.id.img_advs_advstext_name:
            case R.id.tv_advs_advstext_name:
                // Scrolling ad text is stored as typed after trimming.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.advs_advstext_name), sys_variable.advs_characters_message, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("advs_characters_message", str)) {
                        sys_variable.advs_characters_message = str;
                        ((TextView) findViewById(R.id.tv_advs_advstext_name)).setText(str);
                    }
                }break;
            case R.id.img_advs_advsshow_time:
            case R.id.tv_advs_advsshow_time:
                // Per-image ad display time, converted to byte the same way as the other ad
                // timings.
                if (comm_funs.show_input_number_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.advs_advsshow_time), String.valueOf(sys_variable.advs_image_waittimes), 1, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("advs_image_waittimes", str)) {
                        sys_variable.advs_image_waittimes = comm_funs.strTobyte(str, (byte) 0);
                        ((TextView) findViewById(R.id.tv_advs_advsshow_time)).setText(str);
                    }
                }break;
            case R.id.img_advs_advsimages_count:
            case R.id.tv_advs_advsimages_count:
                // Number of ad images, likewise stored as text and held as a byte.
                if (comm_funs.show_input_number_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.advs_advsimages_count), String.valueOf(sys_variable.advs_image_count), 1, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("advs_image_count", str)) {
                        sys_variable.advs_image_count = comm_funs.strTobyte(str, (byte) 0);
                        ((TextView) findViewById(R.id.tv_advs_advsimages_count)).setText(str);
                    }
                }break;
            case R.id.img_admin_audit_pswd:
            case R.id.tv_admin_audit_pswd:
                // The hint is built before the old-password check so it can be reused for the
                // new-password dialog.
                String pswdHint = getString(R.string.comm_input_hint) + getString(R.string.base_manage_pswd);
                if (!TextUtils.isEmpty(sys_variable.admin_audit_pswd)) {
                    // the current password must be entered first
                    StringBuffer oldValue = new StringBuffer();
                    // Re-entry prompt; cancelling it ends the click without changing anything.
                    if (!comm_funs.show_user_input_dialog(this, 6, oldValue)) {
                        return;
                    }
                    String oldPswd = oldValue.toString().trim();
                    // Comparison is exact after trimming; a mismatch shows the password error and
                    // stops.
                    if (!oldPswd.equals(sys_variable.admin_audit_pswd)) {
                        comm_funs.showMsgBox(this, getString(R.string.main_pswd_error_msg));
                        return;
                    }
                }
                // New password dialog starts empty rather than showing the current value.
                if (comm_funs.show_input_number_dialog(this, pswdHint, "", 1, sValue)) {
                    String str = sValue.toString().trim();
                    // An empty entry is allowed and clears the password, which turns off the
                    // old-password check on later edits; any non-empty entry must be all digits.
                    if (!TextUtils.isEmpty(str) && !comm_funs.checkIsNum(str)) {
                        comm_funs.showMsgBox(this, getString(R.string.set_pswd_onlynum_hint));
                        return;
                    }
                    if (dal.saveKeyValue("admin_audit_pswd", str)) {
                        sys_variable.admin_audit_pswd = str;
                        ((TextView) findViewById(R.id.tv_admin_audit_pswd)).setText(str);
                    }
                }break;
            case R.id.ll_style_customize:
            case R.id.ll_style_6040v:
            case R.id.ll_style_6040h:
            case R.id.ll_style_4030v:
            // The five label style layouts share one handler that receives the clicked id, so
            // set_style_show_bg must recognise all five ids.
            case R.id.ll_style_4030h: set_style_show_bg(view.getId(),true);break;
            case R.id.tv_resetCrop:
                // Crop reset is skipped when no camera helper has been set.
                if(sys_variable.sf_CameraHelper!=null) {
                    sys_variable.sf_CameraHelper.resetCropPoint();
                }
                break; //重置截取
            case R.id.tv_minus_warning:

                int beep_index = 0;
                // Pre-selects the beep option reported by the scale, or index 0 when no scale
                // handle exists.
                beep_index = SetActivityLongflgScale!=null?SetActivityLongflgScale.Order_Read_Beep():0;
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_input_hint) + getString(R.string.base_minus_warning),this.getResources().getStringArray(R.array.BeepArr),beep_index,"beep_value",SingleChoiceListener);
                break;
            case R.id.img_line_custom_host:
            case R.id.tv_line_custom_host:
                // Custom server host used with the custom route option, saved under key
                // server_line_custom.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.base_line_custom_host), sys_variable.server_line_custom, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("server_line_custom", str)) {
                        sys_variable.server_line_custom = str;
                        ((TextView) findViewById(R.id.tv_line_custom_host)).setText(str);
                    }
                }break;
            case R.id.img_ai_camera_model:
            // Camera use model choice, stored by key camera_use_model through the listener.
            case R.id.tv_ai_camera_model: comm_funs.show_single_choice_dialog(this, getString(R.string.comm_select_hint) + getString(R.string.ai_camera_model),
                getResources().getStringArray(R.array.Camera_model_Arr), sys_variable.Camera_Use_Model, "camera_use_model", SingleChoiceListener);break;
            case R.id.img_ai_update_rate:
            case R.id.tv_ai_update_rate:
                // AI sync mode choice from Sync_model_Arr, keyed ai_sysc_model.
                comm_funs.show_single_choice_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.ai_update_model),
                        getResources().getStringArray(R.array.Sync_model_Arr),sys_variable.ai_sysc_model, "ai_sysc_model", SingleChoiceListener);break;
            case R.id.tv_ai_StartTime:
                // AI start trigger choice from AIStartTimeArr, keyed aistarttime.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_select_hint) + getString(R.string.ai_weight_change),
                        getResources().getStringArray(R.array.AIStartTimeArr),sys_variable.AIStartTime,"aistarttime",SingleChoiceListener);break;
            case R.id.img_ai_ini:
            // AI device initialisation is delegated to iniAiDevice.
            case R.id.tv_ai_ini: iniAiDevice();break;
            case R.id.img_aihost_address:
            case R.id.tv_aihost_address:
                // Local AI host address, saved under str_ai_host_address.
                if (comm_funs.show_input_text_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.ai_localhost_name), sys_variable.str_ai_host_address, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("str_ai_host_address", str)) {
                        sys_variable.str_ai_host_address = str;
                        ((TextView) findViewById(R.id.tv_aihost_address)).setText(str);
                    }
                }break;
            case R.id.img_ai_update_frequency:
            case R.id.tv_ai_update_frequency:
                // AI update rate is stored as text and held as a byte.
                if (comm_funs.show_input_number_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.data_update_frequency_name), String.valueOf(sys_variable.i_ai_update_rate), 1, sValue)) {
                    String str = sValue.toString().trim();
                    if (dal.saveKeyValue("i_ai_update_rate", str)) {
                        sys_variable.i_ai_update_rate = comm_funs.strTobyte(str,(byte)0);
                        ((TextView) findViewById(R.id.tv_ai_update_frequency)).setText(str);
                    }
                }break;
            case R.id.img_Similarity:
            case R.id.tv_ai_Similarity:
                // Seeded from the AI engine's current top similarity, not from sys_variable; the 0
                // mode argument here differs from the 1 used by the integer rows.
                if (comm_funs.show_input_number_dialog(this, getString(R.string.comm_input_hint) + getString(R.string.ai_confidence_value), String.valueOf(AIHelper.Api_GetParam_topSimilarity()), 0, sValue)) {
                    String str = sValue.toString().trim();
                    // Unparsable text becomes -1.0, which fails both range checks below when a
                    // check applies.
                    float CompConfirmValue = (float)comm_funs.strToDouble(str,-1.0);
                    // Range checks apply only for ai_factory_flag 1 or 3; any other flag passes
                    // the value straight to the engine.
                    if((sys_variable.ai_factory_flag == 1) || (sys_variable.ai_factory_flag == 3))
                    {
                        if(sys_variable.ai_factory_flag == 1)
                        {
                            // With flag 1 the value must lie within 0.5 to 0.95 inclusive; for
                            // example 0.3 is rejected with a message and the method returns.
                            if((CompConfirmValue < 0.5f ) || (CompConfirmValue > 0.95f)) {
                                showMsgDialog(getString(R.string.set_confidence_inputerror_hint));
                                return;
                            }
                        }else if(sys_variable.ai_factory_flag == 3)
                        {
                            // With flag 3 the range is 0.01 to 0.5 inclusive, so the same 0.3 is
                            // accepted here.
                            if((CompConfirmValue < 0.01f ) || (CompConfirmValue > 0.5f)) {
                                showMsgDialog(getString(R.string.set_confidence_inputerror_hint1));
                                return;
                            }
                        }
                    }
                    // The engine receives the value together with AIRecognizedTop plus 3; the
                    // label changes only when it returns 0. No saveKeyValue is called in this
                    // case.
                    if(AIHelper.Api_SetParam(CompConfirmValue,sys_variable.AIRecognizedTop+3) == 0) {
                         ((TextView) findViewById(R.id.tv_ai_Similarity)).setText(str);
                    }
                }break;
            case R.id.tv_AIRecognizedTop:
                // Number of recognition results to show, chosen from AIRecognizedTopArr and keyed
                // airecognizedtop.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_select_hint) + getString(R.string.ai_recognition_count),this.getResources().getStringArray(R.array.AIRecognizedTopArr),sys_variable.AIRecognizedTop,"airecognizedtop",SingleChoiceListener);break;
            case R.id.img_item_matchModel:
            case R.id.tv_item_matchModel:
                // Item number matching: index 0 fuzzy, index 1 exact.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_select_hint) + getString(R.string.base_query_code),
                        new String[]{getString(R.string.base_query_fuzzy),getString(R.string.base_query_exact)},sys_variable.itemno_match_mode,"itemno_match_mode",SingleChoiceListener);break;
            case R.id.img_calc_decimal_mode:
            case R.id.tv_calc_decimal_mode:
                // Rounding mode for calculations, chosen from calc_decimal_mode.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_select_hint) + getString(R.string.base_calc_mode),
                        getResources().getStringArray(R.array.calc_decimal_mode),sys_variable.calc_decimal_mode,"calc_decimal_mode",SingleChoiceListener);break;
            case R.id.img_amount_decimal:
            case R.id.tv_amount_decimal:
                // Amount decimal count choice; its current index is sys_variable.decimal_Count.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_select_hint) + getString(R.string.base_sum_decimal),
                        getResources().getStringArray(R.array.amount_decimal),sys_variable.decimal_Count,"decimal_count",SingleChoiceListener);break;
            case R.id.tv_print_chroma:
                // Print darkness level index from PrintThickArr.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_select_hint) + getString(R.string.lab_print_chroma),
                        getResources().getStringArray(R.array.PrintThickArr),sys_variable.print_thick_index,"print_thick_index",SingleChoiceListener);break;
            case R.id.img_lab_codebar_len:
            case R.id.tv_lab_codebar_len:
                // Only two barcode lengths are offered; any stored length other than 18
                // pre-selects the 13 entry at index 0.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_select_hint) + getString(R.string.lab_codebar_len),
                        new String[]{"13","18"},sys_variable.lab_len==18?1:0,"lab_len",SingleChoiceListener);break;
            case R.id.img_init_digital_tare:
            case R.id.tv_init_digital_tare:
                // Digital tare entered in whole numbers, with the current tare as the starting
                // text.
                if ((comm_funs.show_input_number_dialog(this, getString(R.string.usenumber_input_tare_hint), String.valueOf(sys_variable.init_digital_tare), 1, sValue))) {
                    // The value is converted before saving, so the stored text is the normalised
                    // number rather than the raw entry.
                    int digTare = comm_funs.strToInt(sValue.toString().trim(),0);
                    // On success the label adds a g suffix; on failure an error names the key and
                    // the click ends.
                    if(dal.saveKeyValue("init_digital_tare",String.valueOf(digTare))) {
                        sys_variable.init_digital_tare = digTare;
                        ((TextView) findViewById(R.id.tv_init_digital_tare)).setText(String.valueOf(digTare) + "g");
                    }
                    else
                    {
                        comm_funs.showMsgBox(this, getString(R.string.set_save_error) + "init_digital_tare");
                        return;
                    }
                    break;
                }
                // Cancelled tare dialog ends the click; same effect as break because nothing
                // follows the switch.
                return;
            case R.id.img_LableWeightNo:
            case R.id.tv_LableWeightNo:
                // Label number for weighed items, stored as text and held as int.
                if(comm_funs.show_input_number_dialog(this,getString(R.string.comm_input_hint)+ getString(R.string.lab_weightitem_name) + getString(R.string.lab_lable_no),String.valueOf(sys_variable.item_weight_labno),1,sValue))
                {
                    String str = sValue.toString().trim();
                    if(dal.saveKeyValue("item_weight_labno",str)) {
                        sys_variable.item_weight_labno = comm_funs.strToInt(str,0);
                        ((TextView) findViewById(R.id.tv_LableWeightNo)).setText(str);
                    }
                }
                break;
            case R.id.img_LableWeightFix:
            case R.id.tv_LableWeightFix:
                // Barcode prefix for weighed items; the current prefix string seeds the number
                // dialog and is stored as a string, not converted.
                if(comm_funs.show_input_number_dialog(this,getString(R.string.comm_input_hint)+ getString(R.string.lab_weightitem_name) + getString(R.string.lab_codebar_fix),sys_variable.lab_weight_fix,1,sValue))
                {
                    String str = sValue.toString().trim();
                    if(dal.saveKeyValue("lab_weight_fix",str)) {
                        sys_variable.lab_weight_fix = str;
                        ((TextView) findViewById(R.id.tv_LableWeightFix)).setText(str);
                    }
                }
                break;
            case R.id.img_LableCountNo:
            case R.id.tv_LableCountNo:
                // Label number for counted items, same handling as the weighed-item label number.
                if(comm_funs.show_input_number_dialog(this,getString(R.string.comm_input_hint)+ getString(R.string.lab_countitem_name) + getString(R.string.lab_lable_no),String.valueOf(sys_variable.item_count_labno),1,sValue))
                {
                    String str = sValue.toString().trim();
                    if(dal.saveKeyValue("item_count_labno",str)) {
                        sys_variable.item_count_labno = comm_funs.strToInt(str,0);
                        ((TextView) findViewById(R.id.tv_LableCountNo)).setText(str);
                    }
                }
                break;
            case R.id.img_LableCountFix:
            case R.id.tv_LableCountFix:
                // Barcode prefix for counted items, kept as a string like the weighed prefix.
                if(comm_funs.show_input_number_dialog(this,getString(R.string.comm_input_hint)+ getString(R.string.lab_countitem_name) + getString(R.string.lab_codebar_fix),sys_variable.lab_count_fix,1,sValue))
                {
                    String str = sValue.toString().trim();
                    if(dal.saveKeyValue("lab_count_fix",str)) {
                        sys_variable.lab_count_fix = str;
                        ((TextView) findViewById(R.id.tv_LableCountFix)).setText(str);
                    }
                }
                break;

            case R.id.edt_lable_content:
                // Three barcode content slots use the same labDataArr options, each with its own
                // index field and key so they are chosen independently.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_input_hint) + getString(R.string.lab_codebar_content),
                        this.getResources().getStringArray(R.array.labDataArr),sys_variable.lab_content_index,"lab_content_index",SingleChoiceListener);break;
            case R.id.edt_lable_content1:
                // Second content slot, keyed lab_content1_index.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_input_hint) + getString(R.string.lab_codebar_content),
                        this.getResources().getStringArray(R.array.labDataArr),sys_variable.lab_content1_index,"lab_content1_index",SingleChoiceListener);break;
            case R.id.edt_lable_content2:
                // Third content slot, keyed lab_content2_index.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_input_hint) + getString(R.string.lab_codebar_content),
                        this.getResources().getStringArray(R.array.labDataArr),sys_variable.lab_content2_index,"lab_content2_index",SingleChoiceListener);break;

            case R.id.edt_lable_calcrule:
                // Barcode calculation rule uses labCalcArr but reuses the content hint text.
                comm_funs.show_single_choice_dialog(this,getString(R.string.comm_input_hint) + getString(R.string.lab_codebar_content),
                        this.getResources().getStringArray(R.array.labCalcArr),sys_variable.lab_calcrule_index,"lab_calcrule_index",SingleChoiceListener);break;


        }
    }

    /*
     * Highlights the chosen label layout and saves its code, and backs up or restores goods, goods
     * images, label styles and parameters. A folder pick comes back through onActivityResult: request
     * code 1 runs back_up_comm and code 2 runs recovery_comm. Each of these reads its checkboxes and
     * starts a background thread. The thread runs the checked steps in a fixed order, stops at the
     * first failure and reports through showResult. Backup steps write one JSON object per line into
     * text files under a fixed backup folder, update a progress dialog per record and close it in
     * finally.
     */
    /**
     * Paints the row whose id equals v grey and every other row white, then maps it to a style
     * code: 6040h→0, 6040v→1, 4030h→2, 4030v→3. When is_save_db is true, the code is saved under
     * "lable_style". It is copied into sys_variable.lable_style only if saveKeyValue reports
     * success, so the value in memory never gets ahead of the stored one.
     */
    protected void set_style_show_bg(int v,boolean is_save_db){
        // No branch sets a code for the customize row, so picking it keeps 5. For example, v =
        // R.id.ll_style_customize fails all four named checks, and style stays 5 when saved.
        byte style=5;
        LinearLayout ll_style_customize = (LinearLayout)(findViewById(R.id.ll_style_customize));
        if(v==R.id.ll_style_customize){
            ll_style_customize.setBackgroundColor(Color.parseColor("#BEBEBE"));
        }else{
            ll_style_customize.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        LinearLayout ll_style_6040m = (LinearLayout)(findViewById(R.id.ll_style_6040h));
        if(v== R.id.ll_style_6040h){
            style=0;
            ll_style_6040m.setBackgroundColor(Color.parseColor("#BEBEBE"));
        }else{
            ll_style_6040m.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        LinearLayout ll_style_6040v = (LinearLayout)(findViewById(R.id.ll_style_6040v));
        if(v==R.id.ll_style_6040v){
            style=1;
            ll_style_6040v.setBackgroundColor(Color.parseColor("#BEBEBE"));
        }else{
            ll_style_6040v.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        LinearLayout ll_style_4030h = (LinearLayout)(findViewById(R.id.ll_style_4030h));
        if(v==R.id.ll_style_4030h){
            style=2;
            ll_style_4030h.setBackgroundColor(Color.parseColor("#BEBEBE"));
        }else{
            ll_style_4030h.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        LinearLayout ll_style_4030v = (LinearLayout)(findViewById(R.id.ll_style_4030v));
        if(v==R.id.ll_style_4030v){
            style=3;
            ll_style_4030v.setBackgroundColor(Color.parseColor("#BEBEBE"));
        }else{
            ll_style_4030v.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        if(is_save_db){
            dal_parameter dal=new dal_parameter();
            if(dal.saveKeyValue("lable_style", String.valueOf(style))){
                sys_variable.lable_style = style;
            }else{
                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_error));
            }
        }
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled pick, falls through with no action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            DocumentFile pickedDir = DocumentFile.fromTreeUri(this, uri);
            // The picked tree must be a directory; otherwise a hint is shown and neither request
            // code is handled.
            if(!pickedDir.isDirectory()){
                comm_funs.showMsgBox(this,getString(R.string.set_select_folder_hint));
                return;
            }
            switch (requestCode) {
                case 1:
                    // Request 1 reuses an existing lf_backup_folder in the picked tree and creates
                    // one only when findFile finds none.
                    DocumentFile backup_folder=pickedDir.findFile("lf_backup_folder");
                    if(backup_folder==null || !backup_folder.exists()) {
                        backup_folder = pickedDir.createDirectory("lf_backup_folder");
                    }
                    // createDirectory returns null when creation fails, and the backup is then
                    // abandoned before any data is written.
                    if(backup_folder==null) {
                        comm_funs.showMsgBox(this,getString(R.string.set_create_folder_error));
                        return;
                    }
                    back_up_comm();
                        break;
                case 2:
                    recovery_comm();
                        break;
            }
        }
    }

    /**
     * The checkboxes are looked up here on the calling thread and captured by the worker thread,
     * which reads their checked state when it runs.
     */
    public void back_up_comm(){
        CheckBox chk_backup_item=(CheckBox)findViewById(R.id.chk_backup_item);
        CheckBox chk_backup_item_images=(CheckBox)findViewById(R.id.chk_backup_item_images);
        CheckBox chk_backup_lab_style=(CheckBox)findViewById(R.id.chk_backup_lab_style);
        CheckBox chk_backup_set_parameter=(CheckBox)findViewById(R.id.chk_backup_set_parameter);
        // The backup target is this fixed path, not the tree picked in onActivityResult. The
        // result of mkdirs is not checked, so a missing folder only shows up later as an
        // IOException inside a step.
        final File back_dir=new File("/mnt/sdcard/lf_backup_folder");
        if(!back_dir.exists()){
            back_dir.mkdirs();
        }
        new Thread() {
            public void run() {
                // Because && short-circuits, unchecked steps are skipped. A failed step returns
                // without a summary, since each step shows its own error. The success text appears
                // only when every checked step succeeds.
                if(chk_backup_item.isChecked() && !back_up_item(back_dir)){
                    return;
                }
                if(chk_backup_item_images.isChecked() && !back_up_item_images(back_dir)){
                    return;
                }
                if(chk_backup_lab_style.isChecked() && !back_up_lab_style(back_dir)){
                    return;
                }
                if(chk_backup_set_parameter.isChecked() && !back_up_parameter(back_dir)){
                    return;
                }
                showResult(getString(R.string.set_tab_backup_name)+getString(R.string.comm_succeed));
            }
        }.start();
    }

    /**
     * Loads every goods row sorted by plu_code and writes each one as a single JSON line to
     * item_info.txt, overwriting any earlier backup file.
     */
    public boolean back_up_item(File o_back_dir){
        boolean r_is_succeed = false;
        File item_info_file=new File(o_back_dir,"item_info.txt");
        dal_goods dal=new dal_goods();
        ArrayList<Goods> arr=new ArrayList<Goods>();
        arr =dal.getList(0,"","plu_code");
        int count_size=arr.size();
        SetProgressMaxDialog(count_size ,getString(R.string.set_back_up_doing)+getString(R.string.set_data_item_info));
        try {
            // Try-with-resources closes the stream even when a write throws, so the explicit close
            // below only closes it a second time, which has no effect.
            try (FileOutputStream fos = new FileOutputStream(item_info_file)) {
                JSONObject json_item;

                for (int ii = 0; ii < count_size; ii++) {
                    // With fastjson, JSONObject(true) keeps insertion order, so each line lists
                    // its keys in the order they are put.
                    json_item = new JSONObject(true);
                    json_item.put("plu_code",arr.get(ii).getplu_code());
                    json_item.put("sub_code",arr.get(ii).getsub_code());
                    json_item.put("group_no",arr.get(ii).getgroup_no());
                    json_item.put("plu_name",arr.get(ii).getplu_name());
                    // Some file keys differ from the getter names: unit_price is stored as
                    // "sale_price", label_no as "lableNo", extra_text_no as "attach_no" and
                    // tare_weight as "ini_tare". A restore must read these keys.
                    json_item.put("sale_price",arr.get(ii).getunit_price());
                    json_item.put("second_price",arr.get(ii).getsecond_price());
                    json_item.put("sell_by_days",arr.get(ii).getsell_by_days());
                    json_item.put("by_count",arr.get(ii).getby_count());
                    json_item.put("lableNo",arr.get(ii).getlabel_no());
                    json_item.put("attach_no",arr.get(ii).getextra_text_no());
                    json_item.put("by_discount",arr.get(ii).getby_discount());
                    json_item.put("open_price",arr.get(ii).getopen_price());
                    json_item.put("status",arr.get(ii).getstatus());
                    json_item.put("ini_tare",arr.get(ii).gettare_weight());

                    // Each record ends with CRLF and is encoded with the platform default charset;
                    // three goods give three lines.
                    fos.write((json_item.toJSONString()+"\r\n").getBytes());
                    // The progress value is the zero-based index, so its last value is
                    // count_size-1.
                    ShowProgressDialog(ii);
                }
                fos.close();
                // This is reached only after every record is written; an IOException leaves the
                // result false.
                r_is_succeed=true;
            }catch (IOException e){
                comm_funs.showMsgBox(this,e.getMessage());
                e.printStackTrace();
            }
        }finally {
            // The outer finally closes the progress dialog on every exit path, including unchecked
            // exceptions.
            CloseProgressDialog();
        }
        return r_is_succeed;
    }

    /**
     * Copies each entry of the images directory into an images subfolder of the backup folder, one
     * copyFolder call per entry.
     */
    public boolean back_up_item_images(File o_back_dir){
        File filedir = new File(PubInfo.Get_Images_Dir());
        File back_up_dir = new File(o_back_dir,"images");

        if(!filedir.exists()){
            filedir.mkdirs();
        }

        if(!back_up_dir.exists()){
            back_up_dir.mkdirs();
        }
        String [] files=filedir.list();
        int count_file=files.length;
        SetProgressMaxDialog(count_file ,getString(R.string.set_back_up_doing)+getString(R.string.set_data_item_images));
        try {
            Log.i("copyFile", "File count: "+count_file);
            int i_file=0;
            File src_file = null;
            File to_file = null;
            for (String file_name : files) {
                src_file = new File(filedir, file_name);
                to_file = new File(back_up_dir, file_name);
                Log.i("copyFile", "back_up_item_images: " + file_name);
                // The first failed copy ends the step with false, and files already copied stay in
                // the backup.
                if (!copyFolder(src_file, to_file)) {
                    return false;
                }
                // The index is reported before it is incremented, so progress is zero-based as in
                // the other steps.
                ShowProgressDialog(i_file);
                i_file=i_file+1;
                Log.i("copyFile", "File now count: "+i_file);
            }
            return true;
        }finally {
            CloseProgressDialog();
        }
    }

    /**
     * Branches on whether src_file is a directory: it either recurses over the entries of src_file
     * or copies a single file with FileChannel.transferFrom.
     */
    public boolean copyFolder(File src_file,File to_file)
    {
        // A completed single file copy or folder walk reports success
        boolean r_is_succeed = false;
        FileChannel in = null;
        FileChannel out = null;
        try {
            if (src_file.isDirectory()) {
                if (!to_file.exists()) {
                    to_file.mkdir();
                }
                String[] files = src_file.list();
                File temp_src_file = null;
                File temp_to_file = null;
                for (String file_name : files)
                {
                    temp_src_file = new File(src_file, file_name);
                    temp_to_file = new File(to_file, file_name);
                    // The results of the recursive calls are ignored and never change this call's
                    // return value.
                    copyFolder(temp_src_file, temp_to_file);
                }
                r_is_succeed = true;
            }else {
                in = new FileInputStream(src_file).getChannel();
                // FileOutputStream creates the target or truncates it, so an older copy is fully
                // replaced rather than partly overwritten.
                out = new FileOutputStream(to_file).getChannel();
                // Copies in.size() bytes starting at position 0 of the target channel.
                out.transferFrom(in, 0, in.size());
                in.close();
                out.close();
                r_is_succeed = true;
            }
        }catch(IOException e){
            // Any IOException shows its message and returns false, while finally still closes
            // whichever channels were opened.
            comm_funs.showMsgBox(this,e.getMessage());
            e.printStackTrace();
            return false;
        }finally{
            if(in!=null) {
                try {
                    in.close();
                }catch (IOException ioEx){
                    ioEx.printStackTrace();
                }
            }
            if(out!=null) {
                try {
                    out.close();
                }catch (IOException ioEx){
                    ioEx.printStackTrace();
                }
            }
        }
        return r_is_succeed;
    }

    /**
     * Works the same way as back_up_item: label style rows sorted by labType are written to
     * lab_style_info.txt, using the public fields under their own names as keys.
     */
    public boolean back_up_lab_style(File o_back_dir){
        boolean r_is_succeed = false;
        dal_labstyle dal_style= new dal_labstyle();
        ArrayList<labStyle> arr_style  = dal_style.getList(0,"","labType");
        JSONObject json_style;
        int count_size=arr_style.size();
        SetProgressMaxDialog(count_size ,getString(R.string.set_back_up_doing)+getString(R.string.lab_style_name));
        try {
            File item_info_file = new File(o_back_dir, "lab_style_info.txt");
            try (FileOutputStream fos = new FileOutputStream(item_info_file)) {
                for (int ii = 0; ii < count_size; ii++) {
                    json_style = new JSONObject(true);
                    json_style.put("labNo", arr_style.get(ii).labNo);
                    json_style.put("labType", arr_style.get(ii).labType);
                    json_style.put("txtValue", arr_style.get(ii).txtValue);
                    json_style.put("xPoint", arr_style.get(ii).xPoint);
                    json_style.put("yPoint", arr_style.get(ii).yPoint);
                    json_style.put("iWidth", arr_style.get(ii).iWidth);
                    json_style.put("iHeight", arr_style.get(ii).iHeight);
                    json_style.put("rotate", arr_style.get(ii).rotate);
                    json_style.put("fontsize", arr_style.get(ii).fontsize);
                    json_style.put("iAlign", arr_style.get(ii).iAlign);
                    fos.write((json_style.toJSONString()+"\r\n").getBytes());
                    ShowProgressDialog(ii);
                }
                fos.close();
                r_is_succeed=true;
            } catch (IOException e) {
                e.printStackTrace();
                comm_funs.showMsgBox(this,e.getMessage());
            }
        }finally {
            CloseProgressDialog();
        }
        return r_is_succeed;
    }

    /**
     * Writes the parameter rows, sorted by keyId, to parameter_info.txt as keyId/keyValue JSON
     * lines.
     */
    public boolean back_up_parameter(File o_back_dir){
        boolean r_is_succeed = false;
        dal_parameter dal_parameter= new dal_parameter();
        ArrayList<Parameter> arr_parameter  = dal_parameter.getList(0,"","keyId");
        JSONObject json_parameter;
        int count_size=arr_parameter.size();
        SetProgressMaxDialog(count_size ,getString(R.string.set_back_up_doing)+getString(R.string.comm_set_parameter));
        try {
            File item_info_file = new File(o_back_dir, "parameter_info.txt");
            try (FileOutputStream fos = new FileOutputStream(item_info_file)) {
                for (int ii = 0; ii < count_size; ii++) {
                    // The key is lowercased before it is compared and written, so the skip list
                    // matches regardless of case and all saved keys are lowercase. For example,
                    // "EScale_No" becomes "escale_no" and is skipped.
                    String keyid_str=arr_parameter.get(ii).keyId.toLowerCase();
                    // Device-specific and activation keys are not backed up
                    if(keyid_str.equals("use_ai_flag")||keyid_str.equals("escale_no")||
                            keyid_str.equals("ai_activate_flag")||keyid_str.equals("ai_activate_code")){
                        // Skipped rows still advance the progress value, so the dialog reaches the
                        // end.
                        ShowProgressDialog(ii);
                        continue;
                    }
                    json_parameter = new JSONObject(true);
                    json_parameter.put("keyId", keyid_str);
                    json_parameter.put("keyValue", arr_parameter.get(ii).keyValue);
                    fos.write((json_parameter.toJSONString()+"\r\n").getBytes());
                    ShowProgressDialog(ii);
                }
                fos.close();
                r_is_succeed=true;
            } catch (IOException e) {
                e.printStackTrace();
                comm_funs.showMsgBox(this,e.getMessage());
            }
        }finally {
            CloseProgressDialog();
        }
        return r_is_succeed;
    }

    /**
     * Restores from the same fixed folder that the backup writes to. Unlike the backup, each
     * failed step posts a message naming that step plus the error text, and the later steps are
     * not run.
     */
    public void recovery_comm() {
        CheckBox chk_recovery_item=(CheckBox)findViewById(R.id.chk_recovery_item);
        CheckBox chk_recovery_item_images=(CheckBox)findViewById(R.id.chk_recovery_item_images);
        CheckBox chk_recovery_lab_style=(CheckBox)findViewById(R.id.chk_recovery_lab_style);
        CheckBox chk_recovery_set_parameter=(CheckBox)findViewById(R.id.chk_recovery_set_parameter);
        final File recovery_dir = new File("/mnt/sdcard/lf_backup_folder");
        // When the folder is missing, the method returns before any thread starts, so no step
        // runs.
        if (!recovery_dir.exists()){
            comm_funs.showMsgBox(this, getString(R.string.set_data_recovery_foler_notexists));
            return ;
        }
        new Thread() {
            public void run() {
                if(chk_recovery_item.isChecked() && !recovery_item(recovery_dir)){
                    showResult(getString(R.string.set_tab_recovery_name)+getString(R.string.set_data_item_info)+getString(R.string.comm_error));
                    return;
                }
                if(chk_recovery_item_images.isChecked() && !recovery_item_images(recovery_dir)){
                    showResult(getString(R.string.set_tab_recovery_name)+getString(R.string.set_data_item_images)+getString(R.string.comm_error));
                    return;
                }
                if(chk_recovery_lab_style.isChecked() && !recovery_lab_style(recovery_dir)){
                    showResult(getString(R.string.set_tab_recovery_name)+getString(R.string.lab_style_name)+getString(R.string.comm_error));
                    return;
                }
                if(chk_recovery_set_parameter.isChecked() && !recovery_parameter(recovery_dir)){
                    showResult(getString(R.string.set_tab_recovery_name)+getString(R.string.comm_set_parameter)+getString(R.string.comm_error));
                    return;
                }
                showResult(getString(R.string.set_tab_recovery_name)+getString(R.string.comm_succeed));
            }
        }.start();
    }

    /**
     * Reads the file line by line and ends each line with '\n', so "a\r\nb\r\n" becomes "a\nb\n",
     * and a last line without a terminator gains one.
     */
    public String fileTostringBuilder(File file) {
        StringBuilder fileContent = new StringBuilder();
        String filePath = file.toString();
        // A missing file and a failed read both return "", so an empty result cannot tell them
        // apart from an empty file.
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);
                // Decodes with the platform default charset, the same one the backup writers use
                // in getBytes.
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                String line = "";
                while ((line = br.readLine()) != null) {
                    fileContent.append(line);
                    fileContent.append('\n');
                }
                return fileContent.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the underlying stream releases the file; the reader wrappers hold no
                // other resource.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return "";
    }

    /*
     * Restores goods, label layouts, parameters and images from a backup folder, and fills the
     * settings screen from the values held in sys_variable. Each restore method reads one text file of
     * one JSON object per line through fileTostringBuilder, sizes the progress dialog to the line
     * count, writes each row through its dal class and advances the progress after each successful
     * write. A restore stops at the first failed write or exception and returns false, and the finally
     * block closes the progress dialog on every exit. Rows written before a failure stay written. The
     * dialog fields are created on first use and then reused by later calls.
     */
	/**
	 * Returns true when the file is missing or empty, since nothing is written then.
	 */
	public boolean recovery_item(File backup_dir) {
		String str_goods_item, line;
		JSONObject obj_goods;

		String s_plu_code, s_sub_code, s_group_no, s_plu_name;
		int i_by_count;
		float f_item_price, f_second_price;
		int i_days;

		String s_lableNo, s_attach_brief;
		float f_ini_tare;
		byte b_status, b_openprice, b_by_discount;

		boolean isNew;

		File sqlfile = new File(backup_dir, "item_info.txt");

		dal_goods dal = new dal_goods();

		str_goods_item = fileTostringBuilder(sqlfile);
		// Each line must be a complete JSON object, because parseObject is applied line by line
		// and a bad line ends the restore through the catch block.
		if (!TextUtils.isEmpty(str_goods_item)) {
			String[] arry = str_goods_item.split("\n");

			int allcount = arry.length;
			SetProgressMaxDialog(allcount, getString(R.string.set_recovery_doing) 
					+ getString(R.string.set_data_item_info));
			try {

				for (int i = 0; i < allcount; i++) {
					line = arry[i];
					obj_goods = JSONObject.parseObject(line);
					s_plu_code = obj_goods.getString("plu_code");
					s_sub_code = obj_goods.getString("sub_code");
					s_group_no = obj_goods.getString("group_no");
					s_plu_name = obj_goods.getString("plu_name");

					// fastjson's getIntValue and getFloatValue give 0 for an absent key, so
					// missing counts, prices or days restore as 0.
					i_by_count = obj_goods.getIntValue("by_count");
					f_item_price = obj_goods.getFloatValue("sale_price");
					f_second_price = obj_goods.getFloatValue("second_price");
					i_days = obj_goods.getIntValue("sell_by_days");
					s_lableNo = obj_goods.getString("lableNo");
					s_attach_brief = obj_goods.getString("attach_no");
					// getByte returns a boxed Byte that is unboxed into a byte here, so the key is
					// checked first; an absent open_price or by_discount keeps the default of 1
					// instead of failing on a null.
					b_openprice = 1;
					if (obj_goods.get("open_price") != null)
						b_openprice = obj_goods.getByte("open_price");

					b_by_discount = 1;
					if (obj_goods.get("by_discount") != null)
						b_by_discount = obj_goods.getByte("by_discount");

					isNew = false;

					b_status = obj_goods.getByteValue("status");
					f_ini_tare = obj_goods.getFloatValue("ini_tare");

					// An unknown PLU code gets a new Goods and isNew=true, which addOrUpdate
					// receives as its second argument; a known one is updated in place.
					Goods plu_item = dal.getModel(s_plu_code);
					if (plu_item == null) {
						isNew = true;
						plu_item = new Goods(s_plu_code, s_plu_name, "",
								f_item_price);

					} else {
						// A changed name resets the existing item's upload flag to 0, while an
						// unchanged name leaves that flag as stored.
						if (!s_plu_name.equals(plu_item.getplu_name())) {
							plu_item.setbUpLoad((byte) 0);
						}
					}

					// The count is narrowed to a byte, so for example a by_count of 300 is stored
					// as 44.
					plu_item.setby_count((byte) i_by_count);
					plu_item.setsell_by_days(i_days);
					// The remark field is rebuilt from the first spelling of the name on every
					// restore, so any stored remark is replaced.
					plu_item.setitem_rem(PinyinUtilsPro
							.getFirstSpell(s_plu_name));
					plu_item.setsub_code(s_sub_code);
					plu_item.setopen_price(b_openprice);
					plu_item.setby_discount(b_by_discount);
					plu_item.setlabel_no(s_lableNo);
					plu_item.setextra_text_no(s_attach_brief);
					plu_item.setgroup_no(s_group_no);
					plu_item.setstatus(b_status);
					plu_item.settare_weight(f_ini_tare);
					plu_item.setunit_price(f_item_price);
					plu_item.setsecond_price(f_second_price);
					plu_item.setplu_name(s_plu_name);

					// Progress is reported with the zero-based row index, so a file of 10 lines
					// ends with ShowProgressDialog(9).
					if (dal.addOrUpdate(plu_item, isNew)) {
						ShowProgressDialog(i);
					} else {
						// Returning here still runs the finally block, so the progress dialog is
						// closed even on a failed write.
						return false;
					}

				}
			} catch (Exception ex) {
				// The message is shown on this activity before returning false, so callers only
				// need the boolean.
				comm_funs.showMsgBox(this, ex.getMessage());
				ex.printStackTrace();
				return false;
			} finally {
				CloseProgressDialog();
			}

		}
		return true;
	}

	/**
	 * Clearing the reference after stop makes a second call do nothing.
	 */
	public void Scale_Close() {
		if (SetActivityLongflgScale != null) {
			SetActivityLongflgScale.stop();
			SetActivityLongflgScale = null;
		}
	}

	/**
	 * Copies every entry of the backup's images folder into the app image folder under the same
	 * name; with no images folder it returns true and copies nothing.
	 */
	public boolean recovery_item_images(File backup_dir) {
		File dst_dir = new File(PubInfo.Get_Images_Dir());
		File src_dir = new File(backup_dir, "images");

		// The target folder is created first so each copy has an existing parent directory.
		if (!dst_dir.exists())
			dst_dir.mkdirs();

		if (src_dir.exists()) {
			String [] imageslist =  src_dir.list(); 
			int files_count = imageslist.length;
	
			SetProgressMaxDialog(files_count, getString(R.string.set_recovery_doing)
						+ getString(R.string.set_data_item_images));
			try {
				Log.i("copyFile", "File count: " + files_count);
				int index = 0;
				// Entries are passed to copyFolder whether they are files or folders, and the
				// first copy that returns false ends the method with false.
				for(String imagesname:imageslist){
					File srcfile = new File(src_dir,imagesname);
					File dstfile = new File(dst_dir,imagesname);
					Log.i("copyFile", "recovery_item_images: " + imagesname);
					if (!copyFolder(srcfile, dstfile))
						return false;
					// Progress is reported with the count of copies done before this one, starting
					// at 0.
					ShowProgressDialog(index);
					index++;
					Log.i("copyFile", "File now count: " + index);
				}
			} finally {
				CloseProgressDialog();
			}
				
		}
		return true;

	}

	/**
	 * Replaces all stored label layout rows with those in lab_style_info.txt.
	 */
	public boolean recovery_lab_style(File backup_dir) {
		String str_goods_item, line;
		JSONObject obj_goods;
		File sqlfile = new File(backup_dir, "lab_style_info.txt");

		dal_labstyle dal = new dal_labstyle();

		str_goods_item = fileTostringBuilder(sqlfile);
		if (!TextUtils.isEmpty(str_goods_item)) {
			String[] arry = str_goods_item.split("\n");

			int allcount = arry.length;
			SetProgressMaxDialog(allcount, getString(R.string.set_recovery_doing)
					+ getString(R.string.lab_style_name));
			try {

				// The table is cleared before any row is added, so a restore that stops midway
				// leaves only the rows added so far.
				dal.clearData();

				for (int i = 0; i < allcount; i++) {
					line = arry[i];
					obj_goods = JSONObject.parseObject(line);

					labStyle labitem = new labStyle();

					// labNo uses getShortValue, which gives 0 for an absent key; the byte fields
					// below use getByte, whose null for an absent key cannot be unboxed, so a row
					// missing any of them ends the restore with false.
					labitem.labNo = obj_goods.getShortValue("labNo");
					labitem.labType = obj_goods.getByte("labType");
					labitem.txtValue = obj_goods.getString("txtValue");
					labitem.xPoint = obj_goods.getByte("xPoint");
					labitem.yPoint = obj_goods.getByte("yPoint");
					labitem.iWidth = obj_goods.getByte("iWidth");
					labitem.iHeight = obj_goods.getByte("iHeight");
					labitem.rotate = obj_goods.getByte("rotate");
					labitem.fontsize = obj_goods.getByte("fontsize");
					labitem.iAlign = obj_goods.getByte("iAlign");

					if (dal.add(labitem)) {
						ShowProgressDialog(i);
					} else {
						return false;
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				comm_funs.showMsgBox(this, ex.getMessage());
				return false;
			} finally {
				CloseProgressDialog();
			}
		}
		return true;
	}

	/**
	 * Adds each keyId/keyValue pair from parameter_info.txt without clearing the stored parameters
	 * first; what happens on an existing key depends on dal_parameter.add.
	 */
	public boolean recovery_parameter(File backup_dir) {
		String str_goods_item, line;
		JSONObject obj_parameter;
		File sqlfile = new File(backup_dir, "parameter_info.txt");

		dal_parameter dalpar = new dal_parameter();

		str_goods_item = fileTostringBuilder(sqlfile);
		if (!TextUtils.isEmpty(str_goods_item)) {
			String[] arry = str_goods_item.split("\n");

			int allcount = arry.length;
			SetProgressMaxDialog(allcount, getString(R.string.set_recovery_doing) + getString(R.string.comm_set_parameter));
			try {

				for (int i = 0; i < allcount; i++) {
					line = arry[i];
					obj_parameter = JSONObject.parseObject(line);

					// getString gives null for an absent key, so a line without keyId or keyValue
					// passes null into the Parameter.
					Parameter item = new Parameter(obj_parameter.getString("keyId"),
							obj_parameter.getString("keyValue"));

					if (dalpar.add(item)) {
						ShowProgressDialog(i);
					} else {
						return false;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				comm_funs.showMsgBox(this, ex.getMessage());
				return false;
			} finally {
				CloseProgressDialog();
			}

		}
		return true;
	}

	/**
	 * ai_factory_flag 3 shows the activation code dialog and 1 shows the user number dialog; any
	 * other value shows nothing.
	 */
	public void showUserActivateDialog(int activitesType) {
		if (sys_variable.ai_factory_flag == 3) {				
			// The dialog is built once, so activitesType and the listener from the first call stay
			// in effect on later calls.
			if (activatedialog == null)
			    activatedialog = new activate_code_dialog(setActivity.this,
			    		onClickActivateListener);
			
			activatedialog.show();
		} else if (sys_variable.ai_factory_flag == 1) {
			if (userActivateDialog == null)
				userActivateDialog = new UserNumberDialog(setActivity.this,
						activitesType, onClickActivateListener);
			userActivateDialog.show();

		}
	}
	
	/**
	 * Uses the same cached dialog as showUserActivateDialog, so runModel and listener apply only
	 * if no dialog exists yet.
	 */
	public void showInputAdminPswdDialog(int runModel, View.OnClickListener listener) {
			if (userActivateDialog == null)
				userActivateDialog = new UserNumberDialog(setActivity.this,
						runModel, listener);
			userActivateDialog.show();
	}

	/**
	 * A show_flag of 0 hides the layout with GONE, so it takes no space; any other value shows it.
	 * An id with no matching view is ignored.
	 */
	public void ctrl_area_show(int LinerlayoutId,byte show_flag){
		LinearLayout ll;

		ll=(LinearLayout)findViewById(LinerlayoutId);
		if (ll!=null){
			if (show_flag==0)
				ll.setVisibility(View.GONE);
			else 
				ll.setVisibility(View.VISIBLE);
		}

	}			
	
	/**
	 * Fills every row of the settings screen from sys_variable and attaches the click or change
	 * listeners. It expects the layout holding all these ids to be set already, as each view is
	 * used without a null check.
	 */
	public void DataWindowsSet() {		
		boolean selctKey;

		CheckBox ck;
		ck=(CheckBox) findViewById(R.id.chk_item_area);		
		// The listener is attached before setChecked here, so ck_on_changed fires during setup for
		// any area flag that changes the box's state; the area's visibility is then also set
		// directly from the same flag.
		ck.setOnCheckedChangeListener(ck_on_changed);	
		ck.setChecked(sys_variable.item_area_show_flag == 1);
		ctrl_area_show(R.id.ll_item_area,sys_variable.item_area_show_flag);
		
		ck=(CheckBox) findViewById(R.id.chk_ai_model_area);		
		ck.setOnCheckedChangeListener(ck_on_changed);	
		ck.setChecked(sys_variable.ai_modelarea_show_flag == 1);
		ctrl_area_show(R.id.ll_ai_model_area,sys_variable.ai_modelarea_show_flag);	
		
		ck=(CheckBox) findViewById(R.id.chk_esl_area_show_flag);		
		ck.setOnCheckedChangeListener(ck_on_changed);	
		ck.setChecked(sys_variable.esl_area_show_flag == 1);
		ctrl_area_show(R.id.ll_esl_area_show,sys_variable.esl_area_show_flag);					

		ck=(CheckBox) findViewById(R.id.chk_advs_areashow_flag);		
		ck.setOnCheckedChangeListener(ck_on_changed);	
		ck.setChecked(sys_variable.advs_areashow_flag == 1);
		ctrl_area_show(R.id.ll_adv_show_area,sys_variable.advs_areashow_flag);					
			
		//host address	
		TextView textview_value = (TextView) findViewById(R.id.tv_host_address);	
		ImageView img = (ImageView) findViewById(R.id.img_host_address);
		// Each text row and its icon both send clicks to this activity's onClick, so either one
		// opens the same edit action.
		textview_value.setText(sys_variable.host_url);		
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);	
		//host port
		textview_value = (TextView) findViewById(R.id.tv_Host_Port);	
		img = (ImageView) findViewById(R.id.img_Host_Port);
		textview_value.setText(String.valueOf(sys_variable.SQL_HOST_PORT));		
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);	
		//Database_user
		textview_value = (TextView) findViewById(R.id.tv_user_name);	
		img = (ImageView) findViewById(R.id.img_user_name);
		textview_value.setText(sys_variable.SQL_DB_USER);		
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);	
		//Database_Password
		textview_value = (TextView) findViewById(R.id.tv_user_pswd);	
		img = (ImageView) findViewById(R.id.img_user_pswd);
		textview_value.setText(sys_variable.SQL_DB_PSW);		
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);		
		//Database_Name
		textview_value = (TextView) findViewById(R.id.tv_db_name);	
		img = (ImageView) findViewById(R.id.img_db_name);
		textview_value.setText(sys_variable.SQL_DB_NAME);		
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);
		//Shop No
		textview_value = (TextView) findViewById(R.id.tv_shop_no);	
		img = (ImageView) findViewById(R.id.img_shop_no);
		textview_value.setText(sys_variable.branch_no);		
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);
		//Update online
		selctKey = sys_variable.data_link_mode == 1;		
		ck = (CheckBox) findViewById(R.id.chk_auto_update);		
		// Here setChecked comes before the listener, so loading the saved value does not trigger
		// ck_on_changed; the same order is used for the remaining checkboxes below.
		ck.setChecked(selctKey);		
		ck.setOnCheckedChangeListener(ck_on_changed);	
		//Update online frequency
		textview_value = (TextView) findViewById(R.id.tv_update_frequency);	
		img = (ImageView) findViewById(R.id.img_update_frequency);	
		textview_value.setText(String.valueOf(sys_variable.update_frequency));	
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		//Update image use host
		textview_value = (TextView) findViewById(R.id.tv_image_host_line);	
		img = (ImageView) findViewById(R.id.img_image_host_line);	

		// Modes 0, 1 and 2 map to the default, reserve and custom line labels; any other mode
		// leaves the text the layout set.
		switch (sys_variable.server_line_mode) {
		case 0:
		    textview_value.setText(getString(R.string.base_line_default));	
			break;
		case 1:
		    textview_value.setText(getString(R.string.base_line_reserve));				
			break;
		case 2:
		    textview_value.setText(getString(R.string.base_line_custom));				
			break;
		}     
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		//Update image use custom host
		textview_value = (TextView) findViewById(R.id.tv_line_custom_host);	
		img = (ImageView) findViewById(R.id.img_line_custom_host);	
		textview_value.setText(sys_variable.server_line_custom);		
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		//Update image       
		textview_value = (TextView) findViewById(R.id.tv_update_images);	
		img = (ImageView) findViewById(R.id.img_update_images);
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	 
		//AI host address	
		textview_value = (TextView) findViewById(R.id.tv_aihost_address);	
		img = (ImageView) findViewById(R.id.img_aihost_address);
		textview_value.setText(sys_variable.str_ai_host_address);		
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);		
		//Update ai frequency
		textview_value = (TextView) findViewById(R.id.tv_ai_update_frequency);	
		img = (ImageView) findViewById(R.id.img_ai_update_frequency);	
		textview_value.setText(String.valueOf(sys_variable.i_ai_update_rate));	
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);		
		//Update online ai 
		textview_value = (TextView) findViewById(R.id.tv_ai_update_rate);	
		img = (ImageView) findViewById(R.id.img_ai_update_rate);	
		
		textview_value
				.setText(getResources().getStringArray(R.array.Sync_model_Arr)[sys_variable.ai_sysc_model]);
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		//开启云同步
		ck=(CheckBox) findViewById(R.id.chk_check_cloudsync);	
		ck.setChecked(sys_variable.start_cloudsync_flag == 1);	
		ck.setOnCheckedChangeListener(ck_on_changed);	
		//Upload item price
		ck=(CheckBox) findViewById(R.id.upload_itemprice_flag);	
		ck.setChecked(sys_variable.upload_itemprice_flag == 1);	
		ck.setOnCheckedChangeListener(ck_on_changed);	
		//esl type
		textview_value = (TextView) findViewById(R.id.tv_esl_type);	
		img = (ImageView) findViewById(R.id.img_esl_type);	
		
		textview_value
				.setText(getResources().getStringArray(R.array.esl_type)[0]);
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);
		//esl host address	
		textview_value = (TextView) findViewById(R.id.tv_esl_hostAddress);
		img = (ImageView) findViewById(R.id.img_esl_hostAddress);
		textview_value.setText(sys_variable.esl_host_url);
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);	
		//esl storeId	
		textview_value = (TextView) findViewById(R.id.tv_esl_storeId);
		img = (ImageView) findViewById(R.id.img_esl_storeId);
		textview_value.setText(sys_variable.esl_store_Id);
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);	
		//esl_user_account	
		textview_value = (TextView) findViewById(R.id.tv_esl_user_account);
		img = (ImageView) findViewById(R.id.img_esl_user_account);
		textview_value.setText(sys_variable.esl_user_account);
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);	
		//esl user password	
		textview_value = (TextView) findViewById(R.id.tv_esl_user_password);
		img = (ImageView) findViewById(R.id.img_esl_user_password);
		textview_value.setText(sys_variable.esl_user_password);
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);	
		//Update pricelable       
		textview_value = (TextView) findViewById(R.id.tv_upload_pricelable);	
		img = (ImageView) findViewById(R.id.img_upload_pricelable);
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	 
		//Check AD		
		ck=(CheckBox) findViewById(R.id.chk_advs_start_flag);	
		ck.setChecked(sys_variable.advs_start_flag == 1);	
		ck.setOnCheckedChangeListener(ck_on_changed);	
		//AD show in all screen
		ck=(CheckBox) findViewById(R.id.chk_advs_alldisplay_use);	
		ck.setChecked(sys_variable.advs_alldisplay_flag == 1);	
		ck.setOnCheckedChangeListener(ck_on_changed);	
		//advs_displaytype
		textview_value = (TextView) findViewById(R.id.tv_advs_displaytype);		
		img = (ImageView) findViewById(R.id.img_advs_displaytype);					
		// Display mode 0 means images; every other value is shown as video.
		if(sys_variable.advs_display_mode==0)
			textview_value.setText(getString(R.string.advs_advscontent_images));	
		else
			textview_value.setText(getString(R.string.advs_advscontent_video));	
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);
		//Wait times
		textview_value = (TextView) findViewById(R.id.tv_advs_waittime_name);		
		img = (ImageView) findViewById(R.id.img_advs_waittime_name);					
		textview_value.setText(String.valueOf(sys_variable.advs_start_waittimes));	
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);			
		//Large pic advs count
		textview_value = (TextView) findViewById(R.id.tv_advs_advsimages_count);		
		img = (ImageView) findViewById(R.id.img_advs_advsimages_count);					
		textview_value.setText(String.valueOf(sys_variable.advs_image_count));	
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		//Pic Advs show times		
		textview_value = (TextView) findViewById(R.id.tv_advs_advsshow_time);		
		img = (ImageView) findViewById(R.id.img_advs_advsshow_time);					
		textview_value.setText(String.valueOf(sys_variable.advs_image_waittimes));	
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);			
		//Text Advs message		
		textview_value = (TextView) findViewById(R.id.tv_advs_advstext_name);		
		img = (ImageView) findViewById(R.id.img_advs_advstext_name);					
		textview_value.setText(sys_variable.advs_characters_message);	
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);
		//Test Link
		textview_value = (TextView) findViewById(R.id.tv_test_link);	
		img = (ImageView) findViewById(R.id.img_test_link);					 
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		//Update RealTime
		textview_value = (TextView) findViewById(R.id.tv_update_data);	
		img = (ImageView) findViewById(R.id.img_update_data);					 
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		//Clear data
		textview_value = (TextView) findViewById(R.id.tv_data_clear);	
		img = (ImageView) findViewById(R.id.img_data_clear);				
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		// Update data item_info
		dal_goods dal = new dal_goods();
        List<Goods> item_list = new ArrayList<Goods>();
        // Loads the full goods list only to count it; with 25 rows the label reads the item-info
        // text, the item-count text and "(25)".
        item_list = dal.getList(0, "", "plu_code");
        
		textview_value = (TextView) findViewById(R.id.tv_data_item_info);	
		img = (ImageView) findViewById(R.id.img_data_item_info);			
		textview_value.setText(getString(R.string.set_data_item_info)+getString(R.string.main_item_count)+"("+item_list.size()+")");
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);		   	 
	}

    /*
     * Builds the scale's settings screens by copying values from the shared static fields of
     * lf.eScale.ui.model.sys_variable into views, and by wiring those views to handlers.
     * BaseWindowsSet only fills text and check states. Taps on text rows and their icons go to this
     * activity's onClick, and checkbox changes go to the shared ck_on_changed listener. The beep seek
     * bar is the one control handled in place: it sends the chosen level to the scale object and
     * relabels itself. All the setup methods look views up with findViewById, so they must run after
     * the layout that holds those ids has been set as the content view.
     */
    /**
     * The same listener instance is handed to every new dialog, so the confirm button always
     * routes back through closeFilterKeyDialog.
     */
    private View.OnClickListener onClickFilterListener = new View.OnClickListener() {
        // 监控确认键
        @Override
        public void onClick(View view) {
            // Cancels and forgets the current dialog, which also lets showFilterKeyDialog build a
            // fresh one next time.
            closeFilterKeyDialog();
        }
    };

    //基础设置
    public void BaseWindowsSet() {
        //秤号
        TextView tv_base_escaleno = (TextView) findViewById(R.id.tv_base_escaleno);
        // The scale number and the other text rows are shown straight from static fields, so the
        // screen only shows what sys_variable holds when this method runs; later changes need
        // another call or a direct view update.
        tv_base_escaleno.setText(lf.eScale.ui.model.sys_variable.escale_no);
        ImageView img_eslcalno = (ImageView) findViewById(R.id.img_eslcalno);
        img_eslcalno.setOnClickListener(this);
        tv_base_escaleno.setOnClickListener(this);

        //门店名称
        TextView tv_branchName = (TextView) findViewById(R.id.tv_branchName);
        ImageView img_branchName = (ImageView) findViewById(R.id.img_branchName);
        tv_branchName.setText(lf.eScale.ui.model.sys_variable.branch_name);
        tv_branchName.setOnClickListener(this);
        img_branchName.setOnClickListener(this);

        //皮重范围
        TextView tv_init_digital_tare = (TextView) findViewById(R.id.tv_init_digital_tare);
        ImageView img_init_digital_tare = (ImageView) findViewById(R.id.img_init_digital_tare);
        // Tare is stored as a plain number and shown with a gram suffix, for example 5 becomes
        // "5g".
        tv_init_digital_tare.setText(String.valueOf(lf.eScale.ui.model.sys_variable.init_digital_tare) + "g");
        tv_init_digital_tare.setOnClickListener(this);
        img_init_digital_tare.setOnClickListener(this);


        //报警范围
        TextView tv_minus_warning = (TextView) findViewById(R.id.tv_minus_warning);
        // Beep levels are indexes into the BeepArr string array, so the seek bar position, the
        // intent extra and the label text all share one 0-based scale.
        final String[] myArray = getResources().getStringArray(R.array.BeepArr);
        Intent intent = getIntent();
        // The starting level comes from the launching intent rather than sys_variable; a missing
        // "beepValue" extra yields 0, the first BeepArr entry.
        int intExtra = intent.getIntExtra("beepValue", 0);
        // The label is set only for a valid index; with 4 entries, a value of 4 or -1 leaves
        // whatever text the layout had.
        if (intExtra >= 0 && intExtra < myArray.length) {
            tv_minus_warning.setText(myArray[intExtra]);
        }
        SeekBar sb_minus_warning = (SeekBar) findViewById(R.id.sb_minus_warning);
        // Progress is set before the listener is attached, so this initial value does not fire
        // onProgressChanged and does not send a beep command to the scale.
        sb_minus_warning.setProgress(intExtra);
        sb_minus_warning.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { //动态监听
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every step while dragging and only relabels; nothing is sent to the
                // scale until the finger lifts.
                TextView tv_minus_warning = (TextView) findViewById(R.id.tv_minus_warning);
                // Checks the bound against myArray but then reads the array again from resources;
                // both come from the same BeepArr resource, so the index is valid for either.
                if (progress >= 0 && progress < myArray.length) {
                    tv_minus_warning.setText(getResources().getStringArray(R.array.BeepArr)[progress]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reads the final position once the drag ends, so a drag across several steps
                // sends only one command.
                int progress = seekBar.getProgress();
                // The chosen level index goes to the scale; a return of 0 is taken as success.
                int ret = SetActivityLongflgScale.Order_Set_Beep(progress); //设置蜂鸣器报警
                // On a non-zero result the label is not rewritten here, though onProgressChanged
                // may already have shown the new level during the drag.
                if (ret == 0) {
                    TextView tv_minus_warning = (TextView) findViewById(R.id.tv_minus_warning);
                    if (progress >= 0 && progress < myArray.length) {
                        tv_minus_warning.setText(getResources().getStringArray(R.array.BeepArr)[progress]);
                    }
                }
            }
        });


        //打印标签位数
        TextView tv_lab_codebar_len = (TextView) findViewById(R.id.tv_lab_codebar_len);
        ImageView img_lab_codebar_len = (ImageView) findViewById(R.id.img_lab_codebar_len);
        // The label barcode length is shown as a bare number; the same value also decides below
        // whether content 2 can be edited.
        tv_lab_codebar_len.setText(String.valueOf(lf.eScale.ui.model.sys_variable.lab_len));
        tv_lab_codebar_len.setOnClickListener(this);
        img_lab_codebar_len.setOnClickListener(this);
        //标签内容
        EditText edt_lable_content = (EditText) findViewById(R.id.edt_lable_content);
        EditText edt_lable_content1 = (EditText) findViewById(R.id.edt_lable_content1);
        EditText edt_lable_content2 = (EditText) findViewById(R.id.edt_lable_content2);
        EditText edt_lable_calcrule = (EditText) findViewById(R.id.edt_lable_calcrule);
        // Label content and calculation rule are stored as indexes into these arrays, so each
        // sys_variable index must lie within its array's length or the lookup throws.
        String[] labDataArr = getResources().getStringArray(R.array.labDataArr);
        String[] labCalcArr = getResources().getStringArray(R.array.labCalcArr);
        // The three content fields share labDataArr, so the same index shows the same text in any
        // of them.
        edt_lable_content.setText(labDataArr[lf.eScale.ui.model.sys_variable.lab_content_index]);
        edt_lable_content1.setText(labDataArr[lf.eScale.ui.model.sys_variable.lab_content1_index]);
        edt_lable_content2.setText(labDataArr[lf.eScale.ui.model.sys_variable.lab_content2_index]);
        edt_lable_calcrule.setText(labCalcArr[lf.eScale.ui.model.sys_variable.lab_calcrule_index]);
        // These EditTexts get click handling like the text rows, so a tap reaches onClick, where
        // the choice is presumably made from the array.
        edt_lable_content.setOnClickListener(this);
        edt_lable_content1.setOnClickListener(this);
        edt_lable_content2.setOnClickListener(this);
        edt_lable_calcrule.setOnClickListener(this);
        // Content 2 is locked only when the length is exactly 13; any other length, for example
        // 18, leaves it editable.
        if (lf.eScale.ui.model.sys_variable.lab_len == 13) {
            edt_lable_content2.setEnabled(false); // 长度13位时，内容2不可以编辑
        } else {
            edt_lable_content2.setEnabled(true);
        }


        //标签价格设置
        TextView tv_LableWeightFix = (TextView) findViewById(R.id.tv_LableWeightFix);
        ImageView img_LableWeightFix = (ImageView) findViewById(R.id.img_LableWeightFix);
        // The weight-label fix value is stored as a String and shown as is, while the start number
        // beside it is numeric and goes through String.valueOf.
        tv_LableWeightFix.setText(lf.eScale.ui.model.sys_variable.lab_weight_fix);
        tv_LableWeightFix.setOnClickListener(this);
        img_LableWeightFix.setOnClickListener(this);
        TextView tv_LableWeightNo = (TextView) findViewById(R.id.tv_LableWeightNo); //委托标签起始编号
        ImageView img_LableWeightNo = (ImageView) findViewById(R.id.img_LableWeightNo); //委托标签起始编号
        tv_LableWeightNo.setText(String.valueOf(lf.eScale.ui.model.sys_variable.item_weight_labno));
        tv_LableWeightNo.setOnClickListener(this);
        img_LableWeightNo.setOnClickListener(this);

        // 每件商品重量范围
        CheckBox chk_bycount_use = (CheckBox) findViewById(R.id.chk_bycount_use);
        // The check state is inverted against the stored flag: limit_bycount_item 0 means checked,
        // and any other value means unchecked.
        chk_bycount_use.setChecked((lf.eScale.ui.model.sys_variable.limit_bycount_item == 0));
        chk_bycount_use.setOnCheckedChangeListener(ck_on_changed);
        // The area is shown with the same inversion, so a stored 0 passes 1 to ctrl_area_show and
        // a stored 1 passes 0.
        ctrl_area_show(R.id.ll_item_bycount_area, (byte) (lf.eScale.ui.model.sys_variable.limit_bycount_item == 0 ? 1 : 0));
        //委托标签追加时间
        CheckBox chk_add_weighing_time = (CheckBox) findViewById(R.id.chk_add_weighing_time);
        // This flag and most below count as on only when they equal exactly 1, so values such as 2
        // read as off.
        chk_add_weighing_time.setChecked((lf.eScale.ui.model.sys_variable.lab_add_weighing_time == 1));
        chk_add_weighing_time.setOnCheckedChangeListener(ck_on_changed);
        //按个预包装模式
        CheckBox chk_bycount_shift_use = (CheckBox) findViewById(R.id.chk_bycount_shift_use);
        chk_bycount_shift_use.setChecked((lf.eScale.ui.model.sys_variable.bycount_item_shift == 1));
        chk_bycount_shift_use.setOnCheckedChangeListener(ck_on_changed);

        //预包标签价格设置
        TextView tv_LableCountFix = (TextView) findViewById(R.id.tv_LableCountFix);
        ImageView img_LableCountFix = (ImageView) findViewById(R.id.img_LableCountFix);
        tv_LableCountFix.setText(lf.eScale.ui.model.sys_variable.lab_count_fix);
        tv_LableCountFix.setOnClickListener(this);
        img_LableCountFix.setOnClickListener(this);
        TextView tv_LableCountNo = (TextView) findViewById(R.id.tv_LableCountNo); //预包标签起始编号
        ImageView img_LableCountNo = (ImageView) findViewById(R.id.img_LableCountNo); //预包标签起始编号
        tv_LableCountNo.setText(String.valueOf(lf.eScale.ui.model.sys_variable.item_count_labno));
        tv_LableCountNo.setOnClickListener(this);
        img_LableCountNo.setOnClickListener(this);

        //金额符号
        TextView tv_coin_symbol = (TextView) findViewById(R.id.tv_coin_symbol);
        ImageView img_coin_symbol = (ImageView) findViewById(R.id.img_coin_symbol);
        tv_coin_symbol.setText(lf.eScale.ui.model.sys_variable.comm_coin_symbol);
        // Both the coin symbol row and the separate select row go to onClick, which tells them
        // apart by view id.
        TextView tv_coin_symbol_select = (TextView) findViewById(R.id.tv_coin_symbol_select);
        tv_coin_symbol.setOnClickListener(this);
        img_coin_symbol.setOnClickListener(this);
        tv_coin_symbol_select.setOnClickListener(this);
        //换算单位
        TextView tv_transfer_unit = (TextView) findViewById(R.id.tv_transfer_unit);
        ImageView img_transfer_unit = (ImageView) findViewById(R.id.img_transfer_unit);
        String[] transfer_unit = getResources().getStringArray(R.array.transfer_unit);
        // price_unit picks from the transfer_unit array, while the next four unit rows all index
        // the single display_unit array.
        tv_transfer_unit.setText(transfer_unit[lf.eScale.ui.model.sys_variable.price_unit]);
        tv_transfer_unit.setOnClickListener(this);
        img_transfer_unit.setOnClickListener(this);
        //显示单位
        TextView tv_display_unit = (TextView) findViewById(R.id.tv_display_unit);
        ImageView img_display_unit = (ImageView) findViewById(R.id.img_display_unit);
        String[] display_unit = getResources().getStringArray(R.array.display_unit);
        tv_display_unit.setText(display_unit[lf.eScale.ui.model.sys_variable.display_price_unit]);
        tv_display_unit.setOnClickListener(this);
        img_display_unit.setOnClickListener(this);
        //打印单位
        TextView tv_print_unit = (TextView) findViewById(R.id.tv_print_unit);
        ImageView img_print_unit = (ImageView) findViewById(R.id.img_print_unit);
        // Print, operating and barcode units reuse display_unit, so adding an entry to that array
        // changes the choices for all four rows at once.
        tv_print_unit.setText(display_unit[lf.eScale.ui.model.sys_variable.print_price_unit]);
        tv_print_unit.setOnClickListener(this);
        img_print_unit.setOnClickListener(this);
        //操作单位
        TextView tv_oper_price_unit = (TextView) findViewById(R.id.tv_oper_price_unit);
        ImageView img_oper_price_unit = (ImageView) findViewById(R.id.img_oper_price_unit);
        tv_oper_price_unit.setText(display_unit[lf.eScale.ui.model.sys_variable.oper_price_unit]);
        tv_oper_price_unit.setOnClickListener(this);
        img_oper_price_unit.setOnClickListener(this);
        //打印标签条码价格单位
        TextView tv_print_barcode_unit = (TextView) findViewById(R.id.tv_print_barcode_unit);
        ImageView img_print_barcode_unit = (ImageView) findViewById(R.id.img_print_barcode_unit);
        tv_print_barcode_unit.setText(display_unit[lf.eScale.ui.model.sys_variable.print_barcode_unit]);
        tv_print_barcode_unit.setOnClickListener(this);
        img_print_barcode_unit.setOnClickListener(this);

        //总金额小数位
        TextView tv_amount_decimal = (TextView) findViewById(R.id.tv_amount_decimal);
        ImageView img_amount_decimal = (ImageView) findViewById(R.id.img_amount_decimal);
        String[] amount_decimal = getResources().getStringArray(R.array.amount_decimal);
        // decimal_Count is used directly as an index, so amount_decimal needs an entry for every
        // count the model can hold, starting at 0.
        tv_amount_decimal.setText(amount_decimal[lf.eScale.ui.model.sys_variable.decimal_Count]);
        tv_amount_decimal.setOnClickListener(this);
        img_amount_decimal.setOnClickListener(this);
        //金额计算模式
        TextView tv_calc_decimal_mode = (TextView) findViewById(R.id.tv_calc_decimal_mode);
        ImageView img_calc_decimal_mode = (ImageView) findViewById(R.id.img_calc_decimal_mode);
        String[] calc_decimal_mode = getResources().getStringArray(R.array.calc_decimal_mode);
        // The rounding mode is an index into calc_decimal_mode in the same way; an index past the
        // end throws while the screen is being set up.
        tv_calc_decimal_mode.setText(calc_decimal_mode[lf.eScale.ui.model.sys_variable.calc_decimal_mode]);
        tv_calc_decimal_mode.setOnClickListener(this);
        img_calc_decimal_mode.setOnClickListener(this);

        //语音播报
        CheckBox chk_speech_open = (CheckBox) findViewById(R.id.chk_speech_open);
        chk_speech_open.setChecked((lf.eScale.ui.model.sys_variable.start_speech_flag == 1));
        chk_speech_open.setOnCheckedChangeListener(ck_on_changed);
        // The speech area follows the stored flag directly, not the inverted form used for the
        // by-count area.
        ctrl_area_show(R.id.ll_speech_open_area, lf.eScale.ui.model.sys_variable.start_speech_flag);
        //播报商品名称
        CheckBox chk_speech_itemname = (CheckBox) findViewById(R.id.chk_speech_itemname);
        // The per-item speech options are shown and stored even when speech is off; only their
        // area's visibility depends on the master flag.
        chk_speech_itemname.setChecked((lf.eScale.ui.model.sys_variable.start_speech_itemname == 1));
        chk_speech_itemname.setOnCheckedChangeListener(ck_on_changed);
        //播报商品价格
        CheckBox chk_speech_itemprice = (CheckBox) findViewById(R.id.chk_speech_itemprice);
        chk_speech_itemprice.setChecked((lf.eScale.ui.model.sys_variable.start_speech_itemprice == 1));
        chk_speech_itemprice.setOnCheckedChangeListener(ck_on_changed);
        //播报商品数量
        CheckBox chk_speech_itemcount = (CheckBox) findViewById(R.id.chk_speech_itemcount);
        chk_speech_itemcount.setChecked((lf.eScale.ui.model.sys_variable.start_speech_itemnumber == 1));
        chk_speech_itemcount.setOnCheckedChangeListener(ck_on_changed);
        //播报总金额
        CheckBox chk_speech_itemsum = (CheckBox) findViewById(R.id.chk_speech_itemsum);
        chk_speech_itemsum.setChecked((lf.eScale.ui.model.sys_variable.start_speech_totalprice == 1));
        chk_speech_itemsum.setOnCheckedChangeListener(ck_on_changed);

        //开启商品改价功能
        CheckBox chk_start_chgPrice = (CheckBox) findViewById(R.id.chk_start_chgPrice);
        chk_start_chgPrice.setChecked((lf.eScale.ui.model.sys_variable.start_chgprice_func == 1));
        chk_start_chgPrice.setOnCheckedChangeListener(ck_on_changed);
        // 开启整单折扣
        CheckBox chk_start_discounts = (CheckBox) findViewById(R.id.chk_start_discounts);
        chk_start_discounts.setChecked((lf.eScale.ui.model.sys_variable.start_discounts_func == 1));
        chk_start_discounts.setOnCheckedChangeListener(ck_on_changed);

        //开启长按改价功能
        CheckBox chk_long_chgPrice = (CheckBox) findViewById(R.id.chk_long_chgPrice);
        chk_long_chgPrice.setChecked((lf.eScale.ui.model.sys_variable.start_longchgprice_func == 1));
        chk_long_chgPrice.setOnCheckedChangeListener(ck_on_changed);

        //开启定额模式
        CheckBox chk_start_fixmoney = (CheckBox) findViewById(R.id.chk_start_fixmoney);
        chk_start_fixmoney.setChecked((lf.eScale.ui.model.sys_variable.start_fixMoney_func == 1));
        chk_start_fixmoney.setOnCheckedChangeListener(ck_on_changed);

        //检查商品改价
        CheckBox chk_check_goods = (CheckBox) findViewById(R.id.chk_check_goods);
        chk_check_goods.setChecked((lf.eScale.ui.model.sys_variable.check_item_chgprice == 1));
        chk_check_goods.setOnCheckedChangeListener(ck_on_changed);

        //商品图片显示
        CheckBox chk_itemImage_show = (CheckBox) findViewById(R.id.chk_itemImage_show);
        chk_itemImage_show.setChecked((lf.eScale.ui.model.sys_variable.show_itemImages_flag == 1));
        chk_itemImage_show.setOnCheckedChangeListener(ck_on_changed);
        // The image area follows show_itemImages_flag in the same direct way as the speech area.
        ctrl_area_show(R.id.ll_item_images_area, lf.eScale.ui.model.sys_variable.show_itemImages_flag);

        //大包预包装
        CheckBox chk_bigprepacked_flag = (CheckBox) findViewById(R.id.chk_bigprepacked_flag);
        chk_bigprepacked_flag.setChecked((lf.eScale.ui.model.sys_variable.start_bigprepacked_flag == 1));
        chk_bigprepacked_flag.setOnCheckedChangeListener(ck_on_changed);
        //单次改价
        CheckBox chk_chgprice_onetime = (CheckBox) findViewById(R.id.chk_chgprice_onetime);
        chk_chgprice_onetime.setChecked((lf.eScale.ui.model.sys_variable.chgprice_onetime_flag == 1));
        chk_chgprice_onetime.setOnCheckedChangeListener(ck_on_changed);
        //列表显示总金额
        CheckBox chk_TotalSum_Show = (CheckBox) findViewById(R.id.chk_TotalSum_Show);
        chk_TotalSum_Show.setChecked((lf.eScale.ui.model.sys_variable.itemlist_show_totalSum == 1));
        chk_TotalSum_Show.setOnCheckedChangeListener(ck_on_changed);

        //保质期天数包含当天
        CheckBox chk_validity_include_now = (CheckBox) findViewById(R.id.chk_validity_include_now);
        chk_validity_include_now.setChecked((lf.eScale.ui.model.sys_variable.validity_include_now == 1));
        chk_validity_include_now.setOnCheckedChangeListener(ck_on_changed);

        //软键盘显示
        CheckBox chk_keyBoard_show = (CheckBox) findViewById(R.id.chk_keyBoard_show);
        chk_keyBoard_show.setChecked((lf.eScale.ui.model.sys_variable.KeyBoard_showFlag == 1));
        chk_keyBoard_show.setOnCheckedChangeListener(ck_on_changed);

        //防止相同打印
        CheckBox chk_SamePrint_open = (CheckBox) findViewById(R.id.chk_SamePrint_open);
        chk_SamePrint_open.setChecked((lf.eScale.ui.model.sys_variable.avert_same_print == 1));
        chk_SamePrint_open.setOnCheckedChangeListener(ck_on_changed);

        //热点商品显示
        CheckBox chk_hotgoods_show = (CheckBox) findViewById(R.id.chk_hotgoods_show);
        chk_hotgoods_show.setChecked((lf.eScale.ui.model.sys_variable.hot_goods_showFlag == 1));
        chk_hotgoods_show.setOnCheckedChangeListener(ck_on_changed);
        //热点商品个数
        TextView tv_hotgoods_count = (TextView) findViewById(R.id.tv_hotgoods_count);
        ImageView img_hotgoods_count = (ImageView) findViewById(R.id.img_hotgoods_count);
        // The hot goods count is shown as a number and is edited through onClick, separately from
        // the show checkbox above.
        tv_hotgoods_count.setText(String.valueOf(lf.eScale.ui.model.sys_variable.hot_goods_showcount));
        tv_hotgoods_count.setOnClickListener(this);
        img_hotgoods_count.setOnClickListener(this);

        // 开启商品锁定
        CheckBox chk_use_itemlock = (CheckBox) findViewById(R.id.chk_use_itemlock);
        chk_use_itemlock.setChecked((lf.eScale.ui.model.sys_variable.use_itemlock == 1));
        chk_use_itemlock.setOnCheckedChangeListener(ck_on_changed);
        //自助模式
        CheckBox chk_selfops_model = (CheckBox) findViewById(R.id.chk_selfops_model);
        chk_selfops_model.setChecked((lf.eScale.ui.model.sys_variable.start_selfops_model == 1));
        chk_selfops_model.setOnCheckedChangeListener(ck_on_changed);
        //管理密码
        TextView tv_admin_audit_pswd = (TextView) findViewById(R.id.tv_admin_audit_pswd);
        ImageView img_admin_audit_pswd = (ImageView) findViewById(R.id.img_admin_audit_pswd);
        // The admin password string is put into the text view just as it is stored.
        tv_admin_audit_pswd.setText(lf.eScale.ui.model.sys_variable.admin_audit_pswd);
        tv_admin_audit_pswd.setOnClickListener(this);
        img_admin_audit_pswd.setOnClickListener(this);
        //匹配模式
        TextView tv_item_matchModel = (TextView) findViewById(R.id.tv_item_matchModel);
        ImageView img_item_matchModel = (ImageView) findViewById(R.id.img_item_matchModel);
        // Only 0 means fuzzy matching; every other value, not just 1, is shown as exact.
        if (lf.eScale.ui.model.sys_variable.itemno_match_mode == 0) {
            tv_item_matchModel.setText(getString(R.string.base_query_fuzzy));
        } else {
            tv_item_matchModel.setText(getString(R.string.base_query_exact));
        }
        tv_item_matchModel.setOnClickListener(this);
        img_item_matchModel.setOnClickListener(this);
    }

    /**
     * Shows the filter keyword dialog, always as a new instance, so repeated calls never stack two
     * dialogs.
     */
    public void showFilterKeyDialog() {
        // 关闭已有弹窗后重新创建
        if (filterKeyForm != null) {
            filterKeyForm.dismiss();
            filterKeyForm = null;
        }

        // After the block above filterKeyForm is always null here, so this branch always runs and
        // builds the dialog with the shared confirm listener.
        if (filterKeyForm == null) {
            filterKeyForm = new FilterKeyWordDialog(this, onClickFilterListener);
        }
        filterKeyForm.show();
    }

    /**
     * Does nothing when no dialog is open, so calling it twice or before any show is harmless.
     */
    public void closeFilterKeyDialog() {
        if (filterKeyForm != null) {
            filterKeyForm.cancel();
            filterKeyForm = null;
        }
    }

    //关于系统
    public void aboutWindowsSet() {
        ((TextView) findViewById(R.id.tv_check_update)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update check is started each time the row is tapped; its result comes back
                // through ApkUpdateListener rather than being returned here.
                Http_ApkUpdate.Comm_App_CheckApkUpdate(ApkUpdateListener);
            }
        });
        ((TextView) findViewById(R.id.tv_softver_info)).setText(comm_funs.getVersionName());
        ((TextView) findViewById(R.id.tv_sn_info)).setText(comm_funs.getSerialNumber());
        ((TextView) findViewById(R.id.tv_sys_id)).setText(String.valueOf(comm_funs.getVersionCode()));
        ((TextView) findViewById(R.id.tv_data_id)).setText(String.valueOf(comm_funs.get_dbVersion()));
    }

    /**
     * Only attaches click handling; the backup and restore work is chosen in onClick by the ids of
     * these two rows.
     */
    public void backup_recoveryWindowsSet() {
        ((TextView) findViewById(R.id.tv_base_backup)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_base_recovery)).setOnClickListener(this);
    }

    /*
     * Builds the AI, label-printer and data-maintenance parts of a settings screen and runs the long
     * jobs behind them. AIWindowsSet and LabWindowsSet copy the current sys_variable flags into
     * checkboxes, seek bars and labels. Seek bars persist through dal_parameter, and update
     * sys_variable only when the save succeeds. Jobs the user confirms run on worker threads and
     * report progress through Message objects sent to handler: a message with what 102 and arg1 set to
     * the maximum comes first, then what 100 with the running count. The AI and price-label uploads
     * both read the goods loaded into itemList and submit them in fixed-size batches.
     */
    public void AIWindowsSet(){
        Button btn_aiactivate = findViewById(R.id.btn_ai_activate);
        // The button does two jobs depending on ai_activate_flag: it unbinds when the value is 1,
        // and otherwise opens the activation dialog. Its caption is set separately from
        // use_ai_flag below, so the two flags must agree for the caption to match what a click
        // does.
        btn_aiactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sys_variable.ai_activate_flag==1) {
                    confirmDialog.show(setActivity.this,getString(R.string.set_ai_unbind_hint), new confirmDialog.OnConfirmListener(){
                        @Override
                        public void onConfirmClick() {
                            //调用后台解绑接口
                            AIHelper.UnActivateHandler=handler;
                            // AIHelper.UnActivateHandler is set to this activity's handler before
                            // the unbind call is made, so it is already in place when
                            // Api_UnActivate runs.
                            AIHelper.Api_UnActivate(sys_variable.branch_id,sys_variable.ai_activate_code);
                        }
                    });
                }else
                    showUserActivateDialog(7);
            }
        });

        CheckBox AIStatus = findViewById(R.id.chk_ai_status);
        TextView AIHintTx = findViewById(R.id.tx_ai_hint);
        AIStatus.setVisibility(View.VISIBLE);
        // Only the values 0, 1 and 2 change the widgets; any other value leaves the checkbox
        // visible with its layout default and the hint text unchanged. When the value is 1, the
        // checkbox is hidden and the button caption becomes the unbind text.
        switch (sys_variable.use_ai_flag){
            case 2: //AI已关闭
                AIStatus.setChecked(false);
                AIHintTx.setText(getString(R.string.ai_closestatus_hint));
                break;
            case 1: //已激活
                AIStatus.setVisibility(View.GONE);
                AIHintTx.setText(getString(R.string.set_activate_code)+sys_variable.ai_activate_code);
                btn_aiactivate.setText(getString(R.string.set_ai_unbind_name));
                break;
            case 0: //未激活
                AIStatus.setChecked(true);
                AIHintTx.setText(getString(R.string.ai_unactivate_hint));
                break;
        }
        //激活或关闭AI
        AIStatus.setOnCheckedChangeListener(ck_on_changed);

        TextView aiinfo = findViewById(R.id.tv_ai_info);
        aiinfo.setText(AIHelper.getDeviceInfo());

        TextView endLearn = findViewById(R.id.tv_ai_ini);
        ImageView eL_img = findViewById(R.id.img_ai_ini);
        endLearn.setOnClickListener(this);
        eL_img.setOnClickListener(this);

        TextView CameraModel = findViewById(R.id.tv_ai_camera_model);
        ImageView C_img = findViewById(R.id.img_ai_camera_model);
        // Camera_Use_Model is used directly as an index into the string array, so it must lie
        // between 0 and the array length minus one, or this line throws.
        String[] Camera_Model_Arr = getResources().getStringArray(R.array.Camera_model_Arr);
        CameraModel.setText(Camera_Model_Arr[sys_variable.Camera_Use_Model]);

        CameraModel.setOnClickListener(this);
        C_img.setOnClickListener(this);

        TextView TopSimilarity = findViewById(R.id.tv_ai_Similarity);
        TopSimilarity.setText(String.valueOf(AIHelper.Api_GetParam_topSimilarity()));
        ImageView Sim_img = findViewById(R.id.img_Similarity);
        TopSimilarity.setOnClickListener(this);
        Sim_img.setOnClickListener(this);

        /*******AIStartTime********/
        TextView StartTime=findViewById(R.id.tv_ai_StartTime);
        // The seek bar position and the label both come from AIStartTime. Each position is an
        // index into AIStartTimeArr, so the bar's maximum has to stay within the array length.
        StartTime.setText(getResources().getStringArray(R.array.AIStartTimeArr)[sys_variable.AIStartTime]);
        SeekBar StartTimesb = findViewById(R.id.sb_ai_StartTime);
        StartTimesb.setProgress(sys_variable.AIStartTime);
        // While dragging, only the label changes, and the range check skips positions that have no
        // array entry. The value is saved only when the drag stops. If the save fails, the label
        // still shows the dragged text while sys_variable keeps the old value.
        StartTimesb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String[] Arr = getResources().getStringArray(R.array.AIStartTimeArr);
                if((progress>=0) && (progress<Arr.length)){
                    TextView Text = findViewById(R.id.tv_ai_StartTime);
                    Text.setText(Arr[progress]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int ProgressInt = seekBar.getProgress();
                // The parameter is written first, and sys_variable is updated only if saveKeyValue
                // returns true. For example, releasing at position 3 saves "3" and then sets
                // AIStartTime to (byte)3.
                if (new dal_parameter().saveKeyValue("AIStartTime",String.valueOf(ProgressInt))) {
                    sys_variable.AIStartTime=(byte)ProgressInt;
                    String[] Arr = getResources().getStringArray(R.array.AIStartTimeArr);
                    StartTime.setText(Arr[ProgressInt]);
                }
            }
        });

        /******AIRecognizedTop********/
        TextView recognizedTop=findViewById(R.id.tv_AIRecognizedTop);
        // Works like the AIStartTime bar: the stored AIRecognizedTop value is the index into
        // AIRecognizedTopArr, and it is persisted under the same key name when the drag stops.
        recognizedTop.setText(getResources().getStringArray(R.array.AIRecognizedTopArr)[sys_variable.AIRecognizedTop]);
        SeekBar SB = findViewById(R.id.sb_AIRecognizedTop);
        SB.setProgress(sys_variable.AIRecognizedTop);
        SB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String[] Arr = getResources().getStringArray(R.array.AIRecognizedTopArr);
                if((progress>=0) && (progress<Arr.length)){
                    TextView Text = findViewById(R.id.tv_AIRecognizedTop);
                    Text.setText(Arr[progress]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int ProgressInt = seekBar.getProgress();
                if (new dal_parameter().saveKeyValue("AIRecognizedTop",String.valueOf(ProgressInt))) {
                    sys_variable.AIRecognizedTop =(byte)ProgressInt;
                    String[] Arr = getResources().getStringArray(R.array.AIRecognizedTopArr);
                    recognizedTop.setText(Arr[sys_variable.AIRecognizedTop]);
                }
            }
        });

        /*************快捷键过滤*****************************/
        TextView KeyFilterTxt = findViewById(R.id.tv_set_keyfilter);
        ImageView KeyFilterImg = findViewById(R.id.img_set_keyfilter);

        KeyFilterTxt.setOnClickListener(this);
        KeyFilterImg.setOnClickListener(this);
        /***************load commodity information to aiscale**********************/
        TextView loadToAI = findViewById(R.id.tv_load_item_toai);
        ImageView loadToAIImg = findViewById(R.id.img_load_item_toai);

        loadToAI.setOnClickListener(this);
        loadToAIImg.setOnClickListener(this);


        /***************reset crop point**********************/
        TextView resetCropPoint=findViewById(R.id.tv_resetCrop);
        resetCropPoint.setOnClickListener(this);



        // These two checkboxes are only set from the current flags here; no change listener is
        // attached in this method.
        CheckBox Checkcloudsync=findViewById(R.id.chk_check_cloudsync); //启用云同步
        Checkcloudsync.setChecked(sys_variable.start_cloudsync_flag == 1);

        CheckBox UploadPriceFlag=findViewById(R.id.upload_itemprice_flag); //上传秤的商品单价至后台
        UploadPriceFlag.setChecked(sys_variable.upload_itemprice_flag == 1);

        TextView back = findViewById(R.id.tv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scale_Close runs before finish, so it happens while the activity is still alive.
                Scale_Close();
                finish();
            }
        });
        // The timer task is started only after every widget above has been wired up.
        StartTimesTask();
        // The crop view is attached to the shared camera helper only when AI is in use and the
        // helper exists; otherwise the view is left unattached.
        if(AIHelper.getUseAIFlag()){
            SFCameraPointCropView sfCameraPointCropView = findViewById(R.id.ar_civ_view);
            if(sys_variable.sf_CameraHelper!=null)
                sys_variable.sf_CameraHelper.setCameraPointCropView(sfCameraPointCropView);
        }
    }
    /**
     * Sets up the label-printer section. The print-darkness bar must be applied to the printer
     * before it is saved. The checkboxes share ck_on_changed, which has to tell them apart by the
     * view it receives.
     */
    public void LabWindowsSet(){
        TextView chroma = findViewById(R.id.tv_print_chroma);
        chroma.setText(getResources().getStringArray(R.array.PrintThickArr)[sys_variable.print_thick_index]);
        SeekBar chroma_sb = findViewById(R.id.sb_print_chroma);
        chroma_sb.setProgress(sys_variable.print_thick_index);
        // Releasing the bar first sends the new darkness to the printer through SetDark. The
        // parameter is saved only when SetDark returns 0, so the printer and the stored setting do
        // not drift apart.
        chroma_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String[] Arr = getResources().getStringArray(R.array.PrintThickArr);
                if((progress>=0) && (progress<Arr.length)){
                    TextView Text = findViewById(R.id.tv_print_chroma);
                    Text.setText(Arr[progress]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Lable_Prt_API labstr = new Lable_Prt_API(setActivity.this);
                int ProgressInt = seekBar.getProgress();
                // A nonzero code is turned into text by Lable_GetErrString and shown after the
                // save-error message. In that case nothing is persisted and print_thick_index
                // keeps its old value.
                int zRet = labstr.SetDark(ProgressInt);
                if(zRet==0){
                    // The printer has already accepted the new level at this point. If only this
                    // save fails, the printer runs at the new darkness while the stored value
                    // stays old, and a separate message reports it.
                    if (new dal_parameter().saveKeyValue("print_thick_index",String.valueOf(ProgressInt))) {
                        String[] Arr = getResources().getStringArray(R.array.PrintThickArr);
                        sys_variable.print_thick_index=(byte)ProgressInt ;
                        chroma.setText(Arr[sys_variable.print_thick_index]);
                    }else {
                        comm_funs.showMsgBox(setActivity.this, getString(R.string.set_print_chroma_error));
                    }
                }else{
                    comm_funs.showMsgBox(setActivity.this, getString(R.string.set_save_error)+labstr.Lable_GetErrString(zRet));
                }
            }
        });

        // Each of these checkboxes is initialised from its flag, where 1 means checked. The shared
        // ck_on_changed listener is attached after setChecked, so setting the initial state here
        // does not reach the listener.
        CheckBox PrinterStart=findViewById(R.id.chk_printer_start);
        PrinterStart.setChecked(sys_variable.start_lable_printer == 1);
        PrinterStart.setOnCheckedChangeListener(ck_on_changed);

        TextView check_style=findViewById(R.id.tv_check_style);
        check_style.setOnClickListener(this);

        TextView print_test = findViewById(R.id.tv_print_test);
        print_test.setOnClickListener(this);

        CheckBox checkBox = findViewById(R.id.chk_use_labmanyitem);
        checkBox.setChecked(sys_variable.use_labmanyitem == 1);
        checkBox.setOnCheckedChangeListener(ck_on_changed);

        CheckBox print_unit_flag = findViewById(R.id.chk_print_unit_use);
        print_unit_flag.setChecked(sys_variable.print_unit_flag == 1);
        print_unit_flag.setOnCheckedChangeListener(ck_on_changed);

        CheckBox validity_days0_print = findViewById(R.id.chk_validity_days0_print);
        validity_days0_print.setChecked(sys_variable.print_validity_days0_flag == 1);
        validity_days0_print.setOnCheckedChangeListener(ck_on_changed);

        CheckBox confirm_print_use = findViewById(R.id.chk_confirm_print_use);
        confirm_print_use.setChecked(sys_variable.confirm_print_model == 1);
        confirm_print_use.setOnCheckedChangeListener(ck_on_changed);
    }
    /**
     * After confirmation, downloads run on a worker thread with DC_ProgressListener reporting
     * progress.
     */
    public void updateData(){
        confirmDialog.show(this,getString(R.string.set_update_data_hint), new confirmDialog.OnConfirmListener(){
            @Override
            public void onConfirmClick() {
                new Thread(){
                    @Override
                    public void run() {
                        // Classes are fetched before items, and both calls run on the same thread,
                        // so the item download starts only after the class download returns.
                        SQL_GetItem.Comm_App_Get_PLU_CLS(DC_ProgressListener,true);
                        SQL_GetItem.Comm_App_Get_PLU(DC_ProgressListener,true);
                    }
                }.start();
            }
        });
    }
    /**
     * After confirmation, clears local groups, attachments, hot keys and goods on a worker thread,
     * in that order, with progress steps 1 to 3 between them.
     */
    public void clearData(){
        confirmDialog.show(this,getString(R.string.set_clear_data_hint), new confirmDialog.OnConfirmListener(){
            @Override
            public void onConfirmClick() {
                new Thread(){
                    @Override
                    public void run() {
                        openProgressDialog();
                        setProgressDialog(getString(R.string.set_database_isuseing));
                        try {
                            // Clearing goes ahead only when Comm_Get_PLU_Use returns 0. Any other
                            // value shows the in-use message instead, and no table is touched.
                            long IsUse = Comm_App.Comm_Get_PLU_Use();
                            if(IsUse==0) {
                                boolean zRet;
                                dal_group dal_group = new dal_group();
                                // A failed clear of groups, attachments or hot keys only shows a
                                // message; the remaining tables are still cleared.
                                zRet = dal_group.clearData();
                                if (!zRet)showMsgDialog(getString(R.string.set_clear_class_hint));
                                DC_ProgressListener.SetProgressValue(1L);
                                dal_attach dal_attach = new dal_attach();
                                zRet = dal_attach.clearData();
                                if (!zRet)showMsgDialog(getString(R.string.set_clear_attach_hint));
                                DC_ProgressListener.SetProgressValue(2L);
                                dal_hotkey dal_hotkey = new dal_hotkey();
                                zRet = dal_hotkey.clearData();
                                if (!zRet)showMsgDialog(getString(R.string.set_clear_hotkey_hint));
                                DC_ProgressListener.SetProgressValue(3L);
                                dal_goods dal_goods = new dal_goods();
                                zRet = dal_goods.clearData();
                                // Images are removed and LAST_UPDATE_DTTIME is reset and saved
                                // only when the goods table was cleared. If clearing goods fails,
                                // no success message is shown.
                                if (zRet) {
                                    PubInfo.ClearAllImages();
                                    dal_parameter dal_parameter = new dal_parameter();
                                    sys_variable.LAST_UPDATE_DTTIME="";
                                    dal_parameter.saveKeyValue("LAST_UPDATE_DTTIME", sys_variable.LAST_UPDATE_DTTIME);
                                    showMsgDialog(getString(R.string.set_clear_succeed));
                                }
                                closeProgressDialog();
                            }else{
                                closeProgressDialog();
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_database_isuseing));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            closeProgressDialog();
                            comm_funs.showMsgBox(setActivity.this,getString(R.string.set_clear_error)+e.getMessage());
                        }
                    }
                }.start();
            }
        });
    }
    /**
     * After confirmation, starts the AI device and resets it on a worker thread, reporting the
     * outcome through showResult.
     */
    public void iniAiDevice(){
        confirmDialog.show(setActivity.this,getString(R.string.set_init_aidata_hint), new confirmDialog.OnConfirmListener(){
            @Override
            public void onConfirmClick() {
                new Thread(){
                    @Override
                    public void run() {
                        openProgressDialog();
                        try{
                            setProgressDialog(getString(R.string.set_initing));
                            // A nonzero start result returns early. The finally block still closes
                            // the progress dialog and restarts the timer task.
                            if(AIHelper.startAiDevice()!=0) {
                                showResult(getString(R.string.set_ai_start_error));
                                return;
                            }
                            // Only 0 counts as success. For any other code, the message includes
                            // the text from AIHelper.getAiMsg.
                            int result = AIHelper.resetDevice();
                            if(result==0)
                                showResult(getString(R.string.ai_init_successd));
                            else
                                showResult(getString(R.string.set_init_error)+AIHelper.getAiMsg());
                        }finally {
                            closeProgressDialog();
                            StartTimesTask();
                        }
                    }
                }.start();
            }
        });
    }
    /**
     * Loads every local goods row and passes the count to UploadPriceLableDialog, which uploads
     * them on its own thread.
     */
    public void iniPriceLableItemDate(){
        confirmDialog.show(this,getString(R.string.set_loading_to_pricelable), new confirmDialog.OnConfirmListener(){
            @Override
            public void onConfirmClick() {
                // The timer task is stopped around the load, and the finally block starts it again
                // even when no goods are found.
                stopTimesTask();
                try{
                    //读取商品数据
                    if(itemList==null)
                        itemList= new ArrayList<>();
                    else
                        itemList.clear();
                    //默认所有商品
                    dal_goods da = new dal_goods();
                    // The result of getList replaces itemList, so the list created or cleared just
                    // above is not the one the upload thread reads.
                    itemList = da.getList(0,"","plu_code");
                    // With no goods, only a message is shown and no upload thread is started.
                    if(itemList.size()>0){
                        //上传或绑定
                        UploadPriceLableDialog(itemList.size());
                    }else{
                        comm_funs.showMsgBox(setActivity.this,getString(R.string.set_local_noitem));
                    }
                }
                finally {
                    StartTimesTask();
                }
            }
        });
    }
    /**
     * Checks that AI is in use and that the device starts, then loads all goods and hands their
     * count to setProgressDialog.
     */
    public void iniAiItemDate(){
        confirmDialog.show(this,getString(R.string.set_loading_to_ai), new confirmDialog.OnConfirmListener(){
            @Override
            public void onConfirmClick() {
                stopTimesTask();
                try{
                    // Both early returns pass through the finally block, so the timer task is
                    // restarted on every path.
                    if(!AIHelper.getUseAIFlag()){
                        comm_funs.showMsgBox(setActivity.this,getString(R.string.main_ai_notopen));
                        return;
                    }
                    if(AIHelper.startAiDevice()!=0) {
                        comm_funs.showMsgBox(setActivity.this,getString(R.string.set_ai_start_error));
                        return;
                    }
                    //读取商品数据
                    if(itemList==null)
                        itemList= new ArrayList<>();
                    else
                        itemList.clear();
                    //默认所有商品
                    dal_goods da = new dal_goods();
                    // Uses the same query as the price-label load, so both uploads cover the same
                    // set of goods.
                    itemList = da.getList(0,"","plu_code");
                    if(itemList.size()>0){
                        //上传或绑定
                        setProgressDialog(itemList.size());
                    }else{
                        comm_funs.showMsgBox(setActivity.this,getString(R.string.set_local_noitem));
                    }
                }
                finally {
                    StartTimesTask();
                }
            }
        });
    }
    /**
     * Sends the maximum to the handler, then matches itemList to the AI device on a new thread.
     * Items are submitted in batches of 100, with the progress count increasing after each item.
     */
    public void setProgressDialog(int MaxVCount){
        Message msg = Message.obtain();
        msg.arg1= MaxVCount;
        msg.what=102;
        if(handler!=null)
            handler.sendMessage(msg);
        new Thread(){
            @Override
            public void run() {
                try{
                    // These early returns still go through the finally block, which calls
                    // CloseProgressDialog.
                    if(itemList==null) return;
                    if(itemList.size()<=0) return;
                    int MaxItemCount=itemList.size();
                    int RecordCount = 0;
                    int ErrCount=0;
                    List<Goods> secondList =  new ArrayList<>();
                    // A batch is sent each time the count reaches a multiple of 100, and once more
                    // at the last item. For example, 250 items are sent as 100, 100 and 50, with
                    // the final call made when RecordCount reaches 250.
                    for(int i=0;i<MaxItemCount;i++) {
                        secondList.add(itemList.get(i));
                        RecordCount++;
                        //每100条商品提交一次
                        if ((RecordCount % 100 == 0) || (RecordCount >= MaxItemCount)) {
                            // Api_ItemListMatch counts as successful only when it returns 0.
                            boolean bRet = AIHelper.Api_ItemListMatch(secondList) == 0;
                            if(!bRet){
                                // A failed batch adds its whole size to ErrCount, so a failure in
                                // the final batch of 50 adds 50.
                                ErrCount=ErrCount+secondList.size();
                            }
                            secondList.clear();
                        }
                        // Progress is reported once per item, not once per batch.
                        ShowProgressDialog(RecordCount);
                    }
                    // RecordCount is the number of items processed, failures included. The error
                    // message shows this total followed by the failed count.
                    if(ErrCount==0){
                        showResult(getString(R.string.set_register_itemcount)+RecordCount);
                    }else{
                        showResult(getString(R.string.set_register_error)+RecordCount+getString(R.string.set_register_error_count)+ErrCount);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    showResult(getString(R.string.ai_unknown_error)+ex.getMessage());
                }finally {
                    CloseProgressDialog();
                }
            }
        }.start();
    }
    /**
     * Logs in to the label platform and uploads itemList in batches of 200 on a new thread, using
     * the same progress messages as the AI upload.
     */
    public void UploadPriceLableDialog(int MaxVCount){
        Message msg = Message.obtain();
        msg.arg1= MaxVCount;
        msg.what=102;
        if(handler!=null)
            handler.sendMessage(msg);
        new Thread(){
            @Override
            public void run() {
                //登录平台
                Http_ZKESL_API http_zkesl_api= new Http_ZKESL_API(sys_variable.esl_host_url,sys_variable.esl_user_account,sys_variable.esl_user_password,
                        sys_variable.esl_token,sys_variable.esl_store_Id,sys_variable.esl_merchant_Id,sys_variable.esl_agency_Id);
                // A refused login closes the progress bar (not cancelable) before it returns.
                if(!http_zkesl_api.Comm_App_user_login()){
                    showResult(http_zkesl_api.getErrorMsg());
                    CloseProgressDialog();
                    return;
                }
                //保存令牌
                sys_variable.esl_token=http_zkesl_api.get_token();
                // The token, merchant and agency IDs returned by login are written back to
                // sys_variable. Later Http_ZKESL_API instances are built from these fields.
                sys_variable.esl_merchant_Id=http_zkesl_api.get_merchantId();
                sys_variable.esl_agency_Id=http_zkesl_api.get_agencyId();
                try{
                    // These early returns still pass through the finally block.
                    if(itemList==null) return;
                    if(itemList.size()<=0) return;
                    int MaxItemCount=itemList.size();
                    int RecordCount = 0;
                    int ErrCount=0;
                    ArrayList<Goods> secondList =  new ArrayList<>();
                    // Batches are cut every 200 items and at the last item. For example, 450 items
                    // are sent as 200, 200 and 50.
                    for(int i=0;i<MaxItemCount;i++) {
                        secondList.add(itemList.get(i));
                        RecordCount++;
                        //每200条商品提交一次
                        if ((RecordCount % 200 == 0) || (RecordCount >= MaxItemCount)) {
                            // Comm_App_user_batchImportItem reports success as a boolean. A false
                            // result adds the batch size to ErrCount, and processing continues
                            // with the next batch.
                            boolean bRet = http_zkesl_api.Comm_App_user_batchImportItem(secondList);
                            if(!bRet){
                                ErrCount=ErrCount+secondList.size();
                            }
                            secondList.clear();
                        }
                        ShowProgressDialog(RecordCount);
                    }
                    // The result message uses the same wording as the AI upload, giving the total
                    // processed and the failed count.
                    if(ErrCount==0){
                        showResult(getString(R.string.set_register_itemcount)+RecordCount);
                    }else{
                        showResult(getString(R.string.set_register_error)+RecordCount+getString(R.string.set_register_error_count)+ErrCount);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }finally {
                    CloseProgressDialog();
                }
            }
        }.start();
    }
    /**
     * Sends the same what 102 message as setProgressDialog, with message text added in obj.
     * Nothing is sent when handler is null.
     */
    public void SetProgressMaxDialog(int MaxVCount,String message){
        Message msg = Message.obtain();
        msg.arg1=MaxVCount;
        msg.obj=message;
        msg.what=102;
        if(handler!=null)
            handler.sendMessage(msg);
    }
    /**
     * Sends the current count in arg1 with what 100. Nothing is sent when handler is null, so
     * updates made before handler is set are dropped.
     */
    public void ShowProgressDialog(int ProgressVCount){
        Message msg = Message.obtain();
        msg.arg1=ProgressVCount;
        msg.what=100;
        if(handler!=null)
            handler.sendMessage(msg);
    }

    /*
     * Drives repeated camera captures and passes their results and dialog requests to handlers as
     * messages. A timer submits a capture task to a one-thread pool on every tick. Each task calls
     * AIHelper.Api_TakePicture, whose listener posts the bitmap to handler. The dialog methods only
     * post message codes, to handler or AIhandler. mTimer is the only start/stop state.
     */
    /**
     * The bitmap is carried as message.obj, so only the handler's thread touches the UI.
     */
    public Lb_Keys.OnTakePictureListener TakePictureListener = new Lb_Keys.OnTakePictureListener() {
        @Override
        public void onSetBitMap(Bitmap map) {
            //通知主线程更新UI
            Message message = new Message();
            message.what = 99;
            message.obj = map;
            handler.sendMessage(message);
        }

    };

    public void CloseProgressDialog(){
        Message message = Message.obtain();
        message.what = 101;
        // Nothing is sent while handler is null, whereas the AIhandler methods always send.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public void showResult(String msg){
        Message message = Message.obtain();
        message.what = 104;
        message.obj = msg;
        if (handler != null){
            handler.sendMessage(message);
        }
    }

    public void openProgressDialog() {
        Message message = new Message();
        message.what = 1002;
        AIhandler.sendMessage(message);
    }

    public void setProgressDialog(String Msg) {
        Message message = new Message();
        message.what = 1003;
        message.obj = Msg;
        AIhandler.sendMessage(message);
    }

    public void showMsgDialog(String Msg) {
        Message message = new Message();
        message.what = 1001;
        message.obj = Msg;
        AIhandler.sendMessage(message);
    }

    public void closeProgressDialog() {
        Message message = new Message();
        message.what = 1004;
        AIhandler.sendMessage(message);
    }
    public void ThreadTakePicture() {
        TakePicturePool.addTask(new ThreadTakeRunnable());
    }


    class ThreadTakeRunnable implements Runnable {
        @Override
        public void run() {
            try
            {
                AIHelper.Api_TakePicture(TakePictureListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void StartTimesTask() {
        // Repeated starts are no-ops. With a 100 ms delay and a 200 ms period, ticks fall at about
        // 100, 300 and 500 ms.
        if (mTimer == null) {
            mTimer = new Timer();
            // 定时器设置
            mTimer.schedule(new TimerTask() {
                @Override
                // 定时执行的任务
                public void run() {

                    ThreadTakePicture();

                }
            }, 100, 200);
        }
    }

    private void stopTimesTask() {
        if (mTimer != null) {
            // A cancelled Timer cannot be scheduled again, so nulling it lets StartTimesTask build
            // a fresh one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is erased, so the cast is unchecked and checked throwables escape undeclared.
        throw (T) thrown;
    }
}
