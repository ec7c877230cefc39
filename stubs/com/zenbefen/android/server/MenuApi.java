// Stand-in for the app's API server, the menus' requests (see ApiServer): whether a module that
// is an activity (a campaign with a time window, data/activity_go.json) may be entered now.
package com.zenbefen.android.server;

import org.json.JSONObject;

public final class MenuApi {

    private MenuApi() {
    }

    /** /menu/activity_go?sign=S: S's activity is open now, else a refusal saying why. */
    public static Object activity_go(ApiServer.Request r) throws Exception {
        String sign = r.param("sign");
        JSONObject activity = new JSONObject(ApiServer.data("activity_go.json")).optJSONObject(sign);
        if (activity == null) {
            throw new ApiServer.ApiException("no_activity", "活动不存在");
        }
        long now = System.currentTimeMillis() / 1000;
        if (now < activity.getLong("start_time")) {
            throw new ApiServer.ApiException("not_started", "活动尚未开始");
        }
        if (now > activity.getLong("end_time")) {
            throw new ApiServer.ApiException("ended", "活动已结束");
        }
        return new JSONObject().put("sign", sign).put("title", activity.optString("title")).put("go", 1).toString();
    }
}
