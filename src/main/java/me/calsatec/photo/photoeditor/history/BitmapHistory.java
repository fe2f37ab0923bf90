/*
 * Keeps an undo/redo list of bitmaps with a cursor. push adds a state after the cursor and drops
 * any redo states, while undo and redo move the cursor and return the bitmap there. The cursor
 * starts at -1, meaning empty, and trimToLimit runs before each add.
 */
package me.calsatec.photo.photoeditor.history;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BitmapHistory {
  private int position = -1;
  private ArrayList<Bitmap> bitmaps = new ArrayList<>();
  private final int maxSize = 50;

  private boolean isPositionValid() {
    return bitmaps != null && position >= 0 && position < bitmaps.size();
  }

  public boolean isFirst() {
    return position == 0;
  }

  public boolean isLast() {
    return position == bitmaps.size() - 1;
  }

  public boolean push(Bitmap bitmap) {
    // Removes redo entries newest first so the remaining indices stay valid; with 5 entries at
    // position 2, indices 4 and 3 go and the new bitmap lands at 3.
    for (int i = bitmaps.size() - 1; i > position; i--) {
      bitmaps.remove(i);
    }
    trimToLimit();
    boolean result = bitmaps.add(bitmap);
    if (result) {
      position = bitmaps.size() - 1;
    }
    return result;
  }

  // Drops older entries above the limit, always keeping the first one.
  private void trimToLimit() {
    if (bitmaps.size() > maxSize) {
      for (int i = bitmaps.size()- maxSize; i >= 1; i--) {
        bitmaps.remove(i);
      }
    }
  }

  public Bitmap undo() {
    position--;
    // Stepping past either end puts the cursor back and returns null, so undo at position 0 leaves
    // it at 0.
    if (!isPositionValid()) {
      position = 0;
      return null;
    }
    return current();
  }

  public Bitmap redo() {
    position++;
    if (!isPositionValid()) {
      position = bitmaps.size() - 1;
      return null;
    }
    return current();
  }

  public Bitmap current() {
    if (!isPositionValid()) {
      return null;
    }
    return bitmaps.get(position);
  }

  public void clear() {
    position = -1;
    if (this.bitmaps != null) {
      bitmaps.clear();
      this.bitmaps = null;
    }
  }

  public int size() {
    return bitmaps.size();
  }

  public boolean isLastSameAs(Bitmap bitmap) {
    return bitmaps.size() > 0 && bitmaps.get(bitmaps.size() - 1).sameAs(bitmap);
  }
}
