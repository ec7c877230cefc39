/*
 * Starts the sign-in service for a module sign and, on success, stores the token and user id in
 * Variable's static fields before telling anyone. The listener passed to goLogin hears first, then
 * every registered host that implements ILoginListener, in registration order. The registered set
 * is static, so all instances share it, and it holds its hosts until they unregister.
 */
package com.zenbefen.android.factory.login;

import android.content.Context;
import android.os.Bundle;

import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.login.SignInService;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Asks the user to sign in (through the sign-in service) and keeps the signed-in user in
 * Variable. Screens register while they are shown; registered screens that are ILoginListeners
 * also hear of a successful sign-in.
 */
public class LoginUtil {
    /**
     * Guarded by its own monitor; LinkedHashSet keeps registration order and ignores a host that
     * registers twice.
     */
    private static final Set<Object> registered = new LinkedHashSet<Object>();
    private final Context mContext;

    private LoginUtil(Context context) {
        mContext = context;
    }

    /**
     * Each call makes a new object bound to the given context; only the registered set is shared
     * between them.
     */
    public static LoginUtil getInstance(Context context) {
        return new LoginUtil(context);
    }

    public void register(Object host) {
        synchronized (registered) {
            registered.add(host);
        }
    }

    public void unregister(Object host) {
        synchronized (registered) {
            registered.remove(host);
        }
    }

    /** Signs in for the module sign; the listener hears the outcome. */
    public void goLogin(String sign, final ILoginListener listener) {
        SignInService.signIn(mContext, sign, new SignInService.Callback() {
            @Override
            public void onSignedIn(String token, String userId) {
                Variable.SETTING_USER_TOKEN = token;
                Variable.SETTING_USER_ID = userId;
                listener.onLoginSuccess(mContext);
                Object[] hosts;
                synchronized (registered) {
                    // Copies the hosts under the lock and notifies them outside it, so a host that
                    // registers or unregisters inside onLoginSuccess does not disturb the loop.
                    hosts = registered.toArray();
                }
                for (Object host : hosts) {
                    // Skips the caller's own listener, so a registered screen that also started
                    // this sign-in is not told twice.
                    if (host instanceof ILoginListener && host != listener) {
                        ((ILoginListener) host).onLoginSuccess(mContext);
                    }
                }
            }

            @Override
            public void onCancel() {
                listener.onLoginCancel(mContext);
            }
        });
    }

    /** Writing a comment needs a signed-in user; the comment editor is not part of this program. */
    public static void goLoginComment(final Context context, final String sign, final Bundle bundle) {
        // The anonymous listener opens the comment screen only after success; a cancel falls to
        // the default no-op.
        getInstance(context).goLogin(sign, new ILoginListener() {
            @Override
            public void onLoginSuccess(Context c) {
                Go2Util.goToComment(context, sign, true, bundle);
            }
        });
    }
}
