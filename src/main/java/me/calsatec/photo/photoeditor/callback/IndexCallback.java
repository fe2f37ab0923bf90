package me.calsatec.photo.photoeditor.callback;

public interface IndexCallback {
    /**
     * Receives the position of the item the user picked.
     */
    void onIndexSelected(int index);
}
