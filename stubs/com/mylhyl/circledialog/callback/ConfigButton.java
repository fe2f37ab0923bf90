// Stand-in for the CircleDialog library (com.mylhyl.circledialog), which no registry serves;
// written from this project's callers.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.ButtonParams;

/** Configures the button settings before the dialog is shown. */
public interface ConfigButton {
    void onConfig(ButtonParams params);
}
