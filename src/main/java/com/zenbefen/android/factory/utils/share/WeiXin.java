/*
 * Shares to a WeChat chat through the WeChat SDK handle created in the constructor with the
 * class's app id. Whether the WeChat app is installed is checked in place of a session, by
 * isSessionValid, auth and send alike. send builds a WXMediaMessage with the platform name as
 * title, the share text as description and a JPEG thumbnail of any bitmap, takes the scene from
 * getScene so WeiXinMoments can redirect it, and reports the result of sendReq to the
 * ShareListener.
 */
package com.zenbefen.android.factory.utils.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.constants.SharePlatform;
import com.zenbefen.android.factory.utils.IShare;

import java.io.ByteArrayOutputStream;

/**
 * Shares to a WeChat chat through the WeChat app. No authorisation is needed; without the app the
 * share fails with a notice. Whether an instance is made for signing in (isLogin) changes nothing.
 */
public class WeiXin extends IShare {

	/** The WeChat application id; none is set in this build. */
	private static final String APP_ID = "";

	protected IWXAPI api;

	/**
	 * Same as passing isLogin false.
	 */
	public WeiXin(Activity activity) {
		this(activity, false);
	}

	public WeiXin(Activity activity, boolean isLogin) {
		super(activity);
		platform = SharePlatform.SHARE_WEIXINFRIEND;
		api = WXAPIFactory.createWXAPI(activity, APP_ID);
	}

	/**
	 * The chat scene; WeiXinMoments overrides this to send to its timeline instead.
	 */
	protected int getScene() {
		return SendMessageToWX.Req.WXSceneSession;
	}

	@Override
	public boolean byThirdApp() {
		return true;
	}

	@Override
	public boolean isSessionValid() {
		return api.isWXAppInstalled();
	}

	@Override
	public String getName() {
		return "微信好友";
	}

	@Override
	public int getIcon() {
		return R.drawable.share_common_weixin;
	}

	@Override
	public void auth(AuthListener authListener, boolean isgetUserInfo) {
		this.authListener = authListener;
		this.isgetUserInfo = isgetUserInfo;
		// With the app installed auth completes at once, with nothing shown to the user.
		if (api.isWXAppInstalled()) {
			authListener.onComplete();
		} else {
			showToast("未安装微信");
			authListener.onFail();
		}
	}

	@Override
	protected void getUserInfo() {
	}

	@Override
	public String getUserData() {
		return "";
	}

	@Override
	public void send(String shareWords, String lat, String lon, Bitmap bm, String picPath) {
		if (shareListener != null) {
			shareListener.startShare();
		}
		if (!api.isWXAppInstalled()) {
			showToast("未安装微信");
			if (shareListener != null) {
				shareListener.shareFail();
			}
			return;
		}
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = getName();
		msg.description = shareWords;
		if (bm != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole bitmap is compressed as JPEG at quality 80, with no scaling here.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = getScene();
		// shareSuccess is reported as soon as sendReq returns true, without waiting for any answer
		// from WeChat.
		boolean sent = api.sendReq(req);
		if (shareListener != null) {
			if (sent) {
				shareListener.shareSuccess();
			} else {
				shareListener.shareFail();
			}
		}
	}
}
