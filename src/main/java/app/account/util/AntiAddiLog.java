/*
 * Every method funnels into print, which compares the message's Android log priority with one
 * shared level; the many method names are aliases for the same few priorities.
 */
package app.account.util;

import android.util.Log;

/**
 * The SDK's tag-based log. Messages below the level set by setLogLevel are dropped; isDebug (alias isEnabled) tells
 * whether debug messages are kept.
 */
public class AntiAddiLog {

    /**
     * Starts at INFO, so verbose and debug messages are dropped until setLogLevel lowers it.
     */
    private static int level = Log.INFO;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static boolean isDebug() {
        return level <= Log.DEBUG;
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        // Android priorities rise from VERBOSE to ERROR: with the level at WARN, info (INFO) is
        // dropped and e (ERROR) is printed.
        if (priority < level) {
            return;
        }
        // A null message prints as "null"; with a throwable, the stack trace follows on the next
        // line.
        Log.println(priority, tag, tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }
}
