/*
 * Shows a dialog with four EditText fields that together hold an AI activation code, sized to a
 * fraction of the screen width. Both buttons use the caller's listener, which reads the public
 * fields itself; the dialog neither checks the input nor dismisses itself. The views are looked up
 * only in onCreate, which runs on the first show(), so the fields are null before then.
 */
package lf.eScale.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import lf.eScale.R;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.sys_variable;

/**
 * AI激活码输入框：四段激活码分别输入。确定和取消按钮都交给调用者的监听，调用者按 id 区分
 * (btn_InputNum_confirm 为确定)。
 */
public class activate_code_dialog extends Dialog {
    Activity context;
    public EditText edt_activate_code, edt_activate_code1, edt_activate_code2, edt_activate_code3;
    private View.OnClickListener mClickListener;

    public activate_code_dialog(Activity context, View.OnClickListener clickListener) {
        // Theme id 0 makes the dialog use the context's default dialog theme.
        super(context, 0);
        this.context = context;
        mClickListener = clickListener;
    }

    @Override
    public void show() {
        // 与 UserNumberDialog 相同：显示时不取焦点，设置全屏后再恢复，保持隐藏导航栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        comm_funs.fullScreenImmersive(getWindow().getDecorView());
        // Clearing the flag after show lets the edit fields take focus and receive key input; left
        // set, typing would be blocked.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activate_code_dialog);
        Window window = this.getWindow();
        // Kept as an Activity because the display comes from its WindowManager; widths are in
        // pixels.
        Display d = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // Portrait (1) gets 80% of the display width and landscape 40%: a 1920-pixel-wide
        // landscape screen gives 768 px, with any fraction truncated by the int cast.
        if (sys_variable.screen_size_type == 1) {
            p.width = (int) (d.getWidth() * 0.8);
        } else {
            p.width = (int) (d.getWidth() * 0.4);
        }
        window.setAttributes(p);

        edt_activate_code = (EditText) findViewById(R.id.edt_activate_code);
        edt_activate_code1 = (EditText) findViewById(R.id.edt_activate_code1);
        edt_activate_code2 = (EditText) findViewById(R.id.edt_activate_code2);
        edt_activate_code3 = (EditText) findViewById(R.id.edt_activate_code3);
        findViewById(R.id.btn_InputNum_confirm).setOnClickListener(mClickListener);
        findViewById(R.id.btn_InputNum_cancel).setOnClickListener(mClickListener);
    }
}
