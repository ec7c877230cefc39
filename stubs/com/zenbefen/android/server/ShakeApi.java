// Stand-in for the app's API server, shake area (part of ApiServer): the shake module's notice
// list and the answer to a shake, from the data files data/shake/.
package com.zenbefen.android.server;

import org.json.JSONArray;

import java.util.Random;

public final class ShakeApi {
    private static final Random RANDOM = new Random();

    private ShakeApi() {
    }

    /** /shake/notice: a page (offset, count) of the notices, newest first. */
    public static Object notice(ApiServer.Request r) throws Exception {
        return ApiServer.page(ApiServer.array("shake/notice.json"), r).toString();
    }

    /** /shake/shake: one of the answers, drawn at random. */
    public static Object shake(ApiServer.Request r) throws Exception {
        JSONArray answers = ApiServer.array("shake/shake.json");
        return answers.getJSONObject(RANDOM.nextInt(answers.length())).toString();
    }
}
