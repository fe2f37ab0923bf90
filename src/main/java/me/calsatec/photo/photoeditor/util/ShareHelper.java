/*
 * Every share starts from createSendIntent, an image stream with read permission granted. It is
 * then started either through the system chooser or aimed at one package, and that case reports
 * its outcome through ShareCallback. getImageUri, also reached through getShareUri, supplies the
 * uri by looking up the file's absolute path in MediaStore's images table.
 */
package me.calsatec.photo.photoeditor.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Telephony;

import java.io.File;

/**
 * Sends an image to other apps with ACTION_SEND.
 */
public class ShareHelper {

    public interface ShareCallback {
        void onShared();

        void onAppNotInstalled();
    }

    /**
     * The MediaStore content uri of the image file; a file uri when MediaStore has no row for it.
     */
    public static Uri getImageUri(Context context, File file) {
        String path = file.getAbsolutePath();
        // DATA is matched against the absolute path, so only a file already indexed under exactly
        // that path is found.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                }
            } finally {
                // Closed in finally so the early return with a row releases the cursor too.
                cursor.close();
            }
        }
        return Uri.fromFile(file);
    }

    public static Uri getShareUri(Context context, File file) {
        return getImageUri(context, file);
    }

    private static Intent createSendIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app open a content uri it could not read on its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void shareImage(Context context, Uri uri) {
        shareWithChooser(context, uri);
    }

    /**
     * Lets the user pick the app; the chooser's title is the system's default.
     */
    public static void shareWithChooser(Context context, Uri uri) {
        context.startActivity(Intent.createChooser(createSendIntent(uri), null));
    }

    /**
     * Sends the image straight to one app. The app counts as not installed when the package is
     * unknown or none of its activities takes ACTION_SEND for an image.
     */
    public static void shareToPackage(Context context, Uri uri, String packageName, ShareCallback callback) {
        Intent intent = createSendIntent(uri);
        // The package is set before resolving, so resolveActivity looks only inside that package.
        intent.setPackage(packageName);
        // A null package (no default SMS app) would let any app take the intent.
        if (packageName == null || intent.resolveActivity(context.getPackageManager()) == null) {
            callback.onAppNotInstalled();
            return;
        }
        context.startActivity(intent);
        // onShared means the activity was started, not that the other app finished sending.
        callback.onShared();
    }

    /**
     * The user's default SMS app; before API 19, which has no default, the stock messaging app.
     */
    public static String getDefaultSmsPackage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Telephony.Sms.getDefaultSmsPackage(context);
        }
        // Returned without checking that it is installed; shareToPackage then reports
        // onAppNotInstalled if nothing there takes the intent.
        return "com.android.mms";
    }
}
