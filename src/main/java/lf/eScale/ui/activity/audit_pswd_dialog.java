/*
 * Shows a digit-only password prompt that blocks its caller until the prompt is confirmed or
 * cancelled. While open, it also scans camera captures for a QR code, which fills in the field and
 * confirms it. showDialog displays the window and runs a nested message loop until endDialog posts
 * a message whose handler throws, which unwinds back so the stored result can be returned.
 * onCreate starts a Timer that queues a capture every 250 ms and speaks a prompt from time to
 * time. Each captured bitmap is posted to a handler that shows it and tries to decode it, and
 * dismissing the dialog cancels the timer.
 */
package lf.eScale.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lf.eScale.R;
import lf.eScale.lable_prt.BarCodeUtils;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.QueueNotFullEnqueueThreadPool;
import lf.eScale.ui.comm.SpeechUtils;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.sys_variable;

public class audit_pswd_dialog extends Dialog {
    Activity context;
    public EditText edtInputNum;
    Handler mHandler;
    boolean dialogResult = false;
    /**
     * Static, so one lock is shared by every instance; the capture handler holds it while showing
     * and decoding each bitmap.
     */
    public static Lock ai_Bitmap_lock = new ReentrantLock();
    QueueNotFullEnqueueThreadPool TakePicturePool = new QueueNotFullEnqueueThreadPool(1);
    /**
     * Incremented on the Timer's thread after each tick; its multiple-of-20 values select the
     * ticks that also speak the prompt.
     */
    public int time_task_run_count=0;
    private Timer mTimer = null;
    private Button btn_InputNum_confirm, btn_InputNum_cancel;

    public audit_pswd_dialog(Activity context) {
        super(context);
        this.context = context;
    }

    public audit_pswd_dialog(Activity context, int themeResId) {
        super(context, 0);
        this.context = context;
    }

    /**
     * Does nothing, so calling show() on this dialog displays nothing; showDialog reaches
     * Dialog.show() through super.show() instead.
     */
    @Override
    public void show() {

    }

    @Override
    public void dismiss() {
        // Cancelling the timer here stops further speech and capture ticks whenever the dialog
        // closes, whether through endDialog, cancel or a direct dismiss.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.dismiss();
    }

    private void StartTimesTask() {
        if (mTimer == null) {
            mTimer = new Timer();
            // The first tick comes after 100 ms and then one every 250 ms. With the 20-tick check,
            // the prompt is spoken on ticks 0, 20, 40 and so on, about every 5 seconds, and every
            // tick queues one capture.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (time_task_run_count % 20 == 0) {
                        SpeechUtils.getInstance(context).speakText(StringUtils.getString(lf.eScale.R.string.audit_link_admin));
                    }
                    ThreadTakePicture();
                    time_task_run_count++;
                }
            }, 100, 250);
        }
    }

    /**
     * Needs showDialog to have run first, since mHandler is created there. The result is stored
     * before the message is sent, so it is already set when the handler's exception unwinds
     * showDialog.
     */
    public void endDialog(boolean value) {
        dismiss();
        this.dialogResult = value;
        Message msg = mHandler.obtainMessage();
        mHandler.sendMessage(msg);
    }

    public boolean showDialog() {
        // endDialog发送消息后抛出异常，用于跳出下面的消息循环
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                throw new RuntimeException();
            }
        };
        // 显示时设置窗口不可获取焦点，以保持全屏沉浸模式
        getWindow().setFlags(8, 8);
        super.show();
        comm_funs.fullScreenImmersive(this.getWindow().getDecorView());
        // 显示后恢复
        getWindow().clearFlags(8);
        try {
            Looper.getMainLooper();
            // Runs a nested loop on the current thread, so button clicks and posted captures keep
            // being handled while this call waits. It returns only when the RuntimeException from
            // mHandler is caught below.
            Looper.loop();
        } catch (RuntimeException e2) {
        }
        return dialogResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audit_pswd_dialog);
        Window dialogWindow = this.getWindow();
        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Type 1 gets 80% of the display width and any other type gets 40%; on a 1280-pixel
        // display that is 1024 or 512 pixels.
        if(sys_variable.screen_size_type == 1) {
            p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        }else{
            p.width = (int) (d.getWidth() * 0.4); // 宽度设置为屏幕的0.4
        }
        dialogWindow.setAttributes(p);

        edtInputNum = (EditText) findViewById(R.id.edtInputNum);
        // The number class with the password variation limits entry to digits and masks what is
        // shown.
        edtInputNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        btn_InputNum_confirm = (Button) findViewById(R.id.btn_InputNum_confirm);
        btn_InputNum_cancel = (Button) findViewById(R.id.btn_InputNum_cancel);

        btn_InputNum_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDialog(true);
            }
        });
        btn_InputNum_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDialog(false);
            }
        });

        //数字键盘事件
        Button button_1 = (Button) findViewById(R.id.btn_key_1);
        button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("1");
            }
        });
        Button button_2 = findViewById(R.id.btn_key_2);
        button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("2");
            }
        });
        Button button_3 = findViewById(R.id.btn_key_3);
        button_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("3");
            }
        });
        Button button_4 = findViewById(R.id.btn_key_4);
        button_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("4");
            }
        });
        Button button_5 = findViewById(R.id.btn_key_5);
        button_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("5");
            }
        });
        Button button_6 = findViewById(R.id.btn_key_6);
        button_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("6");
            }
        });
        Button button_7 = findViewById(R.id.btn_key_7);
        button_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("7");
            }
        });
        Button button_8 = findViewById(R.id.btn_key_8);
        button_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("8");
            }
        });
        Button button_9 = findViewById(R.id.btn_key_9);
        button_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("9");
            }
        });
        Button button_0 = findViewById(R.id.btn_key_0);
        button_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("0");
            }
        });
        Button button_point = findViewById(R.id.btn_key_point);
        // The decimal-point key is disabled, so its handler never adds a dot.
        button_point.setEnabled(false);
        button_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue(".");
            }
        });
        Button button_del = findViewById(R.id.btn_key_numdel);
        button_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("del");
            }
        });
        // The timer starts once, when the dialog's content is first created.
        StartTimesTask();
        this.setCancelable(true);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Back key or outside touch ends the blocking showDialog loop as a cancel.
        if (mHandler != null)
            endDialog(false);
    }

    /**
     * Appends the key to the end of the field's text whatever the cursor position. "del" removes
     * the last character, so "123" becomes "12", while one character or an empty field leaves the
     * text empty. "clear" empties the field; no key here sends it.
     */
    public void setKeyValue(String value) {
        EditText skuValue = (EditText) findViewById(R.id.edtInputNum);
        String skuStr = skuValue.getText().toString();
        int startPos = skuStr.length();
        if(value.equals("del")){
            String str="";
            if(startPos>1){
                str=skuStr.substring(0,skuStr.length()-1);
            }
            skuValue.setText(str);
        }else if(value.equals("clear")){
            skuStr = "";
            skuValue.setText(skuStr);
        }else{
            skuValue.setText(skuStr + value);
        }
    }

    /**
     * 采集图片
     */
    public void ThreadTakePicture() {
        // Called from the Timer thread on every tick; the capture itself runs on the pool's
        // worker, not on the timer thread.
        TakePicturePool.addTask(new ThreadTakeRunnable());
    }

    /**
     * Wraps the captured bitmap in a what=101 message, so it is displayed and decoded on the
     * handler's thread rather than the thread that delivered it.
     */
    public Lb_Keys.OnTakePictureListener TakePictureListener = new Lb_Keys.OnTakePictureListener() {
        @Override
        public void onSetBitMap(Bitmap bitmap) {
            Message msg = new Message();
            msg.what = 101;
            msg.obj = bitmap;
            handler.sendMessage(msg);
        }
    };

    /**
     * 采图消费者线程
     */
    class ThreadTakeRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Exceptions from the capture call are printed and swallowed, so a failed capture
                // loses one tick without stopping the timer.
                AIHelper.Api_TakePicture(TakePictureListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //显示采集的图片并识别其中的二维码
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what=101 messages are processed here; any other message goes straight to the
            // base handler.
            if (msg.what == 101) {
                Bitmap bitmap = (Bitmap) msg.obj;
                //ai采图同步锁
                ai_Bitmap_lock.lock();
                try {
                    if (bitmap != null) {
                        ImageView imageview = (ImageView) findViewById(R.id.ai_imageview);
                        imageview.setImageBitmap(bitmap);
                        imageview.refreshDrawableState();
                    }

                    try {
                        // Decoding runs even for a null bitmap; any exception is printed and the
                        // message is otherwise ignored.
                        String QrCodeStr = BarCodeUtils.decodeQrcodeImg(bitmap);
                        if (!TextUtils.isEmpty(QrCodeStr) && isShowing()) {
                            edtInputNum.setText(QrCodeStr);
                            // A non-empty QR result replaces any typed text and confirms with
                            // true, which ends the dialog; a capture still queued after that finds
                            // it closed and confirms nothing.
                            btn_InputNum_confirm.callOnClick();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    //ai采图释放同步锁
                    ai_Bitmap_lock.unlock();
                }
            }

            super.handleMessage(msg);
        }
    };
}
