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
package lf.eScale.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.zensavik.Longfly_Scale;
import lf.eScale.R;
import lf.eScale.http.Http_ApkUpdate;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.InstallUtil;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.model.sys_variable;

/**
 * Implements View.OnClickListener itself because the five label-style layouts registered in
 * onCreate pass this activity to setOnClickListener.
 */
public class setActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Horizontal bar for the APK download. Code 102 creates it lazily, 100 advances it, and 101
     * cancels it and sets the field back to null, so the next download builds a fresh one.
     */
    private ProgressDialog progressDialog=null;
    /**
     * Loading dialog owned by AIhandler. Code 1004 only dismisses it, so later 1002 messages show
     * the same instance again.
     */
    private LoadProgressDialog loadProgressDialog=null;
    /**
     * Four-box dialog read when sys_variable.ai_factory_flag is 3; otherwise userActivateDialog
     * supplies a single-box code. The click listener dismisses both and sets both to null.
     */
    private activate_code_dialog activatedialog;
    private UserNumberDialog userActivateDialog;
    private Longfly_Scale SetActivityLongflgScale;
    /**
     * Written by checkUpdate before code 2001 is sent, then read by the download thread started
     * from the confirm dialog. Both fields therefore hold the values from the most recent update
     * check.
     */
    private String apk_file_md5;
    private String apk_update_url;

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
     * Any click on a view using this listener closes the filter key dialog.
     */
    private View.OnClickListener onClickFilterListener=new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            closeFilterKeyDialog();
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
                            comm_funs.showMsgBox(setActivity.this, getString(R.string.set_bind_shopno_error));
                            return;
                        }else{
                            sys_variable.ai_branch_no= sys_variable.branch_name;
                            if(!dal_param.saveKeyValue("ai_branch_no",sys_variable.ai_branch_no)){
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_aibranch_error));
                                return;
                            }
                            if(!dal_param.saveKeyValue("branch_id",sys_variable.branch_id.toString())){
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_aibranchid_error));
                                return;
                            }
                            if(!dal_param.saveKeyValue("branch_name",sys_variable.branch_name)){
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_aibranchname_error));
                                return;
                            }
                            // Both flags are set in memory before their saves below. If a later
                            // save fails, the running app treats AI as activated and in use even
                            // though storage still holds the earlier values.
                            sys_variable.ai_activate_flag=1;
                            sys_variable.use_ai_flag=1;
                            if(!dal_param.saveKeyValue("ai_activate_code",sys_variable.ai_activate_code)){
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_aiactivatecode_error));
                                return;
                            }
                            if(!dal_param.saveKeyValue("use_ai_flag",String.valueOf(sys_variable.use_ai_flag))){
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_aistatus_error));
                                return;
                            }
                            if(!dal_param.saveKeyValue("ai_activate_flag",String.valueOf(sys_variable.ai_activate_flag))){
                                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_aiactivatestatus_error));
                                return;
                            }
                            ((TextView)findViewById(R.id.tx_ai_hint)).setText(getString(R.string.set_activate_code)+sys_variable.ai_activate_code);
                            ((Button)findViewById(R.id.btn_ai_activate)).setText(getString(R.string.set_ai_unbind_name));
                            // The screen text and the button label switch to the bound state only
                            // after every key has saved. closeProgressDialog is reached only on
                            // this full success path.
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
                    int max = (int) msg.arg1;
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
            m.obj = (String) msg;
            handler.sendMessage(m);
        }
        @Override
        public void InstallApk(String filename) {
            Message m = new Message();
            m.what=2002;
            m.obj = (String) filename;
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
            msg.obj= (String) msgbox;
            if (handler != null)
                handler.sendMessage(msg);
        }

        @Override
        public void SendErr(String err) {
            Message msg = Message.obtain();
            msg.what = 104;
            msg.obj= (String) err;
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
            m.obj = (String) msg;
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
     * Posts the bitmap as code 99 so the image view is updated on the UI thread.
     */
    public Lb_Keys.OnTakePictureListener TakePictureListener=new Lb_Keys.OnTakePictureListener() {
        @Override
        public void onSetBitMap(Bitmap bitmap) {
            Message m = new Message();
            m.what = 99;
            m.obj = (Bitmap) bitmap;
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

}
