package me.calsatec.photo.photoeditor.callback;

public interface RotationCallback {
    /**
     * Receives the new rotation angle in degrees.
     */
    void onRotationChanged(int degree);
}
