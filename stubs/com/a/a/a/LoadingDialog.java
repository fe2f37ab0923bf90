// Stand-in for the loading-dialog library (package com.a.a.a), which no registry serves;
// written from this project's callers.
package com.a.a.a;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner dialog with a message, made by its {@link Builder}.
 */
public class LoadingDialog extends ProgressDialog {

    LoadingDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setIndeterminate(true);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private boolean cancelable = true;
        private boolean cancelOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** The message shown beside the spinner. */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** Whether back cancels the dialog. */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Whether a touch outside the dialog cancels it. */
        public Builder setCanceledOnTouchOutside(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        /** Builds the dialog; the caller shows it. */
        public LoadingDialog build() {
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            return dialog;
        }
    }
}
