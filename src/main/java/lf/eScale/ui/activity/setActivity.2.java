/*
 * Persists on/off options for the scale from a settings screen. One shared checkbox listener
 * switches on the id of the box that changed and writes 1 or 0 into the matching static field of
 * sys_variable. It then saves that field as text through dal_parameter.saveKeyValue, under a key
 * spelled like the field. A failed save shows R.string.set_save_error followed by the key, and the
 * handler returns at once. Some boxes then pass a layout id and the new flag to ctrl_area_show;
 * the cloud sync box asks for a date-based password before it can be turned on, and the AI box
 * stores 0 or 2.
 */
package lf.eScale.ui.activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import lf.eScale.R;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.model.sys_variable;

/**
 * Settings screen whose checkbox toggles handled here all go through the single ck_on_changed
 * listener, so the boxes are told apart only by their view ids.
 */
public class setActivity extends AppCompatActivity implements View.OnClickListener {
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
                        // b2 stays 0, and neither the field nor the stored value is touched.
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
}
