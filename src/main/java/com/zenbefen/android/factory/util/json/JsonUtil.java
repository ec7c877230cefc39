/*
 * Reads comment list answers into CommentBean objects. getCommentBeanList walks the array and
 * fills every field through parseJsonBykey, which gives an empty string for a null object or a
 * missing key, so absent fields never leave null in a bean. A reply's quoted comment is flattened
 * into the same bean's fid and ori_ fields rather than a nested bean.
 */
package com.zenbefen.android.factory.util.json;

import com.zenbefen.android.factory.bean.CommentBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's JSON answers.
 */
public class JsonUtil {

    /** The value under key as text; "" when the key is absent. */
    public static String parseJsonBykey(JSONObject obj, String key) {
        if (obj == null || !obj.has(key)) {
            return "";
        }
        return obj.optString(key);
    }

    /**
     * The comments of a comment list answer (a JSON array of comments). A reply carries the
     * comment it quotes as an object "original".
     */
    public static ArrayList<CommentBean> getCommentBeanList(String json) {
        ArrayList<CommentBean> list = new ArrayList<CommentBean>();
        // Any JSONException ends the loop, whether the text is not an array or element i is not an
        // object; with a bad third element the list comes back holding the first two beans.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                CommentBean bean = new CommentBean();
                bean.setId(parseJsonBykey(obj, "id"));
                bean.setContent(parseJsonBykey(obj, "content"));
                bean.setNickName(parseJsonBykey(obj, "nick_name"));
                bean.setUserName(parseJsonBykey(obj, "username"));
                bean.setAvatar(parseJsonBykey(obj, "avatar"));
                bean.setUseful(parseJsonBykey(obj, "useful"));
                bean.setApp_uniqueid(parseJsonBykey(obj, "app_uniqueid"));
                bean.setMod_uniqueid(parseJsonBykey(obj, "mod_uniqueid"));
                bean.setContentID(parseJsonBykey(obj, "content_id"));
                // optJSONObject gives null when "original" is absent or is not an object, so a
                // plain comment keeps its fid and ori_ fields unset.
                JSONObject ori = obj.optJSONObject("original");
                if (ori != null) {
                    bean.setFid(parseJsonBykey(ori, "id"));
                    bean.setOri_content(parseJsonBykey(ori, "content"));
                    bean.setOri_useful(parseJsonBykey(ori, "useful"));
                    bean.setOri_username(parseJsonBykey(ori, "username"));
                }
                list.add(bean);
            }
        } catch (JSONException e) {
            // Not a list of comments: what was read so far.
        }
        return list;
    }
}
