// Stand-in for the Sina Weibo SDK (a sign-in/share service): an access token with its expiry.
package com.sina.weibo.sdk.auth;

import org.json.JSONObject;

public class Oauth2AccessToken {
	private String token = "";
	private String uid = "";
	private long expiresTime;

	/** A token from the JSON answer of the token request (access_token, expires_in seconds, uid). */
	public static Oauth2AccessToken parseAccessToken(String json) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		try {
			JSONObject o = new JSONObject(json);
			t.token = o.optString("access_token", "");
			t.uid = o.optString("uid", "");
			t.expiresTime = System.currentTimeMillis() + o.optLong("expires_in", 0) * 1000;
		} catch (Exception e) {
			// not a token answer: the token stays empty
		}
		return t;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && expiresTime > System.currentTimeMillis();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String getUid() {
		return uid;
	}
}
