// Stand-in for the CircleDialog library (com.mylhyl.circledialog), which no registry serves;
// written from this project's callers.
package com.mylhyl.circledialog.params;

/** Window settings of the dialog. */
public class DialogParams {
    /** Window gravity (android.view.Gravity); 0 leaves the default. */
    public int gravity;
    /** Window animation style resource; 0 leaves the default. */
    public int animStyle;
}
