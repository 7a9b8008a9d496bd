/*
 * Stand-in for the native core's (libSmartCapture.so, which can't be had) reading of the status
 * texts and the field configuration: the files whose paths the Java side handed over through
 * DSManagerIntern.setStatusTextFilePath / setFieldsConfigFilePath / setFieldsLanguageTextFilePath
 * (kept by ShadowDSManagerIntern under core.path.*), in the language given to initializeWithPath.
 */
package nativecore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CoreTexts {

    private CoreTexts() {
    }

    static final class Group {
        String key;
        List<Field> fields = new ArrayList<>();
    }

    static final class Field {
        String key;
        String title;
        String errorText;
    }

    /** The file whose path the Java side set under that key, else the shipped asset itself. */
    private static JSONObject file(String pathKey, String asset) {
        String path = CoreState.get(pathKey, null);
        if (path != null && new File(path).isFile()) {
            return CoreConfig.jsonAt(path);
        }
        String text = CoreConfig.text(asset);
        if (text == null) {
            throw new IllegalStateException(asset + " is missing");
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalStateException(asset + " is not valid JSON", e);
        }
    }

    /** The texts of the current language (else English) from a language -> key -> text file. */
    private static JSONObject language(JSONObject texts) {
        JSONObject result = texts.optJSONObject(CoreState.get("core.language", "en"));
        return result != null ? result : texts.optJSONObject("en");
    }

    public static String statusText(int status) {
        JSONObject texts = language(file("core.path.statusTexts", "config/status-texts.json"));
        return texts == null ? "" : texts.optString(String.valueOf(status), "");
    }

    public static List<Group> fieldGroups() {
        JSONObject config = file("core.path.fieldsConfig", "config/fields-config.json");
        JSONObject texts = language(file("core.path.fieldsTexts", "config/fields-config-texts.json"));
        List<Group> groups = new ArrayList<>();
        try {
            JSONArray groupArray = config.getJSONArray("fieldGroups");
            for (int i = 0; i < groupArray.length(); i++) {
                JSONObject groupJson = groupArray.getJSONObject(i);
                Group group = new Group();
                group.key = groupJson.getString("key");
                JSONArray fieldArray = groupJson.getJSONArray("fields");
                for (int j = 0; j < fieldArray.length(); j++) {
                    JSONObject fieldJson = fieldArray.getJSONObject(j);
                    Field field = new Field();
                    field.key = fieldJson.getString("guid");
                    field.title = texts == null ? "" : texts.optString(fieldJson.optString("titleKey"), "");
                    field.errorText = texts == null ? "" : texts.optString(fieldJson.optString("errorKey"), "");
                    group.fields.add(field);
                }
                groups.add(group);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("fields-config.json does not have the expected shape", e);
        }
        return groups;
    }
}
