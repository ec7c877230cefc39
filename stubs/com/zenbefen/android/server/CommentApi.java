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

    /**
     * A like of comment "id" (under content_id): kept as "comment_vote", answered
     * [{"status": "1", "text": ...}]; status "-2" when there is no such comment.
     */
    public static Object comment_vote(ApiServer.Request r) throws Exception {
        JSONArray all = ApiServer.array("comments.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.optString("id").equals(r.param("id"))
                    && (r.param("content_id").isEmpty() || c.optString("content_id").equals(r.param("content_id")))) {
                ApiServer.kept("comment_vote").add(new JSONObject(r.params));
                return new JSONArray().put(new JSONObject().put("status", "1").put("text", "赞成功")).toString();
            }
        }
        return new JSONArray().put(new JSONObject().put("status", "-2").put("text", "评论不存在")).toString();
    }
}
