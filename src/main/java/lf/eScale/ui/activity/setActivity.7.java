/*
 * Builds the scale's settings screens by copying values from the shared static fields of
 * lf.eScale.ui.model.sys_variable into views, and by wiring those views to handlers.
 * BaseWindowsSet only fills text and check states. Taps on text rows and their icons go to this
 * activity's onClick, and checkbox changes go to the shared ck_on_changed listener. The beep seek
 * bar is the one control handled in place: it sends the chosen level to the scale object and
 * relabels itself. All the setup methods look views up with findViewById, so they must run after
 * the layout that holds those ids has been set as the content view.
 */
package lf.eScale.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.zensavik.Longfly_Scale;
import lf.eScale.R;
import lf.eScale.http.Http_ApkUpdate;
import lf.eScale.ui.comm.comm_funs;

/**
 * Serves as the single click listener for the settings rows, so every row and icon passed to
 * setOnClickListener(this) is told apart by its view id in onClick.
 */
public class setActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Scale object used only by the beep seek bar's release handler to push the alarm level.
     */
    private Longfly_Scale SetActivityLongflgScale;
    /**
     * At most one filter dialog is kept here; it is null whenever no dialog is open, and both show
     * and close reset it.
     */
    private FilterKeyWordDialog filterKeyForm;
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
}
