/*
 * Sends every log line to android.util.Log under the "MiniGame" tag. The d/debug/log names write
 * at debug level and i/info at info level. The e variants write at error level with a stack trace.
 */
package app.log;

import android.util.Log;

/**
 * Printf-style log of the game shell under one tag. The message is formatted only when arguments are given, so text
 * that holds a '%' can be logged as it is.
 */
public class Logger {

    private static final String TAG = "MiniGame";

    public static String format(String fmt, Object... args) {
        // A null format with no arguments is logged as "null" instead of throwing; with arguments,
        // a bad format throws from String.format.
        return args == null || args.length == 0 ? String.valueOf(fmt) : String.format(fmt, args);
    }

    public static void log(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void d(String fmt, Object... args) {
        log(fmt, args);
    }

    public static void debug(String fmt, Object... args) {
        log(fmt, args);
    }

    public static void i(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    public static void info(String fmt, Object... args) {
        i(fmt, args);
    }

    public static void e(Throwable tr) {
        // The message is the throwable's own toString, and the stack trace is printed after it.
        Log.e(TAG, String.valueOf(tr), tr);
    }

    public static void e(Throwable tr, String fmt, Object... args) {
        Log.e(TAG, format(fmt, args), tr);
    }
}
