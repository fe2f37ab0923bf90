/*
 * Renders the task's bitmap through a BitmapFilter effect, using a GlRenderer drawn into an
 * offscreen PixelBuffer, and writes the rendered bitmap back into the inherited bitmap field.
 * After a 500 ms pause it tries full size first, then copies divided by 2, 3 and so on. It moves
 * to the next divisor each time an attempt throws or returns null, and keeps the input if none
 * succeeds.
 */
package me.calsatec.photo.photoeditor.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.me.calsatec.photo.lib_omoshiroi.filter.core.BitmapFilter;
import com.me.calsatec.photo.lib_omoshiroi.glessential.GlRenderer;
import com.me.calsatec.photo.lib_omoshiroi.processor.PixelBuffer;

import hoa.library.stickerviews.common.BaseTask;
import hoa.library.stickerviews.common.MiscUtils;
import me.calsatec.photo.photoeditor.util.Logger;

public class EffectTask extends BaseTask {
  private Context context = null;
  private BitmapFilter filterType = BitmapFilter.NONE;

  public EffectTask(Context context, BitmapFilter filterType) {
    this.context = context;
    this.filterType = filterType;
    name = EffectTask.class.getSimpleName();
  }

  @Override
  public void run() {
    try {
      Thread.sleep(500);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    applyEffect();
  }

  private void applyEffect() {
    Bitmap orgBmp = bitmap;
    MiscUtils.log("Executing " + name + ": " + filterType.name() + "_bmp=" + orgBmp);
    // The attempt count is the shorter side over 200, at least 1; an 800x600 image allows divisors
    // 1 to 3.
    int scaleSize = (int) (Math.min(orgBmp.getWidth(), orgBmp.getHeight()) *1.0f / 200);
    scaleSize = scaleSize <= 0 ? 1 : scaleSize;
    Bitmap effectBitmap = null;
    for (int i = 1; i <= scaleSize; i++) {
      try {
        Bitmap scaledBmp = Bitmap.createScaledBitmap(orgBmp, orgBmp.getWidth() / i, orgBmp.getHeight() / i, true);
        MiscUtils.startTimer();
        GlRenderer renderer = new GlRenderer(context, scaledBmp, filterType);
        // The buffer takes the scaled copy's dimensions, not the input's.
        PixelBuffer buffer = new PixelBuffer(scaledBmp.getWidth(), scaledBmp.getHeight());
        MiscUtils.logElapsed("Effect new PixelBuffer1");
        // Each attempt creates and destroys its own buffer, also when rendering fails, so a retry
        // never reuses one.
        try {
          buffer.setRenderer(renderer);
          effectBitmap = buffer.getBitmap();
        } finally {
          buffer.destroy();
        }
        MiscUtils.logElapsed("Effect getBitmap");
        Logger.debug("TAG_LOG", "Decoded successfully for scaleSize " + i);
        if (effectBitmap != null) {
          break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      } catch (OutOfMemoryError e) {
        Logger.error("TAG_LOG", "outOfMemoryError while reading file for scaleSize " + i + " retrying with higher value");
      }
    }

    // Falling back to orgBmp leaves the field unchanged when every attempt failed.
    bitmap = (effectBitmap != null) ? effectBitmap : orgBmp;
  }

  @Override
  public String getName() {
    return name;
  }
}
