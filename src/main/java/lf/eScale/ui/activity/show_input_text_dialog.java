/*
 * Shows a modal free-text entry dialog anchored at the top of the screen and blocks the caller in
 * showDialog until confirm, cancel or back. onCreate sizes the window to 40% of the display width,
 * fills the EditText with any non-empty starting value and hint, and asks for the soft keyboard;
 * confirm and cancel call endDialog. endDialog dismisses, records the result and posts a message
 * whose handler throws. That unwinds the nested Looper.loop() in showDialog, which returns the
 * result, and callers read edtInputValue afterwards.
 */
package lf.eScale.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lf.eScale.R;
import lf.eScale.ui.comm.comm_funs;

public class show_input_text_dialog extends Dialog {
    Handler mHandler;
    boolean dialogResult = false;
    Activity context;
    private String str_hint;
    private String now_value;
    public EditText edtInputValue;
    private Button btn_InputNum_confirm, btn_InputNum_cancel;
    public show_input_text_dialog(Activity contex) {
        super(contex);
        this.context = contex;
    }
    public show_input_text_dialog(Activity contex, String strhint, String now_value) {
        super(contex,0);
        this.context = contex;
        this.str_hint = strhint;
        this.now_value = now_value;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Focuses the given field and sets the host activity's window, not the dialog's, to keep the
     * soft keyboard visible.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        context.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_input_text_dialog);
        Window dialogWindow = getWindow();
        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Example: on a 1920-pixel-wide display the dialog is 768 pixels wide.
        lp.width = (int) (d.getWidth() * 0.4); // 宽度设置为屏幕的0.4
        dialogWindow.setAttributes(lp);

        // The dialog window is neither resized nor panned when the keyboard opens, and it sits at
        // the top of the screen.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        dialogWindow.setGravity(Gravity.TOP);

        edtInputValue = (EditText)findViewById(R.id.edtInputValue);
        // TextUtils.isEmpty treats null and "" alike, so the null fields left by the one-argument
        // constructor leave the field's text and hint untouched.
        if (!TextUtils.isEmpty(now_value))
            edtInputValue.setText(now_value);
        if (!TextUtils.isEmpty(str_hint))
            edtInputValue.setHint(str_hint);
        showSoftInputFromWindow(edtInputValue);

        TextView tv_hint_msg = (TextView) findViewById(R.id.tv_hint_msg);
        tv_hint_msg.setText(str_hint);

        btn_InputNum_confirm = (Button)findViewById(R.id.btn_InputNum_confirm);
        btn_InputNum_cancel = (Button)findViewById(R.id.btn_InputNum_cancel);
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



        // The back key cancels through the cancel override below, so showDialog returns false.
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
     * Must run after showDialog has set mHandler. The posted message is handled once control
     * returns to the nested loop, and the throw from its handler ends showDialog.
     */
    public void endDialog(boolean val) {
        this.dismiss();
        dialogResult = val;
        Message m = mHandler.obtainMessage();
        mHandler.sendMessage(m);
    }

    /**
     * Uses the same blocking scheme as the number dialog: a no-argument Handler tied to the
     * caller's looper, a nested Looper.loop(), and a caught RuntimeException to leave that loop.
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
        comm_funs.fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        try {
            // 阻塞在消息循环中，直到 endDialog 发出的消息抛出异常跳出
            Looper.getMainLooper();
            Looper.loop();
        } catch (RuntimeException e2) {

        }
        return dialogResult;
    }

    /**
     * Left empty, so only showDialog can display this dialog.
     */
    @Override
    public void show() {
        // 只通过 showDialog() 显示
    }

}
