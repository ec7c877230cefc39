/*
 * Sina Weibo share platform built on IShare: OAuth login through the Weibo SDK, exchange of the
 * code for a token, an optional profile fetch, and posting a status with or without a picture. All
 * state lives in the "sina_weibo" SharedPreferences under the keys token, expirestime, uid and
 * data. auth starts the flow; WAuthListener passes a code to fetchTokenAsync, which saves the
 * token and either calls getUserInfo or finishes. isSessionValid, getUserData and send later read
 * these saved values.
 */
package com.zenbefen.android.factory.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.constants.SharePlatform;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ShareSinaWeibo extends IShare {

	/**
	 * Preference file holding token, expirestime (a decimal string), uid and the raw profile JSON
	 * under data.
	 */
	private SharedPreferences pres;

	public ShareSinaWeibo(Activity activity) {
		super(activity);
		platform = SharePlatform.SHARE_SINA;
		pres = activity.getSharedPreferences("sina_weibo", Context.MODE_PRIVATE);
	}

	@Override
	public boolean byThirdApp() {
		return false;
	}

	/**
	 * 判断是否已经绑定过
	 * 
	 * @return 保存的 token 是否仍有效
	 */
	@Override
	public boolean isSessionValid() {
		// With nothing saved yet the token is "" and the expiry string "0", which the SDK token
		// then judges.
		Oauth2AccessToken accessToken = new Oauth2AccessToken();

		accessToken.setToken(pres.getString("token", ""));
		accessToken.setExpiresTime(ConvertUtils.toLong(pres.getString(
				"expirestime", "0")));
		return accessToken.isSessionValid();
	}

	@Override
	public String getName() {
		return "新浪微博";
	}

	@Override
	public int getIcon() {
		return R.drawable.share_icon_sina;
	}

	@Override
	public void auth(AuthListener authListener, boolean isgetUserInfo) {
		// Stored in inherited fields because the async callbacks below read them later, so they
		// must be set before authorize.
		this.authListener = authListener;
		this.isgetUserInfo = isgetUserInfo;
		WeiboAuth sinaAuth = new WeiboAuth(mActivity,
				Variable.SINA_CONSUMER_KEY, Variable.SINA_REDIRECT_URL,
				"get_user_info," + "get_simple_userinfo,"
						+ "get_user_profile," + "get_app_friends,"
						+ "add_share," + "add_topic," + "list_album,"
						+ "upload_pic," + "add_album," + "set_user_face,"
						+ "get_vip_info," + "get_vip_rich_info,"
						+ "get_intimate_friends_weibo,"
						+ "match_nick_tips_weibo");

		// The SDK returns the result to WAuthListener; a code comes back in onComplete's Bundle.
		sinaAuth.authorize(new WAuthListener(), 0); // 获取授权码
	}

	// 授权回调
	class WAuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// A null Bundle or an empty code both end in onFail; only a non-empty code goes on to
			// the token exchange.
			if (values == null) {
				showToast("获取 Code 失败");
				authListener.onFail();
			} else {
				// 从 Bundle 中解析 Code
				String code = values.getString("code");
				if (TextUtils.isEmpty(code)) {
					showToast("获取 Code 失败");
					authListener.onFail();
				} else {
					// 首先根据授权码获取token
					fetchTokenAsync(code, Variable.SINA_APP_SECRET);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToast("Auth exception : " + e.getMessage());
			authListener.onFail();
		}

		@Override
		public void onCancel() {
			showToast("取消授权");
			authListener.onCancel();
		}
	}

	// 用授权码(authorization_code)换取 access_token
	private void fetchTokenAsync(String authCode, String appSecret) {
		// Form fields of an OAuth2 authorization_code grant; redirect_uri must match the one given
		// to WeiboAuth in auth.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("client_id", Variable.SINA_CONSUMER_KEY);
		ajaxParams.put("client_secret", appSecret);
		ajaxParams.put("grant_type", "authorization_code");
		ajaxParams.put("code", authCode);
		ajaxParams.put("redirect_uri", Variable.SINA_REDIRECT_URL);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post("https://open.weibo.cn/oauth2/access_token", ajaxParams,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t, String url) {
						// 获取 Token
						Oauth2AccessToken token = Oauth2AccessToken
								.parseAccessToken(t);
						Editor editor = pres.edit();
						editor.putString("token", token.getToken());
						editor.putString("expirestime",
								token.getExpiresTime() + "");
						editor.putString("uid", token.getUid());
						editor.commit();
						// The flag from auth decides whether the profile fetch runs before
						// authListener.onComplete.
						if (isgetUserInfo) {
							getUserInfo();
						} else {
							authListener.onComplete();
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						authListener.onFail();
					}
				});
	}

	@Override
	protected void getUserInfo() {
		// 授权成功后获取用户信息
		String URL = "https://api.weibo.com/2/users/show.json?uid="
				+ pres.getString("uid", "") + "&access_token="
				+ pres.getString("token", "");
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(URL, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String data, String url) {

				// If the activity has gone, the callback returns without telling authListener
				// anything.
				if (mActivity == null || mActivity.isFinishing()) {
					return;
				}
				try {
					if (!TextUtils.isEmpty(data)) {
						// The raw JSON body is stored as-is and later returned by getUserData.
						pres.edit().putString("data", data).commit();
						if (authListener != null) {
							authListener.onComplete();
						}
					} else {
						showToast("授权失败");
						authListener.onFail();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				showToast("授权失败");
				authListener.onFail();
			}
		});

	}

	@Override
	public String getUserData() {
		return pres.getString("data", "");
	}

	@Override
	public void send(final String shareWords, final String lat,
			final String lon, Bitmap bm, final String picPath) {
		// startShare runs on the caller's thread; shareSuccess and shareFail run later on the
		// worker thread.
		if (shareListener != null) {
			shareListener.startShare();
		}
		new Thread() {

			public HttpClient mHttpClient;

			@Override
			public void run() {
				try {
					mHttpClient = new DefaultHttpClient();
					HttpContext localContext = new BasicHttpContext();
					HttpResponse response;
					// An empty picPath or the literal text "null" means no picture, so the
					// text-only update endpoint is used.
					if (!TextUtils.isEmpty(picPath)
							&& !"null".equals(picPath)) {
						MultipartEntity entity = new MultipartEntity();
						String URL = "https://upload.api.weibo.com/2/statuses/upload.json?";

						entity.addPart("pic",
								new FileBody(new File(picPath)));
						HttpPost post = new HttpPost(URL);
						entity.addPart("source", new StringBody(
								Variable.SINA_CONSUMER_KEY));
						// The status text passes through Util.enCodeUtf8 before going into the
						// multipart body.
						entity.addPart("status", new StringBody(Util
								.enCodeUtf8(shareWords)));
						entity.addPart("lat", new StringBody(lat));
						entity.addPart("long", new StringBody(lon));
						entity.addPart("access_token",
								new StringBody(pres.getString(
										"token", "")));

						post.setEntity(entity);

						response = mHttpClient.execute(post, localContext);
					} else {
						String shareURL = "https://upload.api.weibo.com/2/statuses/update.json?";
						HttpPost post = new HttpPost(shareURL);
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("source",
								Variable.SINA_CONSUMER_KEY));
						nvps.add(new BasicNameValuePair("status", Util
								.enCodeUtf8(shareWords)));
						nvps.add(new BasicNameValuePair("lat", lat));
						nvps.add(new BasicNameValuePair("long", lon));
						nvps.add(new BasicNameValuePair("access_token",
								pres.getString("token", "")));
						post.setEntity(new UrlEncodedFormEntity(nvps));

						response = mHttpClient.execute(post, localContext);
					}

					// Success is judged only from the body text: any body containing "error" is a
					// failure, and any other body, including an empty one, is a success.
					String result = EntityUtils.toString(response.getEntity());

					if (!TextUtils.isEmpty(result) && result.contains("error")) {
						if (shareListener != null) {
							shareListener.shareFail();
						}
					} else {
						if (shareListener != null) {
							shareListener.shareSuccess();
						}
					}
					// Shutting down the connection manager releases this thread's client; the
					// catch does the same if the client was created.
					mHttpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					if (shareListener != null) {
						shareListener.shareFail();
					}
					if (mHttpClient != null) {
						mHttpClient.getConnectionManager().shutdown();
					}
				}

			}

		}.start();

	}

}
