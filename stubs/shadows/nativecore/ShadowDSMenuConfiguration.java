/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind DSMenuConfiguration:
 * the side menu comes from "menu" in the shipped config/app-config.json. An item with "requires"
 * is left out while that flag of "flags" is false; a "web-local" item carries the text of its
 * html file (destination) as its data.
 */
package nativecore;

import de.valvono.menu.DSMenuConfiguration;
import de.valvono.menu.DSMenuItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(value = DSMenuConfiguration.class, isInAndroidSdk = false)
public class ShadowDSMenuConfiguration {

    @Implementation
    protected static DSMenuItem[] getMenuItems() {
        JSONArray items = CoreConfig.array("menu", "items");
        List<DSMenuItem> result = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String requires = item.optString("requires", "");
            if (!requires.isEmpty() && !CoreConfig.flag(requires)) {
                continue;
            }
            String type = item.optString("type");
            String destination = item.optString("destination", "");
            String data = "web-local".equals(type) ? CoreConfig.text("html/" + destination) : "";
            result.add(new DSMenuItem(item.optString("ident"), destination, type, data, item.optString("icon", "")));
        }
        return result.toArray(new DSMenuItem[0]);
    }

    @Implementation
    protected static String logoFileName() {
        return CoreConfig.string("menu", "logoFileName");
    }
}
