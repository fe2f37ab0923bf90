package me.calsatec.photo.photoeditor.callback;

public interface IndexCallback {
    /**
     * Receives a view's height in pixels once its layout has settled.
     */
    void onHeightMeasured(int height);
}
