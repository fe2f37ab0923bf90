/*
 * Loads the bitmap for a file path into the inherited bitmap field, after the same 500 ms pause
 * the other tasks use.
 */
package me.calsatec.photo.photoeditor.task;

import android.graphics.Bitmap;

import hoa.library.stickerviews.common.BaseTask;
import hoa.library.stickerviews.common.MiscUtils;
import library.com.lib_filter.filter.gpu.util.BitmapUtils;

public class PathDecodeTask extends BaseTask {
  private String path = null;

  public PathDecodeTask(String path) {
    this.path = path;
    name = PathDecodeTask.class.getSimpleName();
  }

  public String getPath() {
    return path;
  }

  @Override
  public void run() {
    try {
      Thread.sleep(500);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    MiscUtils.log("Executing " + name + ": " + path);
    MiscUtils.startTimer();
    // Whatever decodeBitmap returns, including null, replaces the field, with no scaled retry.
    bitmap = BitmapUtils.decodeBitmap(path);
    MiscUtils.logElapsed("Decode getBitmap");
  }

  @Override
  public String getName() {
    return name;
  }
}
