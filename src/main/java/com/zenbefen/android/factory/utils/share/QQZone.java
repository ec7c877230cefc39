/*
 * Reuses QQ's login and bundle building, changing only the platform name, label and icon, and the
 * SDK call that delivers the bundle to the QQ zone instead of a chat.
 */
package com.zenbefen.android.factory.utils.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.constants.SharePlatform;

/** Shares to the QQ zone, as QQ does to a chat. */
public class QQZone extends QQ {

	public QQZone(Activity activity) {
		super(activity);
		platform = SharePlatform.SHARE_QQZONE;
	}

	@Override
	public String getName() {
		return "QQ空间";
	}

	@Override
	public int getIcon() {
		return R.drawable.share_common_qzone;
	}

	@Override
	protected void share(Bundle params, IUiListener listener) {
		tencent.shareToQzone(mActivity, params, listener);
	}
}
