/*
 * Writes a string to a file for callers that only log failures: createFile builds the directory
 * path, then opens, writes and closes the file in one step.
 */
package com.me.calsatec.photo.lib_omoshiroi.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Receives the absolute path of the file that was written.
     */
    public interface FileCallback {
        void onComplete(String path);
    }

    /**
     * Writes content (UTF-8) into directory/fileName, creating the directory if needed and
     * replacing an existing file; a failure is logged.
     */
    public static void createFile(String directory, String fileName, String content) {
        File dir = new File(directory);
        // The result is not checked. A directory that already exists also returns false, and a
        // real failure surfaces as the stream's FileNotFoundException, which is logged.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // A null content throws NullPointerException, which the catch does not take.
            out.write(content.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            Log.e(TAG, "createFile: " + directory + " " + fileName, e);
        }
    }
}
