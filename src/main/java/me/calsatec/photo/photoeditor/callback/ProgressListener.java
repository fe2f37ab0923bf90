package me.calsatec.photo.photoeditor.callback;

/**
 * Paired notifications that bracket a long-running operation: start first, then stop.
 */
public interface ProgressListener {
    void onStart();

    void onStop();
}
