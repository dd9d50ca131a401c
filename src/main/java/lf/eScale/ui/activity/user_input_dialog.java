/*
 * Shows a numeric keypad dialog that collects one number for a purpose chosen by show_type:
 * temporary or permanent price change, print amount, tare, product code, password, activation or
 * authorization. It returns whether the user confirmed. showDialog displays the window and then
 * blocks its caller inside a nested Looper.loop. endDialog, reached from the confirm and cancel
 * buttons or from cancel(), records the result and posts a message whose handler throws. The
 * exception unwinds out of the loop, so showDialog can return dialogResult. Afterwards the caller
 * reads edtInputNum and chg_temp_price_mode. For the authorization type, a Timer repeats a spoken
 * prompt until dismiss cancels it.
 */
package lf.eScale.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.blankj.utilcode.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import lf.eScale.R;
import lf.eScale.ui.comm.SpeechUtils;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.sys_variable;

public class user_input_dialog extends Dialog {
    Handler mHandler;
    Activity context;
    /**
     * Written by endDialog just before the wake-up message is posted, so it already holds the
     * answer by the time showDialog returns it.
     */
    boolean dialogResult = false;
    private Button btnKey0,btnKey1, btnKey2, btnKey3,
            btnKey4,btnKey5, btnKey6,btnKey7,btnKey8,btnKey9,btnKeyPoint,btnKeyNumDel;
    private  Button btn_InputNum_confirm,btn_InputNum_cancel;
    public EditText edtInputNum;
    public int chg_temp_price_mode=0;//0:临时改单价 1折扣 2改标签单价 3固定打印金额
    /**
     * Set by the two-argument constructor and read once in onCreate. The one-argument constructor
     * leaves it at 0, the plain keypad with the decimal point disabled.
     */
    private  int  show_type=0;
    private LinearLayout check_price_type;
    /**
     * Non-null only while the authorization prompt repeats; dismiss cancels it and clears it.
     */
    private Timer mTimer=null;

    public user_input_dialog(Activity context) {
        super(context);
        this.context = context;
    }

    public user_input_dialog(Activity context, int type) {
        super(context, 0);
        this.context = context;
        this.show_type=type;
    }
    @Override
    public void dismiss() {
        // Cancelled here so the spoken prompt stops as soon as the dialog closes, whichever path
        // closed it.
        if(mTimer!=null) {
            mTimer.cancel();
            mTimer=null;
        }
        super.dismiss();
    }

    private void StartTimesTask(){
        // The null check keeps a second call from starting another timer alongside the first.
        if(mTimer==null){
            mTimer=new Timer();
            TimerTask task=new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not the UI thread.
                    SpeechUtils.getInstance(context).speakText("请联系管理员进行授权！");
                }
            };
            // The first prompt comes after 500 ms and then repeats every 5000 ms, for example at
            // 0.5 s, 5.5 s and 10.5 s.
            mTimer.schedule(task,500,5000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_number_dialog);

            Window dialogWindow = getWindow();
            Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // The cast truncates. For example, a 1280 px wide screen gives 1024 px with
            // screen_size_type 1, and 640 px otherwise.
            if (sys_variable.screen_size_type==1)
                p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
            else
                p.width = (int) (d.getWidth() * 0.5); // 宽度设置为屏幕的0.5
            dialogWindow.setAttributes(p);
        // 按钮初始化
        edtInputNum=(EditText) findViewById(R.id.edtInputNum);
        edtInputNum.setInputType(8194);
        btn_InputNum_confirm =(Button) findViewById(R.id.btn_InputNum_confirm);
        btn_InputNum_cancel =(Button) findViewById(R.id.btn_InputNum_cancel);

        // Confirm and cancel differ only in the result passed to endDialog; both end the blocking
        // wait in showDialog.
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

        // Each digit key appends its digit through setKeyValue. The field is only ever edited this
        // way, by appending or trimming at its end.
        btnKey1 = (Button) findViewById(R.id.btn_key_1);
        btnKey1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("1");
            }
        });
        btnKey2 = (Button) findViewById(R.id.btn_key_2);
        btnKey2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("2");
            }
        });
        btnKey3 = (Button) findViewById(R.id.btn_key_3);
        btnKey3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("3");
            }
        });

        btnKey4 = (Button) findViewById(R.id.btn_key_4);
        btnKey4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("4");
            }
        });
        btnKey5 = (Button) findViewById(R.id.btn_key_5);
        btnKey5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("5");
            }
        });
        btnKey6 = (Button) findViewById(R.id.btn_key_6);
        btnKey6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("6");
            }
        });
        
        btnKey7 = (Button) findViewById(R.id.btn_key_7);
        btnKey7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("7");
            }
        });
        btnKey8 = (Button) findViewById(R.id.btn_key_8);
        btnKey8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("8");
            }
        });      

        btnKey9 = (Button) findViewById(R.id.btn_key_9);        
        btnKey9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("9");
            }
        });

        btnKey0 = (Button) findViewById(R.id.btn_key_0);        
        btnKey0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("0");
            }
        });

        btnKeyPoint = (Button) findViewById(R.id.btn_key_point);
        btnKeyPoint.setEnabled(false);
        btnKeyPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue(".");
            }
        });

        btnKeyNumDel = (Button) findViewById(R.id.btn_key_numdel);        
        btnKeyNumDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyValue("del");
            }
        });
        check_price_type=findViewById(R.id.check_price_type);
        check_price_type.setVisibility(View.GONE);
        // Re-enabled here, so the switch alone decides. It disables the point for types 0, 4, 6, 7
        // and 8, and the radio setup below can disable it again for discount mode.
        btnKeyPoint.setEnabled(true);
        // Only type 1 shows the price-mode radio group. A show_type outside 0–8 keeps the default
        // hint with the point enabled.
        switch (show_type){
            case 0:  btnKeyPoint.setEnabled(false);
                break;
            case 1://改单价
                check_price_type.setVisibility(View.VISIBLE);
                edtInputNum.setHint(StringUtils.getString(R.string.usenumber_chgprice_temp_hint));
                break;
            case 2://永久改价
                edtInputNum.setHint(StringUtils.getString(R.string.usenumber_chgprice_hint));
                break;
            case 3: //打印金额
                edtInputNum.setHint(StringUtils.getString(R.string.usenumber_printsum_hint));
                break;
            case 4:
                btnKeyPoint.setEnabled(false);//皮重
                edtInputNum.setHint(StringUtils.getString(R.string.usenumber_input_tare_hint));
                break;
            case 5://设置商品码
                edtInputNum.setHint(StringUtils.getString(R.string.usenumber_input_prepacked_hint));
                break;
            case 6://输入设置密码
                btnKeyPoint.setEnabled(false);
                edtInputNum.setInputType(18);
                edtInputNum.setHint(StringUtils.getString(R.string.usenumber_input_setpswd_hint));
                break;
            case 7://激活
                btnKeyPoint.setEnabled(false);
                edtInputNum.setHint(StringUtils.getString(R.string.usenumber_input_activate_hint));
                break;
            case 8://广播授权
                // The only type that starts the repeating spoken prompt.
                StartTimesTask();
                btnKeyPoint.setEnabled(false);
                edtInputNum.setInputType(18);
                edtInputNum.setHint(StringUtils.getString(R.string.usenumber_input_authorize_hint));
                break;
        }
        // Each radio is shown only when its feature flag is 1. The first visible one, in the order
        // price, discount, label price, fixed amount, is pre-checked and sets the mode and hint.
        // For example, with only start_discounts_func and start_fixMoney_func at 1, discount is
        // checked, the mode becomes 1 and the point is disabled.
        if (check_price_type.getVisibility()==View.VISIBLE){
            boolean has_select=false;
            if (sys_variable.start_chgprice_func==1){
                RadioButton radio_check_price=(RadioButton)findViewById(R.id.radio_check_price);
                radio_check_price.setVisibility(View.VISIBLE);
                radio_check_price.setChecked(true);
                chg_temp_price_mode=0;
                edtInputNum.setHint(StringUtils.getString(R.string.usenumber_chgprice_temp_hint));
                has_select=true;
            }
            if (sys_variable.start_discounts_func==1){
                RadioButton radio_check_dis=(RadioButton)findViewById(R.id.radio_check_dis);
                radio_check_dis.setVisibility(View.VISIBLE);
                if (!has_select) {
                    radio_check_dis.setChecked(true);
                    btnKeyPoint.setEnabled(false);
                    chg_temp_price_mode=1;
                    edtInputNum.setHint(StringUtils.getString(R.string.usenumber_input_discrate_hint));
                    has_select=true;
                }
            }
            if (sys_variable.start_longchgprice_func==1){
                RadioButton radio_chg_price=(RadioButton)findViewById(R.id.radio_chg_price);
                radio_chg_price.setVisibility(View.VISIBLE);
                if (!has_select) {
                    radio_chg_price.setChecked(true);
                    chg_temp_price_mode=2;
                    edtInputNum.setHint(StringUtils.getString(R.string.usenumber_chgprice_hint));
                    has_select=true;
                }
            }
            // has_select is not updated here because this is the last candidate.
            if (sys_variable.start_fixMoney_func==1){
                RadioButton radio_fix_money=(RadioButton)findViewById(R.id.radio_fix_money);
                radio_fix_money.setVisibility(View.VISIBLE);
                if (!has_select) {
                    radio_fix_money.setChecked(true);
                    edtInputNum.setHint(StringUtils.getString(R.string.usenumber_printsum_hint));
                    chg_temp_price_mode=3;
                }
            }


            RadioGroup modelRadioGroup = (RadioGroup) this.findViewById(R.id.rdo_price_model);
            modelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Ignores check changes that do not come from a pressed button, so only a
                    // user's tap switches the mode, clears the field and changes the hint.
                    if (!radioGroup.findViewById(checkedId).isPressed()) {
                        return;
                    }
                    // Switching mode clears any typed value, because a number typed for one mode
                    // is not carried over to another.
                    switch (checkedId) {
                        case R.id.radio_check_price:
                            btnKeyPoint.setEnabled(true);
                            edtInputNum.setText("");
                            chg_temp_price_mode=0;
                            edtInputNum.setHint(StringUtils.getString(R.string.usenumber_chgprice_temp_hint));
                            break;
                        case R.id.radio_check_dis:
                            btnKeyPoint.setEnabled(false);
                            edtInputNum.setText("");
                            chg_temp_price_mode=1;
                            edtInputNum.setHint(StringUtils.getString(R.string.usenumber_input_discrate_hint));
                            break;
                        case R.id.radio_chg_price:
                            btnKeyPoint.setEnabled(true);
                            edtInputNum.setText("");
                            chg_temp_price_mode=2;
                            edtInputNum.setHint(StringUtils.getString(R.string.usenumber_chgprice_hint));
                            break;
                        case R.id.radio_fix_money:
                            btnKeyPoint.setEnabled(true);
                            edtInputNum.setText("");
                            chg_temp_price_mode=3;
                            edtInputNum.setHint(StringUtils.getString(R.string.usenumber_printsum_hint));
                            break;
                        default:
                            break;
                    }
                }

            });
        }
        setCancelable(true);
    }

    /**
     * mHandler is null unless the dialog was opened through showDialog, and the guard keeps
     * endDialog from using it in that case.
     */
    @Override
    public void cancel() {
        super.cancel();
        // Back key or outside touch ends the blocking showDialog loop as a cancel.
        if (mHandler != null)
            endDialog(false);
    }

    /**
     * Edits the field text. "del" drops the last character, "clear" empties the field, and any
     * other key is appended. For example, "12" with del gives "1", and "1" with del gives "".
     */
    public void setKeyValue(String keyValue) {
        // Looks up the same view that edtInputNum holds.
        EditText edtValue = (EditText) findViewById(R.id.edtInputNum);
        String value = edtValue.getText().toString();
        int bitCount = value.length();
        if (keyValue.equals("del")) {                        
            if (bitCount > 1)                                
                value = value.substring(0, value.length() - 1);
            else value = "";
        } else if (keyValue.equals("clear")) {
            value = "";
        } else {
            value = value + keyValue;
        }
        edtValue.setText(value);
    }

    /**
     * Requires that showDialog has created mHandler. The dialog is dismissed first, then the
     * result is stored, and only then is the message posted that wakes the nested loop.
     */
    public void endDialog(boolean result) {
        dismiss();
        dialogResult = result;
        Message message = mHandler.obtainMessage();
        mHandler.sendMessage(message);
    }

    /**
     * Left empty, so a plain show() displays nothing; the dialog is opened only through
     * showDialog.
     */
    @Override
    public void show() {

    }

    /**
     * Returns true only when endDialog(true) ran, that is, when the confirm button was pressed.
     * Cancel, back or an outside touch return false.
     */
    public boolean showDialog() {
        // Created without a Looper argument, so it binds to the calling thread's looper. Its
        // handleMessage throws to break out of the nested loop below.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                throw new RuntimeException();
            }
        };
        // Shows the window unfocusable, applies immersive mode to the decor view, and then clears
        // the flag so the keypad can take input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //  调用show()
        super.show();
        comm_funs.fullScreenImmersive(getWindow().getDecorView());
        //  这里可以设置别的属性，可以保证自身可以获取焦点
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        try {
            Looper.getMainLooper();
            // Runs the calling thread's message queue inside this call. Taps and redraws keep
            // being handled while the caller waits, and the call only ends when the handler's
            // exception unwinds out of it.
            Looper.loop();
        } catch (RuntimeException e2) {
        }
        // By now endDialog has stored the result, because the exception that ends the loop comes
        // from the message that endDialog posts after storing it.
        return dialogResult;
    }
}
