/*
 * Plain mutable statics with no synchronisation, read and written from anywhere in the app; each
 * keeps its default below until something assigns it.
 */
package com.zenbefen.android.factory.variable;

/**
 * Values shared by every screen. The screen sizes are set by BaseApplication at start; the user
 * token and id are set by LoginUtil when a sign-in succeeds.
 */
public class Variable {
    /** Screen width and height in pixels, and the display density. */
    public static int WIDTH = 0;
    public static int HEIGHT = 0;
    /**
     * Starts at 1f rather than 0, so multiplying by it before start leaves a value unchanged
     * instead of zeroing it.
     */
    public static float DENSITY = 1f;

    /** Rows asked for per page. */
    public static int DEFAULT_COUNT = 20;

    /** Empty while no user is signed in. */
    public static String SETTING_USER_TOKEN = "";
    public static String SETTING_USER_ID = "";

    /** Card spacing defaults in dp, and the card colour. */
    public static int Card_Horizontal_Space = 0;
    public static int Card_Vertical_Space = 0;
    /**
     * A colour string in #rrggbb form, white by default.
     */
    public static String Card_Color = "#ffffff";

    public static String SHARE_Default_Link = "";

    /** Weibo application keys; none is set in this build. */
    public static String SINA_CONSUMER_KEY = "";
    public static String SINA_APP_SECRET = "";
    public static String SINA_REDIRECT_URL = "";

    /** Told when a comment has been posted; a screen sets it before opening the comment editor. */
    public static com.zenbefen.android.factory.callback.ICommentCallBack COMMENT_CALLBACK;
}
