// Stand-in for the CircleDialog library (com.mylhyl.circledialog), which no registry serves;
// written from this project's callers.
package com.mylhyl.circledialog.params;

/** Settings of a dialog button. */
public class ButtonParams {
    /** Button height in dp; 0 leaves the default. */
    public int height;
}
