// Stand-in for the TastyToast library (com.sdsmdg.tastytoast), which no registry serves;
// written from this project's callers.
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a plain toast. The type (success, warning, ...) picks the library's styled view; this
 * stand-in shows the same message in a plain toast.
 */
public class TastyToast {
    public static final int LENGTH_LONG = 1;

    public static Toast makeText(Context context, String msg, int length, int type) {
        Toast toast = Toast.makeText(context, msg, length == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
