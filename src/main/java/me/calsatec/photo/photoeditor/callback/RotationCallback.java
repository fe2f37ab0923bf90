package me.calsatec.photo.photoeditor.callback;

public interface RotationCallback {
    /**
     * Receives the position of the tool the user tapped.
     */
    void onToolTapped(int position);
}
