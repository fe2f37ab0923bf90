/*
 * Forwards messages to android.util.Log; every call writes at debug level except error, which
 * writes at error level, and logMessage, which writes at info level.
 */
package me.calsatec.photo.photoeditor.util;

import android.util.Log;

import me.calsatec.photo.photoeditor.types.Constants;

/**
 * Thin wrapper over android.util.Log. Messages without their own tag go under the app name.
 */
public class Logger {

    public static void log(String message) {
        log(Constants.APP_NAME, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Gives the same output as log(tag, message).
     */
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logMessage(String message) {
        Log.i(Constants.APP_NAME, message);
    }
}
