// Stand-in for the app's API server, vote area: answers /vote/vote_list from data/votes.json.
package com.zenbefen.android.server;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VoteApi {

    private VoteApi() {
    }

    /**
     * The votes of the sort "sortid" (all votes when the request names none: the app sends
     * "null" then), paged by "offset" and "count"; a picture's file name becomes its address here.
     */
    public static Object vote_list(ApiServer.Request r) throws Exception {
        String sort = r.param("sortid");
        boolean all = sort.isEmpty() || "null".equals(sort);
        JSONArray votes = ApiServer.array("votes.json");
        JSONArray found = new JSONArray();
        for (int i = 0; i < votes.length(); i++) {
            JSONObject vote = votes.getJSONObject(i);
            if (all || sort.equals(vote.optString("sort_id"))) {
                String pic = vote.optString("indexpic");
                if (!pic.isEmpty()) {
                    vote.put("indexpic", ApiServer.baseUrl() + "files/" + pic);
                }
                found.put(vote);
            }
        }
        return ApiServer.page(found, r).toString();
    }
}
