// Part of the local API server stand-in (see ApiServer): the video-on-demand answers, from
// data/vod_columns.json (the channels) and data/vod_programs.json (the programs, each with its
// column_id). Media and picture paths in the data are files of /files/ and are answered as full
// urls of this server.
package com.zenbefen.android.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodApi {

    /** The channels, paged by offset/count. */
    public static Object ccolumn(ApiServer.Request r) throws Exception {
        return withUrls(ApiServer.page(ApiServer.array("vod_columns.json"), r)).toString();
    }

    /** The programs of column_id, paged by offset/count. */
    public static Object vod(ApiServer.Request r) throws Exception {
        JSONArray all = ApiServer.array("vod_programs.json");
        JSONArray of = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("column_id").equals(r.param("column_id"))) {
                of.put(all.get(i));
            }
        }
        return withUrls(ApiServer.page(of, r)).toString();
    }

    /** Gives the files named in items (indexpic host, video) this server's address. */
    static JSONArray withUrls(JSONArray items) throws Exception {
        String files = ApiServer.baseUrl() + "files/";
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject pic = item.optJSONObject("indexpic");
            if (pic != null && pic.optString("host").isEmpty()) {
                pic.put("host", files);
            }
            String video = item.optString("video");
            if (!video.isEmpty() && !video.contains("://")) {
                item.put("video", files + video);
            }
        }
        return items;
    }
}
