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

    public static UpdateBean parse(String json) {

        try {
            JSONObject obj = new JSONObject(json);
            String title = obj.optString("title");
            String content = obj.optString("content");
            String url = obj.optString("URL");
            String size = obj.optString("size");
            String versionCode = obj.optString("VersionCode");
            UpdateBean bean = new UpdateBean();
            bean.title = title;
            bean.content = content;
            bean.url = url;
            bean.size = size;
            bean.VersionCode = versionCode;
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
