// Stand-in for the CircleDialog library (com.mylhyl.circledialog), which no registry serves;
// written from this project's callers.
package com.mylhyl.circledialog.params;

/** Settings of the item list. */
public class ItemsParams {
    /** Item text colour; 0 leaves the default. */
    public int textColor;
}
