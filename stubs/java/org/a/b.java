/*
 * Stand-in for org.a.b, the shrunk logger type of an outside logging library (an SLF4J-style
 * Logger). Every message is handed on to android.util.Log under the logger's name as tag.
 * Levels as DSLogUtils uses them: a = verbose, b = debug, c = info, d = warn, e = error,
 * a(String, Throwable) = error with its stack trace; some callers use the long names
 * debug/info/warn/error, which are the same levels.
 */
package org.a;

import android.util.Log;

public class b {

    private final String tag;

    b(String tag) {
        this.tag = tag;
    }

    public void a(String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public void a(String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public void b(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void c(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void d(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void debug(String msg) {
        b(msg);
    }

    public void info(String msg) {
        c(msg);
    }

    public void warn(String msg) {
        d(msg);
    }

    public void error(String msg) {
        e(msg);
    }
}
