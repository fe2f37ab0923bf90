package me.calsatec.photo.photoeditor.models;

/**
 * Pairs an icon resource with a shown title; checked starts false.
 */
public class PhotoRecord {
  public int iconRes;
  public String title;
  public boolean checked;

  public PhotoRecord(int iconRes, String title) {
    this.iconRes = iconRes;
    this.title = title;
  }
}
