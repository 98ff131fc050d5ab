/*
 * Writes messages to the Android log at error, info, verbose and debug levels, each after passing
 * the same screen, tag and text to logStack. logStack, the exception variant of e and sendCrash
 * return at once unless LauncherApplication.LAUNCHER_SEND_STATS is set and
 * LauncherApplication.mFirebaseAnalytics is non-null; otherwise they fill a Bundle under the
 * SCREEN, TAG and LOG keys. The two warning overloads write nothing to the Android log and only
 * read the shared analytics instance when stats are enabled.
 */
package indian.plusone.phone.launcher.utils;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import indian.plusone.phone.launcher.LauncherApplication;

public class Logger {
    /**
     * Level codes handed to logStack: v passes TYPE_SUCCESS and d passes TYPE_DEBUG.
     */
    private static final int TYPE_INFO = 1;
    private static final int TYPE_ERROR = 2;
    private static final int TYPE_DEBUG = 7;
    private static final int TYPE_SUCCESS = 2;

    /**
     * Bundle keys shared by logStack, the four-argument e and sendCrash.
     */
    private static final String KEY_TAG = "TAG";
    private static final String KEY_SCREEN = "SCREEN";
    private static final String KEY_MESSAGE = "LOG";

    /**
     * Log Error Message.
     */
    public static void e(String screenName, String tag, String error) {
        logStack(screenName, tag, error, TYPE_ERROR);
        Log.e(tag, error);
    }

    /**
     * Log Info message.
     */
    public static void i(String screenName, String tag, String info) {
        logStack(screenName, tag, info, TYPE_INFO);
        Log.i(tag, info);
    }


    /**
     * Verbose message.
     */
    public static void v(String screenName, String tag, String info) {
        logStack(screenName, tag, info, TYPE_SUCCESS);
        Log.v(tag, info);
    }

    /**
     * Debug Message
     */
    public static void d(String screenName, String tag, String debug) {
        logStack(screenName, tag, debug, TYPE_DEBUG);
        Log.d(tag, debug);
    }

    /**
     * Callers pass their log tag, and it is stored under KEY_TAG.
     */
    private static void logStack(String screenName, String tag, String log, int logType) {
        // Returns before allocating a Bundle when stats are off or analytics is not set up.
        if(!LauncherApplication.LAUNCHER_SEND_STATS || LauncherApplication.mFirebaseAnalytics == null) return;

        Bundle bundle = new Bundle();
        bundle.putString(KEY_SCREEN, screenName);
        bundle.putString(KEY_TAG, tag);
        bundle.putString(KEY_MESSAGE, log);
    }

    /**
     * Error details with exception.
     */
    public static void e(String tag, String log, String fakeTableName, Exception exception) {
        if(!LauncherApplication.LAUNCHER_SEND_STATS || LauncherApplication.mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAG, tag);
        bundle.putString(KEY_MESSAGE, log);
        // The exception message goes under the key long only when both the exception and its
        // message are non-null.
        if(exception != null) if(exception.getMessage() != null) bundle.putString("long", exception.getMessage());
    }

    public static void sendCrash(String crashMessage) {
        if(!LauncherApplication.LAUNCHER_SEND_STATS || LauncherApplication.mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        // Only the message is stored, under LOG, with no screen or tag.
        bundle.putString(KEY_MESSAGE, crashMessage);
    }

    /**
     * Warn with screen, tag and message.
     */
    public static void w(String screen, String tag, String message) {
        if(LauncherApplication.LAUNCHER_SEND_STATS){
            FirebaseAnalytics mFirebaseAnalytics = LauncherApplication.mFirebaseAnalytics;
        }
    }

    /**
     * Warning message with screen, tag, message and Exception.
     */
    public static void w(String screen, String tag, String message, Exception e) {
        if(LauncherApplication.LAUNCHER_SEND_STATS){
            FirebaseAnalytics mFirebaseAnalytics = LauncherApplication.mFirebaseAnalytics;
        }
    }

}
