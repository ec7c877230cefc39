/*
 * Reuses WeiXin's install checks and message building, changing only the platform name, label and
 * icon, and the scene, which sends the message to the moments timeline instead of a chat.
 */
package com.zenbefen.android.factory.utils.share;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.constants.SharePlatform;

/** Shares to the WeChat moments, as WeiXin does to a chat. */
public class WeiXinMoments extends WeiXin {

	/**
	 * Same as passing isLogin false.
	 */
	public WeiXinMoments(Activity activity) {
		this(activity, false);
	}

	public WeiXinMoments(Activity activity, boolean isLogin) {
		super(activity, isLogin);
		platform = SharePlatform.SHARE_WEIXINTIMELINE;
	}

	@Override
	protected int getScene() {
		return SendMessageToWX.Req.WXSceneTimeline;
	}

	@Override
	public String getName() {
		return "朋友圈";
	}

	@Override
	public int getIcon() {
		return R.drawable.share_common_pyq;
	}
}
