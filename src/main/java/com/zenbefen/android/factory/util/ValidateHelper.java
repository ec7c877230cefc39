/*
 * getHogeValidData sorts a response into "success" or an error text, and the other methods build
 * on it: isValidData for a plain yes or no, isHogeValidData to also toast the error, and
 * showFailureError for a request that got no response.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.widget.CustomToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks API responses. A valid response is a JSON array or object; the server answers a refused
 * request with an object {"ErrorCode": ..., "ErrorText": ...} instead.
 */
public class ValidateHelper {

    public static boolean isValidData(Context context, String response) {
        return "success".equals(getHogeValidData(context, response));
    }

    /** "success" for a valid response, otherwise the server's error text ("" when it gave none). */
    public static String getHogeValidData(Context context, String response) {
        // Null or empty input gives "", which every caller reads as a failure with nothing to
        // show.
        if (TextUtils.isEmpty(response)) {
            return "";
        }
        try {
            String s = response.trim();
            // An array is only parsed, never inspected: any well-formed one is valid.
            if (s.startsWith("[")) {
                new JSONArray(s);
                return "success";
            }
            JSONObject obj = new JSONObject(s);
            if (obj.has("ErrorCode") || obj.has("ErrorText")) {
                // optString gives "" when only ErrorCode is present, so {"ErrorCode":5} returns
                // "", a failure with no text.
                return obj.optString("ErrorText");
            }
            return "success";
        } catch (JSONException e) {
            // Malformed JSON also counts as a failure without text.
            return "";
        }
    }

    /** With showError, a refused request shows the server's error text. */
    public static boolean isHogeValidData(Activity activity, String response, boolean showError) {
        String text = getHogeValidData(activity, response);
        if ("success".equals(text)) {
            return true;
        }
        if (showError && !TextUtils.isEmpty(text)) {
            CustomToast.showToast(activity, text, 0);
        }
        return false;
    }

    /** Tells a missing network apart from a failed request. */
    public static void showFailureError(Activity activity, String error) {
        if (activity == null) {
            return;
        }
        CustomToast.showToast(activity, Util.isConnected() ? R.string.error_connection : R.string.no_connection, 100);
    }
}
