/*
 * Stand-in for org.a.c, the shrunk logger factory of an outside logging library (an SLF4J-style
 * LoggerFactory): a(name) gives a logger that writes to android.util.Log with that name as tag.
 */
package org.a;

public class c {

    public static b a(String name) {
        return new b(name);
    }
}
