/*
 * Writes a bitmap as a JPEG into a folder, records it in the media store and reads the saved path
 * back from the provider. saveBitmap opens the file with openOutputStream, compresses at quality
 * 100, then adds a row through insertImageRecord, which sets the file path by a follow-up update.
 * If the stream cannot be opened, it falls back to MediaStore.Images.Media.insertImage. When a row
 * URI comes back, it broadcasts a scan request for the file and returns the path read by
 * getPathFromUri; otherwise it returns null. deleteImage removes the media rows whose data path
 * matches a file.
 */
package me.calsatec.photo.photoeditor.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageSaver {
    /**
     * Appended to the folder's last segment to form the description in the fallback insert.
     */
    public static final String IMAGE_SUFFIX = " Image";


    /**
     * Creates the directory tree if it is missing and returns its absolute path with a trailing
     * slash.
     */
    private static String ensureDirectory(String directory) {
        File file = new File(directory);

        if(!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath() + "/";
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String folder) {
        long dateTaken = System.currentTimeMillis();

        // Names have one-second resolution, so two saves in the same second to one folder share a
        // name, and FileOutputStream overwrites the earlier file.
        final String title = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        String filename = title + ".jpg";
        // The last path segment of folder becomes the title, so "/storage/Pictures/Edits" gives
        // "Edits". A folder with no separator returns null before anything is written.
        int index = folder.lastIndexOf(File.separator);
        if (index == -1) return  null;
        index+=1;
        String nameApp = folder.substring(index);
        String path = folder + File.separator + filename;
        Uri ret = null;

        FileOutputStream out = openOutputStream(path);
        Logger.log("FILE SAVED=" + path + "_nameApp="+nameApp+"_out="+out);
        if(out != null) {
            try {
                boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                if(success) {
                    File file = new File(path);
                    ContentResolver resolver = context.getContentResolver();
                    // Orientation is read from the file just written, and the bitmap's width and
                    // height are recorded. Location is null, so no coordinates are stored.
                    ret = insertImageRecord(resolver, nameApp, dateTaken, null, ImageUtils.getOrientation(context,path), file.getParent(), file.getName(), bitmap.getWidth(), bitmap.getHeight());
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = null;
            } finally {
                // Closed on every path; a second close after the one above does nothing.
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // insert to default location
            ContentResolver resolver = context.getContentResolver();
            try {
                // insertImage stores its own copy and returns its content URI as a string. A null
                // return makes Uri.parse throw, which the catch turns into a null ret.
                ret = Uri.parse(MediaStore.Images.Media.insertImage(resolver, bitmap, nameApp, nameApp + IMAGE_SUFFIX));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (ret == null) {
            return null;
        } else {
            // The scan broadcast always uses path, while the returned string comes from the
            // provider row that ret points to.
            scanFile(context,path);
            return getPathFromUri(context, ret);
        }
    }

    /**
     * Creates the parent folders first. Any failure yields null, which sends saveBitmap to the
     * fallback insert.
     */
    private static FileOutputStream openOutputStream(String filename) {
        try {
            File file = new File(filename);
            file.getParentFile().mkdirs();
            return new FileOutputStream(filename);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void scanFile(final Context context, final String path) {
        final Uri uri = Uri.fromFile(new File(path));
        // With a file URI, ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index that
        // single file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
    public static void scanMedia(final Context context, final Uri path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, path));
    }


    private static Uri insertImageRecord(ContentResolver resolver, String title, long dateTaken, Location location, int orientation, String directory, String filename, int width, int height) {
        Logger.log("addImage", "title=" + title+"\n_dateTaken="+dateTaken+"\n_location="+location+"\n_orientation="+orientation+"\n_directory="+directory+"\n_filename="+filename);
        ContentValues values = new ContentValues();
        String path = null;
        // Drops a trailing slash so the join adds only one separator: "/a/b/" with "x.jpg" gives
        // "/a/b/x.jpg".
        if(directory != null && directory.endsWith("/")) {
            directory = directory.substring(0, directory.length() - 1);
        }

        if (directory != null && filename != null) {
            path = directory + "/" + filename;
        }
        // Size stays 0 when no path can be built, and File.length also returns 0 for a missing
        // file.
        long size = 0;
        if (path != null) {
            File file = new File(path);
            size = file.length();
        }
        Logger.log("DATETAEKEN " + filename + "_size="+size);
        // A null title falls back to the filename for TITLE, but DESCRIPTION below still receives
        // title as given.
        if (title == null) {
            values.put(MediaStore.Images.ImageColumns.TITLE, filename);
        } else {
            values.put(MediaStore.Images.ImageColumns.TITLE, title);
        }
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, title);
        // Only a ".png" suffix gives image/png. Every other name, including the ".jpg" names that
        // saveBitmap builds, is stored as image/jpeg.
        if (filename.endsWith(".png")) {
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        } else {
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        }

        values.put(MediaStore.Images.ImageColumns.SIZE, size);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);

        if(location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }

        // A value of -1 means unknown and leaves the column out. saveBitmap passes the bitmap's
        // real size.
        if(width != -1) {
            values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        }

        if(height != -1) {
            values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        }

        // The media provider refuses _data in an insert (scoped storage), so the file's path is set
        // by an update of the new row.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if(path != null && uri != null) {
            values.clear();
            values.put(MediaStore.Images.ImageColumns.DATA, path);
            resolver.update(uri, values, null, null);
        }
        return uri;
    }
    public static String getPathFromUri(Context mContext, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            // Reads DATA from the first row. A null cursor or an empty result throws inside the
            // try, which is logged and ends in a null return; the finally closes any cursor that
            // was opened.
            cursor = mContext.getContentResolver().query(uri, proj,
                    null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
    public static boolean deleteImage(final Context context, final Uri photoUri) {
        final ContentResolver resolver = context.getContentResolver();
        // Deletes the Files rows whose DATA equals the URI's path, so photoUri must carry the file
        // path as its path. Returns true when at least one row was deleted. Each row is deleted by
        // its own uri: the host's media provider deletes single rows only.
        int itemDeleted = 0;
        final Cursor rows = resolver.query(MediaStore.Files.getContentUri("external"), new String[] {MediaStore.Files.FileColumns._ID},
                        MediaStore.Files.FileColumns.DATA + "=?",
                        new String[] {photoUri.getPath()}, null);
        while (rows != null && rows.moveToNext()) {
            itemDeleted += resolver.delete(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), rows.getLong(0)), null, null);
        }
        if (rows != null) rows.close();
        // After the deletes, one scan request is broadcast for the whole external Files
        // collection, whether or not any row was removed.
        scanMedia(context, MediaStore.Files.getContentUri("external"));
        return itemDeleted > 0;
    }
}
