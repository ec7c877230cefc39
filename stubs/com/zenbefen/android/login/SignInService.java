// Stand-in for the app's sign-in service (its login screen and account server): nobody can sign
// in here, so a sign-in ends as cancelled, unless a test has set a token with setToken.
package com.zenbefen.android.login;

import android.content.Context;

public class SignInService {

    public interface Callback {
        void onSignedIn(String token, String userId);

        void onCancel();
    }

    private static String token;
    private static String userId;

    /** For tests: the account that the next sign-ins succeed with (null: none). */
    public static void setToken(String testToken, String testUserId) {
        token = testToken;
        userId = testUserId;
    }

    public static void signIn(Context context, String sign, Callback callback) {
        if (token == null) {
            callback.onCancel();
        } else {
            callback.onSignedIn(token, userId);
        }
    }
}
