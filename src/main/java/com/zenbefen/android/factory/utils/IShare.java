/*
 * Base for share platforms: a subclass tells whether it shares through its own app or needs a
 * session, and implements auth and send. ShareUtils.startShare sets the ShareListener, then calls
 * send at once when byThirdApp or isSessionValid is true, and otherwise calls auth and sends when
 * it completes. The constructor sets mActivity, each subclass constructor sets platform, and auth
 * stores its listener and flag.
 */
package com.zenbefen.android.factory.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zenbefen.android.factory.widget.CustomToast;

import java.util.Map;

/**
 * One share platform. A platform either shares through its own app (byThirdApp) or needs the
 * user's authorisation first (isSessionValid / auth); send then posts the words, place and picture.
 * platform is its SharePlatform name, under which a screen keeps its icon.
 */
public abstract class IShare {

	public interface AuthListener {
		void onComplete();

		void onFail();

		void onCancel();
	}

	public interface ShareListener {
		void startShare();

		void shareSuccess();

		void shareFail();
	}

	protected Activity mActivity;
	/**
	 * Null leaves getIcon(Map) on the platform's own icon.
	 */
	protected String platform;
	protected AuthListener authListener;
	protected boolean isgetUserInfo;
	protected ShareListener shareListener;

	public IShare(Activity activity) {
		mActivity = activity;
	}

	public abstract boolean byThirdApp();

	public abstract boolean isSessionValid();

	public abstract String getName();

	public abstract int getIcon();

	/** The icon the screen keeps for this platform in icons, else the platform's own. */
	public int getIcon(Map<String, Integer> icons) {
		// A map without this platform's key falls back as well, so a map holding only the WeChat
		// key still gives QQ its own icon.
		Integer icon = platform == null ? null : icons.get(platform);
		return icon != null ? icon : getIcon();
	}

	public abstract void auth(AuthListener authListener, boolean isgetUserInfo);

	protected abstract void getUserInfo();

	public abstract String getUserData();

	public abstract void send(String shareWords, String lat, String lon, Bitmap bm, String picPath);

	public void setShareListener(ShareListener shareListener) {
		this.shareListener = shareListener;
	}

	protected void showToast(final String text) {
		// Posting to the UI thread lets subclasses call this from SDK callbacks on any thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CustomToast.showToast(mActivity, text, 0);
			}
		});
	}
}
