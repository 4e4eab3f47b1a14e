/*
 * Shows a spinner beside a message in a plain Dialog laid out in code. Dialogs are made only
 * through ProgressDialogBuilder, which collects the message and the cancelable flag and passes
 * them to the private constructor when build() is called. The dialog is returned unshown.
 */
package widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinner beside a message.
 */
public class ProgressDialog extends Dialog {
    private ProgressDialog(Context context, String message, boolean cancelable) {
        super(context);
        // A LinearLayout is horizontal by default, so the spinner sits left of the text, and the
        // text's left padding spaces them apart.
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(48, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        setCancelable(cancelable);
    }

    public static class ProgressDialogBuilder {
        private final Context context;
        private String message;
        /**
         * Defaults to true, so a dialog built without calling setCancelable can be dismissed with
         * Back.
         */
        private boolean cancelable = true;

        public ProgressDialogBuilder(Context context) {
            this.context = context;
        }

        public ProgressDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ProgressDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call makes a new dialog; a message that was never set leaves the text empty.
         */
        public ProgressDialog build() {
            return new ProgressDialog(context, message, cancelable);
        }
    }
}
