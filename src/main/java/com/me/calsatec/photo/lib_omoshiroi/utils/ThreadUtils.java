/*
 * Runs work off the calling thread, either a runnable on a plain new thread or an AsyncTask that
 * writes a text file in the background and then reports the file's absolute path.
 */
package com.me.calsatec.photo.lib_omoshiroi.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

public class ThreadUtils {
    private static final String TAG = "FakeThreadUtils";

    public static void runOnNewThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    public static class AsyncFileTask extends AsyncTask<Void, Integer, Boolean> {
        private FileUtils.FileCallback callback;
        private String directory;
        private String fileName;
        private String content;

        public AsyncFileTask(String directory, String fileName, String content, FileUtils.FileCallback callback) {
            this.directory = directory;
            this.fileName = fileName;
            this.content = content;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FileUtils.createFile(directory, fileName, content);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isCreateSuccess) {
            super.onPostExecute(isCreateSuccess);
            Log.d(TAG, "onPostExecute: " + directory + " " + fileName + " " + content);
            // AsyncTask runs this on the main thread after doInBackground, and callback must be
            // non-null here. A directory of "/data/out" and a fileName of "a.txt" report
            // "/data/out/a.txt".
            callback.onComplete(new File(directory, fileName).getAbsolutePath());
        }
    }
}
