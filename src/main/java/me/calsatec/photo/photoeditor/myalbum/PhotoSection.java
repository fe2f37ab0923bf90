/*
 * One day album: its label, its photos in display order, and grid flags.
 */
package me.calsatec.photo.photoeditor.myalbum;

import java.util.ArrayList;

public class PhotoSection {

    boolean expanded = false;
    String label = null;
    ArrayList<PhotoEntry> photos = null;
    boolean checked = false;

}
