/*
 * Stand-in for the native core's (libSmartCapture.so, which can't be had) reading of the app's
 * shipped configuration: config/app-config.json and the other files that DSManagerBridge copies
 * from the APK's assets/valvono/ into <sdk path>/assets/. Used by the shadows in this package.
 */
package nativecore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class CoreConfig {

    private static String loadedKey;
    private static JSONObject loaded;

    private CoreConfig() {
    }

    /** The SDK's own folder under the path DSManagerIntern.initializeWithPath was given, or null before that. */
    public static String sdkPath() {
        String path = CoreState.get("core.path", null);
        return path == null ? null : path + "/valvono-sdk";
    }

    /**
     * Reads a file of the copied assets, e.g. "config/app-config.json". Until initializeWithPath has
     * named the folder, or while the copy (html is copied in the background) is not there yet, the
     * same file is read from the APK's assets/valvono/. Null if it is in neither place.
     */
    public static String text(String relativePath) {
        try {
            String sdkPath = sdkPath();
            File copied = sdkPath == null ? null : new File(sdkPath + "/assets/" + relativePath);
            if (copied != null && copied.isFile()) {
                try (InputStream in = new FileInputStream(copied)) {
                    return read(in);
                }
            }
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("valvono/" + relativePath)) {
                return read(in);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads a file whose full path the Java code handed to the core, e.g. the status texts. */
    public static JSONObject jsonAt(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return new JSONObject(read(in));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** config/app-config.json, parsed again whenever its text changes. */
    public static synchronized JSONObject app() {
        String text = text("config/app-config.json");
        if (text == null) {
            throw new IllegalStateException("config/app-config.json is missing from the assets");
        }
        if (!text.equals(loadedKey)) {
            try {
                loaded = new JSONObject(text);
            } catch (JSONException e) {
                throw new IllegalStateException("config/app-config.json is not valid JSON", e);
            }
            loadedKey = text;
        }
        return loaded;
    }

    public static JSONObject section(String name) {
        try {
            return app().getJSONObject(name);
        } catch (JSONException e) {
            throw new IllegalStateException("app-config.json lacks " + name, e);
        }
    }

    public static boolean flag(String name) {
        return bool("flags", name);
    }

    public static boolean bool(String section, String name) {
        try {
            return section(section).getBoolean(name);
        } catch (JSONException e) {
            throw new IllegalStateException("app-config.json lacks " + section + "." + name, e);
        }
    }

    public static String string(String section, String name) {
        try {
            return section(section).getString(name);
        } catch (JSONException e) {
            throw new IllegalStateException("app-config.json lacks " + section + "." + name, e);
        }
    }

    public static int integer(String section, String name) {
        try {
            return section(section).getInt(name);
        } catch (JSONException e) {
            throw new IllegalStateException("app-config.json lacks " + section + "." + name, e);
        }
    }

    public static double number(String section, String name) {
        try {
            return section(section).getDouble(name);
        } catch (JSONException e) {
            throw new IllegalStateException("app-config.json lacks " + section + "." + name, e);
        }
    }

    public static JSONArray array(String section, String name) {
        try {
            return section(section).getJSONArray(name);
        } catch (JSONException e) {
            throw new IllegalStateException("app-config.json lacks " + section + "." + name, e);
        }
    }
}
