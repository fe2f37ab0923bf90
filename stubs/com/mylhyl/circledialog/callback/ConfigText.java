// Stand-in for the CircleDialog library (com.mylhyl.circledialog), which no registry serves;
// written from this project's callers.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.TextParams;

/** Configures the body text settings before the dialog is shown. */
public interface ConfigText {
    void onConfig(TextParams params);
}
