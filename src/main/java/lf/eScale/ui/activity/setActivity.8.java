/*
 * Builds the AI, label-printer and data-maintenance parts of a settings screen and runs the long
 * jobs behind them. AIWindowsSet and LabWindowsSet copy the current sys_variable flags into
 * checkboxes, seek bars and labels. Seek bars persist through dal_parameter, and update
 * sys_variable only when the save succeeds. Jobs the user confirms run on worker threads and
 * report progress through Message objects sent to handler: a message with what 102 and arg1 set to
 * the maximum comes first, then what 100 with the running count. The AI and price-label uploads
 * both read the goods loaded into itemList and submit them in fixed-size batches.
 */
package lf.eScale.ui.activity;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.mitator.cameralibrary.camera.view.SFCameraPointCropView;
import java.util.ArrayList;
import java.util.List;
import lf.eScale.R;
import lf.eScale.SQL_SERVER.SQL_GetItem;
import lf.eScale.http.Comm_App;
import lf.eScale.http.Http_ZKESL_API;
import lf.eScale.http.PubInfo;
import lf.eScale.lable_prt.Lable_Prt_API;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_attach;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_group;
import lf.eScale.ui.dal.dal_hotkey;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;

public class setActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the goods read by iniAiItemDate or iniPriceLableItemDate. The upload thread started by
     * setProgressDialog or UploadPriceLableDialog then reads this same list.
     */
    private ArrayList<Goods> itemList=null;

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
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_database_isuseing));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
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
                // If login fails, the method returns before the try block, so CloseProgressDialog
                // is not reached on this path.
                if(!http_zkesl_api.Comm_App_user_login()){
                    showResult(http_zkesl_api.getErrorMsg());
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
}
