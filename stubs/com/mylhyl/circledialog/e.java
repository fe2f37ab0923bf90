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

import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.TextParams;

/**
 * The dialog. {@link a_2} is its builder; b() builds a plain AlertDialog from what was set and
 * shows it.
 */
public class e {

    public static class a_2 {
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

        public a_2(Context context) {
            this.context = context;
        }

        /** Title. */
        public a_2 a(String title) {
            this.title = title;
            return this;
        }

        /** Body text. */
        public a_2 b(String text) {
            this.text = text;
            return this;
        }

        /** Whether back and a touch outside cancel the dialog. */
        public a_2 a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Window gravity (android.view.Gravity). */
        public a_2 a(int gravity) {
            dialogParams.a = gravity;
            return this;
        }

        /** Window settings. */
        public a_2 a(com.mylhyl.circledialog.a.b_2 config) {
            config.a(dialogParams);
            return this;
        }

        /** Body text settings. */
        public a_2 a(com.mylhyl.circledialog.a.f config) {
            config.a(textParams);
            return this;
        }

        /** Item list settings. */
        public a_2 a(com.mylhyl.circledialog.a.d config) {
            config.a(itemsParams);
            return this;
        }

        /** Negative button settings. */
        public a_2 b(com.mylhyl.circledialog.a.a_2 config) {
            config.a(negativeParams);
            return this;
        }

        /** Item list; a tap calls the listener with the item's position and closes the dialog. */
        public a_2 a(String[] items, AdapterView.OnItemClickListener listener) {
            this.items = items;
            this.itemListener = listener;
            return this;
        }

        /** Positive button; a tap calls the listener and closes the dialog. */
        public a_2 a(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /** Negative button; a tap calls the listener (if any) and closes the dialog. */
        public a_2 b(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /** Builds the dialog and shows it. */
        public AlertDialog b() {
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
                        if (itemsParams.g != 0) {
                            ((TextView) view.findViewById(android.R.id.text1)).setTextColor(itemsParams.g);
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
            if (dialogParams.a != 0) window.setGravity(dialogParams.a);
            if (dialogParams.g != 0) window.setWindowAnimations(dialogParams.g);
            dialog.show();

            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (message != null) {
                if (textParams.g != 0) message.setGravity(textParams.g);
                if (textParams.a != null && textParams.a.length == 4) {
                    message.setPadding(textParams.a[0], textParams.a[1], textParams.a[2], textParams.a[3]);
                }
            }
            Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negative != null && negativeParams.f > 0) {
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, negativeParams.f,
                        context.getResources().getDisplayMetrics());
                negative.setMinHeight(height);
                negative.setMinimumHeight(height);
            }
            return dialog;
        }
    }
}
