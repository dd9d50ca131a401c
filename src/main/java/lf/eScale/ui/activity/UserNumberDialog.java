/*
 * Numeric keypad dialog whose purpose is picked by show_type (quantity, temporary price, price,
 * print amount, tare, prepacked, setting password, activation code or authorization), which sets
 * the hint, the input type and whether the decimal point key works. Digit keys feed setKeyValue,
 * which edits the text in edtInputNum; confirm and cancel go to the caller's listener, which can
 * read the public edtInputNum and chg_temp_price_mode. For the temporary price case a radio group
 * picks the price mode, with its default chosen in onCreate from the sys_variable feature
 * switches. Authorization mode starts a timer that repeats a spoken prompt until dismiss cancels
 * it.
 */
package lf.eScale.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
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

public class UserNumberDialog extends Dialog{
	Activity context;
	

	private Button btn_InputNum_confirm, btn_InputNum_cancel;

	private Button btnKey1, btnKey2, btnKey3, btnKey4, btnKey5, btnKey6,btnKey7, btnKey8, btnKey9, btnKey0, btnKeyNumDel,btnKeyPoint;
	private LinearLayout check_price_type;
	
	/**
	 * Set in onCreate to the first enabled mode in the order 0, 1, 2, 3 by the sys_variable
	 * switches, stays 0 when none is enabled, and changes afterwards only when the user taps a
	 * radio button.
	 */
	public int chg_temp_price_mode=0;//0:改临时单价,1:折扣,2:改永久单价,3:固定金额
	public EditText edtInputNum;
	private android.view.View.OnClickListener mClickListener;
	private int show_type=0;
	/**
	 * Only created for show_type 8; it must be cancelled in dismiss, since a Timer thread keeps
	 * running its task until cancelled.
	 */
	private Timer mTimer = null;
	
	/**
	 * Leaves show_type at 0 and no listener, so the dialog works as a quantity keypad and confirm
	 * and cancel get a null click listener.
	 */
	public UserNumberDialog(Activity context) {
		super(context);
		this.context = context;
	}
	public UserNumberDialog(Activity context,int show_type, android.view.View.OnClickListener clickListener) {
		super(context,0);
		this.context = context;
		this.show_type=show_type;
		mClickListener = clickListener;
	}
	@Override
	public void show() {
		// The window is shown while not focusable so immersive full screen can be applied to its
		// decor view first; clearing the flag afterwards lets the dialog take input focus again,
		// which the EditText needs.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		comm_funs.fullScreenImmersive(getWindow().getDecorView());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
	@Override
	public void dismiss() {
		// Cancelling stops the repeated authorization prompt; nulling the field lets the null
		// check in StartTimesTask pass again.
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
		super.dismiss();
	}
	
	
	private void StartTimesTask() {
		// The null check keeps a second call from starting a second timer; the first prompt comes
		// 500 ms after scheduling and then every 5000 ms, spoken from the Timer thread.
		if(mTimer==null){	
		   mTimer = new Timer();
		   //每5秒重复播报
		   mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				SpeechUtils.getInstance(context).speakText("请联系管理员进行授权！");
			}
		   }, 500,  5*1000L);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_number_dialog);
		Window window = this.getWindow();
		Display d = context.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// Width follows the display, 80% on screen_size_type 1 and 40% otherwise; e.g. a 1280 px
		// wide display gives 1024 or 512 px.
		if(sys_variable.screen_size_type==1){
		  p.width = (int) (d.getWidth() * 0.8); // 宽度设置
		}else{
		  p.width = (int) (d.getWidth() * 0.4); // 宽度设置	
		}
		window.setAttributes(p);

		edtInputNum = (EditText) findViewById(R.id.edtInputNum);
		edtInputNum.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL); 
		btn_InputNum_confirm = (Button) findViewById(R.id.btn_InputNum_confirm);
		btn_InputNum_cancel = (Button) findViewById(R.id.btn_InputNum_cancel);
		
		// Both buttons share the caller's listener, so it must tell them apart by the clicked
		// view's id.
		btn_InputNum_confirm.setOnClickListener(mClickListener);
		btn_InputNum_cancel.setOnClickListener(mClickListener);

		btnKey1 = (Button) findViewById(R.id.btn_key_1);
		btnKey1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setKeyValue("1");
			}
		});
		btnKey2 = (Button) findViewById(R.id.btn_key_2);
		btnKey2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setKeyValue("2");
			}
		});
		btnKey3 = (Button) findViewById(R.id.btn_key_3);
		btnKey3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setKeyValue("3");
			}
		});
		btnKey4 = (Button) findViewById(R.id.btn_key_4);
		btnKey4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setKeyValue("4");
			}
		});
		btnKey5 = (Button) findViewById(R.id.btn_key_5);
		btnKey5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setKeyValue("5");
			}
		});
		btnKey6 = (Button) findViewById(R.id.btn_key_6);
		btnKey6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setKeyValue("6");
			}
		});
		btnKey7 = (Button) findViewById(R.id.btn_key_7);
		btnKey7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setKeyValue("7");
			}
		});
		btnKey8 = (Button) findViewById(R.id.btn_key_8);
		btnKey8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setKeyValue("8");
			}
		});
		btnKey9 = (Button) findViewById(R.id.btn_key_9);
		btnKey9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setKeyValue("9");
			}
		});
		btnKey0 = (Button) findViewById(R.id.btn_key_0);
		btnKey0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setKeyValue("0");
			}
		});
		btnKeyPoint = (Button) findViewById(R.id.btn_key_point);
		btnKeyPoint.setEnabled(false);
		btnKeyPoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setKeyValue(".");
			}
		});
		btnKeyNumDel = (Button) findViewById(R.id.btn_key_numdel);
		btnKeyNumDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setKeyValue("del");
			}
		});
		
		
		check_price_type=(LinearLayout) findViewById(R.id.check_price_type);
		check_price_type.setVisibility(View.GONE);
		// The point key is re-enabled here, so its final state comes only from the switch below
		// and the discount default after it: it stays enabled for show_type 1, 2, 3, 5 and any
		// unlisted value.
		btnKeyPoint.setEnabled(true);
		// For any show_type not listed, no hint is set and the decimal input type set above stays.
		switch(show_type){
		case 0://数量
			btnKeyPoint.setEnabled(false);
			break;
		case 1://改临时单价
			check_price_type.setVisibility(View.VISIBLE);
			edtInputNum.setHint(StringUtils.getString(R.string.usenumber_chgprice_temp_hint));
			break;
		case 2://修改单价
			edtInputNum.setHint(StringUtils.getString(R.string.usenumber_chgprice_hint));
			break;
		case 3://修改打印金额
			edtInputNum.setHint(StringUtils.getString(R.string.usenumber_printsum_hint));
			break;
		case 4://修改皮重
			btnKeyPoint.setEnabled(false);
			edtInputNum.setHint(StringUtils.getString(R.string.usenumber_input_tare_hint));
			break;
		case 5://Prepacked
			edtInputNum.setHint(StringUtils.getString(R.string.usenumber_input_prepacked_hint));
			break;
		case 6://Setting
			btnKeyPoint.setEnabled(false);
			edtInputNum.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			edtInputNum.setHint(StringUtils.getString(R.string.usenumber_input_setpswd_hint));
			break;
		case 7://KeyCode
			btnKeyPoint.setEnabled(false);
			edtInputNum.setHint(StringUtils.getString(R.string.usenumber_input_activate_hint));
			break;
		case 8://授权
			StartTimesTask();
			btnKeyPoint.setEnabled(false);
			edtInputNum.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			edtInputNum.setHint(StringUtils.getString(R.string.usenumber_input_authorize_hint));
			break;
		}
		
		// These radio defaults run for every show_type, though the group is only visible for
		// show_type 1; each later block checks its button only when all earlier switches are off.
		// E.g. price switch off, discount on: the discount button is checked and the mode becomes
		// 1.
		if(sys_variable.start_chgprice_func==1){
			RadioButton radio_check_price =(RadioButton)findViewById(R.id.radio_check_price);
			radio_check_price.setVisibility(View.VISIBLE);
			radio_check_price.setChecked(true);
			chg_temp_price_mode=0;	
		}
		if(sys_variable.start_discounts_func==1){
			RadioButton radio_check_dis =(RadioButton)findViewById(R.id.radio_check_dis);
			radio_check_dis.setVisibility(View.VISIBLE);
			if(sys_variable.start_chgprice_func!=1){
				radio_check_dis.setChecked(true);	
				// Only in the temporary price dialog does the discount default also block the
				// point key and show the discount-rate hint; other show_types keep their own
				// setup, but the mode still becomes 1.
				if(show_type==1){
					btnKeyPoint.setEnabled(false);
					edtInputNum.setHint(StringUtils.getString(R.string.usenumber_input_discrate_hint));
				}
				chg_temp_price_mode=1;	
			}
			
		}	
		
		if(sys_variable.start_longchgprice_func==1){
			RadioButton radio_chg_price =(RadioButton)findViewById(R.id.radio_chg_price);
			radio_chg_price.setVisibility(View.VISIBLE);
			if((sys_variable.start_chgprice_func!=1)&&(sys_variable.start_discounts_func!=1)){
				radio_chg_price.setChecked(true);	
				chg_temp_price_mode=2;	
			}
		}	
		
		if(sys_variable.start_fixMoney_func==1){
			RadioButton radio_fix_money =(RadioButton)findViewById(R.id.radio_fix_money);
			radio_fix_money.setVisibility(View.VISIBLE);
			if((sys_variable.start_chgprice_func!=1)&&(sys_variable.start_discounts_func!=1)&&(sys_variable.start_longchgprice_func!=1)){
				radio_fix_money.setChecked(true);	
				chg_temp_price_mode=3;	
			}
		}	
		
		RadioGroup rdo_price_model = (RadioGroup) findViewById(R.id.rdo_price_model);
		rdo_price_model.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radio_Button = group.findViewById(checkedId);// 获得RadioButton
				// Programmatic check changes return here, so only a tap by the user clears the
				// text and switches mode.
				if (!radio_Button.isPressed()) {
					return;
				}
				// Every choice clears the typed text, since the same digits mean something else in
				// each mode; only discount turns the decimal point key off.
				switch(checkedId){
				case R.id.radio_check_price:
					btnKeyPoint.setEnabled(true);
					edtInputNum.setText("");
					chg_temp_price_mode=0;	
					edtInputNum.setHint(StringUtils.getString(R.string.usenumber_chgprice_temp_hint));
				break;
				case R.id.radio_chg_price:
					btnKeyPoint.setEnabled(true);
					edtInputNum.setText("");
					chg_temp_price_mode=2;
					edtInputNum.setHint(StringUtils.getString(R.string.usenumber_chgprice_hint));
					break;
				case R.id.radio_check_dis:
					btnKeyPoint.setEnabled(false);
					edtInputNum.setText("");
					chg_temp_price_mode=1;	
					edtInputNum.setHint(StringUtils.getString(R.string.usenumber_input_discrate_hint));
					break;
				case R.id.radio_fix_money:
					btnKeyPoint.setEnabled(true);
					edtInputNum.setText("");
					chg_temp_price_mode=3;	
					edtInputNum.setHint(StringUtils.getString(R.string.usenumber_printsum_hint));
					break;
				}
			}
		});
		this.setCancelable(true);
	}

	/**
	 * Edits the same field as edtInputNum, looked up again by id: "del" drops the last character,
	 * "clear" empties the text, and any other value is appended as is.
	 */
	public void setKeyValue(String value) {
		EditText txtNumber = (EditText) findViewById(R.id.edtInputNum);
		String s = txtNumber.getText().toString();
		int l = s.length();
		if (value.equals("del")) {
				// A length of 0 or 1 leaves an empty string, so deleting from empty text does not
				// fail; e.g. "12.5" becomes "12.".
				if (l > 1) {
					s = s.substring(0, s.length() - 1);
				} else {
					s="";
				}
			txtNumber.setText(s);
		} else if (value.equals("clear")) {
			// No keypad button in this dialog sends "clear"; it is reached only through a direct
			// call.
			txtNumber.setText("");
		} else {
			// Nothing here limits the length or the count of points; the point key's enabled state
			// is the only check on decimals, e.g. "12" plus "." gives "12.".
			s += value;
			txtNumber.setText(s);
		}
	}

}
