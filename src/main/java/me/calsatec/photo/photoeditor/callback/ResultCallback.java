/*
 * Reports whether confirming an edit changed the image.
 */
package me.calsatec.photo.photoeditor.callback;

public interface ResultCallback {
    void onResult(boolean changed);
}
