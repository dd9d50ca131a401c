package lf.eScale.ui.activity;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import lf.eScale.R;

/**
 * The blocking input dialogs on Robolectric's main looper. On a device showDialog() shows the
 * dialog and runs a nested Looper.loop() until the message that endDialog sends throws out of it;
 * Robolectric instead takes an exception in the main looper's loop for a crash and parks the
 * thread. {@link #endAsOnADevice} lets that exception leave the loop; {@link #answer} types into
 * the next dialogs and confirms them.
 */
public final class BlockingDialogs {
    private BlockingDialogs() {
    }

    /**
     * Marks the main looper's control as crashed already, so that Robolectric's park throws in
     * its turn and the dialog's loop ends as on a device. Robolectric resets it for each test.
     */
    public static void endAsOnADevice() throws Exception {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        Object control = ReflectionHelpers.getField(shadowMainLooper(), "looperControlService");
        @SuppressWarnings({"unchecked", "rawtypes"})
        Object crashed = Enum.valueOf((Class) Class.forName("org.robolectric.shadows.LooperControlService$State"), "CRASHED");
        ReflectionHelpers.setField(control, "state", crashed);
    }

    /** Types each text into the next blocking dialog, one a dialog, and confirms it; null cancels it. */
    public static void answer(String... texts) {
        answer(new int[0], texts);
    }

    /** As above, after a tap on each view given (such as a radio button) in the first dialog. */
    public static void answer(int[] taps, String... texts) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (int id : taps) {
                View v = dialog.findViewById(id);
                v.setPressed(true);
                v.performClick();
                v.setPressed(false);
            }
            EditText field = dialog.findViewById(R.id.edtInputNum);
            if (field == null) field = dialog.findViewById(R.id.edtInputValue);
            if (texts[0] != null) field.setText(texts[0]);
            dialog.findViewById(texts[0] == null ? R.id.btn_InputNum_cancel : R.id.btn_InputNum_confirm).performClick();
            if (texts.length > 1) answer(Arrays.copyOfRange(texts, 1, texts.length));
        });
    }
}
