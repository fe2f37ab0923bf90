/*
 * Helpers the activity tests share to put the Robolectric host into the state the app expects.
 * They give the application context, grant both storage permissions, report an OpenGL ES version,
 * and put real JPEG files on disk with matching MediaStore image rows. writeJpeg draws its pixels
 * with bitmap, and insertRow indexes a file that already exists, so a test writes the file first
 * and then inserts its row. The fixed colours and sizes let tests check the width, height and
 * orientation of what the app decodes or saves.
 */
package me.calsatec.photo.photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shared test data: real JPEG files, their MediaStore rows, granted storage and an OpenGL ES 2 host. */
public final class TestPhotos {
    /**
     * Static helpers only; never instantiated.
     */
    private TestPhotos() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Granted to the application, so every activity built afterwards in the same test sees both
     * permissions.
     */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** GPUImage's view checks the device's OpenGL ES version; the host reports 2.0. */
    public static void reportGles2() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** A bitmap whose left half is red and right half blue, its top-left pixel green. */
    public static Bitmap bitmap(int width, int height) {
        // createBitmap with a config returns a mutable bitmap, which setPixel needs.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The split uses integer division. At width 400, columns 0 to 199 are red and 200
                // to 399 blue; at width 5, columns 0 and 1 are red and 2 to 4 blue.
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        // One pixel that differs from its half, so the origin can still be told apart after the
        // image is turned or flipped.
        bitmap.setPixel(0, 0, Color.GREEN);
        return bitmap;
    }

    public static File writeJpeg(File dir, String name, int width, int height) throws IOException {
        // The result of mkdirs is ignored; an existing directory is fine, and a directory that
        // can't be made makes the stream below throw FileNotFoundException.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Lossy at quality 95, so decoded colours are close to the drawn ones but not exact. A
            // name ending in .gif still gets JPEG bytes.
            bitmap(width, height).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Inserts the MediaStore images row of a file, as the system's scanner would. The host's media provider
     * refuses _data on insert (scoped storage), so the scanner's columns are set by an update.
     */
    public static Uri insertRow(File file, String album, long dateModifiedSeconds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // The MIME type comes from the name alone: names ending in .gif get image/gif, everything
        // else image/jpeg, whatever the bytes are.
        values.put(MediaStore.Images.Media.MIME_TYPE, file.getName().endsWith(".gif") ? "image/gif" : "image/jpeg");
        // The returned row URI is what the update below targets.
        Uri uri = context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        // In seconds, the unit of the MediaStore DATE_MODIFIED column, not milliseconds.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateModifiedSeconds);
        context().getContentResolver().update(uri, values, null, null);
        return uri;
    }
}
