/*
 * Prints price labels for one prepackaged item, either when a button is pressed or automatically
 * once the scale reports a steady weight. A Timer fires every 100 ms and queues a picture capture
 * on a one-thread pool. The capture callback posts message 101 to the handler, which shows the
 * bitmap on the dialog's thread and runs the auto-print check. Each print run goes through
 * print_labs_comm, which starts a PrintThread. That thread polls the printer status, prints the
 * number of labels typed on the on-screen keypad, and reports progress back through handler
 * messages 102 to 104. item_model, now_print_weight, i_print_totalcount and is_printing_false are
 * shared between the handler, the buttons and the print thread.
 */
package lf.eScale.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lf.eScale.R;
import lf.eScale.print_comm.Print_API;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.FileUtil;
import lf.eScale.ui.comm.LB_WeightData;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.QueueNotFullEnqueueThreadPool;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;

public class prepackaged_dialog extends Dialog {
    /**
     * Public and static, so every instance of this dialog and any other code that takes it share
     * one lock; the handler holds it while it processes a captured picture.
     */
    public  static Lock ai_Bitmap_lock = new ReentrantLock();
    /**
     * Pool created with a size of 1; the timer adds a capture task to it every 100 ms through
     * ThreadTakePicture.
     */
    QueueNotFullEnqueueThreadPool TakePicturePool = new QueueNotFullEnqueueThreadPool(1);
    private Timer mTimer = null;
    private Goods item_model;
    private String item_ID = "";
    /**
     * Weight of the last label that printed successfully, set in printLable_Ex; copy print reuses
     * it and stays at 0 until a label succeeds.
     */
    private double last_print_count = 0.00;
    private boolean is_weightOk = false;
    Activity context;
    /**
     * Counts steady scale readings in a row; auto print needs at least three, and any unsteady
     * reading resets it to 0.
     */
    private int dataOk_Count = 0;
    /**
     * Reference weight for auto print: a new run starts only when the steady net weight differs
     * from it by at least 0.04. Example: stored 0.50, scale 0.52 gives a difference of 0.02 and no
     * print; scale 0.55 prints and stores 0.55.
     */
    private double last_print_weight = 0.00;
    /**
     * Weight passed to every label of the current run; set in print_labs_comm before the thread
     * starts.
     */
    private double now_print_weight = 0.00;
    /**
     * Number of labels the current run should attempt, read from the keypad field in
     * print_labs_comm.
     */
    private int i_print_totalcount = 0;
    /**
     * True while a print run is active. Auto print skips when it is set, and PrintThread sets it
     * under the dialog's monitor so that only one run proceeds.
     */
    private volatile boolean is_printing_false = false;
    private View.OnClickListener mClickListener;
    /**
     * Invoked with each captured bitmap from the capture thread; the bitmap is forwarded as
     * message 101 so that views are only touched on the handler's thread.
     */
    public Lb_Keys.OnTakePictureListener TakePictureListener = new Lb_Keys.OnTakePictureListener() {
        @Override
        public void onSetBitMap(Bitmap obj) {
            Message ms = new Message();
            ms.what = 101;
            ms.obj = obj;
            handler.sendMessage(ms);
        }
    };
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the dialog.
     * Codes: 101 is a picture plus the auto-print check, 102 is a run start, 103 is a success
     * count, 104 is a printer error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101: {
                    Bitmap obj = (Bitmap) msg.obj;
                    ai_Bitmap_lock.lock();
                    try {
                        if (obj != null) {
                            ImageView imageView = (ImageView) findViewById(R.id.ai_imageview);
                            imageView.setImageBitmap(obj);
                            imageView.refreshDrawableState();
                        }
                        // Auto print needs all of these: the global switch is on, an item is
                        // loaded, the item is not by_count 2 (that mode asks for a typed quantity
                        // in exec_print_comm), and no run is active.
                        if (sys_variable.Auto_start_printModel && item_model != null && item_model.getby_count() != 2 && ! is_printing_false) {
                            is_weightOk = LB_WeightData.Is_Ok == 1;
                            if (is_weightOk) {
                                dataOk_Count++;
                                // Example: steady, steady, steady brings the count to 3 and allows
                                // a print. While the scale stays steady the count keeps rising, so
                                // the weight test below runs again on every frame.
                                if (dataOk_Count >= 3) {
                                    if (LB_WeightData.net_weight >= 0.04) {
                                        // This difference test stops a package that stays on the
                                        // scale from being printed again on every frame.
                                        if (Math.abs(last_print_weight - LB_WeightData.net_weight) >= 0.04) {
                                            last_print_weight = LB_WeightData.net_weight;
                                            print_labs_comm(LB_WeightData.net_weight);
                                        }
                                    } else {
                                        // A near-empty scale resets the reference to the small
                                        // reading. Example: stored 0.50, scale emptied to 0.00
                                        // stores 0.00; the next 0.50 package then differs by 0.50
                                        // and prints.
                                        last_print_weight = LB_WeightData.net_weight;
                                    }
                                }
                            } else
                                dataOk_Count = 0;

                        }
                    } finally {
                        ai_Bitmap_lock.unlock();
                    }
                }
                break;
                case 102: {
                    // Posted at the start of every run with the label total; it also clears any
                    // earlier printer error text.
                    TextView txt_RedValue = (TextView) findViewById(R.id.tv_print_total);
                    txt_RedValue.setText((String) msg.obj);
                    TextView tv_errmsg_tip = (TextView) findViewById(R.id.tv_errmsg_tip);
                    tv_errmsg_tip.setText("");
                }
                break;
                case 103: {
                    TextView tv_print_success_count = (TextView) findViewById(R.id.tv_print_success_count);
                    tv_print_success_count.setText((String) msg.obj);
                }
                break;
                case 104: {
                    // Shows the printer error in a message box and keeps it on screen until the
                    // next run posts 102.
                    comm_funs.showMsgBox(context, (String) msg.obj);
                    TextView tv_errmsg_tip = (TextView) findViewById(R.id.tv_errmsg_tip);
                    tv_errmsg_tip.setText((String) msg.obj);
                }
                break;

            }
        }
    };

    public prepackaged_dialog(Activity context) {
        super(context);
        this.context = context;
    }

    public prepackaged_dialog(Activity context, String item_ID,  View.OnClickListener mClickListener) {
        super(context, 0);
        this.context = context;
        this.item_ID = item_ID;
        this.mClickListener = mClickListener;
    }

    @Override
    public void show() {
        // The window is kept non-focusable while it is shown and made immersive, then focus is
        // restored so the keypad and edit field take input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        comm_funs.fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
    @Override
    public void dismiss()
    {
        // The timer is cancelled first so no new capture tasks are queued after the dialog closes.
        if(mTimer!= null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        if (print_thread!=null) {
            Log.d("dismiss", "dismiss: ");
            // Only sets the stop flag; the thread finishes its current poll or label and leaves at
            // its next loop check.
            print_thread.stopThread();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById call below and before iniItemInfo, which also looks
        // up views.
        setContentView(R.layout.prepackaged_dialog);

        Window dialogWindow = getWindow();
        WindowManager m = context.getWindowManager();
        m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The dialog gets a fixed size of 800 by 600 pixels, whatever the display size.
        p.height =600;
        p.width =800;
        dialogWindow.setAttributes(p);
        Button btn_print  = (Button) findViewById(R.id.btn_print);
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exec_print_comm(false);
            }
        });
        Button btn_copy_print  = (Button) findViewById(R.id.btn_copy_print);
        btn_copy_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exec_print_comm(true);
            }
        });
        Button btn_set_back = (Button) findViewById(R.id.btn_set_back);
        // The caller's listener from the three-argument constructor; with the one-argument
        // constructor it is null.
        btn_set_back.setOnClickListener(mClickListener);
        final CheckBox chk_auto_flag = (CheckBox)findViewById(R.id.chk_auto_flag);
        // Both checkboxes write straight into global sys_variable fields, so the choice outlives
        // this dialog and is read by the handler and the print thread.
        chk_auto_flag.setChecked(sys_variable.Auto_start_printModel);
        chk_auto_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sys_variable.Auto_start_printModel = chk_auto_flag.isChecked();
            }
        });

        final CheckBox recovery_flag = (CheckBox)findViewById(R.id.chk_recovery_flag);
        recovery_flag.setChecked(sys_variable.print_recovery_paper);
        recovery_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sys_variable.print_recovery_paper = recovery_flag.isChecked();
            }
        });

        // Each keypad button appends its digit to the print count field through setKeyValue.
        Button btn_key_1 = (Button) findViewById(R.id.btn_key_1);
        btn_key_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("1");
            }
        });
        Button btn_key_2 = (Button) findViewById(R.id.btn_key_2);
        btn_key_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("2");
            }
        });
        Button btn_key_3 = (Button) findViewById(R.id.btn_key_3);
        btn_key_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("3");
            }
        });
        Button btn_key_4 = (Button) findViewById(R.id.btn_key_4);
        btn_key_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("4");
            }
        });
        Button btn_key_5 = (Button) findViewById(R.id.btn_key_5);
        btn_key_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("5");
            }
        });
        Button btn_key_6 = (Button) findViewById(R.id.btn_key_6);
        btn_key_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("6");
            }
        });
        Button btn_key_7 = (Button) findViewById(R.id.btn_key_7);
        btn_key_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("7");
            }
        });
        Button btn_key_8 = (Button) findViewById(R.id.btn_key_8);
        btn_key_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("8");
            }
        });
        Button btn_key_9 = (Button) findViewById(R.id.btn_key_9);
        btn_key_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("9");
            }
        });
        Button btn_key_0 = (Button) findViewById(R.id.btn_key_0);
        btn_key_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("0");
            }
        });
        Button btn_key_numdel = (Button) findViewById(R.id.btn_key_numdel);
        btn_key_numdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("del");
            }
        });
        // The item is loaded before the timer starts, so the first auto-print check can already
        // see item_model.
        iniItemInfo();
        StartTimesTask();
        this.setCancelable(true);
    }
    /**
     * Looks up the goods record for item_ID. When none is found, item_model stays null, the labels
     * keep their layout text, and both auto and weighed printing are skipped.
     */
    public  void iniItemInfo(){
        dal_goods goods = new dal_goods();
        item_model = goods.getModel(item_ID);
        if (item_model!=null) {
            TextView lbl_item_name = (TextView) findViewById(R.id.tv_item_name);
            TextView lbl_item_no = (TextView) findViewById(R.id.tv_item_no);
            lbl_item_name.setText(item_model.getplu_name());
            lbl_item_no.setText(item_ID);
        }
    }
    /**
     * Called on the Timer thread; each call queues one capture on the single-thread pool.
     */
    public void ThreadTakePicture() {
        TakePicturePool.addTask(new ThreadTakeRunnable());
    }
    private void StartTimesTask()
    {
        if(mTimer == null) {
            mTimer = new Timer();
            // The first run comes after 100 ms and then one every 100 ms, on the Timer's own
            // thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ThreadTakePicture();
                }
            }, 100, 100);
        }
    }
    /**
     * Capture task for the pool; any exception is printed and swallowed, so a failed capture does
     * not stop the timer from queueing more.
     */
    class ThreadTakeRunnable implements Runnable{
        @Override
        public void run() {
            try {
                AIHelper.Api_TakePicture(TakePictureListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Edits the print count field: "del" drops the last character, "clear" empties it, and any
     * other key is appended. Example: "12" then del gives "1"; "1" then del gives "".
     */
    public void setKeyValue(String key) {
        // 设置当前显示区域的数据，0-9是数字，一个回退，一个清空
        EditText txt_RedValue = (EditText) findViewById(R.id.edt_print_count);
        // 根据当前的情况，假如输入的是0-9之间的数字
        String old = txt_RedValue.getText().toString();
        int ind = old.length();

        // 如果选择的回退或者清空按钮
        if (key.equals("del")) {
            // 如果长度大于1
            if (ind > 1) {
                old = old.substring(0, old.length() - 1);
            } else
                old = "";

        } else {
            if (!key.equals("clear")) {
                old = old + key;
            } else {
                old = "";
            }
        }

        txt_RedValue.setText(old);
    }

    /**
     * Returns 0 on success, -1 when a check refuses the label, or else the printer's result code.
     * Example: tare 0.10 with weight 0.08 is refused because the weight is at or below the tare.
     * The item price must also be positive. The weight is stored for copy print only when the
     * print succeeds.
     */
    private int printLable_Ex(Goods goods,double last_print_count)
    {
        int iret = -1;
        if (goods.gettare_weight()>0&&last_print_count<=goods.gettare_weight())
        {
            comm_funs.showMsgBox(context,StringUtils.getString(R.string.main_weightexception_msg));
            return iret;
        }
        if (LB_WeightData.Item_Price<=0) {
            comm_funs.showMsgBox(context,StringUtils.getString(R.string.main_item_priceexcept_hint));
            return iret;
        }
        if (goods!=null)
            comm_funs.speech_comm(context,goods,last_print_count);
        iret = Print_API.exec_print_comm(goods,last_print_count);
        if (iret!=0)
            comm_funs.showMsgBox(context,Print_API.getErrMsg());
        else {
            this.last_print_count  = last_print_count;
        }
        return iret;
    }
    public void exec_print_comm(boolean isCopy)
    {
        EditText edt_print_count = (EditText) findViewById(R.id.edt_print_count);
        // Text that is empty or not a number gives 0 and is rejected below, so neither print
        // button does anything without a count.
        int print_count = comm_funs.strToInt(edt_print_count.getText().toString(), 0);
        if (print_count<=0) {
            comm_funs.showMsgBox(context,StringUtils.getString(R.string.main_count_error_msg));
            return;
        }
        // Copy print reuses the last successful weight; before any success that weight is 0, and
        // print_labs_comm returns at once.
        if (isCopy)
            print_labs_comm(last_print_count);
        else
        if (this.item_model!=null) {
            double cur_weight = 0.0;
            // For by_count 2 items the user types a quantity in a dialog. The trimmed value is
            // used in place of a weight and must be positive.
            if (this.item_model.getby_count()==2) {
                StringBuffer edt_count_res = new StringBuffer();
                boolean res = comm_funs.show_user_input_dialog(context,0, edt_count_res);
                if (!res) return;
                cur_weight = comm_funs.strToDouble(edt_count_res.toString().trim(), 1);
                if (cur_weight<=0) {
                    comm_funs.showMsgBox(context, StringUtils.getString(R.string.main_count_error_msg));
                    return;
                }
            }else {
                // Weighed items need a steady scale and a positive net weight at the moment the
                // button is pressed.
                if (LB_WeightData.Is_Ok!=1) {
                    comm_funs.showMsgBox(context, StringUtils.getString(R.string.main_weight_not_steady));
                    return;
                }
                if (LB_WeightData.net_weight<=0) {
                    comm_funs.showMsgBox(context, StringUtils.getString(R.string.main_weight_error_msg));
                    return;
                }
                cur_weight = LB_WeightData.net_weight;
            }
            print_labs_comm(cur_weight);
        }
    }
    public void print_labs_comm(double cur_weight)
    {
        // Zero or negative weights start nothing.
        if (cur_weight<=0)
            return;
        // A request made while the previous run is alive is dropped, not queued.
        if (print_thread != null && print_thread.isAlive())
            return;
        EditText edt_print_count = (EditText) findViewById(R.id.edt_print_count);
        int print_count = comm_funs.strToInt(edt_print_count.getText().toString(), 0);
        // These fields are written before start(), so the new thread sees them; they are read
        // again on each loop pass.
        this.now_print_weight = cur_weight;
        i_print_totalcount = print_count;
        if (print_thread!=null)
        {
            print_thread = null;
        }
        print_thread = new PrintThread();
        // Clears the stop flag that an earlier dismiss may have set, before the thread runs.
        print_thread.startThread();
        print_thread.start();
    }

   private PrintThread print_thread;
    /**
     * Runs a print loop on a plain thread: it reads the shared fields and reports through the same
     * handler messages as PrintThread. This loop has no stop flag, counts only status 6 as busy,
     * and gives up after 50 busy polls.
     */
    public void ThreadPrint() {
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 102;
                msg.obj = String.valueOf(i_print_totalcount);
                handler.sendMessage(msg);
                is_printing_false = true;
                int busy_total_count = 0;
                int i_total = 0;
                int success_count = 0;
                try {
                    while (i_total< i_print_totalcount) {
                        try {
                            int status = Print_API. get_print_status();
                            boolean is_errors_status = false;
                            boolean can_print_next = false;
                            switch (status)
                            {
                                case 0:
                                    can_print_next = true;
                                    break;
                                case 1:
                                    break;
                                case 2:
                                    if (!sys_variable.print_recovery_paper) {
                                        can_print_next = true;
                                    }
                                    break;
                                case 6:
                                    busy_total_count++;
                                    break;
                                default:
                                    is_errors_status = true;
                                    break;
                            }
                            if(is_errors_status)  {
                                Message msg1 = new Message();
                                msg1.what = 104;
                                msg1.obj = Print_API.get_printer_errmsg(status);
                                handler.sendMessage(msg1);
                                return;
                            }
                            if (can_print_next) {
                                i_total++;
                                busy_total_count = 0;
                                int iret_print;
                                iret_print = printLable_Ex(item_model,now_print_weight);
                                if (iret_print == 0) {
                                    //成功
                                    success_count++;
                                    Message msg1 = new Message();
                                    msg1.what = 103;
                                    msg1.obj = String.valueOf(success_count);
                                    handler.sendMessage(msg1);
                                }
                            }
                            if (busy_total_count>=50)
                                break;
                            Thread.sleep(200);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }finally {
                    is_printing_false = false;
                }
            }
        }.start();
    }
    /**
     * Runs one print run: it claims is_printing_false under the dialog's monitor and then polls
     * the printer every 200 ms. A label is printed whenever the status allows it, until the count
     * is reached, stopThread is called, an error status appears, or the printer stays busy too
     * long.
     */
    public class PrintThread extends Thread{
        public volatile boolean stop_runing = false;

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 102;
            msg.obj = String.valueOf(i_print_totalcount);
            handler.sendMessage(msg);
            // Check and set happen under one monitor, so two threads cannot both start. A losing
            // thread returns before the try block, so its finally never clears the winner's flag,
            // although it has already posted message 102.
            synchronized (prepackaged_dialog.this) {
                if(!is_printing_false)
                {
                    is_printing_false = true;
                }
                else
                    return;
            }
            int busy_total_count = 0;
            int i_total = 0;
            int success_count = 0;
            try {
                // i_total counts attempts, not successes. Example: with a count of 3 and the
                // second label refused, the loop still ends after three attempts and shows 2
                // successes.
                while (i_total< i_print_totalcount&&!stop_runing) {
                    try {
                        FileUtil.writeLogsToFile("Read status begin");
                        int status = Print_API. get_print_status();
                        FileUtil.writeLogsToFile("Read status="+status);
                        boolean is_errors_status = false;
                        boolean can_print_next = false;
                        // Status 0 prints. Status 2 prints only while paper recovery is off.
                        // Statuses 6 and 8 count as busy. Status 1, and status 2 with recovery on,
                        // only wait. Any other status ends the run with an error.
                        switch (status)
                        {
                            case 0:
                                can_print_next = true;
                                break;
                            case 1:
                                break;
                            case 2:
                                if (!sys_variable.print_recovery_paper) {
                                    can_print_next = true;
                                }
                                break;
                            case 6:
                            case 8:
                                busy_total_count++;
                                break;
                            default:
                                is_errors_status = true;
                                break;
                        }
                        if(is_errors_status)  {
                            Message msg1 = new Message();
                            msg1.what = 104;
                            msg1.obj = Print_API.get_printer_errmsg(status);
                            handler.sendMessage(msg1);
                            // Ending here still runs the finally, so is_printing_false is cleared
                            // and auto print can start again.
                            return;
                        }
                        if (can_print_next) {
                            i_total++;
                            busy_total_count = 0;
                            int iret_print;
                            iret_print = printLable_Ex(item_model,now_print_weight);
                            if (iret_print == 0) {
                                //成功
                                success_count++;
                                Message msg1 = new Message();
                                msg1.what = 103;
                                msg1.obj = String.valueOf(success_count);
                                handler.sendMessage(msg1);
                            }
                        }
                        FileUtil.writeLogsToFile("busy_total_count="+busy_total_count);
                        // Ten busy polls in a row end the run, about two seconds at 200 ms per
                        // poll; each printed label resets the counter. Waiting statuses do not
                        // count, so those keep polling until the stop flag is set.
                        if (busy_total_count>=10)
                            break;
                        // An interrupt during the sleep is only printed, and the loop goes on to
                        // the next poll.
                        Thread.sleep(200);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }finally {
                is_printing_false = false;
            }
        }
        public void stopThread()
        {
            // Volatile, so the print thread sees the change at its next loop check; a sleep in
            // progress is not interrupted.
            stop_runing = true;
        }
        public void startThread()
        {
            stop_runing = false;
        }
    }
}
