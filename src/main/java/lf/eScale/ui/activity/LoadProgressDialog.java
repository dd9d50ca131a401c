/*
 * Shows a modal loading dialog with one message line. setMessage stores the text and posts message
 * 0, and the handler copies the stored text into the view on its own thread, so callers on other
 * threads can update it. onCreate applies the initial text and the cancel-on-outside-touch choice.
 * show applies immersive mode before the window takes focus.
 */
package lf.eScale.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import lf.eScale.R;
import lf.eScale.ui.comm.comm_funs;

/**
 * 加载进度对话框
 */
public class LoadProgressDialog extends Dialog {

	private String message;
	private boolean canCancel;

	private TextView textView;

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				textView.setText(message);
			}
		}
	};

	public LoadProgressDialog(Context context, String message) {
		// The two-argument form makes the dialog cancellable by touching outside it.
		this(context, message, true);
	}

	public LoadProgressDialog(Context context, String message, boolean canCancel) {
		super(context, R.style.LoadProgressDialog);
		this.message = message;
		this.canCancel = canCancel;
	}

	public void setMessage(String text) {
		this.message = text;
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loadprogress);
		textView=(TextView)findViewById(R.id.tv_message);

		setCanceledOnTouchOutside(canCancel);
		textView.setText(this.message);
    }

	@Override
	public void show() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		comm_funs.fullScreenImmersive(this.getWindow().getDecorView());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
