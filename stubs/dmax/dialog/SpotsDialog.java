/*
 * Stand-in for the loading dialog of the dmax SpotsDialog library (dmax.dialog.SpotsDialog).
 * Maven Central serves only version 0.7 of that library, and 0.7 has no SpotsDialog.Builder,
 * which is the API this app calls. This class has just the Builder members the app uses:
 * setContext, setMessage(String), setCancelable and build. build() returns an
 * android.app.AlertDialog that shows an indeterminate spinner next to the message.
 */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SpotsDialog {

    private SpotsDialog() {
    }

    public static class Builder {

        private Context context;
        private String message;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, padding, padding, padding);

            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            layout.addView(progressBar);

            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setPadding(padding, 0, 0, 0);
            layout.addView(messageView);

            return new AlertDialog.Builder(context)
                    .setView(layout)
                    .setCancelable(cancelable)
                    .create();
        }
    }
}
