/*
 * Turns the vote list answer into a list of VoteBean objects, one per array element and in the
 * same order.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.VoteBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 解析投票列表: vote/vote_list 的回应是一个数组, 每项
 * {"id","title","status_flag","status_text","indexpic"(图片地址),"is_login"}
 */
public class VoteJsonUtil {

    public static ArrayList<VoteBean> getVoteList(String json) throws JSONException {
        ArrayList<VoteBean> list = new ArrayList<VoteBean>();
        // Text that is not a JSON array, or an element that is not an object, throws JSONException
        // to the caller and no partial list is returned; a missing key only leaves that field as
        // optString's empty string.
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            VoteBean bean = new VoteBean();
            bean.setId(obj.optString("id"));
            bean.setTitle(obj.optString("title"));
            bean.setStatus_flag(obj.optString("status_flag"));
            bean.setStatus_text(obj.optString("status_text"));
            bean.setPicUrl(obj.optString("indexpic"));
            bean.setIsLogin(obj.optString("is_login"));
            list.add(bean);
        }
        return list;
    }
}
