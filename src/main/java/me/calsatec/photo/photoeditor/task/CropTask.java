/*
 * Crops the task's bitmap to the rectangle chosen in a CropImageView, as a BaseTask whose run
 * reads and then overwrites the inherited bitmap field. After a 500 ms pause it tries the crop on
 * copies scaled down by 1, 2, 3 and so on, moving to the next factor after an exception or
 * OutOfMemoryError. If no attempt yields a bitmap, it keeps the uncropped input.
 */
package me.calsatec.photo.photoeditor.task;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.isseiaoki.simplecropview.CropImageView;

import hoa.library.stickerviews.common.BaseTask;
import hoa.library.stickerviews.common.MiscUtils;

public class CropTask extends BaseTask {
  private CropImageView cropView = null;

  public CropTask(CropImageView cropView) {
    this.cropView = cropView;
    name = CropTask.class.getSimpleName();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void run() {
    try {
      Thread.sleep(500);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    Bitmap orgBmp = bitmap;
    MiscUtils.log("Executing " + name + ": " + cropView + "_bmp=" + bitmap);
    // The number of attempts is the shorter side divided by 200, at least one: a 1080x1920 image
    // gets 5 tries (divisors 1 to 5), and a 150-pixel one gets 1.
    int scaleSize = (int) (Math.min(orgBmp.getWidth(), orgBmp.getHeight()) *1.0f / 200);
    scaleSize = scaleSize <= 0 ? 1 : scaleSize;
    Bitmap croppedBmp = null;
    for (int i = 1; i <= scaleSize; i++) {
      try {
        Bitmap scaledBmp = Bitmap.createScaledBitmap(orgBmp, orgBmp.getWidth() / i, orgBmp.getHeight() / i, true);
        MiscUtils.startTimer();
        croppedBmp = cropBitmap(cropView.getActualCropRect(), scaledBmp, cropView.getImageBitmap());
        MiscUtils.logElapsed("Crop getBitmap");
        MiscUtils.log("Decoded successfully for scaleSize " + i);
        // createScaledBitmap either returns a bitmap or throws, so the loop stops at the first
        // attempt that completes without throwing.
        if (scaledBmp != null) {
          break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      } catch (OutOfMemoryError e) {
        MiscUtils.log("outOfMemoryError while reading file for scaleSize " + i + " retrying with higher value");
      }
    }

    bitmap = (croppedBmp != null) ? croppedBmp : orgBmp;
  }

  /**
   * Get Cropped Bitmap
   *
   * @param cropRect Cropped Rect
   * @param bitmap source bitmap
   * @param originalBitmap origin bitmap for compute Rect
   * @return cropped Bitmap
   */
  private Bitmap cropBitmap(RectF cropRect, Bitmap bitmap, Bitmap originalBitmap) {
    if (bitmap == null || originalBitmap == null) {
      return null;
    }
    Bitmap resultBitmap = copyBitmap(bitmap);
    // The code treats the crop rectangle as measured on the view's image and rescales it onto the
    // possibly smaller working copy.
    Rect rect = computeCropRect(cropRect, bitmap, originalBitmap);
    Bitmap result = Bitmap.createBitmap(resultBitmap, rect.left, rect.top, rect.width(), rect.height(), null, false);
    // Frees only the intermediate copy. It is skipped when createBitmap handed back the same
    // object as the result or the input, so neither the returned bitmap nor the caller's bitmap is
    // recycled.
    if (resultBitmap != result && resultBitmap != bitmap) {
      resultBitmap.recycle();
    }
    return result;
  }

  private Bitmap copyBitmap(Bitmap bitmap) {
    Matrix matrix = new Matrix();
    // ------ remove rotation -----
    matrix.setRotate(0, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    // ------ remove rotation -----
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  /**
   * Get Cropped Rectangle
   *
   * @param cropRect cropRect
   * @param bitmap input bitmap
   * @param originalBitmap origin bitmap
   * @return Computed cropped Rectangle
   */
  private Rect computeCropRect(RectF cropRect, Bitmap bitmap, Bitmap originalBitmap) {
    Rect rect = new Rect();
    int orgWidth = originalBitmap.getWidth();
    int orgHeight = originalBitmap.getHeight();

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    float left = cropRect.left;
    float top = cropRect.top;
    float right = cropRect.right;
    float bottom = cropRect.bottom;

    // Each edge is scaled by the size ratio and rounded; with orgWidth 2000, width 1000 and left
    // 400.4, the left edge becomes 200.
    rect.set(Math.round(left * width * 1.0f / orgWidth),
        Math.round(top * height * 1.0f / orgHeight),
        Math.round(right * width * 1.0f / orgWidth),
        Math.round(bottom * height * 1.0f / orgHeight));

    return rect;
  }
}
