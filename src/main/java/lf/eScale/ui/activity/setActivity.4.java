/*
 * Settings screen for a scale app: one click handler routes every settings row to an editor, a
 * device action or a data job. Each row has an icon and a label that share one case. Text and
 * number rows open an input dialog, write the trimmed value through dal_parameter.saveKeyValue,
 * and only on success copy it into the shared static sys_variable field and the row's label, so
 * stored and in-memory settings stay in step. List rows hand the current index and a storage key
 * to show_single_choice_dialog with the shared SingleChoiceListener, and network and image jobs
 * run on background threads that report through DC_ProgressListener.
 */
package lf.eScale.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.zensavik.Longfly_Scale;
import lf.eScale.R;
import lf.eScale.SQL_SERVER.SQL_GetItem;
import lf.eScale.http.Http_GetItemImage;
import lf.eScale.lable_prt.Lable_Prt_API;
import lf.eScale.print_comm.Print_API;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.model.sys_variable;

/**
 * Registers itself as the click listener, so a single onClick decides what every tappable settings
 * view does, keyed only by the clicked view's id.
 */
public class setActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Scale handle that may be null; the negative-weight beep row reads its current beep index
     * from it and falls back to index 0 when it is absent.
     */
    private Longfly_Scale SetActivityLongflgScale;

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

}
