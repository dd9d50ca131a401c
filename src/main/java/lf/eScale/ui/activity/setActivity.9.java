/*
 * Drives repeated camera captures and passes their results and dialog requests to handlers as
 * messages. A timer submits a capture task to a one-thread pool on every tick. Each task calls
 * AIHelper.Api_TakePicture, whose listener posts the bitmap to handler. The dialog methods only
 * post message codes, to handler or AIhandler. mTimer is the only start/stop state.
 */
package lf.eScale.ui.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import java.util.Timer;
import java.util.TimerTask;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.QueueNotFullEnqueueThreadPool;

public class setActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Every timer tick adds one ThreadTakeRunnable here, so captures run on the pool rather than
     * on the timer thread.
     */
    QueueNotFullEnqueueThreadPool TakePicturePool = new QueueNotFullEnqueueThreadPool(1);

    //相机拍照定时器
    private Timer mTimer = null;

    /**
     * The bitmap is carried as message.obj, so only the handler's thread touches the UI.
     */
    public Lb_Keys.OnTakePictureListener TakePictureListener = new Lb_Keys.OnTakePictureListener() {
        @Override
        public void onSetBitMap(Bitmap map) {
            //通知主线程更新UI
            Message message = new Message();
            message.what = 99;
            message.obj = map;
            handler.sendMessage(message);
        }

    };

    public void CloseProgressDialog(){
        Message message = Message.obtain();
        message.what = 101;
        // Nothing is sent while handler is null, whereas the AIhandler methods always send.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public void showResult(String msg){
        Message message = Message.obtain();
        message.what = 104;
        message.obj = msg;
        if (handler != null){
            handler.sendMessage(message);
        }
    }

    public void openProgressDialog() {
        Message message = new Message();
        message.what = 1002;
        AIhandler.sendMessage(message);
    }

    public void setProgressDialog(String Msg) {
        Message message = new Message();
        message.what = 1003;
        message.obj = Msg;
        AIhandler.sendMessage(message);
    }

    public void showMsgDialog(String Msg) {
        Message message = new Message();
        message.what = 1001;
        message.obj = Msg;
        AIhandler.sendMessage(message);
    }

    public void closeProgressDialog() {
        Message message = new Message();
        message.what = 1004;
        AIhandler.sendMessage(message);
    }
    public void ThreadTakePicture() {
        TakePicturePool.addTask(new ThreadTakeRunnable());
    }


    class ThreadTakeRunnable implements Runnable {
        @Override
        public void run() {
            try
            {
                AIHelper.Api_TakePicture(TakePictureListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void StartTimesTask() {
        // Repeated starts are no-ops. With a 100 ms delay and a 200 ms period, ticks fall at about
        // 100, 300 and 500 ms.
        if (mTimer == null) {
            mTimer = new Timer();
            // 定时器设置
            mTimer.schedule(new TimerTask() {
                @Override
                // 定时执行的任务
                public void run() {

                    ThreadTakePicture();

                }
            }, 100, 200);
        }
    }

    private void stopTimesTask() {
        if (mTimer != null) {
            // A cancelled Timer cannot be scheduled again, so nulling it lets StartTimesTask build
            // a fresh one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is erased, so the cast is unchecked and checked throwables escape undeclared.
        throw (T) thrown;
    }

}
