/*
 * Shares to a QQ chat through the Tencent SDK, created once per instance with the class's app id.
 * auth stores its listener and flag, then starts the SDK login and passes on its outcome. send
 * reports startShare, builds a Bundle of the summary text and the local picture path and hands it
 * to share, which QQZone overrides to reach another destination. Each SDK outcome of a share goes
 * to the ShareListener when one is set.
 */
package com.zenbefen.android.factory.utils.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.constants.SharePlatform;
import com.zenbefen.android.factory.utils.IShare;

/**
 * Shares to a QQ chat through the QQ app. Signing in goes through QQ too; its answer tells the
 * AuthListener, and a share's answer tells the ShareListener.
 */
public class QQ extends IShare {

	/** The QQ application id; none is set in this build. */
	private static final String APP_ID = "";

	/**
	 * Protected so QQZone can call its own SDK method on the same instance.
	 */
	protected Tencent tencent;

	public QQ(Activity activity) {
		super(activity);
		platform = SharePlatform.SHARE_QQ;
		tencent = Tencent.createInstance(APP_ID, activity);
	}

	@Override
	public boolean byThirdApp() {
		// Always true, so ShareUtils.startShare sends without calling auth first.
		return true;
	}

	@Override
	public boolean isSessionValid() {
		return tencent.isSessionValid();
	}

	@Override
	public String getName() {
		return "QQ好友";
	}

	@Override
	public int getIcon() {
		return R.drawable.share_common_qq;
	}

	@Override
	public void auth(final AuthListener authListener, boolean isgetUserInfo) {
		this.authListener = authListener;
		this.isgetUserInfo = isgetUserInfo;
		// "all" is the scope asked for in the login.
		tencent.login(mActivity, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				// The response object is not passed on, and getUserData gives an empty string
				// either way.
				authListener.onComplete();
			}

			@Override
			public void onError(UiError error) {
				// Only an error shows a toast; a cancel reaches the listener silently.
				showToast("授权失败");
				authListener.onFail();
			}

			@Override
			public void onCancel() {
				authListener.onCancel();
			}
		});
	}

	@Override
	protected void getUserInfo() {
	}

	@Override
	public String getUserData() {
		return "";
	}

	protected void share(Bundle params, IUiListener listener) {
		tencent.shareToQQ(mActivity, params, listener);
	}

	@Override
	public void send(String shareWords, String lat, String lon, Bitmap bm, String picPath) {
		if (shareListener != null) {
			shareListener.startShare();
		}
		Bundle params = new Bundle();
		params.putString("summary", shareWords);
		// picPath is null when no picture was given or it could not be written, and the key is
		// then put with a null value.
		params.putString("imageLocalUrl", picPath);
		share(params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				if (shareListener != null) {
					shareListener.shareSuccess();
				}
			}

			@Override
			public void onError(UiError error) {
				// The SDK's own message is shown and the share counts as failed; a cancel below
				// also counts as failed, with no toast.
				showToast(error.errorMessage);
				if (shareListener != null) {
					shareListener.shareFail();
				}
			}

			@Override
			public void onCancel() {
				if (shareListener != null) {
					shareListener.shareFail();
				}
			}
		});
	}
}
