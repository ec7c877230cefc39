package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.NewsDetailBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads detail responses: a value at a path of keys (initJsonString, parseJson, then
 * getJsonString), and the whole detail as a NewsDetailBean.
 */
public class DetailJsonUtil {
    private static String jsonString = "";

    public static void initJsonString() {
        jsonString = "";
    }

    /** Walks obj along path from index; the value at its end becomes the json string. */
    public static void parseJson(JSONObject obj, String[] path, int index) throws JSONException {
        if (index == path.length - 1) {
            jsonString = obj.optString(path[index]);
        } else {
            parseJson(obj.getJSONObject(path[index]), path, index + 1);
        }
    }

    public static String getJsonString() {
        return jsonString;
    }

    /** The detail of a response, each field from the member of its name; null when it is no JSON object. */
    public static NewsDetailBean getNewsDetailContent(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            NewsDetailBean bean = new NewsDetailBean();
            for (Field f : NewsDetailBean.class.getDeclaredFields()) {
                if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(bean, obj.optString(f.getName()));
                }
            }
            return bean;
        } catch (JSONException | IllegalAccessException e) {
            return null;
        }
    }
}
