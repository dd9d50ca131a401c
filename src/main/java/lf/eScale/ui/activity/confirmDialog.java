/*
 * Builds and shows a confirm prompt using a custom layout, sized to two thirds of the screen width
 * with immersive full-screen decor. The confirm button closes the dialog through freeDialog and
 * then calls the supplied listener, while cancel only closes it. getWidth supplies the screen
 * width used for the sizing.
 */
package lf.eScale.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import lf.eScale.R;
import lf.eScale.ui.comm.comm_funs;

public class confirmDialog {

    public static void show(final Activity context, String tipInfo, OnConfirmListener onConfirmListener) {
        View view = View.inflate(context, R.layout.confirm_dialog, null);
        TextView text_tips = (TextView) view.findViewById(R.id.tx_confirm_msg);
        TextView btn_confirm = (TextView) view.findViewById(R.id.btn_confirm);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);

        //提示信息
        if (!TextUtils.isEmpty(tipInfo)) {
            text_tips.setText(tipInfo);
        }

        //对话框
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // With cancelable off, the back key and touches outside are ignored, so only the two
        // buttons close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(view);

        // 将对话框的大小按屏幕大小的百分比设置
        dialog.getWindow().setLayout(getWidth(context) / 3 * 2, -2); // 宽度设置为屏幕的2/3
        comm_funs.fullScreenImmersive(dialog.getWindow().getDecorView());

        //确认事件
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freeDialog(context, dialog);
                // Runs after the dialog is cancelled; the listener must be non-null or this click
                // throws.
                onConfirmListener.onConfirmClick();
            }
        });

        //取消事件
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freeDialog(context, dialog);
            }
        });
    }


    public static void freeDialog(Activity context, AlertDialog dialog) {
        // The navigation keys are hidden even when dialog is null; only the cancel is skipped
        // then.
        comm_funs.hideNavKey(context);
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public interface OnConfirmListener {
        void onConfirmClick();
    }
    /**
     * 获取屏幕宽度
     */
    public static int getWidth(Activity context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
}
