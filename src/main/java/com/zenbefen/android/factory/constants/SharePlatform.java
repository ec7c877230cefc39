/*
 * Holds the platform names shared by page JS and the share grids.
 */
package com.zenbefen.android.factory.constants;

/**
 * Names of the share platforms. A page's JS and the share grids pass these names to goToShare, so
 * the values are the names goToShare tests.
 */
public class SharePlatform {
	/**
	 * Each value is matched as an exact string, so changing one breaks shares requested by that
	 * name; qq, qzone and tencent are three distinct names.
	 */
	public static final String SHARE_WEIXINFRIEND = "weiXinFriend";
	public static final String SHARE_WEIXINTIMELINE = "weiXinTimeline";
	public static final String SHARE_SINA = "sina";
	public static final String SHARE_MESSAGE = "message";
	public static final String SHARE_EMAIL = "email";
	public static final String SHARE_QQ = "qq";
	public static final String SHARE_QQZONE = "qzone";
	public static final String SHARE_TENXUN = "tencent";
}
