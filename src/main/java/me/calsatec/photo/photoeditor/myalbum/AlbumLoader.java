/*
 * Loads, off the main thread, the device images whose MediaStore description equals a fixed tag,
 * and groups them into albums by day. doInBackground runs the cursor query, turns each row into an
 * ImageFileInfo and files it under a formatted day label. onPostExecute then hands the map to the
 * callback on the main thread. The day labels are parsed back to milliseconds so the returned
 * TreeMap lists the newest day first. setCallback must be called before the task finishes, or the
 * result is dropped.
 */
package me.calsatec.photo.photoeditor.myalbum;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import me.calsatec.photo.photoeditor.util.Logger;

/**
 * The result maps each day label to that day's photos. Rows arrive newest first and are appended
 * in that order, so each list is also newest first.
 */
public class AlbumLoader extends AsyncTask<Void, Void, Map<String, ArrayList<AlbumLoader.ImageFileInfo>>> {

    private static final String logTag = "AlbumLoader";
    private Context context = null;

    /**
     * The same pattern builds the album keys and parses them back in sortByDateDesc. If the two
     * uses differed, every key would fail to parse and sort as 0.
     */
    private final String dateFormat = "EEE, MMM dd, yyyy";
    private final String timeFormat = "HH:mm:ss";
    /**
     * Null until setCallback is called; deliverResult skips delivery while it is null.
     */
    private AlbumsCallback callback = null;

    public AlbumLoader(Context context) {
        this.context = context;
    }

    /**
     * Runs on the worker thread; onPostExecute later runs on the main thread with this return
     * value.
     */
    @Override
    protected Map<String, ArrayList<ImageFileInfo>> doInBackground(Void... params) {
        return loadAlbums(params);
    }

    protected Map<String, ArrayList<ImageFileInfo>> loadAlbums(Void... params) {
        // The varargs params are ignored; only the fixed description tag selects rows.
        return queryPhotos(context, "PhotoEditor");
    }

    @Override
    protected void onPostExecute(Map<String, ArrayList<ImageFileInfo>> result) {
        deliverResult(result);
    }

    protected void deliverResult(Map<String, ArrayList<ImageFileInfo>> result) {
        if (callback != null) {
            callback.onAlbumsReady(result);
        }
    }

    /**
     * Returns null when the resolver gives no cursor. Otherwise it returns a map, which is empty
     * when neither description form matches.
     */
    private Map<String, ArrayList<ImageFileInfo>> queryPhotos(Context context, String folderPath) {

        ContentResolver cr = context.getContentResolver();

        ArrayList<String> albumsList = new ArrayList<>();
        Map<String, ArrayList<ImageFileInfo>> mapAlbums = new HashMap<>();

        String desc = folderPath;

        String fileTitle = "title";
        String fileName = "_data";
        String fileSize = "_size";
        String dateAdded = "date_added";
        String rotation = "orientation";

        String width = "width";
        String height = "height";

        // Matches only rows whose description equals the tag exactly.
        String selection = MediaStore.Images.Media.DESCRIPTION + " = '" + desc + "' ";
        String[] fields = new String[]{fileTitle, fileName, fileSize, dateAdded, rotation, width, height};
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";

        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fields,
                selection,
                null, sortOrder);

        // A null result still reaches the callback through deliverResult.
        if (cur == null) {
            return null;
        }
        // On an empty cursor moveToFirst leaves it after the last row, which the isAfterLast check
        // below relies on.
        cur.moveToFirst();

        // nothing found: retry with the " Image" suffix in the description
        if (cur.isAfterLast()) {
            cur.close();
            selection = MediaStore.Images.Media.DESCRIPTION + " = '" + desc + " Image' ";

            cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fields,
                    selection,
                    null, sortOrder);

            cur.moveToFirst();
        }

        while (!cur.isAfterLast()) {
            int columnIndex = cur.getColumnIndex(fileTitle);
            String title = cur.getString(columnIndex);
            columnIndex = cur.getColumnIndex(fileName);
            String path = cur.getString(columnIndex);
            long dateMillis = 0;
            columnIndex = cur.getColumnIndex(fileSize);
            // getInt is widened to long for formatSize. For example, 1536000 bytes becomes 1500,
            // shown as "1,500 KB" in an English locale.
            String size = formatSize(cur.getInt(columnIndex));

            columnIndex = cur.getColumnIndex(dateAdded);
            // date_added is in seconds. Because getLong returns a long, multiplying by 1000 gives
            // milliseconds without int overflow.
            dateMillis = 1000 * cur.getLong(columnIndex);

            String time = formatTime(dateMillis, timeFormat);

            ImageFileInfo imageFile = new ImageFileInfo(path, title, size, time);

            columnIndex = cur.getColumnIndex(rotation);
            imageFile.orientation = cur.getInt(columnIndex);

            columnIndex = cur.getColumnIndex(width);
            imageFile.width = cur.getInt(columnIndex);

            columnIndex = cur.getColumnIndex(height);
            imageFile.height = cur.getInt(columnIndex);

            // The label uses the default locale and time zone, so photos from the same calendar
            // day share one album.
            String dateString = formatDate(dateMillis);
            imageFile.date = dateString;

            Logger.log(logTag, "dateString " + dateString);
            if (!albumsList.contains(dateString)) {
                albumsList.add(dateString);
            }

            // A day's first photo creates its list and later photos append to it, so list order
            // follows cursor order.
            if (!mapAlbums.containsKey(dateString)) {
                ArrayList<ImageFileInfo> queue = new ArrayList<>();
                queue.add(imageFile);
                mapAlbums.put(dateString, queue);
            } else {
                ArrayList<ImageFileInfo> queue = mapAlbums.get(dateString);
                queue.add(imageFile);
                mapAlbums.put(dateString, queue);
            }

            cur.moveToNext();
        }

        if (cur != null) {
            cur.close();
        }

        return sortByDateDesc(mapAlbums);
    }

    /**
     * A TreeMap orders the keys by parsing each one back to midnight milliseconds and comparing
     * them in descending order, so a day sorts before the day preceding it. Parsing runs on every
     * comparison, and a key that fails to parse counts as 0 and sorts after all dated keys.
     */
    private Map<String, ArrayList<ImageFileInfo>> sortByDateDesc(Map<String, ArrayList<ImageFileInfo>> unsortedMap) {
        Comparator comparator = new Comparator() {
            public int compare(Object obj, Object obj1) {
                return compareKeys((String) obj, (String) obj1);
            }

            public int compareKeys(String key1, String key2) {
                long time1 = parseDateMillis(key1);
                long time2 = parseDateMillis(key2);

                //Descending sort
                if (time1 > time2) {
                    return -1;
                } else if (time1 < time2) {
                    return 1;
                }
                return 0;
            }
        };

        Map sortedMap = new TreeMap(comparator);

        sortedMap.putAll(unsortedMap);
        return sortedMap;
    }

    private long parseDateMillis(String dateString) {
        // Uses the default locale, as formatDate does, so localized day and month names parse
        // back.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        long timeMillis;
        try {
            Date date = sdf.parse(dateString);
            timeMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable key becomes epoch 0 instead of aborting the sort.
            timeMillis = 0;
        }

        return timeMillis;
    }

    private String formatDate(long dateInMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return sdf.format(dateInMillis);
    }

    private String formatTime(long timeInMillis, String timeFormat) {
        // HH is the 24-hour clock; both Calendar and the formatter use the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        return sdf.format(cal.getTime());
    }

    private String formatSize(long sizeInBytes) {
        // Integer division truncates, so anything under 1024 bytes shows as "0 KB".
        long sizeInKB = sizeInBytes / 1024;
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(sizeInKB) + " KB";
    }

    /**
     * Debug dump of each key with its list size and paths. The order is the HashMap's, not date
     * order, and the key array is rebuilt on every pass.
     */
    private void logAlbums(HashMap<String, ArrayList<ImageFileInfo>> map) {
        Logger.log(logTag, "----------***-----------="+map.size());
        for (int i = 0; i < map.size(); i++) {
            String key = (String) map.keySet().toArray()[i];
            ArrayList<ImageFileInfo> queue = map.get(key);
            Logger.log(logTag,"map path=" + key +"_size="+ (queue != null ? queue.size() : 0));

            if (queue != null) {
                for (int j = 0; j < queue.size(); j++) {
                    Logger.log(logTag,"       pos "+ j +"=" + queue.get(j).path);
                }
            }
        }

        Logger.log(logTag, "----------------------");
    }

    /**
     * Returns this, so the call can be chained between construction and execute.
     */
    public AlbumLoader setCallback(AlbumsCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface AlbumsCallback {
        void onAlbumsReady(Map<String, ArrayList<ImageFileInfo>> results);
    }

    /**
     * A non-static inner class, so each instance holds a reference to its loader. size and time
     * are preformatted strings and date is the album key. loaded and selected start false and are
     * not set here.
     */
    public class ImageFileInfo {

        public String title, size, time;
        public String date = "";
        public String path;
        public int orientation;
        public int width, height;
        public boolean loaded = false;
        public boolean selected = false;


        public ImageFileInfo(String path, String title, String size, String time) {

            this.title = title;
            this.size = size;
            this.time = time;
            this.path = path;
        }
    }
}
