// Stand-in for the CircleDialog library (com.mylhyl.circledialog), which no registry serves;
// written from this project's callers.
package com.mylhyl.circledialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigDialog;
import com.mylhyl.circledialog.callback.ConfigItems;
import com.mylhyl.circledialog.callback.ConfigText;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.TextParams;

/**
 * The dialog. {@link Builder} is its builder; show() builds a plain AlertDialog from what was set
 * and shows it.
 */
public class CircleDialog {

    public static class Builder {
        private final Context context;
        private final DialogParams dialogParams = new DialogParams();
        private final TextParams textParams = new TextParams();
        private final ItemsParams itemsParams = new ItemsParams();
        private final ButtonParams negativeParams = new ButtonParams();
        private String title;
        private String text;
        private boolean cancelable = true;
        private String[] items;
        private AdapterView.OnItemClickListener itemListener;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title. */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Body text. */
        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /** Whether back and a touch outside cancel the dialog. */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Window gravity (android.view.Gravity). */
        public Builder setGravity(int gravity) {
            dialogParams.gravity = gravity;
            return this;
        }

        /** Window settings. */
        public Builder configDialog(ConfigDialog config) {
            config.onConfig(dialogParams);
            return this;
        }

        /** Body text settings. */
        public Builder configText(ConfigText config) {
            config.onConfig(textParams);
            return this;
        }

        /** Item list settings. */
        public Builder configItems(ConfigItems config) {
            config.onConfig(itemsParams);
            return this;
        }

        /** Negative button settings. */
        public Builder configNegative(ConfigButton config) {
            config.onConfig(negativeParams);
            return this;
        }

        /** Item list; a tap calls the listener with the item's position and closes the dialog. */
        public Builder setItems(String[] items, AdapterView.OnItemClickListener listener) {
            this.items = items;
            this.itemListener = listener;
            return this;
        }

        /** Positive button; a tap calls the listener and closes the dialog. */
        public Builder setPositive(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /** Negative button; a tap calls the listener (if any) and closes the dialog. */
        public Builder setNegative(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /** Builds the dialog and shows it. */
        public AlertDialog show() {
            final AlertDialog[] shown = new AlertDialog[1];
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setCancelable(cancelable);
            if (title != null) builder.setTitle(title);
            if (text != null) builder.setMessage(text);
            if (items != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.select_dialog_item, android.R.id.text1, items) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        if (itemsParams.textColor != 0) {
                            ((TextView) view.findViewById(android.R.id.text1)).setTextColor(itemsParams.textColor);
                        }
                        return view;
                    }
                };
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView list = shown[0].getListView();
                        View row = list.getChildAt(which - list.getFirstVisiblePosition());
                        itemListener.onItemClick(list, row, which, which);
                    }
                });
            }
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positiveListener.onClick(shown[0].getButton(DialogInterface.BUTTON_POSITIVE));
                    }
                });
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeListener != null) {
                            negativeListener.onClick(shown[0].getButton(DialogInterface.BUTTON_NEGATIVE));
                        }
                    }
                });
            }
            AlertDialog dialog = builder.create();
            shown[0] = dialog;
            dialog.setCanceledOnTouchOutside(cancelable);
            Window window = dialog.getWindow();
            if (dialogParams.gravity != 0) window.setGravity(dialogParams.gravity);
            if (dialogParams.animStyle != 0) window.setWindowAnimations(dialogParams.animStyle);
            dialog.show();

            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (message != null) {
                if (textParams.gravity != 0) message.setGravity(textParams.gravity);
                if (textParams.padding != null && textParams.padding.length == 4) {
                    message.setPadding(textParams.padding[0], textParams.padding[1], textParams.padding[2], textParams.padding[3]);
                }
            }
            Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negative != null && negativeParams.height > 0) {
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, negativeParams.height,
                        context.getResources().getDisplayMetrics());
                negative.setMinHeight(height);
                negative.setMinimumHeight(height);
            }
            return dialog;
        }
    }
}
