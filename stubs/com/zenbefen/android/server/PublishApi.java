// Part of the local API server stand-in (see ApiServer), published content: an item's detail,
// the items related to one, and the treasure an item hides. Items are data/publish_detail.json;
// their files (video, picture) are named relative to the server and answered as full urls.
package com.zenbefen.android.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public final class PublishApi {

    private PublishApi() {
    }

    /** The item of "id". */
    public static Object detail(ApiServer.Request r) throws Exception {
        JSONObject item = item(r.param("id"));
        if (item == null) {
            throw new ApiServer.ApiException("404", "no such content");
        }
        return item.toString();
    }

    /**
     * Up to "count" items of "column_id", but for "exclude_id" (an item's id or its content_id); each
     * carries its media as "video" too, where the column screen's list reads it.
     */
    public static Object related_content(ApiServer.Request r) throws Exception {
        JSONArray all = items();
        JSONArray related = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (item.optString("column_id").equals(r.param("column_id")) && !item.optString("id").equals(r.param("exclude_id"))
                    && !r.param("exclude_id").equals(item.opt("content_id"))) {
                related.put(item.put("video", item.optString("video_url")));
            }
        }
        return ApiServer.page(related, r).toString();
    }

    /** The treasure of the item whose treasure_id is "id": a word for the finder. */
    public static Object get_treasure(ApiServer.Request r) throws Exception {
        JSONArray all = items();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (!r.param("id").isEmpty() && item.optString("treasure_id").equals(r.param("id"))) {
                return new JSONObject().put("id", r.param("id")).put("message", "找到宝藏：" + item.optString("title")).toString();
            }
        }
        throw new ApiServer.ApiException("404", "no such treasure");
    }

    private static JSONObject item(String id) throws IOException, JSONException {
        JSONArray all = items();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The items, their files as full urls. */
    private static JSONArray items() throws IOException, JSONException {
        JSONArray all = ApiServer.array("publish_detail.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            for (String key : new String[]{"indexpic", "video_url", "treasure_img"}) {
                if (!item.optString(key).isEmpty()) {
                    item.put(key, ApiServer.baseUrl() + item.optString(key));
                }
            }
        }
        return all;
    }
}
