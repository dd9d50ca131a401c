/*
 * Shows a camera preview dialog in which the user marks a four-corner crop area, and keeps the
 * cropped frame after confirm. While the dialog is open, a Timer queues a call to
 * AIHelper.Api_TakePicture every 200 ms on a pool built with size 1. Each frame reaches
 * TakePictureListener, is posted to handler and drawn into ai_imageview under the static
 * ai_Bitmap_lock. The crop view reports corner points into cameraCropPoint; on confirm, endDialog
 * clips the shown bitmap to that quadrilateral into result_Bitmap. showDialog blocks in a nested
 * Looper.loop() until endDialog's message makes its handler throw, and dismiss stops the timer.
 */
package lf.eScale.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.blankj.utilcode.util.ViewUtils;
import com.mitator.cameralibrary.bean.SFCameraCropPoint;
import com.mitator.cameralibrary.bitmap.BitmapPathShape;
import com.mitator.cameralibrary.bitmap.BitmapShapeOption;
import com.mitator.cameralibrary.camera.view.SFCameraPointCropView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lf.eScale.R;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.QueueNotFullEnqueueThreadPool;
import lf.eScale.ui.comm.comm_funs;

public class take_photos_dialog extends Dialog {
    // 裁剪点位
    private SFCameraCropPoint cameraCropPoint;
    /**
     * Set by showDialog; cancel checks it for null, and endDialog needs it to be set.
     */
    Handler mHandler;
    /**
     * Static, so every instance of this dialog shares one lock; here it guards setting the preview
     * bitmap inside handler.
     */
    public static Lock ai_Bitmap_lock = new ReentrantLock();
    boolean dialogResult = false;
    Activity context;
    /**
     * Built with 1; ThreadTakePicture queues each capture here, so the capture work runs off the
     * timer thread.
     */
    QueueNotFullEnqueueThreadPool TakePicturePool = new QueueNotFullEnqueueThreadPool(1);
    private Button btn_cancel, btn_confirm;
    /**
     * Filled only on confirm, and null there if no crop points have been reported yet.
     */
    public Bitmap result_Bitmap;

    public take_photos_dialog(Activity contex) {
        super(contex);
        this.context = contex;
    }

    /**
     * Unlike the text and number dialogs, show() here does display the window, keeping it
     * unfocusable while comm_funs.fullScreenImmersive is applied to the decor view.
     */
    @Override
    public void show() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        comm_funs.fullScreenImmersive(getWindow().getDecorView());
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void dismiss() {

        // Cancelling the timer stops further capture requests, and nulling it lets StartTimesTask
        // create a new timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.dismiss();
    }

    @Override
    public void cancel() {
        // super.cancel() dismisses the window, which also stops the timer; endDialog(false) then
        // skips the crop and ends the blocking loop.
        super.cancel();
        // Back key or outside touch ends the blocking showDialog loop as a cancel.
        if (mHandler != null) {
            endDialog(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_photos_dialog);
        Window dialogWindow = getWindow();
        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Example: a 1920x1080 display gives a window 960 pixels wide and 864 pixels high.
        lp.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
        lp.width = (int) (d.getWidth() * 0.5); // 宽度设置为屏幕的0.5
        dialogWindow.setAttributes(lp);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDialog(false);
            }
        });
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDialog(true);
            }
        });

        // 获取到 SFCameraPointCropView 控件
        SFCameraPointCropView ar_civ_view = findViewById(R.id.ar_civ_view);
        // 设置监听
        ar_civ_view.setOnLocationListener(new SFCameraPointCropView.OnLocationListener() {
            @Override
            public void locationPoints(final SFCameraCropPoint points) {
                // Keeps the latest corner points for getCropImage; until this first fires,
                // confirming leaves result_Bitmap null.
                take_photos_dialog.this.cameraCropPoint = points;
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void locationSaveFailed(String msg) {
                Log.i("sf setOnLocationListener", "TestActivity locationSaveFailed :" + msg);
            }
        });
        // 当前控件的识別点位 ，数据保存在本地文件里
        if (ar_civ_view != null) {
            ar_civ_view.setEnable(true);
            // 绑定一个key，获取对应 key 缓存的裁剪点位信息
            ar_civ_view.attachSharedPreferenceKey("camera_service_take_photos_view");
            ar_civ_view.restoreFromSp();
        }

        // Capture starts only after the views above exist, because each frame is drawn into
        // ai_imageview.
        StartTimesTask();
        this.setCancelable(true);
    }

    /**
     * Builds a closed path from the stored points in the order left-top, right-top, right-bottom,
     * left-bottom, then clips the bitmap currently shown in ai_imageview to it, using the whole
     * bitmap as the bounds. The image view must hold a BitmapDrawable, which it does once handler
     * has set a frame with setImageBitmap.
     */
    private Bitmap getCropImage() {
        // SFCameraPointCropView 裁剪没有设置监听
        if (cameraCropPoint == null) {
            return null;
        }
        ImageView replaceContentIv = findViewById(R.id.ai_imageview);
        Bitmap sourceBitmap = ((BitmapDrawable) replaceContentIv.getDrawable()).getBitmap();
        // The bounds span the full source, for example 0,0 to 640,480 for a 640x480 frame.
        Rect rect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // 采用 Path 的方法裁剪
        BitmapShapeOption option = new BitmapShapeOption.Builder()
                .setStrokeWidth(2)
                .setStrokeColor(Color.BLUE).build();
        Path path = new Path();
        SFCameraCropPoint point = cameraCropPoint;
        path.moveTo(point.leftTopPoint.x, point.leftTopPoint.y);
        path.lineTo(point.rightTopPoint.x, point.rightTopPoint.y);
        path.lineTo(point.rightBottomPoint.x, point.rightBottomPoint.y);
        path.lineTo(point.leftBottomPoint.x, point.leftBottomPoint.y);
        path.close();
        Log.i("sf_test", "TestActivity showCropImage :" + point + ", imagerect:" + rect);
        return BitmapPathShape.clipPathShape(sourceBitmap, path, rect, option);
    }


    /**
     * Forwards each frame to handler as message 101 instead of touching the view, so the view is
     * updated on handler's looper thread.
     */
    public Lb_Keys.OnTakePictureListener TakePictureListener = new Lb_Keys.OnTakePictureListener() {
        @Override
        public void onSetBitMap(Bitmap bm) {
            Message msg = new Message();
            msg.what = 101;
            msg.obj = bm;
            handler.sendMessage(msg);
        }
    };

    /**
     * Created as a field with the no-argument constructor, so it belongs to the looper of the
     * thread that constructs the dialog. Null bitmaps are skipped, and any other message code is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 101:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // The lock is released in finally even if the view lookup or drawing throws.
                    ai_Bitmap_lock.lock();
                    try {
                        if (bitmap != null) {
                            ImageView ai_imageview = findViewById(R.id.ai_imageview);
                            ai_imageview.setImageBitmap(bitmap);

                            ai_imageview.refreshDrawableState();
                        }
                    } finally {
                        ai_Bitmap_lock.unlock();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called on the timer thread every 200 ms; the capture is queued on TakePicturePool rather
     * than run here.
     */
    public void ThreadTakePicture() {
        TakePicturePool.addTask(new ThreadTakeRunnable());
    }

    class ThreadTakeRunnable implements Runnable {
        @Override
        public void run() {

            try {
                // Exceptions from a capture are printed and swallowed, so a failed capture ends
                // only this task.
                AIHelper.Api_TakePicture(TakePictureListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Non-null only while capture is scheduled; StartTimesTask and dismiss test it and reset it.
     */
    private Timer mTimer = null;

    // 定时抓取图像，100ms 后开始，每 200ms 一次
    private void StartTimesTask() {
        // The null check keeps a repeated call from starting a second timer.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ThreadTakePicture();
                }
            }, 100, 200);
        }
    }

    /**
     * The crop is taken only on confirm, after dismiss and from this dialog's views. result_Bitmap
     * is set before the message is posted, so it is ready when showDialog returns.
     */
    public void endDialog(boolean val) {
        this.dismiss();
        if (val) {
            result_Bitmap = getCropImage();
        }
        dialogResult = val;
        Message m = mHandler.obtainMessage();
        mHandler.sendMessage(m);
    }

    /**
     * Uses the same blocking scheme as the other dialogs: a no-argument Handler on the caller's
     * looper, a nested Looper.loop(), and a caught RuntimeException to leave that loop.
     */
    public boolean showDialog() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                throw new RuntimeException();
            }
        };
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        try {
            // 阻塞在消息循环中，直到 endDialog 发出的消息抛出异常跳出
            Looper.getMainLooper();
            Looper.loop();
        } catch (RuntimeException e2) {

        }
        // Reached once the thrown exception has left Looper.loop(); the value is true only after
        // confirm.
        return dialogResult;
    }
}
