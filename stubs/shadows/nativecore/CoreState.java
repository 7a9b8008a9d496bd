/*
 * Stand-in for the state that the native core (libSmartCapture.so, which can't be had) keeps on
 * the device: a small key/value store in the app's files folder, so that what is set is read back
 * after the app restarts. Shared by the shadows in this package.
 */
package nativecore;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public final class CoreState {

    private CoreState() {
    }

    /** Folder of the core's own files; a new one for each run of the app's host. */
    public static File dir() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "core");
        dir.mkdirs();
        return dir;
    }

    private static File file() {
        return new File(dir(), "state.properties");
    }

    private static Properties load() {
        Properties properties = new Properties();
        File file = file();
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return properties;
    }

    public static synchronized String get(String key, String fallback) {
        return load().getProperty(key, fallback);
    }

    public static synchronized void put(String key, String value) {
        Properties properties = load();
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        store(properties);
    }

    private static void store(Properties properties) {
        try (FileOutputStream out = new FileOutputStream(file())) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drops what the device holds, as a reset of the app does: every key but the core's own setup
     * ("core.*") and the stand-in server's ("server.*"), and every file in dir() but the store and
     * the folder "server".
     */
    public static synchronized void resetDevice() {
        Properties properties = load();
        properties.keySet().removeIf(key -> !((String) key).startsWith("core.") && !((String) key).startsWith("server."));
        store(properties);
        for (File child : dir().listFiles()) {
            if (!child.equals(file()) && !child.getName().equals("server")) {
                delete(child);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static boolean getBoolean(String key, boolean fallback) {
        return Boolean.parseBoolean(get(key, String.valueOf(fallback)));
    }

    public static void putBoolean(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public static long getLong(String key, long fallback) {
        return Long.parseLong(get(key, String.valueOf(fallback)));
    }

    public static void putLong(String key, long value) {
        put(key, String.valueOf(value));
    }

    /** The user who is logged in now, or null. */
    public static String currentUser() {
        return get("session.user", null);
    }

    public static void setCurrentUser(String userName) {
        put("session.user", userName);
    }
}
