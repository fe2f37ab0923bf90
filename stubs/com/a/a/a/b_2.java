// Stand-in for the loading-dialog library (package com.a.a.a), which no registry serves;
// written from this project's callers.
package com.a.a.a;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner dialog with a message. Built with {@link a_2}: a(message), b(cancelable),
 * c(cancel on touch outside), a() builds it.
 */
public class b_2 extends ProgressDialog {

    b_2(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setIndeterminate(true);
    }

    public static class a_2 {
        private final Context context;
        private String message;
        private boolean cancelable = true;
        private boolean cancelOnTouchOutside = true;

        public a_2(Context context) {
            this.context = context;
        }

        /** The message shown beside the spinner. */
        public a_2 a(String message) {
            this.message = message;
            return this;
        }

        /** Whether back cancels the dialog. */
        public a_2 b(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Whether a touch outside the dialog cancels it. */
        public a_2 c(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        /** Builds the dialog; the caller shows it. */
        public b_2 a() {
            b_2 dialog = new b_2(context);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            return dialog;
        }
    }
}
