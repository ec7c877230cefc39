// Part of the local API server stand-in (see ApiServer): the comments of a content item, from
// data/comments.json.
package com.zenbefen.android.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentApi {

    /**
     * The comments filed under content_id (all of them when it is not given), paged by
     * offset/count; with a=count, {"total": their number}.
     */
    public static Object comment_list(ApiServer.Request r) throws Exception {
        JSONArray all = ApiServer.array("comments.json");
        JSONArray of = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            String contentId = r.param("content_id");
            if (contentId.isEmpty() || all.getJSONObject(i).optString("content_id").equals(contentId)) {
                of.put(all.get(i));
            }
        }
        if ("count".equals(r.param("a"))) {
            return new JSONObject().put("total", String.valueOf(of.length())).toString();
        }
        return ApiServer.page(of, r).toString();
    }
}
