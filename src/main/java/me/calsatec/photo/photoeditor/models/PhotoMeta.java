package me.calsatec.photo.photoeditor.models;

/**
 * One album row of the photo picker: selection flag, photo count and an optional title.
 */
public class PhotoMeta {

    public boolean selected = false;
    public int photoCount = 0;
    public String title = null;

}
