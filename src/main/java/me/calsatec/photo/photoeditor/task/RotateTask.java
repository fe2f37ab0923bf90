/*
 * Applies a list of FlipDirection steps, stored as ordinals, to the task's bitmap in list order,
 * and writes the final bitmap back into the inherited bitmap field after a 500 ms pause.
 */
package me.calsatec.photo.photoeditor.task;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;

import hoa.library.stickerviews.common.BaseTask;
import hoa.library.stickerviews.common.MiscUtils;
import me.calsatec.photo.photoeditor.types.FlipDirection;
import me.calsatec.photo.photoeditor.util.ImageTransforms;

public class RotateTask extends BaseTask {
  private ArrayList<Integer> rotations = new ArrayList<>();

  public RotateTask(ArrayList<Integer> rotations) {
    this.rotations = rotations;
    name = RotateTask.class.getSimpleName();
  }

  @Override
  public void run() {
    try {
      Thread.sleep(500);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    MiscUtils.log("Executing " + name + ": arr_size=" + rotations.size() + "_bitmap=" + bitmap);

    MiscUtils.startTimer();
    Bitmap resultBitmap = bitmap;
    // Each step works on the previous step's output, so [LEFT, LEFT] turns the image 180 degrees
    // and [LEFT, HORIZONTAL] rotates before flipping.
    for (int i = 0; i < rotations.size(); i++) {
      int rotate = rotations.get(i);
      // -1 is logged as itself, and like any value other than the four handled ordinals, it
      // changes nothing.
      MiscUtils.log("rotate_with=" + (rotate != -1 ? FlipDirection.values()[rotate] : -1));
      if (rotate == FlipDirection.LEFT.ordinal()) {
        resultBitmap = ImageTransforms.rotate(resultBitmap, new Matrix(), -90f);
      } else if (rotate == FlipDirection.RIGHT.ordinal()) {
        resultBitmap = ImageTransforms.rotate(resultBitmap, new Matrix(), 90f);
      } else if (rotate == FlipDirection.HORIZONTAL.ordinal()) {
        resultBitmap = ImageTransforms.flipHorizontal(resultBitmap, new Matrix());
      } else if (rotate == FlipDirection.VERTICAL.ordinal()) {
        resultBitmap = ImageTransforms.flipVertical(resultBitmap, new Matrix());
      }
    }
    // If the final result is null, the field keeps its input bitmap.
    bitmap = (resultBitmap != null) ? resultBitmap : bitmap;

    MiscUtils.logElapsed("Rotate getBitmap");
  }

  @Override
  public String getName() {
    return name;
  }
}
