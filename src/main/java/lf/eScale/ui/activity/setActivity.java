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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.zensavik.Longfly_Scale;
import java.util.ArrayList;
import java.util.Timer;
import lf.eScale.R;
import lf.eScale.lable_prt.Lable_Prt_API;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.QueueNotFullEnqueueThreadPool;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;

public class setActivity extends AppCompatActivity implements View.OnClickListener {

    //电子秤API变量
    private Longfly_Scale SetActivityLongflgScale;

    private activate_code_dialog activatedialog;//激活弹窗对象
    private UserNumberDialog userActivateDialog;//输入用户名进行远程激活对象
    private FilterKeyWordDialog filterKeyForm;
    QueueNotFullEnqueueThreadPool TakePicturePool = new QueueNotFullEnqueueThreadPool(1);

    // 保存APK更新信息
    private String apk_update_url;
    private String apk_file_md5;
    // 声明进度条
    private ProgressDialog progressDialog = null;
    private ArrayList<Goods> itemList = null;
    private LoadProgressDialog loadProgressDialog = null;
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
}
