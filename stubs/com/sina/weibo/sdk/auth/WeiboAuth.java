// Stand-in for the Sina Weibo SDK (a sign-in/share service): no one signs in to Weibo here, so an
// authorisation answers as cancelled.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void authorize(WeiboAuthListener listener, int type) {
		listener.onCancel();
	}
}
