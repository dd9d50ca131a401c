package lf.eScale.ui.activity;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import lf.eScale.R;

/**
 * The blocking input dialogs on Robolectric's main looper. On a device showDialog() shows the
 * dialog and runs a nested Looper.loop() until the message that endDialog sends throws; on
 * Robolectric's main looper loop() takes that exception for a crash and parks the thread. These
 * shadows keep the dialog, its keys and endDialog, and run the main looper's messages until that
 * message ends the wait. {@link #answer} types into the next dialogs and confirms them.
 */
public final class BlockingDialogs {
    private BlockingDialogs() {
    }

    private static final class Ended extends RuntimeException {
    }

    /** The dialog's mHandler: its message ends the wait, as the dialog's own handler does. */
    static Handler ending() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                throw new Ended();
            }
        };
    }

    static void waitForEnd() {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowMainLooper().idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Ended e) {
            return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new AssertionError("a blocking dialog was left unanswered");
    }

    /** Types each text into the next blocking dialog, one a dialog, and confirms it; null cancels it. */
    public static void answer(String... texts) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText field = dialog.findViewById(R.id.edtInputNum);
            if (field == null) field = dialog.findViewById(R.id.edtInputValue);
            if (texts[0] != null) field.setText(texts[0]);
            dialog.findViewById(texts[0] == null ? R.id.btn_InputNum_cancel : R.id.btn_InputNum_confirm).performClick();
            if (texts.length > 1) answer(Arrays.copyOfRange(texts, 1, texts.length));
        });
    }

    @Implements(show_input_text_dialog.class)
    public static class TextInput extends ShadowDialog {
        @RealObject show_input_text_dialog real;

        @Implementation
        protected boolean showDialog() {
            real.mHandler = ending();
            super.show();
            waitForEnd();
            return real.dialogResult;
        }
    }

    @Implements(show_input_number_dialog.class)
    public static class NumberInput extends ShadowDialog {
        @RealObject show_input_number_dialog real;

        @Implementation
        protected boolean showDialog() {
            real.mHandler = ending();
            super.show();
            waitForEnd();
            return real.dialogResult;
        }
    }

    @Implements(user_input_dialog.class)
    public static class UserInput extends ShadowDialog {
        @RealObject user_input_dialog real;

        @Implementation
        protected boolean showDialog() {
            real.mHandler = ending();
            super.show();
            waitForEnd();
            return real.dialogResult;
        }
    }
}
