package me.calsatec.photo.photoeditor.task2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import hoa.library.stickerviews.util.BitmapHolder;
import hoa.library.stickerviews.util.LogUtils;
import me.calsatec.photo.photoeditor.util.ImageSaver;

/**
 * Saves a bitmap as JPEG into the folder given at construction and reports the saved path, or null
 * on failure, to the callback on the main thread.
 */
public class SaveBitmapTask extends AsyncTask {
	private Context context = null;
	private String path = null;
	private OnBitmapSavedListener callback = null;

	@Override
	protected Object doInBackground(Object[] params) {
		return this.saveEditedImage((Bitmap) params[0]);
	}

	@Override
	protected void onPostExecute(Object o) {
		this.notifyResult((String)o);
	}

	/**
	 * Callback when saving is done.
	 */
	public interface OnBitmapSavedListener {
	/**
	 * Call on saving is done.
	 *
	 * @param path The path of saved photo.
	 */
		public void onBitmapSaved(String path);
	}

	/**
	 * Creates the save task.
	 *
	 * @param context The context.
	 * @param path    The folder to save the photo in.
	 */
	public SaveBitmapTask(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	/**
	 * Save the edit image.
	 *
	 * @param params Param 0 is the photo to save when no final bitmap is held.
	 * @return The path of saved photo.
	 */
	protected String saveEditedImage(final Bitmap... params) {
		// A bitmap held in BitmapHolder takes priority over the one passed to execute(). params[0]
		// is read only when the holder is empty, so a bitmap must be passed whenever the holder
		// may be empty.
		Bitmap finalBitmap = BitmapHolder.getInstance().getBitmap();
		LogUtils.log("finalBitmap------"+finalBitmap);
		if (finalBitmap == null) {
			finalBitmap = params[0];
		}
		return ImageSaver.saveBitmap(this.context, finalBitmap, this.path);
	}

	/**
	 * Notifies the callback of the task result.
	 *
	 * @param path The file path of saved photo.
	 */
	protected void notifyResult(String path) {
		if (this.callback != null)
			this.callback.onBitmapSaved(path);
	}

	/**
	 * Set result callback for the task.
	 *
	 * @param callback The callback.
	 * @return Current task.
	 */
	public SaveBitmapTask setCallback(OnBitmapSavedListener callback) {
		this.callback = callback;
		return this;
	}
}
