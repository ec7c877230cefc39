/*
 * Sign-in callbacks; cancel has a no-op default, so implementers need only handle success.
 */
package com.zenbefen.android.factory.login;

import android.content.Context;

/**
 * Told how a sign-in ended.
 */
public interface ILoginListener {
    void onLoginSuccess(Context context);

    default void onLoginCancel(Context context) {
    }
}
