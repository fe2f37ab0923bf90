package me.calsatec.photo.photoeditor.models;

/**
 * Per-photo display state: selection flag, list position and an optional title.
 */
public class PhotoMeta {

    public boolean selected = false;
    public int position = 0;
    public String title = null;

}
