// Stand-in for the CircleDialog library (com.mylhyl.circledialog), which no registry serves;
// written from this project's callers.
package com.mylhyl.circledialog.a;

import com.mylhyl.circledialog.params.ItemsParams;

/** Configures the item list settings before the dialog is shown. */
public interface d {
    void a(ItemsParams params);
}
