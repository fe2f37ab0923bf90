package me.calsatec.photo.photoeditor.callback;

/**
 * The editor toolbar's back and next (save) buttons.
 */
public interface ProgressListener {
    void onBackClicked();

    void onSaveClicked();
}
