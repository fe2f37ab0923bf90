/*
 * Applies a GPU ImageFilter to the task's bitmap and stores the filtered result back in the
 * inherited bitmap field. After a 500 ms pause it skips the work for a missing filter or a missing
 * or recycled bitmap. Otherwise it filters copies scaled down by 1, 2, 3 and so on until one
 * returns a bitmap, then releases the filter's bitmaps.
 */
package me.calsatec.photo.photoeditor.task;

import android.graphics.Bitmap;

import hoa.library.stickerviews.common.BaseTask;
import hoa.library.stickerviews.common.MiscUtils;
import library.com.lib_filter.filter.gpu.GpuFilterHelper;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;

import me.calsatec.photo.photoeditor.util.Logger;

public class FilterTask extends BaseTask {
    private ImageFilter filter = null;

    public FilterTask(ImageFilter filter) {
        this.filter = filter;
        name = FilterTask.class.getSimpleName();
    }

    @Override
    public void run() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        applyFilter();
    }

    private void applyFilter() {
        MiscUtils.log("Executing " + name + ": " + filter + "_bmp=" + bitmap);
        MiscUtils.startTimer();
        // Reads both fields once into locals so the whole run works on the same filter and source.
        ImageFilter filter = this.filter;
        Bitmap orgBmp = this.bitmap;
        Logger.debug("FILTERRING", "filter=" + filter + "_src=" + orgBmp + "_recycled=" + (orgBmp != null && orgBmp.isRecycled()));

        // Returning here leaves the bitmap field as it was.
        if (filter == null || orgBmp == null || orgBmp.isRecycled()) return;

        int scaleSize = (int) (Math.min(orgBmp.getWidth(), orgBmp.getHeight()) * 1.0f / 200);
        scaleSize = scaleSize <= 0 ? 1 : scaleSize;
        Bitmap filteredBitmap = null;
        for (int i = 1; i <= scaleSize; i++) {
            try {
                Bitmap bmpClone = Bitmap.createScaledBitmap(orgBmp, orgBmp.getWidth() / i, orgBmp.getHeight() / i, true);
                // A null result, like an exception or OutOfMemoryError, moves on to the next
                // smaller copy.
                filteredBitmap = GpuFilterHelper.filterSafelyOrNull(bmpClone, filter, true);

                Logger.debug("TAG_LOG", "Decoded successfully for scaleSize " + i);
                if (filteredBitmap != null) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                Logger.error("TAG_LOG", "outOfMemoryError while reading file for scaleSize " + i + " retrying with higher value");
            }
        }
        // Runs once after the loop, whatever the outcome.
        GpuFilterHelper.recycleFilterBitmaps(filter);

        this.bitmap = (filteredBitmap != null) ? filteredBitmap : orgBmp;
        MiscUtils.logElapsed("Filter getBitmap");
    }

    @Override
    public String getName() {
        return name;
    }
}
