// Part of the local API server stand-in (see ApiServer): a video-on-demand column as its detail
// screen asks for it, from data/vod_columns.json, with its update time taken from its programs
// (data/vod_programs.json).
package com.zenbefen.android.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColumnApi {

    /**
     * The column of "id", as an array of one: the column with content_update_time, the newest
     * publish_time_stamp (seconds) of its programs ("" when it has none).
     */
    public static Object detail(ApiServer.Request r) throws Exception {
        JSONArray columns = ApiServer.array("vod_columns.json");
        for (int i = 0; i < columns.length(); i++) {
            JSONObject column = columns.getJSONObject(i);
            if (!column.optString("id").equals(r.param("id"))) {
                continue;
            }
            long newest = -1;
            JSONArray programs = ApiServer.array("vod_programs.json");
            for (int j = 0; j < programs.length(); j++) {
                JSONObject p = programs.getJSONObject(j);
                if (p.optString("column_id").equals(column.optString("id"))) {
                    newest = Math.max(newest, Long.parseLong(p.optString("publish_time_stamp", "0")));
                }
            }
            column.put("content_update_time", newest < 0 ? "" : String.valueOf(newest));
            return VodApi.withUrls(new JSONArray().put(column)).toString();
        }
        throw new ApiServer.ApiException("404", "no such column");
    }
}
