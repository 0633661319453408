/*
 * Wraps android.util.Log with one tag, a per-class filter and caller prefixes. Every public log
 * call first checks the DEBUG switch and isFiltered, then passes the message through format, which
 * fills in the String.format arguments and turns a leading "#:" into the calling class and method
 * name. Error calls write to a text file on external storage. With DEBUG set to false, every log
 * call returns without output.
 */
package com.lorvavex.ezlinkreader.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Logger {
    private static final String TAG = "SingCARDApp";
    private static final boolean DEBUG = false;

    /**
     * The filter lists are shared by the whole process. The include list takes precedence: when it
     * has any entry, the exclude list is not consulted.
     */
    private static final List<Class> includeClasses = new ArrayList<Class>();
    private static final List<Class> excludeClasses = new ArrayList<Class>();

    public static void include(Class... classes) {
        for (Class c: classes) {
            if (!includeClasses.contains(c)) includeClasses.add(c);
        }
    }

    public static void exclude(Class... classes) {
        for (Class c: classes) {
            if (!excludeClasses.contains(c)) excludeClasses.add(c);
        }
    }

    public static boolean isFiltered() {
        if (includeClasses.size() <= 0 && excludeClasses.size() <= 0) return false;

        boolean filtered = false;
        // Index 2 skips this method and the public log method, landing on the code that logged.
        String className = new Throwable().getStackTrace()[2].getClassName();
        // Inner and anonymous classes such as Foo$1 are matched as their outer class Foo. The
        // package stays, because the lists are compared against Class.getName().
        if (className.contains("$")) className = className.substring(0, className.indexOf("$"));

        if (includeClasses.size() > 0) {
            // check include class list
            for(Class c: includeClasses) {
                if (c.getName().equals(className)) {
                    filtered = false;
                    break;
                }
                // This is reached only after a non-matching entry, so the result is true exactly
                // when no include entry matches the caller.
                filtered = true; // set to filter first
            }
        } else {
            // check exclude class list
            for(Class c: excludeClasses) {
                if (c.getName().equals(className)) {
                    filtered = true;
                    break;
                }
            }
        }

        return filtered;
    }

    /**
     * "#:" is replaced only after formatting. If String.format throws on a bad pattern or
     * argument, the raw message is returned without a prefix.
     */
    private static String format(String message, Object... params) {
        try {
            // format message with params
            String formatted = String.format(message, params);

            // check if message starts with "#:"
            if (formatted.startsWith("#:")) {
                // replace it with class.methodName():
                return getCallerPrefix() + formatted.substring(2);
            }
            return formatted;
        } catch (Exception x) {
            // fall back to the unformatted message
            return message;
        }
    }

    private static String getCallerPrefix() {
        // Index 3 skips this method, format and the public log method, so a debug call from
        // DBHelper.getDatabase gives "DBHelper.getDatabase():". error(Throwable) also calls format
        // directly, so the depth is the same there.
        StackTraceElement element = new Throwable().getStackTrace()[3];
        String className = element.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        if (className.contains("$")) className = className.substring(0, className.indexOf("$"));
        return className + "." + element.getMethodName() + "():";
    }

    public static void error(Throwable t) {
        if (DEBUG && !isFiltered()) {
            Log.e(TAG, format("#:") + " sent an exception:", t);
            logExceptionToFile(null, t);
        }
    }

    /**
     * Message errors go only to the file, not to logcat.
     */
    public static void error(String message, Object... params) {
        if (DEBUG && !isFiltered()) {
            logExceptionToFile(format(message, params), null);
        }
    }

    public static void warn(String message, Object... params) {
        if (DEBUG && !isFiltered()) Log.w(TAG, format(message, params));
    }

    public static void info(String message, Object... params) {
        if (DEBUG && !isFiltered()) Log.i(TAG, format(message, params));
    }

    public static void debug(String message, Object... params) {
        if (DEBUG && !isFiltered()) Log.d(TAG, format(message, params));
    }

    private static void logExceptionToFile(String error, Throwable exception) {
        try {
            File dir = Environment.getExternalStorageDirectory();
            // Entries are appended to one file at the storage root, each headed by the current
            // Date's toString. Any I/O failure is swallowed.
            String fname = dir + "/singcard_error.txt";
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(fname, true)));

            if (error != null) pw.println(String.format("%s: %s\n", new Date(), error));

            if (exception != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw2 = new PrintWriter(sw);
                exception.printStackTrace(pw2);
                pw.println(String.format("%s: %s\n", new Date(), sw.toString()));
            }

            pw.close();
        } catch (Exception e) {
            // ignore errors while writing the log file
        }
    }

}
