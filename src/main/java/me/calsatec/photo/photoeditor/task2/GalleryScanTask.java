/*
 * Scans the device's external image store on a background thread and groups the photos it keeps
 * into albums keyed by bucket display name. doInBackground runs scanAlbums, which calls
 * buildAlbums; that method fills albumMap and albumNames through queryImages, sorts the names, and
 * then copies the kept photos into photos. onPostExecute then passes those three instance
 * collections to the callback on the UI thread. The collections are only ever added to, never
 * reset, and the callback must be set before the scan ends or the result is dropped.
 */
package me.calsatec.photo.photoeditor.task2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.calsatec.photo.photoeditor.models.ItemPhoto;
import me.calsatec.photo.photoeditor.util.Logger;

public class GalleryScanTask extends AsyncTask {
	private static final String TAG = "GalleryScanTask";
	private Context context = null;
	/**
	 * Maps each album name to its photos, kept in the newest-first order of the query. Only
	 * queryImages fills it.
	 */
	private Map<String, List<ItemPhoto>> albumMap = new HashMap<String, List<ItemPhoto>>();
	/**
	 * Holds each album name once, in first-seen order, until buildAlbums sorts it.
	 */
	private List<String> albumNames = new ArrayList<String>();
	/**
	 * Holds every kept photo across all albums, newest modified first.
	 */
	private List<ItemPhoto> photos = new ArrayList<ItemPhoto>();
	private OnGalleryScannedListener callback = null;
	@Override
	protected Object doInBackground(Object[] params) {
		return this.scanAlbums();
	}

	@Override
	protected void onPostExecute(Object o) {
		// The cast holds because scanAlbums always returns null. The callback reads the fields,
		// not this value.
		this.notifyResult((Void)o);
	}

	public GalleryScanTask(Context context) {
		this.context = context;
	}

	protected Void scanAlbums(Void... params) {
		this.buildAlbums(this.context);
		return null;
	}

	protected void notifyResult(Void v) {
		if (this.callback != null) {
			this.callback.onGalleryScanned(this.photos, this.albumNames, this.albumMap);
		}
	}

	private void buildAlbums(Context context) {
		List list = this.queryImages(context);
		// Sorts with String.compareTo, which is case-sensitive, so "Zoo" sorts before "album"
		// because uppercase letters have lower code points.
		Collections.sort(this.albumNames,new Comparator() {
			public int compareNames(final String  first, final String  second) {
				return first.compareTo(second);
			}
			public int compare(Object object1, Object object2) {
				return compareNames((String) object1, (String) object2);
			}
		});
		Logger.log(TAG, "size of list=" + list.size());
		// The list holds only rows that passed the filters, so photos holds the same items as all
		// of albumMap's lists together.
		photos.addAll(list);
	}

	private ArrayList<ItemPhoto> queryImages(Context context) {
		ArrayList<ItemPhoto> images = new ArrayList<ItemPhoto>();
		Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] {
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.ORIENTATION
		};
		// Rows arrive newest modified first. Because items are appended in arrival order, every
		// album list and the flat list keep that order.
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);

		if (cursor != null) {
			final int nData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			final int nAlbumName = cursor.getColumnIndexOrThrow(
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

			while (cursor.moveToNext()) {
				ItemPhoto item = new ItemPhoto();
				String strPath = cursor.getString(nData);
				item.albumName = cursor.getString(nAlbumName);
				item.path=(strPath);
				item.orientation=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
				File file = new File(strPath);
				// Skip missing, extensionless, GIF and read-only files
				if (file.exists() && file.getName() != null) {
					// extractExtension("photo.jpeg") gives "jpeg", which passes. For "photo" it
					// gives null, so that row is skipped, as are GIFs and files this process
					// cannot write.
					if ((extractExtension(file.getName()) == null) || (extractExtension(file.getName()).equalsIgnoreCase("GIF")) || !file.canWrite())
						continue;
				}else
					continue;
				// The first photo of an album creates its list and records the name, so albumNames
				// never holds the same name twice.
				List<ItemPhoto> items = this.albumMap.get(item.albumName);
				if (items == null) {
					items = new ArrayList<ItemPhoto>();
					items.add(item);
					this.albumMap.put(item.albumName, items);
					this.albumNames.add(item.albumName);
				} else {
					items.add(item);
				}
				images.add(item);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return images;
	}

	private String extractExtension(String filepath) {
		String ext = null;
		// The dot must come after the last separator of either kind: for "a.b/c" the dot is at 1
		// and the slash at 3, so the result is null, while "dir/img.PNG" gives "PNG".
		int lastDotIndex = filepath.lastIndexOf('.');
		int lastSlashIndex = Math.max(filepath.lastIndexOf('/'), filepath.lastIndexOf('\\'));

		if (lastDotIndex > lastSlashIndex) {
			ext = filepath.substring(lastDotIndex + 1);
		}
		return ext;
	}

	public interface OnGalleryScannedListener {
		public void onGalleryScanned(List<ItemPhoto> photos,
									 List<String> albumNames, Map<String, List<ItemPhoto>> albumMap);
	}

	/**
	 * Returns this so the task can be built, given a callback and executed in one chained
	 * expression.
	 */
	public GalleryScanTask setCallback(OnGalleryScannedListener callback) {
		this.callback = callback;
		return this;
	}
}
