/*
 * Turns server JSON arrays into bean lists for the video-on-demand screens. Every field is read as
 * text through JsonUtil.parseJsonBykey, and pictures go through getPicUrl. Both parsers return
 * null instead of throwing when the text, or any element, is not the expected JSON. Callers must
 * therefore tell a null (a bad answer) from an empty list (no rows).
 */
package com.zenbefen.android.factory.parse;

import android.text.format.DateUtils;

import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.bean.VodDetailBean;
import com.zenbefen.android.factory.util.DataConvertUtil;
import com.zenbefen.android.factory.util.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the video-on-demand answers: the channel (column) list and the program list of a
 * column, both JSON arrays. A picture is an object {host, dir, filepath, filename} (its url is
 * their concatenation) or a url.
 */
public class VodJsonParse {

    /** The channels: id, name, indexpic, is_audio. Null when the text is not a JSON array. */
    public static ArrayList<VodBean> getVodList(String json) {
        try {
            // Throws JSONException on text that is not a JSON array, which the catch turns into
            // null.
            JSONArray array = new JSONArray(json);
            ArrayList<VodBean> list = new ArrayList<VodBean>();
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object, so one bad row makes the
                // whole result null.
                JSONObject obj = array.getJSONObject(i);
                VodBean bean = new VodBean();
                bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
                bean.setName(JsonUtil.parseJsonBykey(obj, "name"));
                bean.setIndexpic(getPicUrl(obj, "indexpic"));
                bean.setIs_audio(JsonUtil.parseJsonBykey(obj, "is_audio"));
                list.add(bean);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The programs of a column (each a VodDetailBean, so the list serves as a list of either
     * type). The aspect ratio is "aspect" ("16:9"), 4:3 when absent; publish_time is the day of
     * publish_time_stamp (seconds). Null when the text is not a JSON array.
     */
    @SuppressWarnings("unchecked")
    public static <T extends VodBean> ArrayList<T> getVodDetailList(String json) {
        try {
            JSONArray array = new JSONArray(json);
            // Every element is a VodDetailBean, so T is only useful as VodBean or VodDetailBean.
            ArrayList<T> list = new ArrayList<T>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                VodDetailBean bean = new VodDetailBean();
                bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
                bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
                bean.setBrief(JsonUtil.parseJsonBykey(obj, "brief"));
                bean.setIndexpic(getPicUrl(obj, "indexpic"));
                bean.setContent_url(JsonUtil.parseJsonBykey(obj, "content_url"));
                bean.setIs_audio(JsonUtil.parseJsonBykey(obj, "is_audio"));
                bean.setVideo(JsonUtil.parseJsonBykey(obj, "video"));
                // "16:9" splits into "16" and "9" and sets 16 and 9; text without exactly one
                // colon leaves the bean's ratio untouched.
                String[] aspect = JsonUtil.parseJsonBykey(obj, "aspect").split(":");
                if (aspect.length == 2) {
                    bean.setRatioWidth(Integer.parseInt(aspect[0].trim()));
                    bean.setRatioHeight(Integer.parseInt(aspect[1].trim()));
                }
                String stamp = JsonUtil.parseJsonBykey(obj, "publish_time_stamp");
                bean.setPublish_time_stamp(stamp);
                // The stamp is in seconds; multiplying by SECOND_IN_MILLIS gives milliseconds
                // (1500000000 becomes 1500000000000), formatted as a yyyy-MM-dd day. An empty
                // stamp leaves publish_time unset.
                if (stamp.length() > 0) {
                    bean.setPublish_time(DataConvertUtil.timestampToString(Long.parseLong(stamp) * DateUtils.SECOND_IN_MILLIS, "yyyy-MM-dd"));
                }
                bean.setContent_id(JsonUtil.parseJsonBykey(obj, "content_id"));
                bean.setModule_id(JsonUtil.parseJsonBykey(obj, "module_id"));
                bean.setBundle_id(JsonUtil.parseJsonBykey(obj, "bundle_id"));
                bean.setContent_fromid(JsonUtil.parseJsonBykey(obj, "content_fromid"));
                bean.setColumn_id(JsonUtil.parseJsonBykey(obj, "column_id"));
                // The unchecked cast is erased at runtime, so it never throws here.
                list.add((T) bean);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String getPicUrl(JSONObject obj, String key) {
        // optJSONObject gives null when the value is missing or not an object, so a plain url
        // string falls back to being read as text.
        JSONObject pic = obj.optJSONObject(key);
        if (pic == null) {
            return JsonUtil.parseJsonBykey(obj, key);
        }
        // The parts are joined with no separator, so host and dir must carry their own slashes:
        // host "h/", dir "a/", filepath "b/" and filename "c.jpg" give "h/a/b/c.jpg".
        return JsonUtil.parseJsonBykey(pic, "host") + JsonUtil.parseJsonBykey(pic, "dir")
                + JsonUtil.parseJsonBykey(pic, "filepath") + JsonUtil.parseJsonBykey(pic, "filename");
    }
}
