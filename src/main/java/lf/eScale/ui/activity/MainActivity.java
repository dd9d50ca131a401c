/*
 * Runs the main weighing and label-printing screen. Settings are copied from the parameter table
 * into static sys_variable fields, and the layout is chosen by screen orientation. onStart then
 * opens the scale, the label printer, the second display and, when AI is on, the recognition
 * camera. handler message 100 calls get_weights, which passes each reading through getStatus and
 * setNetweight to refresh the display and decide when to queue a recognition run on mPool. Goods
 * reach sys_variable.goodsShowItemList through queryItem, under show_itemlist_lock, and a chosen
 * item goes from exec_print to printLable_Ex, which prints or collects labels and stores sale
 * records. A ten-second timer posts sync, upload, clock and firmware-upgrade messages to handler
 * so that their screen work runs on the main thread.
 */
package lf.eScale.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zensavik.Longfly_Scale;
import com.mitator.cameralibrary.camera.view.SFCameraPointCropView;
import com.mitator.cameralibrary.camera.view.SFCameraServicePreviewView;
import com.mitator.cameralibrary.service.SFCameraService;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lf.eScale.CameraHelper.SFCameraHelper;
import lf.eScale.PinyinUtils.PinyinUtilsPro;
import lf.eScale.R;
import lf.eScale.SQL_SERVER.SQL_GetItem;
import lf.eScale.http.Comm_App;
import lf.eScale.http.Http_ApkUpdate;
import lf.eScale.http.Http_UpLoadFile;
import lf.eScale.lable_prt.Lable_Prt_API;
import lf.eScale.print_comm.Print_API;
import lf.eScale.tcp_server.TCP_SERVER;
import lf.eScale.ui.adapter.GoodsAdapter;
import lf.eScale.ui.adapter.GroupAdapter;
import lf.eScale.ui.adapter.HotKeyClassAdapter;
import lf.eScale.ui.adapter.labGoodsAdapter;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.FileUtil;
import lf.eScale.ui.comm.LB_WeightData;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.QueueNotFullEnqueueThreadPool;
import lf.eScale.ui.comm.SpeechUtils;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_group;
import lf.eScale.ui.dal.dal_hotkey;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.dal.dal_weight_notes;
import lf.eScale.ui.model.AiItem;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.Group;
import lf.eScale.ui.model.Parameter;
import lf.eScale.ui.model.hotkey;
import lf.eScale.ui.model.sys_variable;
import lf.eScale.ui.model.weight_notes;

public class MainActivity extends AppCompatActivity
{

    /**
     * Shared scale connection. onStart creates it only when it is null, and Scale_Close stops it
     * and sets it back to null. The settings button closes it before opening setActivity, and
     * onStart reopens it on return. Every scale command in this class checks it for null first.
     */
    public static Longfly_Scale mLongflgScale;

    /**
     * Label printer wrapper, created once in onStart. The same instance is also stored in
     * Print_API.mLongflyLablePrt, so the static Print_API calls used for printing, feeding and
     * paper study all reach this printer.
     */
    Lable_Prt_API mLongflyLablePrt;


    /**
     * Permissions requested together in onStart, and only when AI is enabled. The AI thread starts
     * only after every entry here is granted, either at once in onStart or later in
     * onRequestPermissionsResult.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Request code that onRequestPermissionsResult matches, so results for any other request are
     * passed straight to the superclass.
     */
    private static int REQUEST_PERMISSION_CODE=1;



    /**
     * goods_group_area is shown or hidden by iniGroupList. empty_scale_area becomes visible only
     * when initGoodsItemList is called with model 1 on an empty list, which is the call made by
     * ClearGoodsShow.
     */
    private LinearLayout goods_group_area,empty_scale_area;	//商品区域
    /**
     * Copy of the last multi-item label batch that printed without error. In multi-label mode the
     * print button reprints this list when the input field is empty.
     */
    public static ArrayList<weight_notes> last_lab_goods_list;
    /**
     * Count passed to the last printLable_Ex call. It is stored before any checks in that method,
     * and a reprint of a fixed-price item, a by-count item, or an item under a price-change state
     * reuses it.
     */
    private double last_print_count;

    /**
     * Item most recently picked by a grid click, the hot list, the single-item panel or the print
     * button. exec_print reads it for the study and prepackaged dialogs, and the permanent price
     * change writes its new price through it.
     */
    private Goods now_print_item;

    /**
     * Single-item panel. initGoodsItemList fills it when the result list has exactly one entry,
     * and stores that item's code as the panel tag so that clicks can reload the item.
     */
    private LinearLayout one_item_area;
    private ImageView  one_goods_image;
    private TextView   one_item_code,one_item_name,one_item_price,one_item_title;

    /**
     * Dialog holders. Each show method dismisses the old instance and builds a new one, and each
     * close method restores the window and sets the field back to null.
     */
    private UserStudyDialog userStudyForm;  //求学对话框
    private user_area_dialog userareaForm;   //设置地区对话框
    private prepackaged_dialog prepackageddialog;   //预包装对话框

    /**
     * Second-screen presentation. setCustomerDisplay creates it and onStop cancels it.
     * printLable_Ex, get_weights and queryItem push item and weight data to it only while it is
     * not null.
     */
    private CustomerDisplay CustomerPresentation = null;


    /**
     * Set true by a failed firmware upgrade and false by a successful one. While it is true, each
     * timer tick that finds no upgrade running asks for another one through handler message 2003.
     */
    private boolean update_escale_errorflag=false;
    /**
     * True while a firmware upgrade dialog is active. get_weights result -9 and the timer both
     * skip starting another upgrade while it is set.
     */
    private boolean run_updateescale_doing=false;


    /**
     * Column count for the goods grid in the landscape text-only layout. It is used only when
     * screen_size_type is neither 1 nor 2 and item images are off.
     */
    public int page_column_count=6;		//一行显示数

    /**
     * Row chosen in the multi-label list. -1 means no row is chosen. initLabGoodsList resets it on
     * every rebuild, and the delete button refuses to act while it is -1.
     */
    public int select_labitem_index=-1;

    /**
     * Cached address text. setShowDateTime looks it up again only while this is empty, so one
     * address found is kept until the activity is recreated.
     */
    private String Device_IPAddress="";

    /**
     * Adapters are rebuilt each time their list is reloaded. The static lists they wrap are shared
     * through MainActivity.
     */
    private GroupAdapter groupAdapter;
    public static ArrayList<Group> groupItemList;

    private GroupAdapter smallGroupAdapter;
    public static ArrayList<Group> smallgroupItemList;

    private GoodsAdapter goodsAdapter;

    private HotKeyClassAdapter hotKeyClassAdapter;
    public static ArrayList<hotkey> hotkeyClassList;

    private labGoodsAdapter lab_goods_adapter;
    public static ArrayList<weight_notes> lab_goods_list;

    /**
     * Periodic task timer. StartTimesTask creates it only when it is null, and onStop cancels it
     * and sets it to null, so each onStart schedules exactly one new timer.
     */
    private Timer mTimer=null;
    /**
     * Progress dialog shown by AIhandler message 1007 while the AI device starts, and dismissed
     * and cleared by message 1008.
     */
    private LoadProgressDialog loadProgressDialog=null;


    /**
     * Static toast for the portrait item popup. ToastItemMessage cancels the previous one before
     * showing a new one, so popups replace each other instead of queueing.
     */
    public static Toast select_item_toast;

    /**
     * ThreadAIRecognizedResult queues AI recognition runs (NewRunnable) on mPool.
     * getItemBySQLServer queues database sync runs (SQLProcRunnable) on ReadSQLServerPool, a
     * separate pool, so the two kinds of work are not queued behind each other.
     */
    QueueNotFullEnqueueThreadPool mPool = new QueueNotFullEnqueueThreadPool(1);  //AI
    QueueNotFullEnqueueThreadPool ReadSQLServerPool = new QueueNotFullEnqueueThreadPool(1);  //读取数据库


    /**
     * Views come from the layout in btnSetOnClick. The small-group and multi-label grids are
     * looked up only when screen_size_type is not 1, so they stay null in the portrait layout.
     */
    private GridView gridGoodsViewList,gridGoodsGroupViewList,gridHotKeyClassViewList;
    private GridView gridSmallGroupViewList,gridlabgoodslist;


    /**
     * 对话框关闭回调
     */
    private View.OnClickListener onSetAreaClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {

          closeSetAreaDialog();
            comm_funs.hideNavKey(MainActivity.this);

        }
    };

    /**
     * Passed to showStudyDialog by exec_print while study mode is on. It closes the dialog,
     * restores the window and hides the navigation keys.
     */
    private View.OnClickListener onClickStudyListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          closeStudyDialog();
            comm_funs.hideNavKey(MainActivity.this);
        }
    };

    /**
     * Passed to showPrepackagedDialog by exec_print while prepacked mode is on. Its actions mirror
     * the study listener.
     */
    private View.OnClickListener onClickPrePackagedListener=  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           closePrepackagedDialog();
            comm_funs.hideNavKey(MainActivity.this);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
            // Crash reporting is set up first, with debug mode false.
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);//false是否为调试模式

            // The application context is kept in a static field for helpers that need a context
            // outside this activity, such as the camera helper and the message boxes in
            // setAiStudyState.
            Lb_Keys.mContext = getApplicationContext();

            //竖屏设备
            DisplayMetrics dm = getResources().getDisplayMetrics();
           int screenWidth=dm.widthPixels;
            int screenHeight=dm.heightPixels;
           // A display taller than it is wide selects the portrait layout (screen_size_type 1) and
           // sets start_lable_printer to 0. getsys_variable runs next, so a start_lable_printer
           // row in the parameter table replaces that 0.
           if(screenWidth<screenHeight)
           {
               sys_variable.screen_size_type=1;

               sys_variable.start_lable_printer=0;

           }


            // Parameters must be loaded before setContentView and btnSetOnClick, because the
            // layout choice, the grid column counts and several button behaviours read the
            // sys_variable fields filled here.
            getsys_variable();

            // Installs a VM policy built from a fresh builder.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                builder.detectFileUriExposure();

          // Portrait uses a separate layout. Views that exist only in the landscape layout are
          // touched only behind screen_size_type checks.
          if(sys_variable.screen_size_type==1)
          {
              setContentView(R.layout.activity_main10v);

          }
          else {

              setContentView(R.layout.activity_main);

          }


            // Listeners and grid references must be set before startIniData.
            // recoverInitialWindows, called from there, uses gridHotKeyClassViewList, which
            // btnSetOnClick assigns.
            btnSetOnClick();
            startIniData();

            // The TCP server is static and created only once per process, then started here on
            // every onCreate.
            if (sys_variable.tcp_server == null)
                sys_variable.tcp_server = new TCP_SERVER();

            sys_variable.tcp_server.start();
        }
        catch (Exception e)
        {
            // Any failure in setup is only logged, so the activity keeps running with whatever
            // part of the setup completed.
            Log.e("onCreate", "onCreate IOException " + e.getMessage());
        }

    }

    /**
     * One-time data setup after the views exist: builds the hot goods list, calls the pinyin
     * helper once with a single character, passes 7 to dal_weight_notes.delData, removes old log
     * files, and finally resets the input field and keyboard state.
     */
    public void startIniData()
    {
        Log.i("KeyBoard_showFlag","startIniData: ");

        initHotGoodsList();

        PinyinUtilsPro.getFirstSpell("长");

      new dal_weight_notes().delData(7);
        //清除过期日志文件
        FileUtil.removeFileByTime(FileUtil.PATH_SDCARD_logs_DIR);

      recoverInitialWindows(true);

    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode==REQUEST_PERMISSION_CODE){
            // Starts true only when at least one result came back. The loop then turns it false at
            // the first denied permission.
            boolean allHasPermission=grantResults.length>0;

            // An empty grantResults array, as when the request is interrupted, leaves
            // allHasPermission false.
            for (int i=0;i<grantResults.length;i++){
                if (grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                    allHasPermission=false;
                    break;
                }
            }
            // Starts the AI thread only if AI is still enabled when the answer arrives. A denial
            // shows an error and leaves AI off until the next onStart asks again.
            if (allHasPermission){
                //权限全都被赋予
                if(AIHelper.getUseAIFlag())
                ThreadStartAI();
           }else {
               //缺少至少一种权限
                comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_permission_error_msg));
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
    /**
     * flag 1 shows the fixed key area and hides both the floating keyboard area and the hot item
     * area. Any other value does the reverse. recoverInitialWindows passes KeyBoard_showFlag here,
     * and iniGroupList passes 0.
     */
    public void show_keyBorad(int flag)
    {
        LinearLayout keyArea = (LinearLayout) findViewById(R.id.key_area);
        if(flag==1)
            keyArea.setVisibility(View.VISIBLE);
        else
            keyArea.setVisibility(View.GONE);

            LinearLayout FloatkeyboardArea = (LinearLayout) findViewById(R.id.FloatkeyboardArea);
            // The floating keyboard area and the hot item area are always given the opposite
            // visibility to the fixed key area.
            if(flag==1) {
                FloatkeyboardArea.setVisibility(View.GONE);
                set_hotitemarea_visible(false);
            }
            else {
                FloatkeyboardArea.setVisibility(View.VISIBLE);
                set_hotitemarea_visible(true);
            }
    }

    public void set_hotitemarea_visible(boolean show)
    {
        // Only the standard landscape layout (type 0) has a hot item area, so portrait and type 2
        // ignore this call. Showing also needs hot_goods_showFlag to be 1, while hiding is
        // unconditional.
        if(sys_variable.screen_size_type==0) {
            LinearLayout hotitemArea = (LinearLayout) findViewById(R.id.hot_item_area);
            if (show) {
                if (sys_variable.hot_goods_showFlag == 1)
                    hotitemArea.setVisibility(View.VISIBLE);
            } else
                hotitemArea.setVisibility(View.GONE);
        }
    }

    public void showStudyDialog(String itemCode,View.OnClickListener onClickServeListener)
    {
        // An open dialog is dismissed and dropped first, so the new one always uses the current
        // itemCode and listener. After this block the field is null, so a new dialog is always
        // built.
        if (  userStudyForm != null) {
            userStudyForm.dismiss();  //相当于关闭并释放当前dialog资源,以保证显示一直是最新的Dialoge
           userStudyForm = null;
        }

        if(userStudyForm == null)
        {
           userStudyForm = new UserStudyDialog(this,itemCode,onClickServeListener);

        }

       userStudyForm.show();
    }

    public void closeStudyDialog()
    {
        if(userStudyForm != null)
        {
            // The window is restored before the dialog is cancelled. Passing false clears the
            // input and rebuilds the hot-key classes without changing keyboard visibility.
            recoverInitialWindows(false);    //求学结束后还原窗口
           userStudyForm.cancel();
           userStudyForm = null;

        }
    }

    public void showPrepackagedDialog(String itemCode,View.OnClickListener onClickServeListener)
    {
        // Same replace-then-show pattern as showStudyDialog, keyed on the prepackaged dialog.
        if (  prepackageddialog != null) {
            prepackageddialog.dismiss();  //相当于关闭并释放当前dialog资源,以保证显示一直是最新的Dialoge
            prepackageddialog = null;
        }

        if(prepackageddialog == null)
        {
            prepackageddialog = new prepackaged_dialog(this,itemCode,onClickServeListener);

        }

       prepackageddialog.show();
    }

    public void closePrepackagedDialog()
    {
        if(prepackageddialog != null)
        {
            // Restores the window, then both dismisses and cancels the dialog before dropping the
            // reference.
            recoverInitialWindows(false);    //还原窗口
           prepackageddialog.dismiss();
          prepackageddialog.cancel();
          prepackageddialog = null;

        }
    }

    public void showSetAreaDialog(View.OnClickListener onClickServeListener)
    {
        // Same replace-then-show pattern, used for the operating-area dialog that handler opens on
        // scale result -13.
        if (  userareaForm != null) {
            userareaForm.dismiss();  //相当于关闭并释放当前dialog资源,以保证显示一直是最新的Dialoge
           userareaForm = null;
        }

        if(userareaForm == null)
        {
           userareaForm = new user_area_dialog(this,onClickServeListener);

        }

       userareaForm.show();
    }

    public void closeSetAreaDialog()
    {
        if(userareaForm != null)
        {
            // Restores the window without changing keyboard visibility, then cancels the dialog.
            recoverInitialWindows(false);    //设置结束后还原窗口
           userareaForm.cancel();
           userareaForm = null;

        }
    }

    /**
     * Asks for a preset tare and sends it to the scale. In self-service mode the admin password
     * must be entered first.
     */
    public void showSetTareDialog()
    {
        if(sys_variable.start_selfops_model==1)
        {
            StringBuffer pswd = new StringBuffer ();
            // The audit dialog returns false when cancelled and writes the typed text into pswd.
            // The trimmed text must equal admin_audit_pswd exactly.
            boolean flag=comm_funs.show_user_audit_dialog(MainActivity.this,8,pswd);
            if(!flag)
                return;
            else
            {
                if(!pswd.toString().trim().equals(sys_variable.admin_audit_pswd)) {
                    comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_pswd_error_msg));
                    return;
                }
            }

        }


        StringBuffer itemCount = new StringBuffer ();
        // Input dialog type 4 collects the tare value as text.
        boolean flag=comm_funs.show_user_input_dialog(MainActivity.this,4,itemCount);
        if(!flag)
            return;
        // Text that does not parse becomes 0, and 0 or less is rejected. For example, "abc" gives
        // 0, which shows the tare error message, while "50" sends 50 to Order_DigitalTare.
        Integer count=comm_funs.strToInt(itemCount.toString().trim(),0);
        if(count<=0) {
            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_tarevalue_error_msg));
            return;
        }

        Order_DigitalTare(count);

    }

    @Override
    protected void onStart()
    {

        // The timer is started before the scale is opened, so early ticks may see mLongflgScale as
        // null. The tick only logs that case.
        StartTimesTask();

        //弹秤打开
        if(mLongflgScale==null)
        {

            // Opens the scale with the activity and handler. onStop closes it, so this runs on
            // every return to the screen.
            mLongflgScale=new Longfly_Scale(null, MainActivity.this,handler,false);


            if (mLongflgScale != null)
            {
                //电子去皮
                int init_tare=sys_variable.init_digital_tare;
                // The startup preset tare is sent straight to the scale, not through
                // Order_DigitalTare, so no success or failure box appears at startup. Zero or
                // negative values send nothing.
                if(init_tare>0)
                    mLongflgScale.Order_DigitalTare(init_tare);
            }
        }

        //条码机打开
        if(mLongflyLablePrt==null)
        {
            mLongflyLablePrt=new Lable_Prt_API(MainActivity.this) ;
            // Publishes the printer to Print_API, which does the actual printing in exec_print,
            // the print button and the paper-study button.
            Print_API.mLongflyLablePrt = this.mLongflyLablePrt;

        }

        //语音初始化
        if(sys_variable.start_speech_flag==1)
        {
            //打开后播放空白
            SpeechUtils.getInstance(this).speakText("");

        }

        // Must run after the scale is opened, because setShowInfo reads the operating area from
        // the scale when it is present.
        setShowInfo();

        // Starts with an empty goods display and the empty-scale area shown.
        ClearGoodsShow();

        // Without AI, landscape layouts show the group tabs. Portrait has no group grid. With AI,
        // the groups are skipped and the camera path below is taken.
        if(!AIHelper.getUseAIFlag())
        {
            //分组
            if(sys_variable.screen_size_type!=1)
                iniGroupList();

        }
        else {

                // The permission check runs only above API level 21. On level 21 and below this
                // branch does nothing, so the AI thread is not started from onStart.
                if(Build.VERSION.SDK_INT>21) {
                    //动态获取权限
                    List<String> list_permission = new ArrayList<>();
                    list_permission.clear();
                    // Collects only the permissions not yet granted, but the request below asks
                    // for the whole array, and onRequestPermissionsResult then requires every
                    // entry to be granted.
                    for (int i = 0; i < PERMISSIONS_STORAGE.length; i++) {
                        if (ActivityCompat.checkSelfPermission(MainActivity.this, PERMISSIONS_STORAGE[i]) != PackageManager.PERMISSION_GRANTED) {
                            list_permission.add(PERMISSIONS_STORAGE[i]);
                        }
                    }
                    if(list_permission.size()>0){ //动态尚未获取
                        ActivityCompat.requestPermissions(MainActivity.this,PERMISSIONS_STORAGE,REQUEST_PERMISSION_CODE);
                    }else{
                        //AI可以初始化
                        if(AIHelper.getUseAIFlag())
                        ThreadStartAI();

                    }

                }

       }

        // In portrait both price-change buttons follow start_chgprice_func. The landscape layout
        // leaves them as they are.
        if(sys_variable.screen_size_type==1)
        {
            Button btn1 = (Button) findViewById(R.id.btn_chgprice_temp);
            Button btn2 = (Button) findViewById(R.id.btn_chgprice);

            if(sys_variable.start_chgprice_func==1)
            {
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);

            }
            else {
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
            }

        }

        //AI区域显示
        ImageView ai_imageview =  (ImageView) findViewById(R.id.ai_imageview);
        // The camera preview image view shows only when show_itemPreview_flag is 1. setAIimageData
        // writes frames into it.
        if(sys_variable.show_itemPreview_flag==1)
        {
            ai_imageview.setVisibility(View.VISIBLE);

        }
        else
        {
            ai_imageview.setVisibility(View.GONE);

        }


        // Rebuilt on every onStart, so hot-key edits made in the settings screen appear on return.
        iniHotKeyClassList();       //快捷分类
        // Creates or reuses the second-screen presentation when ads are enabled and a presentation
        // display exists.
        setCustomerDisplay();  //设置客显

        comm_funs.hideNavKey(MainActivity.this);

        super.onStart();
    }

    @Override
    protected  void onStop()
    {
        // Stopping the timer first keeps ticks from posting messages while the scale and second
        // screen are being released.
        if(mTimer!=null)
        {
            mTimer.cancel();
            mTimer=null;
        }

        if(CustomerPresentation!=null)
        {
            CustomerPresentation.cancel();
            CustomerPresentation=null;
        }

        // Releases the scale so another screen, such as setActivity, can use it. onStart reopens
        // it.
        Scale_Close();

        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        Log.e("onDestroy", "onDestroy: 1" );
        // Releases the AI device, the speech engine (only if it was enabled) and the camera
        // service when the activity is destroyed.
        AIHelper.UnInitAiDevice();  //反初始化
        if(sys_variable.start_speech_flag==1)
            SpeechUtils.getInstance(this).onDestroy();
        stopService(new Intent(MainActivity.this, SFCameraService.class)); //停止摄像头服务

        super.onDestroy();
    }

    /**
     * 关闭电子秤
     */
    public void Scale_Close(){

        // Stops the scale and clears the shared reference, so the null checks elsewhere treat the
        // scale as closed.
        if(mLongflgScale!=null){
            Log.e("Scale_Close", "Scale_Close: 1" );
            mLongflgScale.stop();
            mLongflgScale=null;
        }
    }


    /**
     * Loads every parameter row and copies recognised keys into sys_variable. Keys are compared in
     * lower case, so stored key case does not matter, and unknown keys are ignored. Numeric values
     * go through strTobyte or strToInt with the current field value as the default argument.
     */
    public void getsys_variable()
    {
        dal_parameter parameter=new dal_parameter();
        ArrayList<Parameter> paramterList;
        // Rows come back ordered by keyId. If a key appears twice, the later row wins because each
        // case simply assigns.
        paramterList=parameter.getList(0,"","keyId");
        try
        {
            for (int i = 0; i < paramterList.size(); i++)
            {

                String keyid=paramterList.get(i).keyId.toLowerCase();
                String keyvalue=paramterList.get(i).keyValue;

                    switch (keyid)
                    {
                        case "host_url":
                            sys_variable.host_url =  keyvalue;
                            break;
                        case "data_link_mode":
                            // data_link_mode 1 lets timer message 1000 run the database sync
                            // through App_Net_GetInfo.
                            sys_variable.data_link_mode = comm_funs.strTobyte(keyvalue,  sys_variable.data_link_mode);
                            break;
                        case "update_frequency":
                            // Sync interval read by the timer. One sync runs every
                            // update_frequency × 6 ticks of 10 seconds, and a value of 0 or less
                            // is treated as 10.
                            sys_variable.update_frequency = comm_funs.strTobyte(keyvalue,  sys_variable.update_frequency);
                            break;
                        case "branch_no":
                            sys_variable.branch_no = keyvalue;
                            break;
                        case "sql_host_port":
                            sys_variable.SQL_HOST_PORT = comm_funs.strToInt(keyvalue,  sys_variable.SQL_HOST_PORT);
                            break;
                        case "sql_db_name":
                            sys_variable.SQL_DB_NAME = keyvalue;

                            break;
                        case "sql_db_user":
                            sys_variable.SQL_DB_USER = keyvalue;
                            break;
                        case "sql_db_psw":
                            sys_variable.SQL_DB_PSW = keyvalue;
                            break;
                        case "last_update_dttime":
                            sys_variable.LAST_UPDATE_DTTIME = keyvalue;
                            break;
                        case "branch_name":
                            sys_variable.branch_name = keyvalue;
                            break;

                        case "lab_len":
                            sys_variable.lab_len = comm_funs.strTobyte(keyvalue,  sys_variable.lab_len);
                            break;
                        case "price_unit":
                            sys_variable.price_unit = comm_funs.strTobyte(keyvalue,  sys_variable.price_unit);
                            break;

                        case "display_price_unit":
                            sys_variable.display_price_unit = comm_funs.strTobyte(keyvalue,  sys_variable.display_price_unit);
                            break;

                        case "oper_price_unit":
                            sys_variable.oper_price_unit = comm_funs.strTobyte(keyvalue,  sys_variable.oper_price_unit);
                            break;
                        case "print_price_unit":
                            sys_variable.print_price_unit = comm_funs.strTobyte(keyvalue,  sys_variable.print_price_unit);
                            break;
                        case "decimal_count":
                            sys_variable.decimal_Count = comm_funs.strTobyte(keyvalue,  sys_variable.decimal_Count);
                            break;
                        case "calc_decimal_mode":
                            sys_variable.calc_decimal_mode = comm_funs.strTobyte(keyvalue,  sys_variable.calc_decimal_mode);
                            break;

                        case "use_ai_flag":
                            // use_ai_flag 0 adds the test label to the version text in
                            // setShowInfo.
                            sys_variable.use_ai_flag = comm_funs.strTobyte(keyvalue,  sys_variable.use_ai_flag);
                            break;

                        case "start_lable_printer":
                            sys_variable.start_lable_printer = comm_funs.strTobyte(keyvalue,  sys_variable.start_lable_printer);
                            break;

                        case "ai_branch_no":
                            sys_variable.ai_branch_no = keyvalue;
                            break;
                        case "escale_no":
                            sys_variable.escale_no = keyvalue;
                            break;


                        case "start_chgprice_func":
                            sys_variable.start_chgprice_func =  comm_funs.strTobyte(keyvalue,  sys_variable.start_chgprice_func);
                            break;

                        case   "start_discounts_func":
                            sys_variable.start_discounts_func =comm_funs.strTobyte(keyvalue,  sys_variable.start_discounts_func);
                            break;

                        case   "start_longchgprice_func":
                            sys_variable.start_longchgprice_func =  comm_funs.strTobyte(keyvalue,  sys_variable.start_longchgprice_func);
                            break;

                        case "lable_style":
                            sys_variable.lable_style =  comm_funs.strTobyte(keyvalue,  sys_variable.lable_style);
                            break;

                        case "branch_id":
                            sys_variable.branch_id =   keyvalue;
                            break;

                        case "lab_weight_fix":
                            sys_variable.lab_weight_fix =   keyvalue;
                            break;

                        case "lab_count_fix":
                            sys_variable.lab_count_fix =   keyvalue;
                            break;

                        case "lab_content_index":
                            // The label content and numbering values here are only stored by this
                            // method and are not read elsewhere in it.
                            sys_variable.lab_content_index =  comm_funs.strTobyte(keyvalue,  sys_variable.lab_content_index);
                            break;

                        case "item_weight_labno":
                            sys_variable.item_weight_labno =  comm_funs.strToInt(keyvalue,  sys_variable.item_weight_labno);
                            break;

                        case "item_count_labno":
                            sys_variable.item_count_labno =  comm_funs.strToInt(keyvalue,  sys_variable.item_count_labno);
                            break;

                        case "lab_content1_index":
                            sys_variable.lab_content1_index =  comm_funs.strTobyte(keyvalue,  sys_variable.lab_content1_index);
                            break;

                        case "lab_content2_index":
                            sys_variable.lab_content2_index =  comm_funs.strTobyte(keyvalue,  sys_variable.lab_content2_index);
                            break;

                        case "lab_calcrule_index":
                            sys_variable.lab_calcrule_index =  comm_funs.strTobyte(keyvalue,  sys_variable.lab_calcrule_index);
                            break;

                        case "show_itemimages_flag":
                            sys_variable.show_itemImages_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.show_itemImages_flag);
                            break;

                        case "show_itempreview_flag":
                            sys_variable.show_itemPreview_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.show_itemPreview_flag);
                            break;

                        case "itemno_match_mode":
                            // itemno_match_mode 1 makes numeric typed input match plu_code or
                            // sub_code exactly in queryItem. Other values use a plu_code prefix
                            // match.
                            sys_variable.itemno_match_mode =  comm_funs.strTobyte(keyvalue,  sys_variable.itemno_match_mode);
                            break;

                        case "server_line_mode":
                            sys_variable.server_line_mode =  comm_funs.strTobyte(keyvalue,  sys_variable.server_line_mode);
                            break;
                        case "server_line_custom":
                            sys_variable.server_line_custom = keyvalue;
                            break;

                        case "start_fixmoney_func":
                            sys_variable.start_fixMoney_func =  comm_funs.strTobyte(keyvalue,  sys_variable.start_fixMoney_func);
                            break;

                        case "limit_bycount_item":
                            // limit_bycount_item 1 hides by-count items (by_count 2) in every
                            // queryItem mode.
                            sys_variable.limit_bycount_item =  comm_funs.strTobyte(keyvalue,  sys_variable.limit_bycount_item);
                            break;

                        case "aistarttime":
                            // Read by setNetweight as the retry divisor AIStartTime + 1 for
                            // unsettled readings.
                            sys_variable.AIStartTime =  comm_funs.strTobyte(keyvalue,  sys_variable.AIStartTime);
                            break;

                        case "airecognizedtop":
                            sys_variable.AIRecognizedTop =  comm_funs.strTobyte(keyvalue,  sys_variable.AIRecognizedTop);
                            break;

                        case "start_speech_flag":
                            sys_variable.start_speech_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.start_speech_flag);
                            break;

                        case "start_speech_itemname":
                            sys_variable.start_speech_itemname =  comm_funs.strTobyte(keyvalue,  sys_variable.start_speech_itemname);
                            break;

                        case "start_speech_totalprice":
                            sys_variable.start_speech_totalprice =  comm_funs.strTobyte(keyvalue,  sys_variable.start_speech_totalprice);
                            break;

                        case "start_speech_itemprice":
                            sys_variable.start_speech_itemprice =  comm_funs.strTobyte(keyvalue,  sys_variable.start_speech_itemprice);
                            break;

                        case "start_speech_itemnumber":
                            sys_variable.start_speech_itemnumber =  comm_funs.strTobyte(keyvalue,  sys_variable.start_speech_itemnumber);
                            break;

                        case "start_bigprepacked_flag":
                            sys_variable.start_bigprepacked_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.start_bigprepacked_flag);
                            break;

                        case "bycount_item_shift":
                            sys_variable.bycount_item_shift =  comm_funs.strTobyte(keyvalue,  sys_variable.bycount_item_shift);
                            break;

                        case "lab_add_weighing_time":
                            sys_variable.lab_add_weighing_time =  comm_funs.strTobyte(keyvalue,  sys_variable.lab_add_weighing_time);
                            break;
                        case "print_unit_flag":
                            sys_variable.print_unit_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.print_unit_flag);
                            break;
                        case "print_barcode_unit":
                            sys_variable.print_barcode_unit =  comm_funs.strTobyte(keyvalue,  sys_variable.print_barcode_unit);
                            break;

                        case "chgprice_onetime_flag":
                            sys_variable.chgprice_onetime_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.chgprice_onetime_flag);
                            break;

                        case "avert_same_print":
                            // avert_same_print 1 makes exec_print refuse a new label whose net
                            // weight is within 0.002 of the last printed one, unless a reprint is
                            // in progress.
                            sys_variable.avert_same_print =  comm_funs.strTobyte(keyvalue,  sys_variable.avert_same_print);
                            break;

                        case "ai_activate_flag":
                            sys_variable.ai_activate_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.ai_activate_flag);
                            break;

                        case "ai_activate_code":
                            sys_variable.ai_activate_code =  keyvalue;
                            break;

                        case "confirm_print_model":
                            // confirm_print_model 1 makes the print button print the already
                            // selected item when select_item_flag is 1.
                            sys_variable.confirm_print_model =  comm_funs.strTobyte(keyvalue,  sys_variable.confirm_print_model);
                            break;

                        case "keyboard_showflag":
                            // KeyBoard_showFlag 1 makes recoverInitialWindows(true) show the fixed
                            // key area. Any other value shows the floating keyboard instead.
                            sys_variable.KeyBoard_showFlag =  comm_funs.strTobyte(keyvalue,  sys_variable.KeyBoard_showFlag);
                            break;

                        case "print_thick_index":
                            sys_variable.print_thick_index =  comm_funs.strTobyte(keyvalue,  sys_variable.print_thick_index);
                            break;

                        case "hot_goods_showflag":
                            sys_variable.hot_goods_showFlag =  comm_funs.strTobyte(keyvalue,  sys_variable.hot_goods_showFlag);
                            break;

                        case "hot_goods_showcount":
                            sys_variable.hot_goods_showcount =  comm_funs.strTobyte(keyvalue,  sys_variable.hot_goods_showcount);
                            break;

                        case "itemlist_show_totalsum":
                            // itemlist_show_totalSum 1 enables refreshWeightToItemList, which
                            // copies each new net weight into the shown grid items.
                            sys_variable.itemlist_show_totalSum =  comm_funs.strTobyte(keyvalue,  sys_variable.itemlist_show_totalSum);
                            break;

                        case "advs_start_flag":
                            sys_variable.advs_start_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.advs_start_flag);
                            break;

                        case "advs_start_waittimes":
                            sys_variable.advs_start_waittimes =  comm_funs.strTobyte(keyvalue,  sys_variable.advs_start_waittimes);
                            break;

                        case "advs_alldisplay_flag":
                            sys_variable.advs_alldisplay_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.advs_alldisplay_flag);
                            break;

                        case "advs_display_mode":
                            sys_variable.advs_display_mode =  comm_funs.strTobyte(keyvalue,  sys_variable.advs_display_mode);
                            break;

                        case "advs_image_count":
                            sys_variable.advs_image_count =  comm_funs.strTobyte(keyvalue,  sys_variable.advs_image_count);
                            break;

                        case "advs_image_waittimes":
                            sys_variable.advs_image_waittimes =  comm_funs.strTobyte(keyvalue,  sys_variable.advs_image_waittimes);
                            break;

                        case "admin_audit_pswd":
                            // Password checked by the audit prompts. When it is empty, the
                            // price-change buttons skip their prompt, but the self-service checks
                            // still compare the typed text with it.
                            sys_variable.admin_audit_pswd =  keyvalue;
                            break;

                        case "camera_use_model":
                            sys_variable.Camera_Use_Model =  comm_funs.strTobyte(keyvalue,  sys_variable.Camera_Use_Model);
                            break;

                        case "ai_sysc_model":
                            sys_variable.ai_sysc_model =  comm_funs.strTobyte(keyvalue,  sys_variable.ai_sysc_model);
                            break;

                        case "check_item_chgprice":
                            // check_item_chgprice 1 makes exec_print require the item's open_price
                            // or by_discount flag before any price change.
                            sys_variable.check_item_chgprice =  comm_funs.strTobyte(keyvalue,  sys_variable.check_item_chgprice);
                            break;

                            case "str_filter_keyword":
                         sys_variable.str_filter_keyword =  keyvalue;
                            break;

                            case "str_ai_host_address":
                                sys_variable.str_ai_host_address =  keyvalue;
                                break;

                            case "i_ai_update_rate":
                                sys_variable.i_ai_update_rate =  comm_funs.strToInt(keyvalue,  sys_variable.i_ai_update_rate);
                                break;

                            case "str_last_transfer_time":
                              sys_variable.str_last_transfer_time =  keyvalue;
                            break;

                            case "start_cloudsync_flag":
                            sys_variable.start_cloudsync_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.start_cloudsync_flag);
                            break;

                            case "start_selfops_model":
                                // start_selfops_model 1 adds the admin-password prompt to zeroing,
                                // tare, the floating keyboard, the tare dialog and low-price
                                // items.
                                sys_variable.start_selfops_model =  comm_funs.strTobyte(keyvalue,  sys_variable.start_selfops_model);
                                break;

                        case "init_digital_tare":
                            sys_variable.init_digital_tare =  comm_funs.strToInt(keyvalue,  sys_variable.init_digital_tare);
                            break;

                        case "validity_include_now":
                            sys_variable.validity_include_now =  comm_funs.strTobyte(keyvalue,  sys_variable.validity_include_now);
                            break;

                        case "upload_itemprice_flag":
                            sys_variable.upload_itemprice_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.upload_itemprice_flag);
                            break;

                        case "use_itemlock":
                            sys_variable.use_itemlock =  comm_funs.strTobyte(keyvalue,  sys_variable.use_itemlock);
                            break;
                        case "use_labmanyitem":
                            sys_variable.use_labmanyitem =  comm_funs.strTobyte(keyvalue,  sys_variable.use_labmanyitem);
                            break;
                        case "esl_host_url":
                            // An empty value keeps the existing host URL instead of replacing it
                            // with an empty string. comm_coin_symbol below follows the same rule.
                            if(!TextUtils.isEmpty(keyvalue))
                                sys_variable.esl_host_url =keyvalue;
                            break;

                        case "esl_user_account":
                            sys_variable.esl_user_account =keyvalue;
                            break;

                        case "esl_user_password":
                            sys_variable.esl_user_password =keyvalue;
                            break;

                        case "esl_store_id":
                            sys_variable.esl_store_Id =keyvalue;
                            break;

                        case "print_validity_days0_flag":
                            sys_variable.print_validity_days0_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.print_validity_days0_flag);
                            break;

                        case "comm_coin_symbol":
                            if(!TextUtils.isEmpty(keyvalue)) {
                                sys_variable.comm_coin_symbol = keyvalue;

                            }
                            break;

                        case "item_area_show_flag":
                            sys_variable.item_area_show_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.item_area_show_flag);
                            break;

                        case "ai_modelarea_show_flag":
                           sys_variable. ai_modelarea_show_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.ai_modelarea_show_flag);
                            break;

                        case "esl_area_show_flag":
                            sys_variable. esl_area_show_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.esl_area_show_flag);
                            break;

                        case "advs_areashow_flag":
                            sys_variable. advs_areashow_flag =  comm_funs.strTobyte(keyvalue,  sys_variable.advs_areashow_flag);
                            break;

                        case "advs_characters_message":
                            sys_variable. advs_characters_message =  keyvalue;
                            break;
                    }



            }
            // Study mode is always off after a parameter load, whatever state it was in before.
            sys_variable.Ai_study_model=0;
        }
        finally {
            // The list is cleared in finally, so it is released even when a bad row throws inside
            // the loop.
            if(paramterList!=null)
                paramterList.clear();
        }
    }

    /**
     * Fills the header texts: branch name, version with an AI test label and the operating area,
     * device address, currency and unit labels, and then the clock and network line.
     */
    public void setShowInfo() {

        TextView tv_branch_name = (TextView) findViewById(R.id.tv_branch_name);
        tv_branch_name.setText(sys_variable.branch_name);
        String sys_version = comm_funs.getVersionName();
        TextView tv_sysver_tip = (TextView) findViewById(R.id.tv_sysver_tip);
        // use_ai_flag 0 adds the test label to the version text.
        if(sys_variable.use_ai_flag==0) {
                sys_version+="("+getString(R.string.main_ai_test_msg)+")";
        }

        if(mLongflgScale!=null)
        {
            // The scale reports its operating area, which is stored in comm_funs and then read
            // back. The area suffix is added only when the scale is open and the area text is not
            // empty.
            comm_funs.set_areacity(mLongflgScale.Order_Read_Weight_Ex());   //获得秤运行区域
            String cur_area_city=comm_funs.get_area_city();
            if(!TextUtils.isEmpty(cur_area_city))
                sys_version+="-"+cur_area_city;

        }

        tv_sysver_tip.setText(sys_version);

        Device_IPAddress=getDeviceIpAddress();
        // The address label keeps its layout text when no address is found. setShowDateTime
        // retries the lookup later.
        if(!TextUtils.isEmpty(Device_IPAddress))
        {
            TextView tv_str_ipaddr = (TextView) findViewById(R.id.tv_str_ipaddr);
            tv_str_ipaddr.setText(Device_IPAddress);
        }

        tv_sysver_tip.setText(sys_version);

        TextView txtItemPrice,txttotalsum;
        txtItemPrice=(TextView) findViewById(R.id.tvItemPriceUnit);
        // The price unit label uses the same display unit as setItemPrice, so the shown price and
        // its label stay in the same unit.
        txtItemPrice.setText("["+sys_variable.comm_coin_symbol+"/"+comm_funs.getItemDisplayUnit()+"]");

        txttotalsum=(TextView) findViewById(R.id.tvTotalSumUnit);
        txttotalsum.setText("["+sys_variable.comm_coin_symbol+"]");
        //公斤,斤，两
        TextView tvItemWeightUnitTip = (TextView) findViewById(R.id.tvItemWeightUnitTip);
        tvItemWeightUnitTip.setText("["+comm_funs.getItemDisplayUnit()+"]");

        TextView tvItemTareUnitTip = (TextView) findViewById(R.id.tvItemTareUnitTip);
        tvItemTareUnitTip.setText("["+comm_funs.getItemDisplayUnit()+"]");

        setShowDateTime();

    }

    public void btnSetOnClick()
    {

        // The font file is loaded once here and applied to all four large number fields.
        Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/bebasneue.otf");

        TextView txtTare = (TextView) findViewById(R.id.tvItemTare);
        txtTare.setTypeface(typeFace);
        // The tare field's tag is set here but not read by this class. The clear-tare button's own
        // tag drives the tare toggle.
        txtTare.setTag(0);   //[tag=0:点击去皮,tag=1:点击取消去皮]

        // A long press on the tare value clicks the tare button, so it goes through that button's
        // password check and tare toggle.
        txtTare.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                Button btn = (Button) findViewById(R.id.btn_clear_tare);
                btn.callOnClick();

                return false;
            }
        });

        TextView txtWeight = (TextView) findViewById(R.id.tvItemWeight);
        txtWeight.setTypeface(typeFace);


        // A long press on the weight value clicks the zero button, so it goes through that
        // button's password check.
        txtWeight.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                Button btn = (Button) findViewById(R.id.btn_clear_zero);
                btn.callOnClick();

                return false;
            }
        });

        TextView txtItemPrice = (TextView) findViewById(R.id.tvItemprice);
        txtItemPrice.setTypeface(typeFace);
        // Tag 1 means priced by weight and 2 means by count. setItemPrice replaces it with the
        // item's by_count, and setNetweight reads it to choose between price × weight and price
        // alone.
        txtItemPrice.setTag(1);   //计价方式 [1:按重量, 2:计件]

        //输入去皮数  [扩展]

        txtItemPrice.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // A long press on the price opens the preset tare dialog.
                showSetTareDialog();
                return false;
            }
        });

        TextView txttotalsum = (TextView) findViewById(R.id.tvTotalSum);
        txttotalsum.setTypeface(typeFace);

        // A long press on the total, after confirmation, writes a logcat dump to a file through a
        // root shell and uploads that file. UploadListener reports the result through AIhandler
        // message 1006.
        txttotalsum.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                confirmDialog.show(MainActivity.this, getString(R.string.main_upload_note_msg), new confirmDialog.OnConfirmListener()
                {
                    @Override
                    public void onConfirmClick()
                    {

                        // The command ends with a newline so the shell runs it once the stream is
                        // written and closed.
                        String str1 = "logcat -d > " + "/mnt/sdcard/logcat.txt";
                        str1 += "\n";

                        Process sh = null;
                        try
                        {
                            sh = Runtime.getRuntime().exec("su");

                            OutputStream os = sh.getOutputStream();
                            os.write(str1.getBytes());
                            os.flush();
                            os.close();
                            // waitFor runs after the stream is closed, so the shell has finished
                            // and the dump is written before the upload starts.
                            sh.waitFor();

                            if (sh != null)
                            {
                                sh.destroy();
                            }

                            // The upload uses UploadListener. A failure inside the shell step
                            // skips the upload and shows the exception text instead.
                            Http_UpLoadFile.Comm_App_UpLoadFile_POST("/mnt/sdcard/logcat.txt",UploadListener);

                        }
                        catch (IOException | InterruptedException e)
                        {
                            e.printStackTrace();
                            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_write_note_errormsg)+e.getMessage());
                        }
                        finally
                        {
                            // The shell process is destroyed again in finally, so it is released
                            // on both paths.
                            if (sh != null)
                                sh.destroy();
                        }


                    }
                });


                return false;
            }
        });

         gridGoodsViewList= (GridView) findViewById(R.id.goods_item_list);

         // Goods grid columns: 2 in portrait, 4 in layout type 2, and in the landscape layout 4
         // with images or page_column_count without. initGoodsItemList later resets the column
         // count whenever it draws a list.
         if(sys_variable.screen_size_type==1)
         {
             gridGoodsViewList.setNumColumns(2);
         }
         else  if(sys_variable.screen_size_type==2)
         {
             gridGoodsViewList.setNumColumns(4);
         }
         else {

             if(sys_variable.show_itemImages_flag==1)
                 gridGoodsViewList.setNumColumns(4);
             else
                 gridGoodsViewList.setNumColumns(page_column_count);

         }

        //设置Item项点击事件
        gridGoodsViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                 // A plain grid click prints the clicked item through exec_print.
                 now_print_item = goodsAdapter.getItem(i);
                 // Clears any fixed-price amount left on this item object from an earlier sale, so
                 // a plain click never reuses it.
                 now_print_item.setfix_sumMoney(0);	 //一口价给0

                // Marks the clicked cell before printing. notifyDataSetChanged below redraws it
                // after exec_print returns.
                goodsAdapter.setSelectId(i);			//选中时变色

                exec_print(now_print_item);

                goodsAdapter.notifyDataSetChanged();
            }

        });

        // A long press toggles the item's status between 0 and 1, in the database and in the shown
        // object. It needs use_itemlock 1.
        gridGoodsViewList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id)
            {

                if(goodsAdapter!=null)
                {


                    if (sys_variable.use_itemlock == 0) {

                        comm_funs.showMsgBox(MainActivity.this, getString(R.string.main_func_notopen_msg));
                        // Returning true consumes the long press, so no item click follows it.
                        return true;
                    }

                    final Goods goods_item =  goodsAdapter.getItem(position);

                    if (goods_item!= null)
                    {
                        final String item_code=goods_item.getplu_code();
                        final String item_name=goods_item.getplu_name();
                        final byte status=goods_item.getstatus();
                        String item_status=getString(R.string.main_nosale_name);

                        // The prompt shows the sale-state name chosen from the current status.
                        if(status==1)
                            item_status=getString(R.string.main_onsale_name);

                        confirmDialog.show(MainActivity.this, getString(R.string.main_item_oper_msg)+item_status+"? "+item_code + "[" + item_name + "]", new confirmDialog.OnConfirmListener()
                        {
                            @Override
                            public void onConfirmClick()
                            {

                                dal_goods goods=new dal_goods();
                                // Status 0 becomes 1 and any other value becomes 0. The database
                                // and the object in the grid change together, so the redraw
                                // matches what exec_print will check.
                                if(status==0)
                                {
                                    goods.setStatus(item_code,(byte)1);
                                    goods_item.setstatus((byte)1);
                                }
                                else
                                {
                                    goods.setStatus(item_code,(byte)0);
                                    goods_item.setstatus((byte)0);
                                }



                                goodsAdapter.notifyDataSetChanged();

                            }
                        });
                    }

                }

                return true;

            }
        });

        gridGoodsGroupViewList = (GridView) findViewById(R.id.goods_group_list);
        gridGoodsGroupViewList.setNumColumns(1);
       // The multi-label list controls exist only outside the portrait layout.
       if(sys_variable.screen_size_type!=1)
           {
            gridSmallGroupViewList = (GridView) findViewById(R.id.goods_smallgroup_list);

           gridlabgoodslist=(GridView)findViewById(R.id.lab_goods_list);

           Button btn_sub_del=(Button)findViewById(R.id.btn_sub_del);
           btn_sub_del.setOnClickListener(new View.OnClickListener()
           {
               @Override
               public void onClick(View v)
               {

                   // Delete needs a chosen row. initLabGoodsList resets the choice to -1 after
                   // every change.
                   if(select_labitem_index<=-1)
                   {
                       comm_funs.showMsgBox(MainActivity.this, getString(R.string.main_select_delnote));
                       return;
                   }


                   confirmDialog.show(MainActivity.this, getString(R.string.main_confirm_delnote), new confirmDialog.OnConfirmListener()
                   {
                       @Override
                       public void onConfirmClick()
                       {
                           // Checks the index again inside the confirmation, because the list may
                           // have changed while the dialog was open.
                           if(lab_goods_list.size()>select_labitem_index)
                           {
                               lab_goods_list.remove(select_labitem_index);
                               initLabGoodsList();
                           }

                       }
                   });


               }
           });

           Button btn_sub_print=(Button)findViewById(R.id.btn_sub_print);
           btn_sub_print.setOnClickListener(new View.OnClickListener()
           {
               @Override
               public void onClick(View v)
               {


                   // Prints every collected label in one call. An empty or missing list shows the
                   // no-data message instead.
                   if(lab_goods_list!=null && lab_goods_list.size()>0 )
                   {


                       // 0 means success. The batch is copied into last_lab_goods_list so an
                       // empty-input print can reprint it, and then the working list is cleared.
                       if(Print_API.printLable_goods(lab_goods_list)==0)
                       {
                           if(last_lab_goods_list==null)
                               last_lab_goods_list=new ArrayList<>();
                           // Entries are copied one by one because the working list is cleared
                           // right after, which would otherwise empty the saved batch too.
                           last_lab_goods_list.clear();

                           for(int i=0;i<lab_goods_list.size();i++)
                               last_lab_goods_list.add(lab_goods_list.get(i));

                           lab_goods_list.clear();

                           initLabGoodsList();
                       }
                       else
                       {
                           // On failure the collected labels stay in the list so the print can be
                           // tried again.
                           comm_funs.showMsgBox(MainActivity.this, Print_API.getErrMsg());

                       }

                   }
                   else
                   {
                       comm_funs.showMsgBox(MainActivity.this, getString(R.string.main_print_nodata));
                   }

               }
           });
       }


        gridHotKeyClassViewList = (GridView) findViewById(R.id.hotkey_class_list);

        //清零
        Button btnClearTare =(Button) findViewById(R.id.btn_clear_zero);
        btnClearTare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // In self-service mode zeroing needs the admin password. A cancelled or wrong
                // entry stops before any command is sent to the scale.
                if(sys_variable.start_selfops_model==1)
                {
                    StringBuffer pswd = new StringBuffer ();
                    boolean flag=comm_funs.show_user_audit_dialog(MainActivity.this,8,pswd);
                    if(!flag)
                        return;
                    else
                    {
                        if(!pswd.toString().trim().equals(sys_variable.admin_audit_pswd)) {
                            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_pswd_error_msg));
                            return;
                        }
                    }

                }

               // Order_Clear_Zero always shows a success or failure box.
               Order_Clear_Zero();
            }
        });


        // The tag holds the tare toggle: 0 means the next press applies tare, 1 means it cancels
        // tare. setNetweight rewrites it from each reading's tare flag.
        Button btnClearZero =(Button) findViewById(R.id.btn_clear_tare);
        btnClearZero.setTag(0); //[tag=0:去皮,tag=1:取消去皮]

        btnClearZero.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               Button btn_clear_tare =(Button) findViewById(R.id.btn_clear_tare);
                // The tag is read before the password prompt, so the action follows the tare state
                // at the moment of the press.
                int tag=(int)btn_clear_tare.getTag();


                //去皮

                if(sys_variable.start_selfops_model==1)
                {
                    StringBuffer pswd = new StringBuffer ();
                    boolean flag=comm_funs.show_user_audit_dialog(MainActivity.this,8,pswd);
                    if(!flag)
                        return;
                    else
                    {
                        if(!pswd.toString().trim().equals(sys_variable.admin_audit_pswd)) {
                            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_pswd_error_msg));
                            return;
                        }
                    }

                }

                // A tag of 1 means tare is active, so the press cancels it. Otherwise it applies
                // tare.
                if(tag==1)
                    Order_Cancel_Tare();
                else
                    Order_Tare();
            }
        });



        ///小键盘区域 A

        Button btn_key_a=(Button)findViewById(R.id.btn_key_a);
        // Each letter and digit key appends its own text to the input field through setKeyValue,
        // which searches after every key press.
        btn_key_a.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("a");

            }
        });

        Button btn_key_b=(Button)findViewById(R.id.btn_key_b);
        btn_key_b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("b");
            }
        });

        Button btn_key_c=(Button)findViewById(R.id.btn_key_c);
        btn_key_c.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("c");

            }
        });

        Button btn_key_d=(Button)findViewById(R.id.btn_key_d);
        btn_key_d.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("d");

            }
        });

        Button btn_key_e=(Button)findViewById(R.id.btn_key_e);
        btn_key_e.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("e");

            }
        });

        Button btn_key_f=(Button)findViewById(R.id.btn_key_f);
        btn_key_f.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("f");

            }
        });

        Button btn_key_g=(Button)findViewById(R.id.btn_key_g);
        btn_key_g.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("g");

            }
        });

        Button btn_key_h=(Button)findViewById(R.id.btn_key_h);
        btn_key_h.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("h");

            }
        });

        Button btn_key_i=(Button)findViewById(R.id.btn_key_i);
        btn_key_i.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("i");

            }
        });

        Button btn_key_j=(Button)findViewById(R.id.btn_key_j);
        btn_key_j.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("j");

            }
        });

        Button btn_key_k=(Button)findViewById(R.id.btn_key_k);
        btn_key_k.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("k");

            }
        });

        Button btn_key_l=(Button)findViewById(R.id.btn_key_l );
        btn_key_l.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("l");

            }
        });

        Button btn_key_m=(Button)findViewById(R.id.btn_key_m );
        btn_key_m.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("m");

            }
        });

        Button btn_key_n=(Button)findViewById(R.id.btn_key_n);
        btn_key_n.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("n");

            }
        });

        Button btn_key_o=(Button)findViewById(R.id.btn_key_o);
        btn_key_o.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("o");

            }
        });

        Button btn_key_p=(Button)findViewById(R.id.btn_key_p);
        btn_key_p.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("p");

            }
        });

        Button btn_key_q=(Button)findViewById(R.id.btn_key_q);
        btn_key_q.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("q");

            }
        });

        Button btn_key_r=(Button)findViewById(R.id.btn_key_r);
        btn_key_r.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("r");

            }
        });

        Button btn_key_s=(Button)findViewById(R.id.btn_key_s);
        btn_key_s.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("s");

            }
        });

        Button btn_key_t=(Button)findViewById(R.id.btn_key_t);
        btn_key_t.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("t");

            }
        });

        Button btn_key_u=(Button)findViewById(R.id.btn_key_u);
        btn_key_u.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("u");

            }
        });

        Button btn_key_v=(Button)findViewById(R.id.btn_key_v);
        btn_key_v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("v");

            }
        });

        Button btn_key_w=(Button)findViewById(R.id.btn_key_w);
        btn_key_w.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("w");

            }
        });

        Button btn_key_x=(Button)findViewById(R.id.btn_key_x);
        btn_key_x.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("x");

            }
        });

        Button btn_key_y=(Button)findViewById(R.id.btn_key_y);
        btn_key_y.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("y");

            }
        });

        Button btn_key_z=(Button)findViewById(R.id.btn_key_z);
        btn_key_z.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("z");

            }
        });

        Button btn_key_1=(Button)findViewById(R.id.btn_key_1);
        btn_key_1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("1");

            }
        });

        Button btn_key_2=(Button)findViewById(R.id.btn_key_2);
        btn_key_2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("2");

            }
        });


        Button btn_key_3=(Button)findViewById(R.id.btn_key_3);
        btn_key_3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("3");

            }
        });

        Button btn_key_4=(Button)findViewById(R.id.btn_key_4);
        btn_key_4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("4");

            }
        });


        Button btn_key_5=(Button)findViewById(R.id.btn_key_5);
        btn_key_5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("5");

            }
        });


        Button btn_key_6=(Button)findViewById(R.id.btn_key_6);
        btn_key_6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("6");

            }
        });



        Button btn_key_7=(Button)findViewById(R.id.btn_key_7);
        btn_key_7.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("7");

            }
        });


        Button btn_key_8=(Button)findViewById(R.id.btn_key_8);
        btn_key_8.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("8");

            }
        });


        Button btn_key_9=(Button)findViewById(R.id.btn_key_9);
        btn_key_9.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("9");

            }
        });

        Button btn_key_0=(Button)findViewById(R.id.btn_key_0);
        btn_key_0.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("0");

            }
        });

        Button btn_key_point=(Button)findViewById(R.id.btn_key_point);
        btn_key_point.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The point key sends "clear", which empties the input instead of adding a point.
                setKeyValue("clear");

            }
        });

        //AI求学按钮事件
        ImageButton btn_key_study=(ImageButton)findViewById(R.id.btn_key_study);
        // Tag 0 means study mode is off and 1 means it is on. setAiStudyState keeps the tag in
        // step.
        btn_key_study.setTag(0);
        btn_key_study.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View arg0)
            {

                    ImageButton btn_key_study=(ImageButton)findViewById(R.id.btn_key_study);
                    // The button is disabled while the toggle runs and re-enabled in finally, even
                    // if the toggle throws.
                    btn_key_study.setEnabled(false);

                    try
                    {

                        //Ai求学按钮,判断是否开启AI模式
                        if (AIHelper.getUseAIFlag())
                        {
                            // Toggles study mode from the tag. Without AI only a message is shown.
                            Integer tag= Integer.valueOf(btn_key_study.getTag().toString());
                            if(tag==0)
                                setAiStudyState(1);
                            else
                                setAiStudyState(0);
                        }else{
                            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_ai_notopen));
                        }

                    }
                    finally
                    {
                        btn_key_study.setEnabled(true);
                    }
                return false;
            }
        });


        //小键盘区域 B
        //数字区域
        Button btn_key_num00=(Button)findViewById(R.id.btn_key_num00);
        // Appends two zeros in one press.
        btn_key_num00.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setKeyValue("00");

            }
        });

        //退格键
        Button btn_key_clear=(Button)findViewById(R.id.btn_key_clear);
        btn_key_clear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // "del" removes the last character. With a single character the field ends up
                // empty.
                setKeyValue("del");

            }
        });

        //走纸
        Button ai_key_page=(Button)findViewById(R.id.btn_key_page);
        ai_key_page.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Feeds the label paper and shows the printer error when the feed call does not
                // return 0.
                printLable_Feed();


            }
        });


        Button btn_ai_refresh=(Button)findViewById(R.id.btn_ai_refresh);
        btn_ai_refresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                Button btn_ai_refresh_ =(Button)findViewById(R.id.btn_ai_refresh);
                // Recognition runs on the main thread here, so the button stays disabled until
                // AiRecognized returns.
                btn_ai_refresh_.setEnabled(false);
                try
                {
                    //AI识别
                    AiRecognized();
                }
                finally
                {
                    btn_ai_refresh_.setEnabled(true);

                }
            }
        });

        //设置按钮
        ImageView image_set = (ImageView) findViewById(R.id.image_set);
        image_set.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                StringBuffer pswd = new StringBuffer ();
                // Input dialog type 6 collects the settings password.
                boolean flag=comm_funs.show_user_input_dialog(MainActivity.this,6,pswd);
                if(flag)
                    {

                        // The password is the device's current date as eight digits, year then
                        // month then day, so it changes at midnight.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                        long today = System.currentTimeMillis();
                        Date curDate = new Date(today);
                        String date_pswd=formatter.format(curDate);

                        if (pswd.toString().equals(date_pswd))
                        {
                            //打开设置窗口

                            Intent intent = new Intent(MainActivity.this, setActivity.class);

                            // The beep value is read before the scale is closed, because
                            // Scale_Close sets mLongflgScale to null.
                            if(mLongflgScale!=null)
                             intent.putExtra( "beepValue",mLongflgScale.Order_Read_Beep());    //送蜂鸣值

                            // The scale is released before setActivity starts. onStart reopens it
                            // on return.
                            Scale_Close();

                            startActivity(intent);

                        }
                        else {
                            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_setpswd_error_msg));
                        }

                    }

            }
        });

        //开启键盘
        ImageButton btnShow = (ImageButton) findViewById(R.id.btn_key_show);
        btnShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {

                // Hides the fixed key area and shows the floating keyboard and hot items again.
                show_keyBorad(0);

            }
        });

        //临时改价按钮
        Button btn_chgprice =(Button) findViewById(R.id.btn_chgprice_temp);
        btn_chgprice.setTag(0);//[tag=0:开启修改，tag=1:取消修改]
        btn_chgprice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {


                // The temporary price button works if any of the four price functions is enabled.
                if(sys_variable.start_chgprice_func==0&&sys_variable.start_discounts_func==0&&sys_variable.start_longchgprice_func==0&&sys_variable.start_fixMoney_func==0)
                {
                    comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_func_notopen_msg));
                    return;
                }

                Button btn_chgprice = (Button) findViewById(R.id.btn_chgprice_temp);
                Integer tag=Integer.valueOf(btn_chgprice.getTag().toString());
                switch (tag)
                {
                    case 0:


                        // The password prompt appears only when an admin password is set. With an
                        // empty password the state changes at once.
                        if(!TextUtils.isEmpty(sys_variable.admin_audit_pswd))
                        {
                            StringBuffer pswd = new StringBuffer ();
                            boolean flag=comm_funs.show_user_audit_dialog(MainActivity.this,8,pswd);
                            if(!flag)
                                return;
                            else
                            {
                                if(!pswd.toString().trim().equals(sys_variable.admin_audit_pswd)) {
                                    comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_pswd_error_msg));
                                    return;
                                }
                            }

                        }

                        // State 1 is the temporary price change. setChgPriceState sets this
                        // button's tag to 1, so the next press takes the default branch and turns
                        // the state off.
                        setChgPriceState(1);

                        break;
                    default:
                        // Any tag other than 0 turns every price-change state off.
                        setChgPriceState(0);
                        break;
                }

            }
        });



        Button btn_chgprice_orign =(Button) findViewById(R.id.btn_chgprice);
        btn_chgprice_orign.setTag(0);//[tag=0:开启修改，tag=1:取消修改]
        btn_chgprice_orign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                //改价
                Button btn_chgprice_orign = (Button) findViewById(R.id.btn_chgprice);

                // Permanent price change depends only on start_chgprice_func.
                if(sys_variable.start_chgprice_func==0)
                {
                    comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_func_notopen_msg));
                    return;
                }

                Integer tag=Integer.valueOf(btn_chgprice_orign.getTag().toString());
                switch (tag)
                {
                    case 0:


                        if(!TextUtils.isEmpty(sys_variable.admin_audit_pswd))
                        {
                            StringBuffer pswd = new StringBuffer ();
                            boolean flag=comm_funs.show_user_audit_dialog(MainActivity.this,8,pswd);
                            if(!flag)
                                return;
                            else
                            {
                                if(!pswd.toString().trim().equals(sys_variable.admin_audit_pswd)) {
                                    comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_pswd_error_msg));

                                    return;
                                }
                            }

                        }

                        // State 2 is the permanent price change. exec_print then saves the new
                        // price and prints no label.
                        setChgPriceState(2);

                        break;
                    default:
                        setChgPriceState(0);
                        break;
                }
            }
        });


        //一口价
        Button btn_fixMoney =(Button) findViewById(R.id.btn_fixMoney);
        btn_fixMoney.setTag(0);//[tag=0:开启修改，tag=1:取消修改]
        btn_fixMoney.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {

                // The fixed-price button depends only on start_fixMoney_func.
                if(sys_variable.start_fixMoney_func==0)
                {
                    comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_func_notopen_msg));
                    return;
                }

                Button btn_fixMoney = (Button) findViewById(R.id.btn_fixMoney);
                Integer tag=Integer.valueOf(btn_fixMoney.getTag().toString());
                switch (tag)
                {
                    case 0:


                        if(!TextUtils.isEmpty(sys_variable.admin_audit_pswd))
                        {
                            StringBuffer pswd = new StringBuffer ();
                            boolean flag=comm_funs.show_user_audit_dialog(MainActivity.this,8,pswd);
                            if(!flag)
                                return;
                            else
                            {
                                if(!pswd.toString().trim().equals(sys_variable.admin_audit_pswd)) {
                                    comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_pswd_error_msg));
                                    return;
                                }
                            }

                        }
                        // State 3 is the fixed-price state. exec_print then stores the amount
                        // entered as the item's fixed total.
                        setChgPriceState(3);

                        break;
                    default:
                        setChgPriceState(0);
                        break;
                }
            }
        });

        //纸标对照按钮
        Button btn_printAgain =(Button) findViewById(R.id.btn_printAgain );
        btn_printAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {

                Button btn_printAgain = (Button) findViewById(R.id.btn_printAgain );

                btn_printAgain .setEnabled(false);
                try
                {
                    //纸标对照
                    int result= Print_API.printLable_PaperStudy();

                    // A nonzero result is turned into its message text by Print_API.GetErrString.
                    if (result != 0)
                    {
                        comm_funs.showMsgBox(MainActivity.this, Print_API.GetErrString(result));
                    }

                }
                finally
                {
                    btn_printAgain .setEnabled(true);

                }
            }
        });


        //打印按钮
        Button btn_print =(Button) findViewById(R.id.btn_key_Print );
        btn_print.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {

                //防止重复敲击

                Button btn_print =(Button) findViewById(R.id.btn_key_Print );
                // The button is disabled while one press is handled and re-enabled in finally, so
                // repeated taps cannot run two prints at once.
                btn_print.setEnabled(false);

                try
                {
                        // select_item_flag 0 means the item comes from the input field. 1 means an
                        // item is already selected and the press only confirms it.
                        if(sys_variable.select_item_flag==0)     //[0-默认(提交input里面)  1已有选择商品]
                        {
                            //从手动输入和扫描取商品编码

                            EditText edtKeyvalue = (EditText) findViewById(R.id.edtKeyvalue);
                            String itemCode= edtKeyvalue.getText().toString();
                            // Typed or scanned text is looked up as an exact item code. An unknown
                            // code shows its text in the not-found message.
                            if(itemCode!=null&&itemCode.length()>0)
                            {

                                //查询商品
                                dal_goods goods=new dal_goods();
                                now_print_item =goods.getModel(itemCode);
                                if( now_print_item !=null)
                                {

                                    exec_print( now_print_item );

                                }
                                else {
                                    comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_item_notexist)+itemCode);

                                }

                            }
                            else
                            {
                                //重打
                                try
                                {
                                    // An empty input is a reprint. print_again_flag 1 makes
                                    // exec_print skip the same-weight check, and finally resets it
                                    // even if printing throws.
                                    sys_variable.print_again_flag=1;

                                    // In multi-label mode the reprint sends the last printed batch
                                    // again. Nothing happens when no batch has been printed yet.
                                    if(sys_variable.onelabel_goods_model==1)
                                    {

                                        if(last_lab_goods_list!=null&&last_lab_goods_list.size()>0)
                                        {

                                            // An error keeps last_lab_goods_list as it was, so the
                                            // reprint can be tried again.
                                            if( Print_API.printLable_goods(last_lab_goods_list)!=0)
                                            {
                                                comm_funs.showMsgBox(MainActivity.this, Print_API.getErrMsg());

                                            }

                                        }

                                    }
                                    else
                                    {

                                        if(now_print_item !=null)
                                        {

                                            // Fixed-price items, by-count items, and any active
                                            // price-change state reprint with last_print_count,
                                            // skipping the quantity prompts in exec_print. Other
                                            // items go through exec_print and take a fresh weight.
                                            if(now_print_item .getfix_sumMoney()>0|| now_print_item .getby_count()==2|| Lb_Keys.chg_price_state >0)
                                            {
                                                //按上次数量重打
                                                printLable_Ex(now_print_item , last_print_count);
                                            }
                                            else
                                            {
                                                // Runs exec_print again for now_print_item, so a
                                                // by-weight item is weighed anew instead of reusing
                                                // last_print_count.
                                                exec_print(now_print_item );
                                            }

                                        }

                                    }

                                }
                                finally
                                {
                                    sys_variable.print_again_flag=0;
                                }

                            }

                        }
                        else
                        {
                            //选择商品确认
                            if(sys_variable.confirm_print_model==1)
                            {
                                //开启确认打印
                                if(now_print_item !=null)
                                exec_print(now_print_item );

                            }

                        }
                        // The flag is reset after every press, so the next press reads the input
                        // field again.
                        sys_variable.select_item_flag=0;


                    }
                    finally
                    {
                        btn_print.setEnabled(true);

                    }


            }
        });


        //去皮按钮
        Button btn_settare =(Button) findViewById(R.id.btn_set_tare);
        btn_settare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {

                // Same preset tare dialog as the long press on the price.
                showSetTareDialog();
            }
        });

        //预包装按钮
        Button btn_Repacked =(Button) findViewById(R.id.btn_prepacked );
        // Tag 0 means not prepacked and 1 means prepacked. setRepackedState keeps the tag, the
        // highlight and sys_variable.prepacked_model in step.
        btn_Repacked.setTag(0);//[tag=0:非预包装,tag=1:属于预包装]
        btn_Repacked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                Button btn_Repacked = (Button) findViewById(R.id.btn_prepacked );
                Integer tag=Integer.valueOf(btn_Repacked.getTag().toString());
                // Toggles prepacked mode from the tag. While it is on, exec_print opens the
                // prepackaged dialog instead of printing.
                switch (tag)
                {
                    case 0:

                        setRepackedState(1);        //属于预包装状态

                        break;
                    default:
                        setRepackedState(0);          //非预包装状态
                        break;
                }

            }
        });

        //大包装按钮
        Button btn_bigRepacked =(Button) findViewById(R.id.btn_bigprepacked );
        btn_bigRepacked.setTag(0);//[tag=0:非大包装,tag=1:属于大包装]
        btn_bigRepacked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                // Large-pack mode needs start_bigprepacked_flag. While it is on, exec_print asks
                // for a typed weight instead of reading the scale.
                if(sys_variable.start_bigprepacked_flag==0)
                {
                    comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_func_notopen_msg));
                    return;
                }

                Button btn_bigRepacked = (Button) findViewById(R.id.btn_bigprepacked );
                Integer tag=Integer.valueOf(btn_bigRepacked.getTag().toString());
                switch (tag)
                {
                    case 0:

                        setBigRepackedState(1);        //属于大包装状态

                        break;
                    default:
                        setBigRepackedState(0);          //非大包装状态
                        break;
                }

            }
        });

        // The panels switched by initGoodsItemList are looked up once here and kept in fields.
        goods_group_area=(LinearLayout)findViewById(R.id.goods_group_area);
        empty_scale_area=(LinearLayout)findViewById(R.id.empty_scale_area);

        one_item_area=(LinearLayout)findViewById(R.id.one_item_area);

        one_item_area.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The item is loaded again from the database by the code in the panel tag, so the
                // latest price and status are used.
                if(sys_variable.goodsShowItemList.size()>0)
                {
                    // initGoodsItemList stores the shown item's code in this tag.
                    String code=(String)one_item_area.getTag();
                    dal_goods goods=new dal_goods();
                    now_print_item =goods.getModel(code);

                    exec_print(MainActivity.this.now_print_item);

                }

            }

        });

        one_item_area.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                if (sys_variable.use_itemlock == 0) {
                    comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_func_notopen_msg));
                    return true;
                }

                // An unknown code ends the long press without a dialog.
                String code=(String)one_item_area.getTag();
                final dal_goods goods=new dal_goods();
                 now_print_item =goods.getModel(code);
                if (now_print_item == null)
                    return true;
                String item_name= now_print_item .getplu_name();

                byte itemstatus =now_print_item .getstatus();
                String item_status=getString(R.string.main_nosale_name);

                if(itemstatus==1)
                    item_status=getString(R.string.main_onsale_name);

                // The confirm step toggles the status of now_print_item, which was just loaded
                // from the panel's tag.
                confirmDialog.show(MainActivity.this,  getString(R.string.main_item_oper_msg)+item_status+"? "+code + "[" + item_name + "]", new confirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirmClick() {

                        if( now_print_item !=null)
                        {
                            // The new status is written to the database and mirrored on the
                            // panel's status label.
                            byte status= now_print_item .getstatus();

                            if(status==0)
                            {
                                status=1;

                            }
                            else
                            {
                                status=0;
                            }
                            //设置状态
                            goods.setStatus(MainActivity.this. now_print_item .getplu_code(),status);
                            // setUnSalestatus shows the status label for status 1 and hides it
                            // otherwise.
                            setUnSalestatus(status);

                        }

                    }
                });

                return true;
            }
        });

        one_goods_image= (ImageView) findViewById(R.id.one_goods_image);
        one_item_price= (TextView) findViewById(R.id.one_item_price);
        one_item_name= (TextView) findViewById(R.id.one_item_name);
        one_item_code= (TextView) findViewById(R.id.one_item_code);
        one_item_title= (TextView) findViewById(R.id.one_item_title);

        if(sys_variable.screen_size_type!=1)
        {
            Button btn_lab_goods = (Button) findViewById(R.id.btn_lab_goods);
            btn_lab_goods.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    Button btn_lab_goods = (Button) findViewById(R.id.btn_lab_goods);
                    // use_labmanyitem 1 allows multi-label mode. Turning it on shows the collected
                    // list, and printLable_Ex then adds labels to that list instead of printing
                    // each one.
                    if(sys_variable.use_labmanyitem==1) {
                        LinearLayout lab_goods_area = (LinearLayout) findViewById(R.id.lab_goods_area);
                        // Toggles onelabel_goods_model and highlights the button while collecting.
                        // Turning the mode off hides the list without clearing it.
                        if (sys_variable.onelabel_goods_model == 0) {
                            sys_variable.onelabel_goods_model = 1;
                            lab_goods_area.setVisibility(View.VISIBLE);
                            btn_lab_goods.setBackgroundColor(getResources().getColor(R.color.colorbtnDel)); //开启

                        } else {
                            sys_variable.onelabel_goods_model = 0;   //单条打印
                            lab_goods_area.setVisibility(View.GONE);
                            btn_lab_goods.setBackground(getResources().getDrawable(R.drawable.btn_keyfunc_shape));
                        }
                    }
                    else {

                        comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_func_notopen_msg));

                    }
                }
            });
        }
        ImageButton btnShowFloatKeyboard =  (ImageButton) findViewById(R.id.floatKeyBoard);
        btnShowFloatKeyboard.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                //判断安全级别
                if(sys_variable.start_selfops_model==1)
                {
                    StringBuffer pswd = new StringBuffer ();
                    boolean flag=comm_funs.show_user_audit_dialog(MainActivity.this,8,pswd);
                    if(!flag)
                        return;
                    else
                    {
                        // In self-service mode the fixed key area opens only after the admin
                        // password. A wrong entry shows an error and leaves the floating keyboard
                        // in place.
                        if(pswd.toString().trim().equals(sys_variable.admin_audit_pswd)) {
                            show_keyBorad(1);
                        }
                        else {
                            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_pswd_error_msg));
                        }
                    }

                }
                else
                    show_keyBorad(1);
            }
        });
    }

    public void setChgPriceState(int chgstate)
    {

        // States: 0 off, 1 temporary price, 2 permanent price, 3 fixed total. exec_print reads
        // this value.
        Lb_Keys.chg_price_state =(byte)chgstate;         //[0:非修改状态,1:临时改价,2:永久改价，3:一口价]

        Button btn_chgprice_orign = (Button) findViewById(R.id.btn_chgprice);
        Button btn_chgprice_temp= (Button) findViewById(R.id.btn_chgprice_temp);
        Button btn_fixMoney = (Button) findViewById(R.id.btn_fixMoney);

        // Exactly one of the three buttons gets tag 1 and the highlight, so its next press
        // cancels. The state's hint text replaces the message line.
        switch (chgstate)
        {
            case 1:

                btn_chgprice_orign.setTag(0);
                btn_chgprice_temp.setTag(1);
                btn_fixMoney.setTag(0);

                btn_chgprice_orign.setBackground(getResources().getDrawable(R.drawable.btn_keyfunc_shape));
                btn_chgprice_temp.setBackgroundColor(getResources().getColor(R.color.colorbtnDel));
                btn_fixMoney.setBackground(getResources().getDrawable(R.drawable.btn_keyfunc_shape));

                ShowMsgInfo(getString(R.string.main_chgprice_temp_hintmsg));
                break;
            case 2:
                btn_chgprice_orign.setTag(1);
                btn_chgprice_temp.setTag(0);
                btn_fixMoney.setTag(0);

                btn_chgprice_temp.setBackground(getResources().getDrawable(R.drawable.btn_keyfunc_shape));
                btn_chgprice_orign.setBackgroundColor(getResources().getColor(R.color.colorbtnDel));
                btn_fixMoney.setBackground(getResources().getDrawable(R.drawable.btn_keyfunc_shape));

                ShowMsgInfo(getString(R.string.main_chgprice_hintmsg));
                break;

            case 3:
                btn_fixMoney.setTag(1);
                btn_chgprice_orign.setTag(0);
                btn_chgprice_temp.setTag(0);

                btn_chgprice_orign.setBackground(getResources().getDrawable(R.drawable.btn_keyfunc_shape));
                btn_chgprice_temp.setBackground(getResources().getDrawable(R.drawable.btn_keyfunc_shape));
                btn_fixMoney.setBackgroundColor(getResources().getColor(R.color.colorbtnDel));

                ShowMsgInfo(getString(R.string.main_fixmoney_hintmsg));

                break;
            // Any other value, 0 included, resets all three tags and backgrounds and clears the
            // message line.
            default:

                btn_chgprice_orign.setTag(0);
                btn_chgprice_temp.setTag(0);
                btn_fixMoney.setTag(0);

                btn_chgprice_orign.setBackground(getResources().getDrawable(R.drawable.btn_keyfunc_shape));
                btn_chgprice_temp.setBackground(getResources().getDrawable(R.drawable.btn_keyfunc_shape));
                btn_fixMoney.setBackground(getResources().getDrawable(R.drawable.btn_keyfunc_shape));

                ShowMsgInfo("");

                break;
        }

    }

    public void setRepackedState(int repackedstate)
    {

        // While this is 1, exec_print opens the prepackaged dialog, NewRunnable skips recognition,
        // and setNetweight keeps AI-loaded goods on screen.
        sys_variable.prepacked_model=(byte)repackedstate;

        Button btn_Repacked=(Button) findViewById(R.id.btn_prepacked);


        switch (repackedstate)
        {
            case 1:

                btn_Repacked.setTag(1);
                btn_Repacked.setBackgroundColor(getResources().getColor(R.color.colorbtnDel));

                ShowMsgInfo(getString(R.string.main_prepacked_model_hintmsg));

                break;
            default:

                btn_Repacked.setTag(0);

                btn_Repacked.setBackground(getResources().getDrawable(R.drawable.btn_keyfunc_shape));

                ShowMsgInfo("");

                break;
        }

    }

    public void setBigRepackedState(int repackedstate)
    {

        // While this is 1, exec_print asks for a typed weight for items without a fixed total, and
        // printLable_Ex records that weight with a large-pack suffix for by-weight items.
        sys_variable.bigprepacked_model=(byte)repackedstate;

        Button btn_bigRepacked=(Button) findViewById(R.id.btn_bigprepacked);


        switch (repackedstate)
        {
            case 1:

                btn_bigRepacked.setTag(1);
                btn_bigRepacked.setBackgroundColor(getResources().getColor(R.color.colorbtnDel));

                ShowMsgInfo(getString(R.string.main_bigprepacked_model_hintmsg));

                break;
            default:

                btn_bigRepacked.setTag(0);

                btn_bigRepacked.setBackground(getResources().getDrawable(R.drawable.btn_keyfunc_shape));

                ShowMsgInfo("");

                break;
        }

    }

    public void setAiStudyState(int aistudystate)
    {

        // While this is 1, exec_print opens the study dialog instead of printing, and setNetweight
        // shows the study text in place of the weight. getsys_variable resets it to 0.
        sys_variable.Ai_study_model=(byte)aistudystate;
        ImageButton btn_key_study=(ImageButton)findViewById(R.id.btn_key_study);

        switch (aistudystate)
        {
            case 1:

                btn_key_study.setTag(1);

                btn_key_study.setBackground(getResources().getDrawable(R.drawable.btn_keynote_shape));
                // The hint uses the application context, so it does not depend on this activity
                // window.
                comm_funs.showMsgBox(Lb_Keys.mContext, getString(R.string.main_open_studymodel_hintmsg));

                break;
            default:

                btn_key_study.setTag(0);

               btn_key_study.setBackground(getResources().getDrawable(R.drawable.btn_keydel_shape));

                comm_funs.showMsgBox(Lb_Keys.mContext,getString(R.string.main_close_studymodel_hintmsg));

                break;
        }

    }

    /**
     * Runs one recognition on the calling thread. A frame is taken from the camera helper, and
     * only a result of 0 changes the goods list.
     */
    public void AiRecognized()
    {

       if(AIHelper.getUseAIFlag())
       {

           if(sys_variable.sf_CameraHelper!=null)
           {

               Bitmap sourceMap =sys_variable.sf_CameraHelper.generateAlgoImage();
               if(sourceMap==null)
                   return;

               int b_ret=AIHelper.getAiGetRecognizedResult(sourceMap);


               if (b_ret == 0)
               {
                    // Setting clearAiLoadItemFlag makes queryItem mode 1 replace the current list
                    // instead of adding to it.
                    sys_variable.clearAiLoadItemFlag=1;
                   queryItem("", 1);		//按AI结果更新显示

               }

           }

       }

    }

    /**
     * Applies one key to the input field and searches right away. Non-empty text searches by code
     * or mnemonic and sets manual query mode. Empty text clears the goods display and returns to
     * automatic mode.
     */
    public void setKeyValue(String keyValue) {

        if(TextUtils.isEmpty(keyValue)) {
            return;
        }

        EditText  edtKeyvalue=(EditText) findViewById(R.id.edtKeyvalue);
        String oldKeyValue=edtKeyvalue.getText().toString();
        int nLen=oldKeyValue.length();
        String newKeyValue="";
        switch (keyValue.toLowerCase()) {
            case "del":
                // With a single character, newKeyValue keeps its empty starting value, so "del"
                // empties the field.
                if(nLen>1) {
                    newKeyValue = oldKeyValue.substring(0,oldKeyValue.length()-1);
                }

                break;
            case "clear" :
                newKeyValue = "";
                break;
            default:
                // Any other text is appended. For example, "1", "2", then "00" builds "1200".
                newKeyValue = oldKeyValue + keyValue;
                break;
        }

        edtKeyvalue.setText(newKeyValue);

        if(!TextUtils.isEmpty(newKeyValue))
        {
            queryItem(newKeyValue, 0);
            // Manual query mode stops AIhandler message 1005 and NewRunnable from replacing the
            // typed results with AI results.
            sys_variable.man_query_modle=1;     //手动查询

        }
        else
        {
            ClearGoodsShow();
            sys_variable.man_query_modle=0;
            // Marks the AI list for replacement, so the next recognition starts from an empty
            // list.
            sys_variable.clearAiLoadItemFlag=1;

        }


    }

    public void clear_query_modle() {
      // Called from setNetweight when, in manual mode, the weight moves to or from empty.
      // Automatic recognition can then resume.
      EditText  edtKeyvalue=(EditText) findViewById(R.id.edtKeyvalue);
      edtKeyvalue.setText("");

        sys_variable.man_query_modle=0;
    }

    /**
     * Clears typed input and manual-query mode, marks the AI list for replacement and rebuilds the
     * hot-key classes. With restoreKeyboard true it also reapplies the stored keyboard preference.
     */
    public void recoverInitialWindows(boolean restoreKeyboard)
    {

        //清空手动输入,恢复键盘和热键分类

        EditText  edtKeyvalue=(EditText) findViewById(R.id.edtKeyvalue);  //清空输入
        edtKeyvalue.setText("");

        Log.i("KeyBoard_showFlag","recoverInitialWindows: "+String.valueOf(sys_variable.KeyBoard_showFlag));

        sys_variable.man_query_modle=0;
        sys_variable.clearAiLoadItemFlag=1;

        if(restoreKeyboard) {

            // Only restoreKeyboard true reapplies the stored keyboard preference. The dialog close
            // paths pass false and keep the current layout.
            if (sys_variable.KeyBoard_showFlag == 1)
                show_keyBorad(1);
            else
                show_keyBorad(0);
            }

        iniHotKeyClassList();       //快捷分类


    }

    public int Order_Clear_Zero()
    {
        // Starts at -1, so with the scale closed the failure message appears and -1 is returned.
        int result = -1;
        if (mLongflgScale != null)
        {
            result = mLongflgScale.Order_Clear_Zero();
        }
        if (result != 0)
        {
            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_clearzero_errormsg));

        }
        else {
            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_clearzero_succeedmsg));
        }
        return result;
    }

    public int Order_Tare()
    {
        // Same pattern as Order_Clear_Zero: -1 when the scale is closed, otherwise the scale's
        // result, with a box for either outcome.
        int result = -1;
        if (mLongflgScale != null)
        {
            result = mLongflgScale.Order_Tare();
        }
        if (result != 0)
        {
            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_tare_errormsg));

        }
        else {
            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_tare_succeedmsg));
        }
        return result;
    }

    public int Order_Cancel_Tare()
    {
        // Same pattern, used when the tare button's tag is 1.
        int result = -1;
        if (mLongflgScale != null)
        {
            result = mLongflgScale.Order_Cancel_Tare();
        }
        if (result != 0)
        {
            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_cleartare_errormsg));

        }
        else {
            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_cleartare_succeedmsg));
        }
        return result;
    }
    //预设皮重设置
    public int Order_DigitalTare(int digt_tare)
    {
        // The value is sent unchanged to the scale. A result of 0 shows success, and anything
        // else, including a closed scale, shows failure.
        int result = -1;
        if (mLongflgScale != null)
        {
            result = mLongflgScale.Order_DigitalTare(digt_tare);
        }
        if (result != 0)
        {
            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_settare_errormsg));

        }
        else {
            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_settare_succeedmsg));
        }
        return result;
    }

    /**
     * Builds the top group tab strip: an "ALL" entry first, then each group with an empty
     * parent_code that has at least one item whose group_no starts with that group's code.
     * Afterwards the small groups for ALL are built and the floating keyboard is shown.
     */
    public void iniGroupList()
    {

        dal_group groups=new dal_group();
        dal_goods items=new dal_goods();
        if(groupItemList==null)
            groupItemList=new ArrayList<>();

        groupItemList.clear();
        ArrayList<Group> subList = new ArrayList<>();
        // The "ALL" entry is added first, so the list always holds at least one tab.
        Group allItem=new Group("ALL","",getString(R.string.main_allbigclass_name),"",(float)1.00);   //全部大类
        groupItemList.add(allItem);

        // Top-level groups are those whose parent_code is null or empty.
        String strWhereClause ="ifnull(parent_code,'')=''";

        if(sys_variable.show_itemImages_flag==1)
            subList=groups.getList(0,strWhereClause,"group_code");
        else
        subList=groups.getList(0,strWhereClause,"group_code");

        if(subList.size()>0)
        {

            for(int i=0;i<subList.size();i++)
            {
                //查询是否存在商品
                boolean b_exists=items.checkExists("LOWER(group_no) like '"+subList.get(i).getgroup_code()+"%'");
                if(b_exists)
                    groupItemList.add(subList.get(i));

            }


            // The group area is shown only when top-level groups exist. Otherwise the else branch
            // below hides it.
            goods_group_area.setVisibility(View.VISIBLE);

        if(groupItemList.size()>0) {

            ViewGroup.LayoutParams linearParams = gridGoodsGroupViewList.getLayoutParams();

            // One row with a fixed 101 dp per tab, so the grid's width grows with the tab count.
            // For example, 4 tabs give 404 dp converted to pixels.
            linearParams.width = groupItemList.size() *comm_funs.dip2px(MainActivity.this,101);

            gridGoodsGroupViewList.setLayoutParams(linearParams);

            gridGoodsGroupViewList.setNumColumns(groupItemList.size());

            groupAdapter = new GroupAdapter(MainActivity.this, groupItemList);
            gridGoodsGroupViewList.setAdapter(groupAdapter);
            gridGoodsGroupViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Group item = groupAdapter.getItem(i);
                    // Highlights the chosen tab, rebuilds the small groups for it, and lists its
                    // goods with a group query.
                    groupAdapter.setSelection(i);

                    groupAdapter.notifyDataSetChanged();

                    if (item != null) {
                        String group_code = item.getgroup_code();
                        iniSmallGroupList(group_code);

                       queryItem(group_code, 2);
                    }
                }

            });
            gridGoodsGroupViewList.setVisibility(View.VISIBLE);

        }
        else {

            gridGoodsGroupViewList.setVisibility(View.GONE);

        }

            // Starts the small-group strip from ALL, so its first entry queries every item.
            iniSmallGroupList("ALL");

            show_keyBorad(0);

    }
    else {

        goods_group_area.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the small-group strip for one top group. The first entry carries the top group's own
     * code, so choosing it lists the whole top group, and the rest are groups whose parent_code
     * equals that code.
     */
    public void iniSmallGroupList(String big_group_code)
    {
        dal_group groups=new dal_group();
        dal_goods items=new dal_goods();

        if(smallgroupItemList==null)
            smallgroupItemList=new ArrayList<>();

        smallgroupItemList.clear();
        ArrayList<Group> subList = new ArrayList<>();
        // When big_group_code is "ALL", this entry's code is "ALL". queryItem lower-cases it to
        // "all" and then lists every item.
        Group allItem=new Group(big_group_code,big_group_code,getString(R.string.main_allsmallclass_name),"",(float)1.00);   //全部小类
        smallgroupItemList.add(allItem);

        String strWhereClause ="parent_code='"+big_group_code+"'";

        if(sys_variable.show_itemImages_flag==1)
            subList=groups.getList(0,strWhereClause,"group_code");
        else
            subList=groups.getList(0,strWhereClause,"group_code");

        if(subList.size()>0)
        {

            for(int i=0;i<subList.size();i++)
            {
                smallgroupItemList.add(subList.get(i));


            }
        }


        if(smallgroupItemList.size()>0) {

            ViewGroup.LayoutParams linearParams = gridSmallGroupViewList.getLayoutParams();

            // Same 101 dp per entry single-row sizing as the top group strip.
            linearParams.width = smallgroupItemList.size() *comm_funs.dip2px(MainActivity.this,101);

            gridSmallGroupViewList.setLayoutParams(linearParams);

            gridSmallGroupViewList.setNumColumns(smallgroupItemList.size());

            smallGroupAdapter = new GroupAdapter(MainActivity.this, smallgroupItemList);
            gridSmallGroupViewList.setAdapter(smallGroupAdapter);
            gridSmallGroupViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Group item = smallGroupAdapter.getItem(i);
                    smallGroupAdapter.setSelection(i);

                    smallGroupAdapter.notifyDataSetChanged();

                    if (item != null) {
                        String group_code = item.getgroup_code();

                        // A small-group choice lists goods whose group number starts with that
                        // code.
                        queryItem(group_code, 2);
                    }
                }

            });
            gridSmallGroupViewList.setVisibility(View.VISIBLE);

        }
        else {

            gridSmallGroupViewList.setVisibility(View.GONE);

        }


    }

    /**
     * Reloads the hot-key classes from the database and lays them out in one row. Choosing a class
     * lists that class's items through queryItem mode 3.
     */
    public void iniHotKeyClassList()
    {

        dal_hotkey hotkeyDal=new dal_hotkey();
        if(hotkeyClassList==null)
            hotkeyClassList=new ArrayList<>();

        hotkeyClassList.clear();
        // The DAO returns a new list, and the static field now points to it. The clear above only
        // emptied the previous list.
        hotkeyClassList=hotkeyDal.getClassModelList();
        if(hotkeyClassList.size()>0)
        {

            ViewGroup.LayoutParams linearParams = gridHotKeyClassViewList.getLayoutParams();

            linearParams.width = hotkeyClassList.size() *comm_funs.dip2px(MainActivity.this,101);

            gridHotKeyClassViewList.setLayoutParams(linearParams);

            gridHotKeyClassViewList.setNumColumns(hotkeyClassList.size());

            hotKeyClassAdapter = new HotKeyClassAdapter(MainActivity.this, hotkeyClassList);
            gridHotKeyClassViewList.setAdapter(hotKeyClassAdapter);

            gridHotKeyClassViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    hotkey item = hotKeyClassAdapter.getItem(i);
                    hotKeyClassAdapter.setSelection(i);

                    hotKeyClassAdapter.notifyDataSetChanged();

                    if (item != null) {
                        String class_no = item.class_no;

                        // Mode 3 lists the class's items in their stored iIndex order.
                        queryItem(class_no, 3);
                    }
                }

            });
            gridHotKeyClassViewList.setVisibility(View.VISIBLE);

        }
        else {

            gridHotKeyClassViewList.setVisibility(View.GONE);

        }

    }

    /**
     * Fills sys_variable.goodsShowItemList for one of four modes: 0 typed code or mnemonic, 1
     * latest AI results, 2 group prefix, 3 hot-key class. The list is changed under
     * show_itemlist_lock, then redrawn, and the second screen's item is cleared.
     */
    private void queryItem(String para, int model) {


        // The same lock guards the list in ClearGoodsShow and refreshWeightToItemList. It is
        // released in finally, even when a query throws.
        sys_variable.show_itemlist_lock.lock();
        try {

           dal_goods itemGoods=new dal_goods();

            if (sys_variable.goodsShowItemList == null)	//显示商品清单
                sys_variable.goodsShowItemList = new ArrayList<>();

            // Non-AI modes always start from an empty list. Mode 1 starts empty when
            // AiRecognized_Model is 0, or when clearAiLoadItemFlag asks for a reset. Otherwise new
            // AI results are added to the goods already shown.
            if(model!=1) {
                sys_variable.clearAiLoadItemFlag=0;
                sys_variable.goodsShowItemList.clear();
                sys_variable.AiItemShowList.clear();
            }else if(sys_variable.AiRecognized_Model==0) {
                sys_variable.clearAiLoadItemFlag=0;
                sys_variable.goodsShowItemList.clear();
                sys_variable.AiItemShowList.clear();
            }else if (model==1 && sys_variable.clearAiLoadItemFlag==1)
                {     //AI 识别时刷新
                     sys_variable.clearAiLoadItemFlag=0;
                     sys_variable.goodsShowItemList.clear();
                     sys_variable.AiItemShowList.clear();
                }


            String strWhereValue="";
            // Default order puts the most-clicked items first, then orders by item code.
            String strOrderValue="click_count desc,plu_code";

			if(model==1)    //AI查询
            {
                // The AI result list is read and then cleared under ai_lock, so each recognition
                // result is consumed once.
                sys_variable.ai_lock.lock();
                ArrayList<AiItem> aiItemList=sys_variable.AiItemList;

                try {

                    for (int i = 0; i < aiItemList.size(); i++) {

                        String itemNo = aiItemList.get(i).getItemID();		//Item_id
                        String ai_sID=aiItemList.get(i).getsID();
                        // The recognition score is stored on the goods object through
                        // setfix_weight.
                        float score=aiItemList.get(i).getValue().floatValue();
                        // Every raw result is kept in AiItemShowList, even when the goods lookup
                        // below drops it.
                        sys_variable.AiItemShowList.add(aiItemList.get(i));

                        //去重处理
                        boolean findFlag=false;
                        // In accumulate mode (AiRecognized_Model 1), an item code already on
                        // screen is not added again.
                        if(sys_variable.AiRecognized_Model==1)
                        {
                            for(int i_cc=0;i_cc<sys_variable.goodsShowItemList.size();i_cc++)
                            {
                                if(sys_variable.goodsShowItemList.get(i_cc).getplu_code().equals(itemNo))
                                {
                                    findFlag=true;
                                    break;
                                }

                            }

                        }
                        if(!findFlag) {
                        Goods goodsItem = itemGoods.getModel(itemNo);
                        if (goodsItem != null) {


                            // Skips stopped items (status 1), and by-count items when
                            // limit_bycount_item is 1. The name must also pass checkItemFilterKey
                            // to be shown.
                            if ((sys_variable.limit_bycount_item == 1 && goodsItem.getby_count() == 2) || goodsItem.getstatus() == 1) {  //跳过计件(限制时)和停售商品
                                continue;
                            } else {

	                                if(AIHelper.checkItemFilterKey(goodsItem.getplu_name()))
	                                {
                                        goodsItem.setfix_weight(score);
                                        goodsItem.setAiRecognizedID(ai_sID);
                                        sys_variable.goodsShowItemList.add(goodsItem);

	                                }

                            }

                        }
                    }
                    }
                    Log.e("goodsShowItemList.size", ""+ sys_variable.goodsShowItemList.size());
                    // AiLoadItemFlag 1 tells setNetweight that AI put goods on screen and that
                    // they must be cleared when the scale empties.
                    sys_variable.AiLoadItemFlag=(byte) ((sys_variable.goodsShowItemList.size()<=0 ? 0:1));
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Clearing the shared AI list in finally keeps the same results from being
                    // read again, even after an exception.
                    if (aiItemList != null)
                        aiItemList.clear();
                    sys_variable.ai_lock.unlock(); //解锁
                }

            }
            else if(model==0) {    //按编码或助记码查找

                if(para!="") {
                    // Single quotes are doubled before the text is placed into the SQL condition.
                    String safePara = para.replace("'", "''");
                    // Numeric text is treated as an item code and ordered by code. Other text is a
                    // case-insensitive contains-match on item_rem. For example, "ap" matches any
                    // item_rem containing "ap".
                    if (comm_funs.checkIsNum(para)) {

                        if (sys_variable.itemno_match_mode == 1)
                            strWhereValue = " (plu_code = '" + safePara + "' or sub_code = '" + safePara + "')";
                        else
                            strWhereValue = " plu_code like '" + safePara + "%'";     //plu_code
                        strOrderValue = "plu_code,click_count desc";
                    } else {

                        strWhereValue = "item_rem like '%" + safePara.toLowerCase() +"%'";   //按键时转换成小写
                        strOrderValue = "click_count desc,item_rem";

                    }

                }

                // limit_bycount_item 1 adds by_count=1, so only weighed goods are listed.
                if (sys_variable.limit_bycount_item == 1) {  //只显示称重商品
                    if (strWhereValue.length() > 0)
                        strWhereValue += " and by_count=1";
                    else
                        strWhereValue += " by_count=1";

                }

                // The list is replaced by a new one from the DAO, not filled in place. A blank
                // search with no filter lists every item.
                sys_variable.goodsShowItemList = itemGoods.getList(0, strWhereValue, strOrderValue);

            }
            else if(model==2)
            {

                if(para!="")
                {
                    String small_name=para.toLowerCase();
                    // The text "all" adds no group filter. Any other code is matched as a
                    // lower-cased prefix of the item's group number.
                    if(!small_name.equals("all")) {
                        strWhereValue ="LOWER(group_no) like '"+small_name+"%'";
                        strOrderValue="group_no,click_count desc";

                    }


                }

                if(sys_variable.limit_bycount_item==1)
                {
                    if(strWhereValue.length()>0)
                        strWhereValue+=" and by_count=1";
                    else
                        strWhereValue+=" by_count=1";
                }
                sys_variable.goodsShowItemList = itemGoods.getList(0,strWhereValue,strOrderValue);

            }
            else if(model==3)
            {

                try
                {
                    dal_hotkey tmpdalHotKeys=new dal_hotkey();
                    ArrayList<hotkey> tmphotkeyList=new ArrayList<hotkey>();
                    // Hot keys for the class are read in iIndex order, and each item is looked up
                    // by code. Codes with no matching item are skipped.
                    strWhereValue="class_no='"+para+"'";
                    strOrderValue="iIndex";

                    tmphotkeyList = tmpdalHotKeys.getList(0,strWhereValue,strOrderValue);

                    for (int i=0;i<tmphotkeyList.size();i++)
                    {
                        String itemNo = tmphotkeyList.get(i).item_no;		//item_no
                        Goods goodsItem = itemGoods.getModel(itemNo);

                        if (goodsItem != null)
                        {
                            // Only the by-count limit applies here. Stopped items still appear in
                            // the hot-key listing.
                            if((sys_variable.limit_bycount_item==1&&goodsItem.getby_count()==2))		//只显示称重商品
                                continue;
                            else
                                sys_variable.goodsShowItemList.add(goodsItem);
                        }

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {

            sys_variable.show_itemlist_lock.unlock();	//解锁

        }

        // Redraws outside the lock with model 0, so an empty result hides every panel without
        // showing the empty-scale area.
        initGoodsItemList(0);

        // Resetting this makes the next weight reading refresh the new list, even if the weight
        // has not moved.
        last_refresh_netweight=0;

        if (CustomerPresentation != null) {
            CustomerPresentation.setItemInfo(null);
             }
    }
    /**
     * Net weight last written into the shown grid items. refreshWeightToItemList skips readings
     * that differ from it by less than 0.002.
     */
    public double last_refresh_netweight=0;

    /**
     * Rebuilds the multi-label list and its count and total. Each rebuild clears the row choice.
     * The total is the sum of sale_money; for example, 3.50 and 2.25 show "2" and "5.75".
     */
    public void initLabGoodsList()
    {

        select_labitem_index=-1;
        double txtSumAccount=(double)0;
        TextView txt_sub_total_count = (TextView) findViewById(R.id.txt_sub_total_count);
        TextView txt_sub_total_sum = (TextView) findViewById(R.id.txt_sub_total_sum);

        if (lab_goods_list.size() > 0)
        {
            gridlabgoodslist.setNumColumns(1);
            lab_goods_adapter= new labGoodsAdapter(this, lab_goods_list);
            gridlabgoodslist.setAdapter(lab_goods_adapter);

            gridlabgoodslist.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                {

                    lab_goods_adapter.setSelectId(position);		//选中时变色
                    lab_goods_adapter.notifyDataSetChanged();
                    // Only a click sets the chosen row. The delete button reads it.
                    select_labitem_index=position;

                }


            });


            for(int i=0;i<lab_goods_list.size() ;i++)
            {
                txtSumAccount+=lab_goods_list.get(i).sale_money;
            }
            txt_sub_total_count.setText(String.valueOf(lab_goods_list.size()));
            txt_sub_total_sum.setText(String.format("%.2f", txtSumAccount));

            gridlabgoodslist.setVisibility(View.VISIBLE);


        }
        else {

            txt_sub_total_count.setText("0");
            txt_sub_total_sum.setText("0.00");
            gridlabgoodslist.setVisibility(View.GONE);

        }
    }

    /**
     * Empties the shared goods list under the lock, clears the message line and resets the price
     * to 0 by weight. The redraw with model 1 then shows the empty-scale area.
     */
    private void ClearGoodsShow() {
        sys_variable.show_itemlist_lock.lock();

        try {
            if (sys_variable.goodsShowItemList == null)
                sys_variable.goodsShowItemList = new ArrayList<>();

            sys_variable.goodsShowItemList.clear();

            ShowMsgInfo("");
            setItemPrice(0,(byte)1);

        } finally {

            sys_variable.show_itemlist_lock.unlock();
        }

        initGoodsItemList(1);
    }


    /**
     * 刷新秤数据到单品或者商品清单中
     * @param netWeight
     */

    private void refreshWeightToItemList(double netWeight) {
        // Runs only when itemlist_show_totalSum is 1. A change smaller than 0.002 from the last
        // written weight is ignored; for example, going from 0.500 to 0.501 does nothing.
        if (sys_variable.itemlist_show_totalSum != 1)
            return;
    double fTestWeight = Math.abs(last_refresh_netweight - netWeight);
        if (fTestWeight < 0.002)
            return;

        sys_variable.show_itemlist_lock.lock();
        try {
            if (sys_variable.goodsShowItemList != null) {
                int count = sys_variable.goodsShowItemList.size();
                // Only grid lists of 2 to 8 items are updated. A single item uses its own panel,
                // and larger lists are left alone. The return inside try still unlocks through
                // finally.
                if (count <= 1||count>8)
                    return;
                for(int i=0;i<sys_variable.goodsShowItemList .size();i++)
                {
                    sys_variable.goodsShowItemList.get(i).setnet_weight(netWeight);

                }

                initGoodsItemList(0);
                // Updated only after a redraw, so skipped readings keep comparing against the last
                // weight that was shown.
                last_refresh_netweight = netWeight;

            }

        } finally {
            sys_variable.show_itemlist_lock.unlock();
        }
    }

    /**
     * Sale path for one item. It shows the item, then stops for a stopped item, study mode, a
     * refused self-service password or prepacked mode. It then applies any price change, works out
     * the quantity and calls printLable_Ex, except after a permanent price change.
     */
    private void exec_print(final Goods item) {

        if (item == null)
            return;

        // Copies the item's code, name and price into LB_WeightData before any checks. A price
        // change below then replaces Item_Price.
        setItemInfo(item);  //数量和价格 ShowMsgInfo(name);

        final byte by_count = item.getby_count();

        // Status 1 stops the sale with the stopped-sale message.
        if(item.getstatus()==1) {

            //停售
            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_item_nosale_hint));
            return;
        }

        // In study mode the item goes to the study dialog and nothing is printed.
        if(sys_variable.Ai_study_model==1)  //求学模式
        {
            //AI学习
           showStudyDialog(now_print_item.getplu_code(),onClickStudyListener);
            return;
        }
        //自助模式下,低价商品需要验证密码
        if(sys_variable.start_selfops_model==1)
        {
            // Low-price items need the admin password in self-service mode.
            // comm_funs.checkGoodsIsLowPrice decides which items count as low-price.
            if(comm_funs.checkGoodsIsLowPrice(item))
            {
                StringBuffer pswd = new StringBuffer ();
                boolean flag=comm_funs.show_user_audit_dialog(MainActivity.this,8,pswd);
                if(!flag)
                    return;
                else
                {
                    if(!pswd.toString().trim().equals(sys_variable.admin_audit_pswd)) {
                        comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_pswd_error_msg));
                        return;
                    }
                }

            }

        }

       //预包装标识
        if(sys_variable.prepacked_model==1)
        {

            // Prepacked mode hands the item to the prepackaged dialog and prints nothing here.
            showPrepackagedDialog(now_print_item.getplu_code(),onClickPrePackagedListener);
            return;
        }

        // Set only by the permanent price change, which saves the new price and skips the label.
        boolean chgPriceOk=false;   //永久改价完成后不打印标签
        // Any nonzero chg_price_state asks for a value and a mode: 0 unit price, 1 discount
        // percent, 2 permanent price, 3 fixed total.
        if(Lb_Keys.chg_price_state > 0)	//[0:非修改状态,1:临时改价,2永久改价,3:一口价]
        {
            //是否有权限改价

            if(sys_variable.check_item_chgprice==1)  //需要判断权限
                if(item.getopen_price()==0&&item.getby_discount()==0) {
                    comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_item_nochgprice_hint));
                    return;
                }

            // The dialog returns the entered value at index 0 and the mode at index 1. Cancelling
            // stops the sale.
            ArrayList<String> inputmsg=new ArrayList<String>();
            boolean flag = comm_funs.show_user_chgPrice_dialog(MainActivity.this,inputmsg);
            if(!flag)
                return;

                // A value that does not parse becomes 0, which the check below rejects.
                double chg_price = comm_funs.strToDouble(inputmsg.get(0), 0D);

                if (chg_price <= 0) {
                    comm_funs.showMsgBox(MainActivity.this, getString(R.string.main_price_error_msg));
                    return;
                }

                Integer DiscOrPrice = comm_funs.strToInt(inputmsg.get(1), 0);
                if (DiscOrPrice == 0) {

                    if(sys_variable.check_item_chgprice==1)  //需要判断权限
                        if(item.getopen_price()==0) {
                            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_not_chgprice_msg));
                            return;
                        }
                    //按单价,需要换算两/斤
                    if(comm_funs.get_oper_unit()==1) {
                        // When the operating unit is 1, a typed price for a weighed item is
                        // doubled before use. For example, 8.00 typed is stored as 16.00, while
                        // by-count items keep 8.00.
                        if (by_count != 2)	//非计件
                        {
                            chg_price = chg_price * 2;
                        }
                    }
                    // operationType and operationValue record which change was made. setItemPrice
                    // then shows the new price, and Item_Price is what printLable_Ex checks.
                    LB_WeightData.operationType=4;
                    LB_WeightData.operationValue=chg_price;

                    setItemPrice(chg_price,by_count);
                    LB_WeightData.Item_Price=chg_price;

                } else if (DiscOrPrice == 1) {  //percent

                    if(sys_variable.check_item_chgprice==1)  //需要判断权限
                        if(item.getby_discount()==0) {
                            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_notdisc_msg));
                            return;
                        }

                    // Only 1 up to but not including 100 is accepted. For example, 85 stores
                    // operationValue 8.5 and turns a unit price of 20.00 into 17.00.
                    if ((chg_price >= 1&&chg_price<100.0)) {

                        LB_WeightData.operationType=1;
                        LB_WeightData.operationValue=chg_price/10;
                        chg_price = (chg_price * item.getunit_price()) / 100;		//折后单价

                    } else {
                        comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_discrate_error_msg));
                        return;
                    }

                    setItemPrice(chg_price,by_count);
                    LB_WeightData.Item_Price=chg_price;
                }
                else if(DiscOrPrice == 2)
                {
                    //永久改价,保存到商品资料

                    if(sys_variable.check_item_chgprice==1)  //需要判断权限
                        if(item.getopen_price()==0) {
                            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_not_chgprice_msg));
                            return;
                        }

                    // The permanent price is saved to the item record. For weighed items it is
                    // first doubled when the operating unit is 1.
                    float new_price=(float)chg_price;
                    String item_price;
                    if(by_count==2)
                    {
                        item_price=String.format("%.2f",new_price)+sys_variable.comm_coin_symbol+"/PCS";
                    }
                    else
                    {
                        if(comm_funs.get_oper_unit()==1)
                            new_price*=2;

                        if(comm_funs.get_display_unit()==1)
                            item_price=String.format("%.2f",now_print_item.getunit_price()/2);
                        else
                            item_price=String.format("%.2f",now_print_item.getunit_price());
                        item_price+=sys_variable.comm_coin_symbol+"/"+comm_funs.getItemDisplayUnit();
                    }
                    // This text is built from the price before the change. setItemInfo below
                    // rewrites the same label with the new price.
                    one_item_price.setText(item_price);
                    now_print_item.setunit_price(new_price);
                    // The updated item is written to the database, and the grid and the price
                    // fields are redrawn.
                    new dal_goods().update(now_print_item);
                    initGoodsItemList(0);
                    setItemInfo(now_print_item);
                    comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_chgprice_ok_msg));

                    chgPriceOk=true;

                }
                else if(DiscOrPrice == 3)
                {
                    if(sys_variable.check_item_chgprice==1)  //需要判断权限
                        if(item.getopen_price()==0) {
                            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_not_chgprice_msg));
                            return;
                        }

                    //一口价
                    item.setfix_sumMoney(chg_price);

                    // The fixed total is put on the item. printLable_Ex then uses it instead of
                    // price × quantity, and no quantity is asked for below.
                    LB_WeightData.operationType=3;
                    LB_WeightData.operationValue=chg_price;

                }

            // With chgprice_onetime_flag 1, every price-change state ends after one use.
            if(sys_variable.chgprice_onetime_flag==1)
                setChgPriceState(0);

        }


        // Stays 0 for a fixed-total sale, which printLable_Ex then prices as one unit.
        double saleCount=0;

        if(!chgPriceOk)
        {
                if(item.getfix_sumMoney()<=0D)
                {
                    // By-count items ask for a count with input dialog type 0. Text that does not
                    // parse counts as 1, and 0 or less is refused.
                    if(by_count==2)		//计件商品
                    {
                        StringBuffer count = new StringBuffer ();

                      boolean flag=comm_funs.show_user_input_dialog(MainActivity.this,0,count);

                        if(!flag)
                          return;

                        saleCount=comm_funs.strToDouble(count.toString().trim(),1);
                        if(saleCount<=0) {
                          comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_count_error_msg));
                            return;
                        }

                    }
                   else if(sys_variable.bigprepacked_model==1)
                    {


                        StringBuffer weightValue = new StringBuffer ();
                        // Large-pack mode asks for a weight with input dialog type 5 instead of
                        // reading the scale. Text that does not parse becomes 0 and is refused.
                        boolean flag=comm_funs.show_user_input_dialog(MainActivity.this,5,weightValue);   //重量

                        if(!flag)
                            return;

                        saleCount=comm_funs.strToDouble(weightValue.toString().trim(),0);
                        if(saleCount<=0) {
                            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_weight_error_msg));
                            return;
                        }
                    }

                    else
                    {
                        // A by-weight sale needs a stable reading. If the last one was unstable,
                        // the scale is polled below.
                        boolean isOk =(LB_WeightData.Is_Ok==1) ? true:false;

                        if(!isOk)
                        {
                            int okCount=0;
                            // Up to 30 polls 100 ms apart, about 3 seconds. okCount must reach 3
                            // before the fourth stable poll in a row breaks the loop, and any
                            // unstable poll resets it.
                            for(int i=0;i<30;i++)	//最多等待3S
                            {
                                try {
                                    Thread.sleep(100);

                                    // Each poll runs the full display path, so the screen keeps
                                    // updating while the sale waits.
                                    get_weights();

                                    isOk=(LB_WeightData.Is_Ok==1) ? true:false;

                                    if(isOk)
                                    {
                                        if(okCount>=3)
                                        {
                                            break;
                                        }
                                        okCount++;
                                    }else {
                                        // When the loop runs out without a break, isOk holds the
                                        // result of the last poll.
                                        okCount=0;
                                    }

                                }
                                catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        // Net weight from the latest reading. getStatus fills it for scale results
                        // 0 and -1.
                        saleCount=LB_WeightData.net_weight;

                        if(!isOk)
                        {
                            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_weight_not_steady));
                            return;
                        }

                    if(saleCount<=0D )
                        {
                            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_weight_error_msg));
                            return;
                        }

                        // The same-weight check is skipped for reprints. setNetweight resets the
                        // last printed weight to 0 when the scale settles empty in AI mode.
                        if(sys_variable.avert_same_print==1&&sys_variable.print_again_flag==0)
                        {
                            // For example, a last printed weight of 1.250 refuses a new reading of
                            // 1.251.
                            if( Math.abs(saleCount-LB_WeightData.last_print_net_weight)<=0.002)  //重复标签  判断开启
                            {
                                comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_print_repeat_msg));

                                return;
                            }

                        }
                        // Stored before printLable_Ex runs, so a refused print still counts as
                        // the last printed weight; a failed single-label print clears it again.
                        LB_WeightData.last_print_net_weight=saleCount;

                    }
                }

          // Fixed-total, by-count and large-pack sales reach here without any scale check.
          printLable_Ex(item, saleCount);
        }

    }

    /**
     * Shows the stopped-sale label on the single-item panel for status 1 and hides it otherwise.
     */
    private void setUnSalestatus(byte status)
    {
        TextView oneItemstatus = (TextView)findViewById(R.id.one_item_status);
        if(oneItemstatus!=null)	{
            if(status==1)
                oneItemstatus.setVisibility(View.VISIBLE);
            else
                oneItemstatus.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the view for the shared list: one item shows the single-item panel, several show the
     * grid, and none hides both. model 1 also shows the empty-scale area when the list is empty.
     */
    private void initGoodsItemList(int model) {

        int nCount=sys_variable.goodsShowItemList.size();
        if(nCount>0)
        {
            if(nCount==1)
            {
                gridGoodsViewList.setVisibility(View.GONE);
                empty_scale_area.setVisibility(View.GONE);
                one_item_area.setVisibility(View.VISIBLE);

                String item_name=sys_variable.goodsShowItemList.get(0).getplu_name();

                setUnSalestatus(sys_variable.goodsShowItemList.get(0).getstatus());
                String item_code=sys_variable.goodsShowItemList.get(0).getplu_code();

                // The single shown item also becomes the price used by setNetweight for the total.
                setItemPrice(sys_variable.goodsShowItemList.get(0).getunit_price(), sys_variable.goodsShowItemList.get(0).getby_count());
                one_item_area.setTag(item_code);
                String item_price=String.format("%.2f",sys_variable.goodsShowItemList.get(0).getunit_price());

                // By-count items show their price per piece unchanged.
                if(sys_variable.goodsShowItemList.get(0).getby_count()==2)
                {
                    item_price+=sys_variable.comm_coin_symbol+"/PCS";

                }
                else {

                    // Display unit 1 shows half the stored price. For example, 20.00 stored shows
                    // as 10.00 per display unit.
                    if(comm_funs.get_display_unit()==1)
                    item_price=String.format("%.2f",sys_variable.goodsShowItemList.get(0).getunit_price()/2)+sys_variable.comm_coin_symbol+"/"+comm_funs.getItemDisplayUnit();
                else
                    item_price += sys_variable.comm_coin_symbol+"/"+comm_funs.getItemDisplayUnit();

                }

                if (sys_variable.show_itemImages_flag == 1)
                {
                    //图标
                    one_item_title.setVisibility(View.GONE);
                    one_goods_image.setVisibility(View.VISIBLE);

                    //放图片
                    if(!comm_funs.getItemImageUrl(item_code).equals(""))
                    {
                        one_goods_image.setImageBitmap(comm_funs.getItemBitmap(item_code));
                    }
                    else
                        one_goods_image.setImageResource(R.drawable.item_none);

                }
                else
                {
                    one_item_title.setVisibility(View.VISIBLE);
                    one_goods_image.setVisibility(View.GONE);

                    one_item_title.setText(item_name);		//商品名称
                }

                one_item_price.setText(item_price);		//单价
                one_item_name.setText(item_name);
                one_item_code.setText(item_code);

            }
            else
            {
                //选择
                empty_scale_area.setVisibility(View.GONE);
                one_item_area.setVisibility(View.GONE);

                // Four columns, five when there are more than 8 items, and always two in portrait.
                int nColumnsCount=4;
                if(nCount>8)
                {

                    nColumnsCount=5;

                }

                if(sys_variable.screen_size_type==1)
                    nColumnsCount=2;

                gridGoodsViewList.setNumColumns(nColumnsCount);

                gridGoodsViewList.setVisibility(View.VISIBLE);

                goodsAdapter=null;
                // The adapter is rebuilt on each redraw around the shared list and the chosen
                // column count, so earlier selection marks are dropped.
                goodsAdapter = new GoodsAdapter(MainActivity.this, sys_variable.goodsShowItemList,nColumnsCount);
                gridGoodsViewList.setAdapter(goodsAdapter);
                goodsAdapter.notifyDataSetChanged();

            }

        }
        else
        {

            gridGoodsViewList.setVisibility(View.GONE);
            one_item_area.setVisibility(View.GONE);
            if(model==1)
            empty_scale_area.setVisibility(View.VISIBLE);
            else
              empty_scale_area.setVisibility(View.GONE);

        }


    }
    /**
     * Shows the most recently clicked goods. It runs only in the landscape layout with
     * hot_goods_showFlag 1, up to hot_goods_showcount items with click_count above 0, newest click
     * first, in one row.
     */
    public void initHotGoodsList()
    {


        if(sys_variable.hot_goods_showFlag==1&&sys_variable.screen_size_type==0) {

            dal_goods hotItemGoods = new dal_goods();
            ArrayList<Goods> hotGoodsList = new ArrayList<>();

            hotGoodsList = hotItemGoods.getList(sys_variable.hot_goods_showcount, "click_count>0", "click_time desc,click_count desc");

            final GridView hot_goods_list = (GridView) findViewById(R.id.hot_item_list);

            if (hotGoodsList.size() > 0) {

                // The column count equals the configured count, so the goods fill a single row.
                hot_goods_list.setNumColumns(sys_variable.hot_goods_showcount);
                final GoodsAdapter hotGoodsAdapter = new GoodsAdapter(MainActivity.this, hotGoodsList, 0);
                hot_goods_list.setAdapter(hotGoodsAdapter);

                //设置Item项点击事件
                hot_goods_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        MainActivity.this.now_print_item = hotGoodsAdapter.getItem(i);
                        // Clears any fixed total left on the shared item object before printing
                        // it.
                        MainActivity.this.now_print_item.setfix_sumMoney(0);     //一口价给0
                        exec_print(MainActivity.this.now_print_item);
                    }

                });
                hotGoodsAdapter.notifyDataSetChanged();

                // set_hotitemarea_visible(true) still respects hot_goods_showFlag.
                set_hotitemarea_visible(true);
            } else {

                set_hotitemarea_visible(false);

            }

        }
        else
            set_hotitemarea_visible(false);

    }

    /**
     * Rebuilds the top group grid from the current static groupItemList without reloading it. Its
     * click handler lists a group's goods but does not rebuild the small groups or mark the chosen
     * tab.
     */
    public void initGroupList()
    {
        if(groupItemList.size()>0) {

            ViewGroup.LayoutParams linearParams = gridGoodsGroupViewList.getLayoutParams();

            linearParams.width = groupItemList.size() * comm_funs.dip2px(MainActivity.this, 101);

            gridGoodsGroupViewList.setLayoutParams(linearParams);
            gridGoodsGroupViewList.setNumColumns(groupItemList.size());

            groupAdapter = new GroupAdapter(MainActivity.this, groupItemList);

            gridGoodsGroupViewList.setAdapter(groupAdapter);
            gridGoodsGroupViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Group item = groupAdapter.getItem(i);
                    if (item != null) {

                        String group_code = item.getgroup_code();

                        queryItem(group_code, 2);

                    }
                }

            });
            gridGoodsGroupViewList.setVisibility(View.VISIBLE);

        }
        else {

            gridGoodsGroupViewList.setVisibility(View.GONE);

        }

    }

    /**
     * Shows a camera frame from the shared camera helper in the preview view. AIhandler message
     * 1003 calls it so that the view is changed on the main thread.
     */
    public void setAIimageData()
    {
        if(sys_variable.sf_CameraHelper!=null)
        {

            Bitmap orig2=sys_variable.sf_CameraHelper.generateAlgoImage();

            if(orig2!=null) {

                ImageView imageview = (ImageView) findViewById(R.id.ai_imageview);
                imageview.setImageBitmap(orig2);
                imageview.refreshDrawableState();
            }

        }

    }

    /**
     * Posts message 1003 to AIhandler, which belongs to the main thread's looper because it was
     * created with the activity.
     */
    public void handlerSetAIimageData() {
        Message msg_update_aiimage = new Message();
        msg_update_aiimage.what = 1003;
        AIhandler.sendMessage(msg_update_aiimage);
    }

    public void ThreadSetAIimageData()
    {
        new Thread() {
            @Override
            public void run() {
                handlerSetAIimageData();
            }
        }.start();

    }

    public void getItemBySQLServer()
    {
        ReadSQLServerPool.addTask(new SQLProcRunnable());   //线程执行
    }


    /**
     * While the study dialog is open (Open_studyFrom_model 1), no recognition run is queued.
     */
    public void ThreadAIRecognizedResult()
    {
        if(sys_variable.Open_studyFrom_model!=1)
        mPool.addTask(new NewRunnable());   //线程执行逻辑;
    }

    /**
     * 启动AI线程
     */

    public void ThreadStartAI()
    {
        // Starts the AI device and the camera on a worker thread. Screen work is sent to
        // AIhandler: 1007 shows the progress dialog, 1006 shows an error, 1009 rebuilds the camera
        // on the main thread, and 1008 in finally always closes the progress dialog.
        new Thread() {
            @Override
            public void run() {

                Message startMessage = new Message();
                startMessage.what =1007;
                AIhandler.sendMessage(startMessage);    //显示加载提示

                try
                {
                FileUtil.writeLogsToFile("AI run begin");
                    {
                        // A nonzero start result shows the AI message. The camera helper is still
                        // built below.
                        if(AIHelper.startAiDevice()!=0) {
                            //AI 调用主界面提示,
                            Message msg_ai_msg =new Message();
                            msg_ai_msg.what=1006;
                            msg_ai_msg.obj =  AIHelper.getAiMsg();
                            AIhandler.sendMessage(msg_ai_msg);
                        }else {
                           //初始化设备完成
                            FileUtil.writeLogsToFile("AI run ok");
                            // With an AI host address set, that address is passed for both
                            // device-list arguments and automatic sync starts.
                            if(!TextUtils.isEmpty(sys_variable.str_ai_host_address)) {
                                AIHelper.updateDeviceList(sys_variable.str_ai_host_address,sys_variable.str_ai_host_address);

                                //开启自动同步
                                AIHelper.startAutoSync();
                            }

                            // Cloud sync runs only when start_cloudsync_flag is 1 and the device
                            // started.
                            if(sys_variable.start_cloudsync_flag==1)
                                AIHelper.startCloudSyncServer();

                        }


                    }

                    //CameraHelper 初始化
                {
                    SFCameraServicePreviewView mCameraPreviewV = (SFCameraServicePreviewView) findViewById(R.id.ar_sv_camera);
                    SFCameraPointCropView mCameraCropV = (SFCameraPointCropView) findViewById(R.id.ar_civ_view);
                    // Any existing helper reference is dropped first, so a new helper is built
                    // around the current preview and crop views.
                    if (sys_variable.sf_CameraHelper != null)
                        sys_variable.sf_CameraHelper = null;

                    if (sys_variable.sf_CameraHelper == null)
                        sys_variable.sf_CameraHelper = new SFCameraHelper(Lb_Keys.mContext, sys_variable.Camera_Use_Model, mCameraPreviewV, mCameraCropV);
                    else {
                        sys_variable.sf_CameraHelper.setCameraParameter(mCameraPreviewV, mCameraCropV);
                        sys_variable.sf_CameraHelper.restartCamera();
                    }
                    // The helper is given AIhandler.
                    sys_variable.sf_CameraHelper.setHandler(AIhandler);
                }
                    Message startPrev =new Message();
                     startPrev.what=1009;   //CameraHelper 初始化
                    // Message 1009 rebuilds the helper again on the main thread and makes the
                    // preview visible.
                    AIhandler.sendMessage(startPrev);

                    FileUtil.writeLogsToFile("AI run end");
                }
                finally {
                    Message endMessage=new Message();
                    endMessage.what=1008;
                    AIhandler.sendMessage(endMessage);
                }

                }


        }.start();
    }


    /**
     * Main-thread handler for AI and message traffic. It shows frames, applies recognition
     * results, shows error texts, opens and closes the startup progress dialog, and rebuilds the
     * camera.
     */
    private Handler AIhandler = new Handler() {

        String TAG = "AIHandler";

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what )
            {
                case 1003:
                    Log.e(TAG, "times: " + String.valueOf(1003));
                    setAIimageData();
                    break;

                case 1005:      //AI 识别后回到主界面
                {

                    Log.e(TAG, "times: " + String.valueOf(1005)+" modle="+sys_variable.man_query_modle);

                    // Recognition results replace the list only outside manual query mode, so
                    // typed search results stay on screen.
                    if(sys_variable.man_query_modle==0)
                        queryItem("", 1);		//按AI结果更新显示
                }
                break;

                case 1006:
                {
                    String s_errmsg=(String)msg.obj;
                    comm_funs.showMsgBox(MainActivity.this,s_errmsg);
                }
                    break;

                case 1007:

                    // Reuses an open progress dialog. Message 1008 dismisses it and clears the
                    // field.
                    if(loadProgressDialog==null)
                        loadProgressDialog=new LoadProgressDialog(MainActivity.this,getString(R.string.comm_ai_starting) ) ;
                    loadProgressDialog.show();

                    break;
                case 1008:
                    if(loadProgressDialog!=null)
                    {
                        loadProgressDialog.dismiss();
                        loadProgressDialog=null;
                    }

                    break;

                    //重新激活图形显示
                case 1009:
                    SFCameraServicePreviewView mCameraPreviewV = (SFCameraServicePreviewView) findViewById(R.id.ar_sv_camera);
                    SFCameraPointCropView mCameraCropV = (SFCameraPointCropView) findViewById(R.id.ar_civ_view);
                    // Rebuilds the camera helper on the main thread with the current views, then
                    // makes the preview visible.
                    if (sys_variable.sf_CameraHelper != null)
                        sys_variable.sf_CameraHelper = null;

                    if (sys_variable.sf_CameraHelper == null)
                        sys_variable.sf_CameraHelper = new SFCameraHelper(Lb_Keys.mContext, sys_variable.Camera_Use_Model, mCameraPreviewV, mCameraCropV);
                    else {
                        sys_variable.sf_CameraHelper.setCameraParameter(mCameraPreviewV, mCameraCropV);
                        sys_variable.sf_CameraHelper.restartCamera();
                    }
                    sys_variable.sf_CameraHelper.setHandler(AIhandler);
                //默认显示摄像预览界面
                sys_variable.sf_CameraHelper.setCtrlVisibility(View.VISIBLE);
                    break;

                default:
                    break;

            }
            super.handleMessage(msg);
        }


    };

    public Http_ApkUpdate.OnApkUpdateListener ApkUpdateListener = new Http_ApkUpdate.OnApkUpdateListener() {
        @Override
        public void showMsg(String msg) {
            Message msg_show = new Message();
            msg_show.what = 1006;
            msg_show.obj = msg;
            AIhandler.sendMessage(msg_show);
        }

        @Override
        public void InstallApk(String fileName) {
            Message msg_install = new Message();
            // The downloaded file name is sent to handler as message 2002.
            msg_install.what = 2002;
            msg_install.obj = fileName;
            handler.sendMessage(msg_install);
        }

        @Override
        public void checkUpdate(String msg, String apkFileUrl, String apkMd5) {
        }
    };

    public Http_UpLoadFile.OnUploadListener UploadListener = new Http_UpLoadFile.OnUploadListener() {
        @Override
        public void showMsg(String msg) {
            // Upload progress texts and the success text are both shown through AIhandler message
            // 1006.
            Message msg_show = new Message();
            msg_show.what = 1006;
            msg_show.obj = msg;
            AIhandler.sendMessage(msg_show);
        }

        @Override
        public void upLoadOk(String result) {
            Message msg_show = new Message();
            msg_show.what = 1006;
            msg_show.obj = getString(R.string.main_upload_succeedmsg);
            AIhandler.sendMessage(msg_show);
        }
    };

    /**
     * 查询数据表
     */
   class SQLProcRunnable implements Runnable
    {


        /**
         * Database sync. The server time is read first. Item classes are fetched only when the
         * item download succeeds, and the server time is saved as the last sync time only when
         * both downloads succeed and the time is not empty.
         */
        @Override
        public void run()
        {
            //从数据源获取商品并更新

            try
            {

                //取服务器时间
                String hostTime="";
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                hostTime=SQL_GetItem.getHostDatetime();

                boolean b_ret=false;
                b_ret=SQL_GetItem.Comm_App_Get_PLU(null,false);
                // A failed item download skips the class download and leaves LAST_UPDATE_DTTIME
                // unchanged.
                if(b_ret)
                    b_ret=SQL_GetItem.Comm_App_Get_PLU_CLS(null,false);


                if(b_ret)
                {

                        dal_parameter parameter=new dal_parameter();
                        if(!TextUtils.isEmpty(hostTime))
                        {
                            sys_variable.LAST_UPDATE_DTTIME= hostTime;
                            // Both the in-memory value and the stored parameter are updated.
                            parameter.saveKeyValue("LAST_UPDATE_DTTIME",  sys_variable.LAST_UPDATE_DTTIME);		//更新最近同步时间
                        }

                }


            }
            catch(Exception ex)
            {
                // Any sync failure is only printed, and the next timer interval tries again.
                ex.printStackTrace();
            }

        }

    }

    /*
    继承Runable 线程,执行AI识别逻辑
     */
    class NewRunnable implements Runnable {

        @Override
        public void run() {
            // Recognition runs only outside manual query mode and prepacked mode, and only when
            // the camera is open and the AI engine has started.
            if (sys_variable.man_query_modle == 0 &&sys_variable.prepacked_model==0) {   //非手动查询模式和非预包装模式
                // AiRecognizedStartFlag is set to 1 as soon as the mode checks pass, before the
                // camera checks.
                sys_variable.AiRecognizedStartFlag=1;
                if ((sys_variable.sf_CameraHelper != null) && (sys_variable.sf_CameraHelper.get_camera_status()&&AIHelper.getAiInitIsOk())) {

                    Bitmap sourceMap = sys_variable.sf_CameraHelper.generateAlgoImage();
                    if(sourceMap==null)
                        return;

                    int b_ret = AIHelper.getAiGetRecognizedResult(sourceMap);

                    // Success posts 1005 so queryItem runs on the main thread.
                    if (b_ret == 0)  //识别OK
                    {
                        Message msg_updateResult = new Message();
                        msg_updateResult.what = 1005;
                        AIhandler.sendMessage(msg_updateResult);

                    }
                    else
                    {
                        //识别算法返回错误
                        if((b_ret!=-6103)&&(b_ret!=-8006)) {
                            Log.i("AIHelper", "run: " + String.valueOf(b_ret));
                            Message msg_ai_msg = new Message();
                            msg_ai_msg.what = 1006;
                            msg_ai_msg.obj = AIHelper.getAiMsg();
                            AIhandler.sendMessage(msg_ai_msg);
                        }
                    }

                }

            }

        }

    }

    /**
     * Stores one sample in LB_WeightData. stable becomes Is_Ok and atZero becomes Is_Zero;
     * get_weights passes motionless[0] and motionless[1] for them. The zero text overrides the
     * steady text, and tare is marked whenever it is non-zero.
     */
    public String getStatus(int stable,int atZero,double weight,double tare)
    {

        LB_WeightData.Is_Zero =(byte) atZero;
        LB_WeightData.is_tare=(byte)((tare!=0) ? 1:0);
        LB_WeightData.net_weight=weight;
        LB_WeightData.net_tare=tare;
        LB_WeightData.Is_Ok=(byte)stable;

        String status=getString(R.string.main_state_unstable);
        if(stable==1)
        {

            status=getString(R.string.main_status_steady);
        }

        if(LB_WeightData.Is_Zero==1)
            status=getString(R.string.main_status_zero);


        return status;

    }

    public void setItemPrice(double item_price,byte by_count)
    {
        // The value is formatted to two decimals. For example, 12.5 shows "12.50".
        String strItemPrice=String.format("%.2f", item_price);

        // Display unit 1 halves the price of weighed items, so 20.00 shows "10.00". By-count
        // prices are never halved.
        if (comm_funs.get_display_unit() == 1) {     //按斤显示
            if (by_count != 2)	//非计件
                 strItemPrice= String.format("%.2f", item_price/2);
        }

        TextView txtitemprice=(TextView) findViewById(R.id.tvItemprice);
        txtitemprice.setText(strItemPrice);
        // setNetweight reads this tag to decide whether the total is price × weight or the price
        // alone.
        txtitemprice.setTag(by_count);

        if(one_item_price!=null) {

            // The single-item panel gets the same text with the currency and either "/PCS" or the
            // display unit.
            if(by_count==2)
                one_item_price.setText(strItemPrice + sys_variable.comm_coin_symbol + "/PCS");
            else
                one_item_price.setText(strItemPrice + sys_variable.comm_coin_symbol + "/" + comm_funs.getItemDisplayUnit());

        }

    }
    /**
     * Draws one reading and drives recognition. weight is in the scale's unit and is doubled for
     * display unit 1, so 1.250 shows 2.500, and the tare is doubled the same way.
     */
    public void setNetweight(double weight)
    {

        double tmp_tare =LB_WeightData.net_tare;
        double new_weight=weight;
            if(comm_funs.get_display_unit()==1)
            {
                new_weight*=2;
                tmp_tare*=2;

            }
            TextView tvItemWeight = (TextView) findViewById(R.id.tvItemWeight);
            // The text size is reset on each reading, because study mode shrinks it in portrait.
            tvItemWeight.setTextSize(50);
            LinearLayout weightTipArea = (LinearLayout) findViewById(R.id.weight_tip_area);

            // Study mode shows the study text in place of the weight and hides the tip row.
            if (sys_variable.Ai_study_model == 1) {
                if (sys_variable.screen_size_type == 1)
                    tvItemWeight.setTextSize(30);

                tvItemWeight.setTextColor(-1);
                weightTipArea.setVisibility(View.GONE);
                tvItemWeight.setBackgroundResource(R.drawable.money_area_shape);
                tvItemWeight.setText(getString(R.string.main_studymode_msg));
            } else {

                weightTipArea.setVisibility(View.VISIBLE);

                // Negative weights get white text on the delete colour, so they stand out.
                if (new_weight < 0) {
                    tvItemWeight.setTextColor(-1);
                    tvItemWeight.setBackgroundResource(R.color.colorbtnDel);
                } else {
                    tvItemWeight.setBackgroundResource(R.drawable.weight_area_shape);
                    tvItemWeight.setTextColor(-16777216);
                }
                tvItemWeight.setText(String.format("%.3f", new_weight));
            }

            TextView tvItemTare = (TextView) findViewById(R.id.tvItemTare);
            tvItemTare.setText(String.format("%.3f", tmp_tare));

            //单价 * 重量
            TextView tvItemprice = (TextView) findViewById(R.id.tvItemprice);
            // The total uses the price text shown, already in the display unit, times the
            // displayed weight. For example, 10.00 shown × 2.500 shown gives 25.00, the same as
            // 20.00 × 1.250.
            double item_price = comm_funs.strToDouble(tvItemprice.getText().toString(), 0);

            // A tag that does not parse counts as 1, priced by weight.
            int byCount = comm_funs.strToInt(tvItemprice.getTag().toString(), 1);
            String totalsum = "0.00";
            if (byCount == 2)    //计件商品直接显示单价
                totalsum = comm_funs.formatMoney(item_price);
            else
                totalsum = comm_funs.formatMoney(item_price, new_weight);

            TextView tvTotalSum= (TextView) findViewById(R.id.tvTotalSum);

            tvTotalSum.setText(totalsum);

            CheckBox cbxWdStatus = (CheckBox) findViewById(R.id.chk_wdStatus);
            cbxWdStatus.setChecked(LB_WeightData.Is_Ok == 1);

            CheckBox cbxTareStatus = (CheckBox) findViewById(R.id.chk_tareStatus);
            cbxTareStatus.setChecked(LB_WeightData.is_tare == 1);

            Button clear_tare = (Button) findViewById(R.id.btn_clear_tare);
            // The tare button's tag and caption follow each reading: with tare active the next
            // press cancels it, otherwise it applies tare.
            if (cbxTareStatus.isChecked()) {  //已去皮
                clear_tare.setTag(1);         //点击取消去皮
                clear_tare.setText(getString(R.string.main_canceltare_name));
            } else {                         //已取消去皮
                clear_tare.setTag(0);         //点击去皮状态
                clear_tare.setText(getString(R.string.main_cleartare_name));
            }

            CheckBox cbxZeroStatus = (CheckBox) findViewById(R.id.chk_zeroStatus);
            cbxZeroStatus.setChecked(LB_WeightData.Is_Zero == 1);

            // The grid refresh gets the raw weight, not the doubled display weight.
            refreshWeightToItemList(weight);

            if (AIHelper.getUseAIFlag())     //启动AI
            {
                // Stable readings drive recognition. Unstable ones are handled in the else branch
                // below.
                if (LB_WeightData.Is_Ok == 1)     //稳定
                {
                    // A stable reading at or under 0.01 counts as empty. The next load needs a
                    // fresh recognition, the same-weight print guard resets, and AI-loaded goods
                    // are cleared unless prepacked mode is on.
                    if (weight <= 0.01) {    //归零清零

                        LB_WeightData.ai_reflesh_data = 1;
                        LB_WeightData.last_print_net_weight = 0;

                        if (sys_variable.AiLoadItemFlag == 1 && sys_variable.prepacked_model != 1)      //清理隐藏商品
                        {
                            ClearGoodsShow();
                            sys_variable.AiLoadItemFlag = 0;
                            sys_variable.clearAiLoadItemFlag=1;


                        }
                    } else    //Weight_show>0.01
                    {

                        // Outside manual mode, a stable load starts recognition when a refresh is
                        // pending, or when no result is held and the weight moved by at least 0.01
                        // since the last stable reading.
                        if (sys_variable.man_query_modle == 0)    //非手动查询
                        {
                            if (LB_WeightData.ai_reflesh_data == 1 || ( sys_variable.AiRecognizedFlag==0&&Math.abs(LB_WeightData.last_net_weight - weight) >= 0.01))  //有异动或重试
                                ThreadAIRecognizedResult();
                        }

                        // After a stable load the refresh flag and the retry counter are reset,
                        // whether or not a run was queued.
                        LB_WeightData.ai_reflesh_data = 0;      //重置为不需要刷新数据
                        LB_WeightData.ai_run_count = 0;

                    }
                    // Only stable readings update last_net_weight, so movement is measured between
                    // stable readings.
                    LB_WeightData.last_net_weight = weight;

                }
                else        //unstable
                {

                    {

                        if (sys_variable.man_query_modle == 0) {
                            // If the load never settles, recognition is still queued on every
                            // (AIStartTime + 1)-th unstable reading.
                            if (LB_WeightData.ai_reflesh_data == 1 && weight >= 0.01)    //单次静置失败,需要重试几次
                            {

                                LB_WeightData.ai_run_count++;

                                // For example, AIStartTime 2 queues on every third reading, and
                                // AIStartTime 0 on every reading. A sum of 0 or less becomes 3.
                                Integer ai_startnum = sys_variable.AIStartTime + 1;

                                if (ai_startnum <= 0)
                                    ai_startnum = 3;

                                if ((LB_WeightData.ai_run_count % ai_startnum) == 0)
                                {

                                    ThreadAIRecognizedResult();
                                    LB_WeightData.ai_run_count = 0;  //还原次数状态
                                    LB_WeightData.ai_reflesh_data = 0;
                                }

                            } else if (sys_variable.AiLoadItemFlag == 1 && sys_variable.prepacked_model != 1 && weight < 0.01)      //清理隐藏商品
                            {

                                // Outside prepacked mode, an unstable near-empty reading also
                                // clears AI-loaded goods and asks for a fresh recognition on the
                                // next load.
                                ClearGoodsShow();
                                sys_variable.AiLoadItemFlag = 0;   //默认无加载商品
                                sys_variable.clearAiLoadItemFlag=1;

                                LB_WeightData.ai_reflesh_data = 1;    //重置重量需要刷新

                            }
                        } else {
                            //手动界面,处理逻辑

                            if(Math.abs(LB_WeightData.last_net_weight - weight) > 0.01)
                            {

                                // In manual mode, a move of more than 0.01 to or from empty clears
                                // the typed query, so recognition can take over again.
                                if(weight<=0.01||LB_WeightData.last_net_weight<=0.01)
                                clear_query_modle();

                            }

                        }

                    }

                }

            }

    }

    public void ShowMsgInfo(String msg)
    {
        TextView txt=(TextView) findViewById(R.id.tvMsgInfo);
        txt.setText(msg);
    }


    /**
     * Runs on every timer tick through message 1002: updates the clock to the minute, the last
     * transfer time, the address label and the network icon.
     */
    public void setShowDateTime()
    {
        TextView tv_datetime_tip = (TextView) findViewById(R.id.tv_datetime_tip);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long today = System.currentTimeMillis();
        Date curDate = new Date(today);
        tv_datetime_tip.setText(formatter.format(curDate));

        TextView transfer=(TextView) findViewById(R.id.last_transfer_time);

        // An empty transfer time leaves the label blank. Otherwise the time is shown after its
        // caption.
        if(TextUtils.isEmpty(sys_variable.str_last_transfer_time))
            transfer.setText(sys_variable.str_last_transfer_time);
        else
        transfer.setText(getString(R.string.main_last_transfer_time)+sys_variable.str_last_transfer_time);

        // The address lookup is repeated only while no address has been found.
        if(TextUtils.isEmpty(Device_IPAddress))
        {
            Device_IPAddress=getDeviceIpAddress();
            if(!TextUtils.isEmpty(Device_IPAddress))
            {
                TextView tv_str_ipaddr = (TextView) findViewById(R.id.tv_str_ipaddr);
                tv_str_ipaddr.setText(Device_IPAddress);
            }

        }

        // A failure while reading the network state is ignored, and the icon and
        // Network_Connected_Status keep their previous values.
        try
        {
            boolean flag=isNetworkConnected(MainActivity.this);
            ImageView image_net_status = (ImageView) findViewById(R.id.image_net_status);
            if(flag)
            {

                image_net_status.setImageResource(R.drawable.online);

            }else {
                image_net_status.setImageResource(R.drawable.offline);
            }
            sys_variable.Network_Connected_Status=flag;
        }
        catch (Exception e)
        {

        }

    }


    /**
     * A null item only resets the price to 0 by weight and leaves the item fields in LB_WeightData
     * unchanged.
     */
    public void setItemInfo(Goods item)
    {
      if(item==null) {
          setItemPrice(0, (byte) 1);
          return;     //数据不需要重新赋值
      }

      // Going through String.valueOf keeps the value's short decimal text. For a float price such
      // as 12.3f this gives 12.3 instead of 12.300000190734863.
      BigDecimal unit_price_b =new BigDecimal(String.valueOf(item.getunit_price()));

      LB_WeightData.Item_No=item.getplu_code();
      LB_WeightData.Item_Name=item.getplu_name();

      // Item_sourcePrice keeps the item's own price. Item_Price starts equal to it and may be
      // replaced by a price change in exec_print.
      LB_WeightData.Item_sourcePrice=unit_price_b.doubleValue();
     LB_WeightData.Item_Price=unit_price_b.doubleValue();

      setItemPrice(LB_WeightData.Item_Price,item.getby_count());

      ShowMsgInfo(LB_WeightData.Item_Name);

    }

    private void App_Net_GetInfo() {

        // Database sync is queued only when a host URL is set.
        if(!TextUtils.isEmpty(sys_variable.host_url))
        {
            //SQL刷新
            getItemBySQLServer();

        }

    }

    private void printLable_Ex(Goods item, double count) {


        // Stored before the checks, so even a refused print leaves this as the count used by the
        // next reprint.
        last_print_count=count;
        //无一口价时,有皮重的商品实重须大于皮重
        if(item.getfix_sumMoney()<=0D) {

            // Without a fixed total, an item with a tare needs a count above that tare. For
            // example, tare 0.050 with 0.040 on the scale is refused.
            if (item.gettare_weight() > 0 ){ //商品有皮重

                if(count<=item.gettare_weight()){
                    comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_weightexception_msg));
                    return;
                }

            }
        }

        // Item_Price must be positive. It comes from setItemInfo or a price change.
        if (LB_WeightData.Item_Price <= 0 )
        {
            comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_item_priceexcept_hint));

            return;		//单价异常
        }

        if(item!=null)
        {
            //语音播报
            {
                // Speech runs before printing. comm_funs.speech_comm receives the item and count.
                comm_funs.speech_comm(MainActivity.this, item, count);
            }

        }

        if(sys_variable.screen_size_type==1)
        {
        // Portrait shows the item name in a centred toast.
        ToastItemMessage(MainActivity.this,item.getplu_name(),"");
        }


        if (CustomerPresentation != null) {

            CustomerPresentation.setItemInfo(item);
        }

        // Multi-label mode builds a sale note and adds it to lab_goods_list instead of printing.
        // The batch is printed later with the list's print button.
        if(sys_variable.onelabel_goods_model==1)
        {

            String s_count="0"; //计量
            String s_sumMoney="";           //总额
            boolean b_fix_sumMoney=false;        //一口价

            if(item.getfix_sumMoney()>0)          //固定金额
            {

                // A fixed total counts as one unit at that amount, and Item_Price is replaced with
                // it.
                LB_WeightData.Item_Price=item.getfix_sumMoney();
                s_count="1";
                s_sumMoney=comm_funs.formatMoney(LB_WeightData.Item_Price);  //保留2位小数
                b_fix_sumMoney=true;


            }
            else
            {


            if(item.getby_count()==2)
            {
                // By-count quantities are rounded to whole pieces. For example, 2.6 gives "3".
                s_count=String.valueOf(Math.round(count));    //计件整数存储
                s_sumMoney=comm_funs.formatMoney(LB_WeightData.Item_Price,count);  //保留2位小数

            }
            else
            {

                //按净重计量
                double netweight=count-item.gettare_weight();
                // By-weight quantities subtract the item's own tare. For example, 1.250 with tare
                // 0.050 gives "1.200".
                s_count=String.format("%.3f",netweight);

                s_sumMoney=comm_funs.formatMoney(LB_WeightData.Item_Price,netweight);  //保留2位小数

            }

            }



            // The barcode is built from the label number, codes, amount, quantity and pricing
            // type. An empty result stops the sale with the amount in the message.
            String barCode=Print_API.Get_BarCodeEx(item.getlabel_no(),item.getplu_code(),item.getsub_code(),comm_funs.strToDouble(s_sumMoney,0),comm_funs.strToDouble(s_count,0),item.getby_count());
            if(TextUtils.isEmpty(barCode))
            {
                comm_funs.showMsgBox(MainActivity.this,getString(R.string.main_sumexception_msg)+s_sumMoney);
                return;
            }


            if(lab_goods_list==null)
                lab_goods_list=new ArrayList<weight_notes>();

            // The list holds at most 8 labels. A ninth is refused until the batch is printed or
            // entries are deleted.
            if (lab_goods_list.size() >= 8)
            {
                //超了可以重打,不能新增加
                comm_funs.showMsgBox(MainActivity.this, getString(R.string.main_print_overflow_msg));
                return;
            }

            LB_WeightData.is_top=0;
            LB_WeightData.is_recognize_ok=0;    //未识别OK

            weight_notes item_note=new weight_notes();
            item_note.item_code=item.getplu_code();
            item_note.item_name=item.getplu_name();
            // The recorded weight is the scale's last net weight. Large-pack sales of weighed
            // items record the typed weight instead, with a suffix on the name.
            item_note.sale_weight=(float)LB_WeightData.net_weight;

            if(sys_variable.bigprepacked_model==1&&item.getby_count()==1) {
                //大包装

                item_note.item_name=item_note.item_name+"("+getString(R.string.main_bigprepacked_name)+")";
                item_note.sale_weight=(float)count;             //使用输入的重量
            }

            // Barcode, count and money are copied from the LB_WeightData print fields.
            item_note.bar_code=LB_WeightData.print_bar_code;
            item_note.sale_count= (float)LB_WeightData.print_sale_count;

            item_note.sale_sourceprice=(float)LB_WeightData.Item_sourcePrice;
           item_note.sale_price=(float)LB_WeightData.Item_Price;
            item_note.sale_money=(float)LB_WeightData.print_sale_money;


            item_note.ini_weight=0;
            item_note.item_tare= item.gettare_weight();
            item_note.tare_weight=(float)LB_WeightData.net_tare;
            // The recognition ID is stored with the note so the sale can be linked to the AI
            // result.
            item_note.ai_sid=sys_variable.recognizedID;
            item_note.b_fix_money=b_fix_sumMoney;

            //上报AI识别记录
            if(AIHelper.getUseAIFlag())
            {

                // AI sale reports are sent only when the scale shows at least 0.01.
                if(LB_WeightData.net_weight>=0.01)
                {
                    AIHelper.uploadReportItem(item_note);
                }
            }
            item_note.is_top=LB_WeightData.is_top;
            item_note.is_recognize_ok=LB_WeightData.is_recognize_ok;    //是否识别OK

            // The note is added to the list and the list redrawn. The click count and the local
            // sale record are updated now, before the batch is printed.
            lab_goods_list.add(item_note);
            initLabGoodsList();

            //Sql Update
            dal_goods goods=new dal_goods();
            goods.setClickCount(item.getplu_code());

            //本地数据库备份
            dal_weight_notes notes=new dal_weight_notes();
            notes.add(item_note);

            // The hot list is rebuilt so the item just sold moves to the front.
            initHotGoodsList();

        }
        else
        {

        // Single-label mode prints at once. Print_API.exec_print_comm receives the item and the
        // count.
        int printResult = Print_API.exec_print_comm(item, count);
        if (printResult != 0) {
            // A failed print resets the last printed weight to 0, so the same weight is not
            // refused as a repeat on the next try.
            LB_WeightData.last_print_net_weight=0;
            comm_funs.showMsgBox(MainActivity.this, Print_API.getErrMsg());
        }
        else if(item!=null)
        {
            //写入交易记录
            LB_WeightData.is_top=0;
            LB_WeightData.is_recognize_ok=0;    //未识别OK

            // Sale record for a printed label. It holds the same fields as the multi-label note,
            // with the fixed-total flag taken from the item.
            weight_notes item_note=new weight_notes();
            item_note.item_code=item.getplu_code();
            item_note.item_name= item.getplu_name();
            item_note.sale_weight=(float)LB_WeightData.net_weight;

            if(sys_variable.bigprepacked_model==1&&item.getby_count()==1) {
                //大包装

                 item_note.item_name=item_note.item_name+"("+getString(R.string.main_bigprepacked_name)+")";
                item_note.sale_weight=(float)count;             //使用输入的重量
            }

            item_note.bar_code=LB_WeightData.print_bar_code;
            item_note.sale_count= (float)LB_WeightData.print_sale_count;
            item_note.sale_sourceprice=(float)LB_WeightData.Item_sourcePrice;
            item_note.sale_price=(float)LB_WeightData.Item_Price;
            item_note.sale_money=(float)LB_WeightData.print_sale_money;

            item_note.ini_weight=0;
            item_note.item_tare= item.gettare_weight();
            item_note.tare_weight=(float)LB_WeightData.net_tare;

            item_note.ai_sid=sys_variable.recognizedID;

            //上报AI识别记录
            if(AIHelper.getUseAIFlag())
            {

                if(LB_WeightData.net_weight>=0.01)
                {
                    AIHelper.uploadReportItem(item_note);
                }

            }

            item_note.is_top=LB_WeightData.is_top;
            item_note.is_recognize_ok=LB_WeightData.is_recognize_ok;    //是否识别OK
            item_note.b_fix_money=(item.getfix_sumMoney()>0) ? true:false;  //一口价


            //Sql Update
            dal_goods goods=new dal_goods();
            // The click count feeds the hot goods ordering. The sale is also kept in the local
            // sale records.
            goods.setClickCount(item.getplu_code());

            dal_weight_notes notes=new dal_weight_notes();
            notes.add(item_note);

            initHotGoodsList();
        }

        }

        // After any path that did not return early, the input is cleared and the stored keyboard
        // preference is applied again.
        recoverInitialWindows(true);    //打印完后恢复窗口界面状态

    }

    private void printLable_Feed() {
        //走纸

        if (Print_API.printLable_Feed() != 0)
            comm_funs.showMsgBox(MainActivity.this,Print_API.getErrMsg());	//提示语

    }
    /**
     * Converts the scale result codes listed here to their message strings. Any other code returns
     * an empty message, so the message line is blanked.
     */
    private String getErrStatus(int num)
    {

        String errmsg="";
        switch (num)
        {
            case -2:		//过载
                errmsg= getString(R.string.comm_overload);
                break;
            case -3: 	//零点未校准
                errmsg= getString(R.string.comm_zero_nocalibration);
                break;
            case -4: 	//任意值未校准
                errmsg= getString(R.string.comm_anyvalue_nocalibration);
                break;
            case -5: 	//清零异常
                errmsg= getString(R.string.comm_clearzero_error);
                break;
            case -13: 		//运行区域错
                errmsg=getString(R.string.comm_not_setusearea);
                break;
            default:
                errmsg="";


        }

        return  errmsg;
    }

    void get_weights() {
        // One-element arrays receive the scale's raw weight and tare. motionless[0] is the stable
        // flag and motionless[1] the zero flag.
        int[] weight = new int[1];
        int[] tare = new int[1];
        int[] motionless = new int[2];

        // Without an open scale nothing is read, and the display keeps its last values.
        if( mLongflgScale==null)
            return;


        int result= mLongflgScale.get_weights_longfly(weight ,tare ,motionless );

        switch (result){
            case 0:
            case -1:
                // Results 0 and -1 both carry a reading. Raw values are in thousandths, so 1234
                // becomes 1.234.
                double get_weight = weight[0] * 0.001d;
                double get_tare = tare[0] * 0.001d;
                int stable = motionless[0];
                int atZero = motionless[1];
                // getStatus stores the flags and values first, because setNetweight reads them
                // from LB_WeightData.
                getStatus(stable,atZero,get_weight,get_tare);
                setNetweight(get_weight);
                Log.i("Handler", "get_weights: weight="+get_weight+" tare="+get_tare);

                //客显称重数据
                if(CustomerPresentation != null)
                                                                {
                                                                    // The second screen also receives each new net
                                                                    // weight.
                                                                    CustomerPresentation.setCustomerNetweight(get_weight);
                                                                        }
                break;

            // -9 starts the firmware upgrade dialog unless an upgrade is already running.
            case -9:
                if(!run_updateescale_doing)
                ScaleUpdate_showProgressDialog();
                break;
            // -13 asks handler to open the operating-area dialog through message 2005.
            case -13:
                Message msg_setAreaMSg=new Message();
                msg_setAreaMSg.what=2005;
                handler.sendMessage(msg_setAreaMSg);
                break;

              default://-7 正在返回去皮或者清零命令
                // -7 keeps the current display. Other codes show their message and dashes in place
                // of the weight.
                if(result!=-7) {
                    ShowMsgInfo(getErrStatus(result));
                    Log.e("Handler", "result: "+result);
                    TextView txt=(TextView) findViewById(R.id.tvItemWeight);
                    txt.setText("------");
                }
                // Every error result marks the reading unstable, so exec_print waits or refuses a
                // weighed sale.
                LB_WeightData.Is_Ok=0;      //不稳定

                break;
        }

    }

    /**
     * 开始定时任务(每10秒一次)
     * **/
    private void StartTimesTask() {
        // Schedules one task with a 10-second first delay and a 10-second period. The task itself
        // only posts messages, so handler does the screen work on the main thread.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {

                   // A local copy of the sync interval. A value of 0 or less becomes 10 below.
                   byte update_frequency = sys_variable.update_frequency;
					
					if(mLongflgScale==null)
						Log.e("StartTimesTask", "mLongflgScale=null");
						
                    // The tick counters live in comm_funs, so they keep counting across timer
                    // restarts in the same process.
                    comm_funs.time_task_run_count++;
                    comm_funs.time_task_run_count_DownImages++;

                   boolean update_escaleFlag = false;      //更新电子秤

                   if (update_frequency <= 0)
                       update_frequency = 10;

                    // While no upgrade is running, a failed earlier upgrade asks for a retry.
                    // Otherwise the scale version is read once while the stored version text is
                    // empty.
                    if( !run_updateescale_doing )
                    {


                        if(update_escale_errorflag )      //上次升级不成功,重新升级
                        {
                            update_escaleFlag = true;
                        }
                        else {

                            if(TextUtils.isEmpty(comm_funs.get_eScaleWeightVerNo()))
                            {

                                //读取秤版本号
                                byte [] Info_Version_Msg = new byte[20];
                                if(mLongflgScale!=null)
                                {

                                mLongflgScale.Order_ReadVer(Info_Version_Msg);

                                }
                           }
                        }

                        //进行电子秤升级
                        if (update_escaleFlag) {


                            // Message 2003 opens the upgrade dialog on the main thread.
                            Message scaleErrorMsg = new Message();
                            scaleErrorMsg.what = 2003;
                            handler.sendMessage(scaleErrorMsg);

                        }


                    }


                            //每 update_frequency 分钟同步一次商品数据
                            if (0 == (comm_funs.time_task_run_count % (update_frequency * 6))) {
                                // Sync every update_frequency × 6 ticks. For example, 10 gives 60
                                // ticks of 10 seconds, a sync every 10 minutes, and handler runs
                                // it only when data_link_mode is 1.
                                Log.e("StartTimesTask", "-2 run times : " + String.valueOf(comm_funs.time_task_run_count));

                                Message dateMsg = new Message();
                                dateMsg.what = 1000;
                                handler.sendMessage(dateMsg);

                             }


                            //首次运行时重置图片下载索引
                         if (comm_funs.time_task_run_count_DownImages == 1) {
                             // Resets the file download index on the tick where the image counter
                             // reaches 1.
                             Comm_App.Comm_FileIdx=0;

                              }
                              // Every third tick (30 s) posts message 1001, which handler only
                              // logs when item images are on.
                              if (0 == (comm_funs.time_task_run_count % 3))
                              {

                                  Message uploadMsg = new Message();
                                  uploadMsg.what = 1001;
                                  handler.sendMessage(uploadMsg);

                              }


                            // Every second tick (20 s) posts message 1003 to handler.
                            if (0 == (comm_funs.time_task_run_count %2)) {
                                Log.e("StartTimesTask", "upLoadItemMsg : " + String.valueOf(comm_funs.time_task_run_count));
                                Message upLoadItemMsg = new Message();
                                upLoadItemMsg.what = 1003;
                                handler.sendMessage(upLoadItemMsg);
                            }

							// Every 17th tick (170 s) posts message 2001, which sends system
							// information when upload_sys_info is 0.
							if (0 == (comm_funs.time_task_run_count % 17)) {
                                Log.e("StartTimesTask", "updateApkMsg : " + String.valueOf(comm_funs.time_task_run_count));
                                Message updateApkMsg = new Message();
                                updateApkMsg.what = 2001;
                                handler.sendMessage(updateApkMsg);
                            }


                            // Every 60th tick (10 minutes) posts message 1004 to handler.
                            if (0 == (comm_funs.time_task_run_count % 60)) {
                                Log.e("StartTimesTask", "reportMsg : " + String.valueOf(comm_funs.time_task_run_count));
                                Message reportMsg = new Message();
                                reportMsg.what = 1004;
                                handler.sendMessage(reportMsg);
                            }

                    // Every tick refreshes the clock, transfer time, address and network icon
                    // through message 1002.
                    Message msg_datetime=new Message();
                     msg_datetime.what=1002;
                     handler.sendMessage(msg_datetime);

                }

            }, 10000, 10000);
        }
    }


    /**
     * Main-thread handler for scale and timer messages: 100 reads the scale, 1000 syncs, 1002
     * refreshes the clock, 2003 and 2004 run and report the firmware upgrade, 2005 opens the area
     * dialog.
     */
    Handler handler = new Handler()
    {

        String TAG = "Handler";

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 100:
                    get_weights();
                    break;

                case 1000:
                    Log.e(TAG, "times: " + String.valueOf(1000));
                    // Database sync runs only in data link mode 1.
                    if(sys_variable.data_link_mode == 1) {
                        App_Net_GetInfo();
                    }

                break;

                case 2001:
                    Log.e(TAG, "times: " + String.valueOf(2001));
                    // System information is sent only while upload_sys_info is 0.
                    if(sys_variable.upload_sys_info==0)     //缺省为0
                    {
                         Http_ApkUpdate.Comm_App_postdataInfo_Put(null);
                    }
                    break;

                case 1001:

                    if(sys_variable.show_itemImages_flag==1) {

                        Log.e(TAG, "upDateItemImage: " + String.valueOf(1001));

                    }

                    break;

                case 1002:
                    // 时间日期
                    setShowDateTime();
                    break;

                case 2003:
                    // Starts the upgrade dialog requested by the timer.
                    ScaleUpdate_showProgressDialog();
                    break;

                case 2004:
                    // Shows the upgrade result text sent by the upgrade thread.
                    String msg_upalerts=(String) msg.obj;
                    comm_funs.showMsgBox(MainActivity.this,msg_upalerts);
                    break;
                // The area dialog opens only when Open_SetAreaFrom_model is 0.
                case 2005:
                    // 打开运行区域设置
                    if(sys_variable.Open_SetAreaFrom_model==0)
                        showSetAreaDialog(onSetAreaClickListener);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);

        }



    };

    /**
     * Shows a short custom toast with the item name, centred with a small offset. Any earlier
     * toast is cancelled first, and nothing is shown once the activity is finishing.
     */
    private void ToastItemMessage(final Context context, final String name, final String price) {

        try {
            if (select_item_toast != null) {
                select_item_toast.cancel();
                select_item_toast = null;
            }

            if (context == null)
                return;

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_item_style, null);
            ImageView img = (ImageView) layout.findViewById(R.id.tvImageToast);
            TextView  tvTitle   =(TextView)layout.findViewById(R.id.tvTitleToast);
            tvTitle.setText(name);

            select_item_toast = new Toast(context);
            select_item_toast.setGravity(Gravity.CENTER, 12, 20);
            select_item_toast.setDuration(Toast.LENGTH_SHORT);
            select_item_toast.setView(layout);

            if (!MainActivity.this.isFinishing())
                select_item_toast.show();

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }


    /**
     * 获取设备的ip
     * @return null或者ip
     */
    private String getDeviceIpAddress() {
        String ipddr = null;

       // A Wi-Fi address is preferred. Otherwise the first non-loopback IPv4 address of any
       // interface is used. Each result carries its "WiFi IP:" or "Net IP:" prefix, and null means
       // none was found.
       String wifiIp= getlocalWifiip();
       if(!TextUtils.isEmpty(wifiIp))
           ipddr = wifiIp;
       else
       {
           ipddr = getLocalIpAddress();
       }

        return ipddr;

    }



    /**
     * 获取wifi的ip地址
     * @return null或者ip
     */
    private String getlocalWifiip() {

        //获取wifi服务
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiinfo.getIpAddress();
        // The Wi-Fi API reports 0 when there is no address, which returns null without a prefix.
        String wifiip = ipAddress != 0 ? intToIp(ipAddress) : null;   //0表示未连接

        if (TextUtils.isEmpty(wifiip))
            return wifiip;
        else
            return "WiFi IP:"+wifiip;

    }

    private String intToIp(int i) {

        // The address int holds the first octet in its lowest byte. For example, 0x0101A8C0
        // becomes 192.168.1.1.
        return (i & 0xFF )  + "." +
                ((i >> 8 ) & 0xFF)  + "." +
                ((i >> 16 ) & 0xFF) + "." +
                ( i >> 24 & 0xFF) ;

    }


    /**
     * 获取本机网络ip
     */
    public String getLocalIpAddress() {

        String ipaddress=null;

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); ipaddress == null && en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet6Address) {
                        continue;
                    }
                    String ip = inetAddress.getHostAddress();
                    if (!"127.0.0.1".equals(ip)) {
                       ipaddress =ip;
                       break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        // Returns null or empty unchanged, and otherwise adds the "Net IP:" prefix.
        if (TextUtils.isEmpty(ipaddress))
            return ipaddress;
        else
            return "Net IP:"+ipaddress;

    }

    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network returns false.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取当前活动网络信息
            NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /*	启动客显副屏*/
    private  void setCustomerDisplay(){
        // The second screen is used only when ads are enabled and at least one presentation
        // display exists. An existing presentation is reused and shown again.
        if(sys_variable.advs_start_flag==1) {   //广告有效

            DisplayManager mDisplayManager;
            mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            Display[] presentationDisplays = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

            if (presentationDisplays.length > 0) {
                // Use the first presentation display.
                Display display = presentationDisplays[0];
                //设置副窗口内容
                if (CustomerPresentation == null) {
                    CustomerPresentation = new CustomerDisplay(this, display);

                }

                CustomerPresentation.show();
            }
        }

    }

    //升级称重固件
    private void ScaleUpdate_showProgressDialog(){

        // Shows a non-cancelable dialog while firmware from the assets is sent. Steps in order:
        // enter upgrade mode, send 64-byte chunks, send the end command. Result codes: -12 asset
        // read failed, -10 a chunk was refused, -11 the end was refused. The outcome goes to
        // handler as 2004, and update_escale_errorflag makes the timer retry after a failure.
        // Set when the dialog opens. While true, -9 readings and the timer do not start another
        // upgrade.
        run_updateescale_doing = true;
        // The scale reference is copied, so the worker keeps using this connection even if
        // mLongflgScale is cleared while the upgrade runs.
        final Longfly_Scale scale = mLongflgScale;
        final ProgressDialog loadingProgressDialog = new ProgressDialog(this);
        loadingProgressDialog.setProgress(0);
        // The dialog cannot be cancelled, so it stays up until the worker closes it.
        loadingProgressDialog.setCancelable(false);//不可被取消
        loadingProgressDialog.setTitle( "称重程序升级,请勿操作!!");
        loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置样式
        loadingProgressDialog.setMax(100);//设置进度条的最大值
        loadingProgressDialog.show();

        // The upgrade runs on a new thread, and its result reaches the screen through handler
        // message 2004.
        new Thread(new Runnable(){

            @Override
            public void run(){
                byte[] inputbyte = null;
                // Chunk size in bytes for each send.
                int size=64;
                int result=0;
                try
                {
                  InputStream aiStream=getAssets().open("WeighScale_M130_V5.20.220427_51D1.bin");
                    // available() sizes the buffer, and one read fills it. A failure here becomes
                    // result -12 and skips the scale commands.
                    int length_write = aiStream.available();

                    inputbyte = new byte[length_write];
                    aiStream.read(inputbyte);
                    aiStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    result=-12;
                }

                if(result==0){
                    // Upgrade mode must be entered first. A closed scale gives -1.
                    result=(scale!=null) ? scale.Order_Upgate_Mode() : -1;
                }

                if(result==0) {

                    try {


                        int cur_pos = 0;
                        int offset = size;
                        // Larger files are sent in 64-byte slices. For example, a 150-byte file
                        // goes as 0–64, 64–128 and 128–150, with progress 42, 85 and 100.
                        if (inputbyte.length > offset){

                            byte[] inputbyteSub = null;

                            while (1 == 1) {

                                inputbyteSub = Arrays.copyOfRange(inputbyte, cur_pos, offset);
                                result=scale.Order_Upgate_SendData(inputbyteSub, inputbyteSub.length);

                                if (0==result) {
                                    // Progress is the end of the slice just sent as an integer
                                    // percent of the file size.
                                    int percent=offset*100/inputbyte.length;
                                    loadingProgressDialog.setProgress(percent);


                                    cur_pos = offset;
                                    if (offset < inputbyte.length) {
                                        offset += size;
                                        // The last slice is cut at the file end, and the loop
                                        // stops after that slice is accepted.
                                        if (offset > inputbyte.length)
                                            offset = inputbyte.length;
                                        //继续发送
                                    } else {
                                        //发送完成
                                        break;
                                    }
                                } else {

                                    // Any refused slice stops the transfer with result -10.
                                    result=-10;
                                    break;

                                }
                            }

                        }

                        else {

                            // A file of 64 bytes or less is sent in one piece and shows 100
                            // percent.
                            byte[] inputbyteSub = Arrays.copyOfRange(inputbyte, 0, inputbyte.length);

                            if ( 0==scale.Order_Upgate_SendData(inputbyteSub, inputbyteSub.length))
                            {
                                result=0;
                                int percent=inputbyte.length*100/inputbyte.length;
                                loadingProgressDialog.setProgress(percent);
                            }
                            else
                            {
                                result=-10;
                            }

                        }


                        // The end command is sent only after every slice was accepted. On success
                        // the stored version is cleared so the timer reads the new version.
                        if(result==0) {
                            //发送结束命令
                            if (scale.Order_Upgate_End() != 0) {
                                result=-11;
                            } else {
                                //清空版本号,下次重新读取
                                comm_funs.set_eScaleWeightVerNo("");
                            }

                        }

                    } finally {

                        // The running flag is cleared in finally, so it is reset even if a send
                        // throws.
                        run_updateescale_doing=false;

                    }
                }


                // Also cleared on the paths that never entered the transfer, such as an asset read
                // failure.
                run_updateescale_doing=false;

                Message emsg=Message.obtain();
                String msgerr="";
                if(result==0) {

                   msgerr = getString(R.string.comm_update_succeedmsg);

                   update_escale_errorflag=false;

                } else {

                   msgerr = getString(R.string.comm_update_errormsg)+result;
                   // A failed upgrade sets update_escale_errorflag, so the next timer tick asks
                   // for another attempt. The message shows the result code.
                   update_escale_errorflag=true;
                }

                emsg.what=2004;
                emsg.obj = msgerr;
                 if(handler!=null)
                 handler.sendMessage(emsg);

                // The dialog is closed after the result message is posted.
                loadingProgressDialog.cancel();

            }
        }).start();


    }

}
