// Stand-in for the CircleDialog library (com.mylhyl.circledialog), which no registry serves;
// written from this project's callers.
package com.mylhyl.circledialog.params;

/** Settings of the body text. */
public class TextParams {
    /** Padding left, top, right, bottom in pixels; null leaves the default. */
    public int[] padding;
    /** Text gravity (android.view.Gravity); 0 leaves the default. */
    public int gravity;
}
