/*
 * Decodes one image file off the UI thread, limited by screen width, and scales a small result up
 * to fit the screen before passing it to the listener. doInBackground takes the path from
 * params[0]. decodeScaled returns null for a null or missing path, and onPostExecute passes that
 * null on to the listener like any bitmap.
 */
package me.calsatec.photo.photoeditor.task2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import java.io.File;

import library.com.lib_filter.filter.gpu.util.BitmapLoader;
import me.calsatec.photo.photoeditor.util.AppUtils;

public class ImageLoadTask extends AsyncTask {
	private Context context = null;
	private OnBitmapLoadedListener listener = null;
	@Override
	protected Object doInBackground(Object[] params) {
		return this.decodeScaled((String) params[0]);
	}

	@Override
	protected void onPostExecute(Object o) {
		this.notifyResult((Bitmap)o);
	}

	public interface OnBitmapLoadedListener {
		public void onBitmapLoaded(Bitmap bitmap);
	}

	public ImageLoadTask(Context context) {
		this.context = context;
	}


	protected Bitmap decodeScaled(String... param) {
		String path = param[0];

		if (path == null || !new File(path).exists())
			return null;

		int[] screen = AppUtils.screenSize(context);
		// Only the screen width is passed to the loader as the size limit.
		int maxSize = screen[0];
		Bitmap bitmap = BitmapLoader.loadBitmap(path, maxSize);
		return this.fitToScreen(bitmap);
	}

	/**
	 * Scales a bitmap smaller than the screen in both dimensions up to fit the screen.
	 */
	private Bitmap fitToScreen(Bitmap bitmap) {
		if (bitmap == null)
			return null;

		int w1 = bitmap.getWidth(), h1 = bitmap.getHeight();
		int[] screen = AppUtils.screenSize(context);
		int w2 = screen[0], h2 = screen[1];

		// A bitmap grows only when it is smaller on both sides. For example, 400x300 on a
		// 1080x1920 screen scales by min(2.7, 6.4) to 1080x810. Larger bitmaps are returned as
		// decoded.
		if (w1 < w2 && h1 < h2) {
			Rect r = AppUtils.fitCenterRect(w1, h1, w2, h2);
			return Bitmap.createScaledBitmap(bitmap, r.width(),
					r.height(), true);
		}
		return bitmap;
	}

	protected void notifyResult(Bitmap bitmap) {
		if (this.listener != null)
			this.listener.onBitmapLoaded(bitmap);
	}

	public ImageLoadTask setListener(OnBitmapLoadedListener listener) {
		this.listener = listener;
		return this;
	}
}
