/*
 * Shows a modal numeric-entry dialog whose on-screen digit keys edit one EditText, and blocks the
 * caller in showDialog until the user confirms or cancels. The four-argument constructor supplies
 * the hint, the starting value and input_type. onCreate sizes the window to 60% of the display
 * width, wires each key button to setKeyValue and the confirm and cancel buttons to endDialog.
 * showDialog creates mHandler, shows the window and runs a nested Looper.loop(). endDialog
 * dismisses, stores the result and posts a message whose handler throws, which unwinds that loop
 * so showDialog returns the stored boolean; callers then read the text from the public
 * edtInputNum.
 */
package lf.eScale.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lf.eScale.R;
import lf.eScale.ui.comm.comm_funs;

public class show_input_number_dialog extends Dialog {
    /**
     * Created only by showDialog, and its one job is to throw when it receives endDialog's
     * message, so it is null until showDialog runs and endDialog must not be called before then.
     */
    Handler mHandler;
    /**
     * Value returned by showDialog: true after confirm, false after cancel or back. Any other
     * RuntimeException thrown while the nested loop runs is also caught, and showDialog then
     * returns whatever this holds, false by default.
     */
    boolean dialogResult = false;
    Activity context;
    private String str_hint;
    private String now_value;
    public EditText edtInputNum;
    private Button btn_InputNum_confirm, btn_InputNum_cancel;
    private Button btnKey1,btnKey2,btnKey3,btnKey4,btnKey5,btnKey6,btnKey7,btnKey8,btnKey9,btnKey0,btnKeyPoint,btnKeyNumDel;
    /**
     * The value 1 disables the decimal-point key in onCreate; any other value, including the
     * default 0 from the one-argument constructor, enables it.
     */
    private int input_type = 0;
    /**
     * True until the first key press, which wipes the preset now_value so that typing replaces the
     * shown value instead of appending to it.
     */
    private boolean b_start_input_flag = true;
    /**
     * Leaves str_hint and now_value null and input_type 0, so the dialog opens with empty text and
     * the point key enabled.
     */
    public show_input_number_dialog(Activity contex) {
        super(contex);
        this.context = contex;
    }
    /**
     * A theme id of 0 makes Dialog use its default dialog theme.
     */
    public show_input_number_dialog(Activity contex, String strhint, String now_value,int input_type) {
        super(contex,0);
        this.context = contex;
        this.str_hint = strhint;
        this.now_value = now_value;
        this.input_type = input_type;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
    /**
     * Left empty, so a plain show() call displays nothing; showDialog reaches Dialog.show through
     * super.show(), which means every display goes through the blocking path.
     */
    @Override
    public void show() {
        // 只通过 showDialog() 显示
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_input_number_dialog);
        Window dialogWindow = getWindow();
        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Example: a 1280-pixel-wide display gives a 768-pixel-wide dialog, and the int cast
        // truncates any fraction.
        lp.width = (int) (d.getWidth() * 0.6); // 宽度设置为屏幕的0.6
        dialogWindow.setAttributes(lp);

        TextView tv_hint_msg = (TextView)findViewById(R.id.tv_hint_msg);
        tv_hint_msg.setText(str_hint);

        edtInputNum = (EditText)findViewById(R.id.edtInputNum);
        // Limits the system keyboard to digits and a decimal point, matching the on-screen keys.
        edtInputNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // now_value stays visible only until the first key press clears it through
        // b_start_input_flag.
        edtInputNum.setText(now_value);
        edtInputNum.setHint(str_hint);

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

        btnKey1 = (Button) findViewById(R.id.btn_key_1);
        btnKey2 = (Button) findViewById(R.id.btn_key_2);
        btnKey3 = (Button) findViewById(R.id.btn_key_3);
        btnKey4 = (Button) findViewById(R.id.btn_key_4);
        btnKey5 = (Button) findViewById(R.id.btn_key_5);
        btnKey6 = (Button) findViewById(R.id.btn_key_6);
        btnKey7 = (Button) findViewById(R.id.btn_key_7);
        btnKey8 = (Button) findViewById(R.id.btn_key_8);
        btnKey9 = (Button) findViewById(R.id.btn_key_9);
        btnKey0 = (Button) findViewById(R.id.btn_key_0);
        btnKeyPoint = (Button) findViewById(R.id.btn_key_point);
        btnKeyPoint.setEnabled(false);
        btnKeyNumDel = (Button) findViewById(R.id.btn_key_numdel);

        btnKey1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//此处会根据人为的点击而工作
                setKeyValue("1");
            }
        });
        btnKey2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//此处会根据人为的点击而工作
                setKeyValue("2");
            }
        });
        btnKey3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//此处会根据人为的点击而工作
                setKeyValue("3");
            }
        });
        btnKey4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//此处会根据人为的点击而工作
                setKeyValue("4");
            }
        });
        btnKey5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//此处会根据人为的点击而工作
                setKeyValue("5");
            }
        });
        btnKey6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//此处会根据人为的点击而工作
                setKeyValue("6");
            }
        });
        btnKey7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//此处会根据人为的点击而工作
                setKeyValue("7");
            }
        });
        btnKey8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//此处会根据人为的点击而工作
                setKeyValue("8");
            }
        });
        btnKey9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//此处会根据人为的点击而工作
                setKeyValue("9");
            }
        });
        btnKey0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//此处会根据人为的点击而工作
                setKeyValue("0");
            }
        });
        btnKeyPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//此处会根据人为的点击而工作
                setKeyValue(".");
            }
        });
        btnKeyNumDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//此处会根据人为的点击而工作
                setKeyValue("del");
            }
        });
        // Overrides the unconditional disable above: only input_type 1 keeps the point key off,
        // which gives integer-only entry from the on-screen keys.
        if (this.input_type == 1){
            btnKeyPoint.setEnabled(false);
        }else {
            btnKeyPoint.setEnabled(true);
        }

        // Lets the back key cancel the dialog, which runs the cancel override and ends showDialog
        // with false.
        this.setCancelable(true);
    }

    @Override
    public void cancel() {
        // super.cancel() already dismisses the window, but only endDialog posts the message that
        // breaks the nested loop. The null check covers a cancel that happens before showDialog
        // has created mHandler.
        super.cancel();
        // Back key or outside touch ends the blocking showDialog loop as a cancel.
        if (mHandler != null)
            endDialog(false);
    }

    /**
     * Applies one key to the field: "del" drops the last character, "clear" empties it, and any
     * other string is appended. The current text is read fresh on each call, so system-keyboard
     * edits are kept. Example: with "12" shown after the first press, "3" gives "123", and "del"
     * then gives "12" again.
     */
    public void setKeyValue(String curentkey){
        EditText edtNum = (EditText)findViewById(R.id.edtInputNum);
        // On the first press of any key, del included, the preset value is cleared first, so del
        // on a fresh dialog leaves an empty field rather than trimming now_value.
        if (b_start_input_flag){
            edtNum.setText("");
            b_start_input_flag = false;
        }
        String stredtInputNum = edtNum.getText().toString();
        int i_len = stredtInputNum.length();

        if (curentkey.equals("del")){
            // A length of 1 or 0 falls to the else branch and yields an empty string, so substring
            // is never called on an empty value.
            if (i_len > 1){
                stredtInputNum = stredtInputNum.substring(0, stredtInputNum.length()-1);
                edtNum.setText(stredtInputNum);
            }else{
                edtNum.setText("");;
            }
        }else if (curentkey.equals("clear")){
                edtNum.setText("");
        }else{
            // Characters are always added at the end, whatever the cursor position.
            stredtInputNum = stredtInputNum + curentkey;
            edtNum.setText(stredtInputNum);
        }
    }
    /**
     * The posted message is handled after this method returns, on the looper running showDialog's
     * nested loop. Its handler throws, and showDialog then returns dialogResult as set here.
     */
    public void endDialog(boolean val) {
        this.dismiss();
        dialogResult = val;
        Message m = mHandler.obtainMessage();
        mHandler.sendMessage(m);
    }

    /**
     * Blocks the caller in a nested Looper.loop(), which keeps dispatching input and other
     * messages, until mHandler throws; the catch swallows that exception and the result is
     * returned. mHandler comes from the no-argument Handler constructor, so it belongs to the
     * calling thread's looper, and showDialog must run on a thread that has one, such as the UI
     * thread.
     */
    public boolean showDialog() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                throw new RuntimeException();
            }
        };
        // The window stays unfocusable while it is shown and while comm_funs.fullScreenImmersive
        // is applied to its decor view, and it becomes focusable only after that call.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        comm_funs.fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        try {
            // 阻塞在消息循环中，直到 endDialog 发出的消息抛出异常跳出
            Looper.getMainLooper();
            // Runs the current thread's looper, the same one mHandler posts to.
            Looper.loop();
        } catch (RuntimeException e2) {

        }
        // Reached only after an exception has left the loop.
        return dialogResult;
    }

}
