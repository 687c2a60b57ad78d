/*
 * Holds one update announcement parsed from JSON; it is Serializable so it can travel in a Bundle
 * to UpdateDialog.
 */
package cn.welvelin.law.Update;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBean implements Serializable {
    public String title;
    public String content;
    public String url;
    public String size;
    public String VersionCode;

    /**
     * Missing keys become empty strings through optString; malformed JSON is printed and null is
     * returned, so callers must check for null.
     */
    public static UpdateBean parse(String json) {

        try {
            JSONObject obj = new JSONObject(json);
            UpdateBean bean = new UpdateBean();
            bean.title = obj.optString("title");
            bean.content = obj.optString("content");
            bean.url = obj.optString("URL");
            bean.size = obj.optString("size");
            bean.VersionCode = obj.optString("VersionCode");
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
