/*
 * Package-private copy of one image's display fields, filled by MyAlbumActivity.buildSections.
 */
package me.calsatec.photo.photoeditor.myalbum;

public class PhotoEntry {

    String path = null;
    String time;
    String size;
    String title;
    String date;

    int orientation;
    int width;
    int height;

    boolean selected = false;

}
