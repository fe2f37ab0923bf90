package me.calsatec.photo.photoeditor.models;

/**
 * Pairs a numeric id with a file path; checked starts false.
 */
public class PhotoRecord {
  public int id;
  public String path;
  public boolean checked;

  public PhotoRecord(int id, String path) {
    this.id = id;
    this.path = path;
  }
}
