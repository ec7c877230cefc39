/*
 * Shows one video item: it reads the item id and its neighbouring list from the launch bundle,
 * loads the detail JSON from a database cache or the network, fills placeholders in an HTML
 * template from the assets and shows it in a WebView, with a video player area above it. onCreate
 * runs initParamsData, initModuleData, initView (which builds mNewsDetailUtil), getHtmlUrl and
 * initVideoView, sets up the footers and header, then posts loadData 200 ms later. showDataToView
 * sets bean and obj, which nearly every later handler reads, and the handleHtmlThread callback
 * leads to inflateData and then the WebView page-finished handler. The page calls back into the
 * activity through the "news" JavaScript interface for sharing, links, votes and video placement.
 * A Watcher registered with DataChanger keeps the download icon current, orientation changes
 * resize the player and hide the footers, and swipes open the previous or next list item before
 * finishing this screen.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.NewsBean;
import com.zenbefen.android.factory.bean.NewsDetailBean;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.DetailJsonUtil;
import com.zenbefen.android.factory.util.FavoriteUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.NewDetailsPreference;
import com.zenbefen.android.factory.util.NewsDetailJSCallback;
import com.zenbefen.android.factory.util.NewsDetailUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.VideoDownloadIcon;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.utils.IShare;
import com.zenbefen.android.factory.utils.share.QQ;
import com.zenbefen.android.factory.utils.share.QQZone;
import com.zenbefen.android.factory.utils.share.ShareUtils;
import com.zenbefen.android.factory.utils.ShareSinaWeibo;
import com.zenbefen.android.factory.utils.share.WeiXin;
import com.zenbefen.android.factory.utils.share.WeiXinMoments;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.video.VideoServer;
import com.zenbefen.android.factory.videocache.DataChanger;
import com.zenbefen.android.factory.videocache.DownLoadUtil;
import com.zenbefen.android.factory.videocache.DownloadInfo;
import com.zenbefen.android.factory.videocache.MyLog;
import com.zenbefen.android.factory.videocache.Watcher;
import com.zenbefen.android.factory.views.MixFooterViewLayout;
import com.zenbefen.android.factory.views.VideoViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;
import com.lidroid.xutils.http.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the class serves as the listener for the mixed footer (share, comment,
 * goCommentList, goFaver, downloadPic) and for the video layout (loadVideoUrl, fullScreen, back),
 * so those overrides are driven by the views rather than called here.
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "InflateParams",
		"HandlerLeak" })
public class VideoDetailActivity extends BaseSimpleActivity implements MixFooterViewLayout.MixFooterLayoutListener, VideoViewLayout.VideoLayoutListener {

	// Taken from mVideoViewLayout in initVideoView; onStop and onDestroy use its being non-null as
	// the sign that the player was set up, and initVideoView only builds the player while it is
	// still null.
	private MyVideoView mVideoView;
	private VideoViewLayout mVideoViewLayout;

	private NewsDetailUtil mNewsDetailUtil;

	private RelativeLayout video_layout;
	private ImageView video_back;
	private ImageView video_more;
	private ImageView video_play_img;
	private ImageView video_img;
	private VideoDownloadIcon video_download;
	// "1" plays the video as soon as the page finishes loading; "0" shows the cover image in
	// video_img instead.
	private String isAutoPlay;
	private ImageView news_wabao_img;
	// Set when the loaded item has a treasure image and cleared once news_wabao_img is tapped;
	// while set, dispatchTouchEvent and inflateData may reveal that icon.
	private boolean isShowWabao;

	private LinearLayout footerLayout;
	private FrameLayout footerLayout01;
	private FrameLayout footerLayout03;
	private ImageView footerShareBtn;
	private ImageView footerCommentBtn;
	private ImageView footerFavorBtn;
	private ImageView footerFontBtn;

	private LinearLayout footer2Layout;
	private ImageView footer2ShareBtn;
	private ImageView footer2CommentBtn;
	private ImageView footer2FavorBtn;

	private PopupWindow fontPopupWindow;
	private RadioGroup fontRadioGroup;
	private RadioButton smallRadioButton;
	private RadioButton middleRadioButton;
	private RadioButton bigRadioButton;
	private View popView;

	private TextView commentCount;
	private WebView mWebView;
	// Parsed detail JSON from showDataToView; getMatchData walks it to fill template placeholders.
	private JSONObject obj;

	private View contentView;
	private View mEmptySpace;
	private ImageView favorImageView;

	// Menu ids handed to actionBar.addMenu and matched again in onMenuClick.
	private final int MENU_FAVER = 2;
	private final int MENU_SHARE = 3;
	private final int MENU_COMMENTS = 4;
	// The item id from the launch bundle; it is part of the detail URL, the key for the saved
	// scroll position and update time, the favourite id, and is parsed as an int for downloads.
	private String detailId;
	private String sign_draft;
	private boolean isGoAboutNews;

	private boolean isNight;
	// initModuleData leaves this at either 4 or 5; it selects which footer variant is shown,
	// hidden and updated.
	private int contentDetailStyle;
	private int commentCountStyle;
	// Cache lifetime in seconds for the detail JSON stored in the database; loadData multiplies it
	// by 1000, and 0 turns the cache off.
	private int textDetailsDatabaseCacheTime;

	private LinearLayout detail_footer4_ll;
	private MixFooterViewLayout footer4Layout;
	private View detail_footer4_line;

	// Player height as a fraction of screen width, e.g. 0.75 on a 1080 px wide screen gives an 810
	// px tall player.
	private float heightWidthRatio;
	// Holds the raw template after getHtmlUrl and is rewritten in place by replacePlaceholders; it
	// stays empty if the asset cannot be read.
	private String htmlPage = "";
	// Base URL for loadDataWithBaseURL, so relative references in the template resolve against the
	// app assets.
	private String LOCAL_PATH = "file:///android_asset/";
	// Key under which the chosen font size is saved in the database.
	private final String MYFONTURL = "myFontUrl";

	private boolean isFavor = false;
	// 0 small, 1 middle, 2 big, as set by listener.setFontSize; the page reads it back through
	// getTextSize.
	private int fontSize = 2;
	private Handler handler = new Handler();
	// List of NewsBean items the screen was opened from; size and currentIndex locate this item in
	// it for swipe and auto-next navigation.
	private ArrayList items;
	private int size;
	private int currentIndex = 0;
	// WebView vertical scroll offset; -1 is treated as "no saved position" when restoring.
	private int mCurrentPoint;
	private String currentVideoUrl;

	private NewsDetailBean bean;

	// x, y, videoWidth and videoHeight are the pixel rectangle of the in-page video slot, computed
	// in addVideoView and reused by updatePortraitVideo to put the player back after landscape.
	private int x;
	private int y;
	private int videoWidth;
	private int videoHeight;
	private boolean needVideoDownload;// 是否需要缓存功能

	// Local server started on first playback of a fully downloaded video and stopped in onDestroy.
	private VideoServer server;
	// Screen level from NewsDetailUtil, passed to the page with the related-content data.
	private String level = "2";
	private IShare iShare = null;
	private String hgOutlink = "vod/VideoDetail";
	// Never reassigned in this class, so the fixed player header above the page is used; the other
	// branches place the player inside the WebView instead.
	private boolean isVod = true;
	// Scroll threshold in page units, picked in inflateData, past which news_wabao_img is shown.
	private int randomY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: detailId must be read before anything uses it; initModuleData
		// must run before initView because needVideoDownload goes into the NewsDetailUtil
		// constructor and heightWidthRatio sizes the player; initView must run before the footer
		// and header setup, which use mNewsDetailUtil and the looked-up views.
		super.onCreate(savedInstanceState);
		initParamsData();
		if (isVod) {
			// The player has its own back button (video_back), so the action bar is hidden.
			actionBar.setVisibility(View.GONE);
		}
		contentView = getLayoutInflater().inflate(R.layout.news_detail_layout,
				null);
		setContentView(contentView);
		initModuleData();
		initView();
		getHtmlUrl();
		initVideoView();
		setFooterLayout();
		setHeaderLayout();
		// Loading is posted 200 ms later instead of run directly, so layout and view setup finish
		// first.
		handler.postDelayed(new Runnable() {
			public void run() {
				loadData(detailId);
			}
		}, 200);
		// Registers for download progress so the icon follows downloads started here or elsewhere.
		DataChanger.getInstance().addObserver(watcher);
	}

	@Override
	protected void initActionBarColor() {
		if (isNight) {
			actionBar.setBackgroundColor(mNewsDetailUtil.night_bg_color);
			actionBar.setDividerColor(mNewsDetailUtil.night_line_color);
		} else {
			super.initActionBarColor();
		}
	}

	private void initModuleData() {
		// Defaults to 1, and any value other than 5 becomes 4, so the mixed footer is used unless
		// style 5 is configured.
		contentDetailStyle = ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "contentDetailStyle", 1);
		if (contentDetailStyle != 5) {
			contentDetailStyle = 4;
		}

		commentCountStyle = ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "comment_count_style", 0);
		textDetailsDatabaseCacheTime = ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "textDetailsDatabaseCacheTime", 0);
		isAutoPlay = ConfigureUtils.getMultiValue(module_data, "attrs/newsVodAutoPlay", "0");
		// An empty or non-numeric setting falls back to 0.75.
		String heightWidthRatioStr = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "heightWidthRatio", "0.75");
		if (!TextUtils.isEmpty(heightWidthRatioStr)) {
			try {
				heightWidthRatio = Float.parseFloat(heightWidthRatioStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				heightWidthRatio = 0.75f;
			}
		} else {
			heightWidthRatio = 0.75f;
		}
		// 下载功能
		int newsDetailVideoCache = ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "newsDetailVideoCache", 0);
		// Only a configured value of exactly 1 enables the download icon and state tracking.
		needVideoDownload = newsDetailVideoCache == 1;

	}

	private void initParamsData() {
		// Finds where detailId sits in the list; if it appears more than once the last match wins,
		// and if it is absent currentIndex stays 0.
		detailId = bundle.getString("id");
		items = bundle.getParcelableArrayList("list");
		sign_draft = bundle.getString("sign_of_draft");

		if (items != null && items.size() > 0) {
			size = items.size();
			for (int i = 0; i < size; i++) {
				NewsBean bean = (NewsBean) items.get(i);
				if (bean.getId().equals(detailId)) {
					currentIndex = i;
				}
			}
		}
	}

	private void setFooterLayout() {
		// Style 4 shows the mixed footer and its container; style 5 shows no footer at all. Cases
		// 2 and 3 show the other footers and hide their favourite or share buttons when
		// favouriting or share platforms are not available.
		switch (contentDetailStyle) {
		case 2:
			setVisibility(footerLayout, View.VISIBLE);
			setVisibility(mEmptySpace, View.VISIBLE);
			if (ConfigureUtils.isCanFaver()) {
				setVisibility(footerLayout03, View.VISIBLE);
			} else {
				setVisibility(footerLayout03, View.GONE);
			}

			if (mNewsDetailUtil.has_SharePlat()) {
				setVisibility(footerLayout01, View.VISIBLE);
			} else {
				setVisibility(footerLayout01, View.GONE);
			}

			break;
		case 3:
			setVisibility(footer2Layout, View.VISIBLE);
			setVisibility(mEmptySpace, View.VISIBLE);
			if (ConfigureUtils.isCanFaver()) {
				setVisibility(footer2FavorBtn, View.VISIBLE);
			} else {
				setVisibility(footer2FavorBtn, View.GONE);
			}
			if (mNewsDetailUtil.has_SharePlat()) {
				setVisibility(footer2ShareBtn, View.VISIBLE);
			} else {
				setVisibility(footer2ShareBtn, View.GONE);
			}
			break;
		case 4:
			setVisibility(footer4Layout, View.VISIBLE);
			setVisibility(detail_footer4_ll, View.VISIBLE);
			setVisibility(mEmptySpace, View.VISIBLE);
			footer4Layout.isShow("0");
			break;
		case 5:
			break;
		default:
			break;
		}
		// Only styles outside 2–5 put favourite, share and comment buttons into the action bar
		// instead of a footer.
		if (contentDetailStyle != 2 && contentDetailStyle != 3 && contentDetailStyle != 4 && contentDetailStyle != 5) {
			if (ConfigureUtils.isCanFaver()) {
				favorImageView = (ImageView) actionBar.addMenu(MENU_FAVER, R.drawable.nav_favor_2x);
			}
			if (mNewsDetailUtil.has_SharePlat()) {
				actionBar.addMenu(MENU_SHARE, R.drawable.photo_share_selector);
			}
			actionBar.addMenu(MENU_COMMENTS, R.drawable.photo_comment_selector);
		}
	}

	private void setHeaderLayout() {
		// Adds a comment-count view to the action bar only for styles other than 0, 1, 4 and 5;
		// otherwise commentCount stays null, and getCommentCount is handed that null.
		if (contentDetailStyle != 5 && contentDetailStyle != 0
				&& contentDetailStyle != 1 && contentDetailStyle != 4) {
			// commentCountStyle 1 uses the header3 layout as it is; any other value uses header2
			// and tints its count with the main scheme colour.
			switch (commentCountStyle) {
			case 1:
				View header3View = getLayoutInflater().inflate(R.layout.header3_comment_layout, null);
				commentCount = (TextView) header3View.findViewById(R.id.comment_list_count);
				actionBar.addMenu(MENU_COMMENTS, header3View, false);
				break;
			default:
				View header2View = getLayoutInflater().inflate(R.layout.header2_comment_layout, null);
				commentCount = (TextView) header2View.findViewById(R.id.comment_list_count);
				commentCount.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
				actionBar.addMenu(MENU_COMMENTS, header2View, false);
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		// Saves the scroll offset per item so onResume and onSaveInstanceState can restore it.
		super.onPause();
		mCurrentPoint = mWebView.getScrollY();
		NewDetailsPreference.addNewsDetailPos(detailId, mCurrentPoint);
	}

	@Override
	protected void onStop() {
		if (mVideoView != null) {
			mVideoViewLayout.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player layout is shut down and the local video server stopped before the helper's
		// state is cleared.
		if (mVideoView != null) {
			mVideoViewLayout.onDestroy();
		}
		if (server != null) {
			server.stop();
		}
		MyLog.d("onDestroy");
		DataChanger.getInstance().deleteObserver(watcher);// added in onCreate: a closed screen stops hearing of downloads
		mNewsDetailUtil.clearVariable();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onMenuClick(int mid, View v) {
		// Share and comment are forwarded to the helper; the comment call here passes false, while
		// the footer buttons pass true.
		switch (mid) {
		case HogeActionBar.BACK:
			finish();
			break;
		case MENU_FAVER:// 收藏
			faver();
			break;

		case MENU_SHARE:// 分享
			mNewsDetailUtil.goShareActivity(sign, bean, detailId, hgOutlink);
			break;
		case MENU_COMMENTS:// 评论
			mNewsDetailUtil.goCommentActivity(sign, bean, detailId, false);
			break;
		}
	}

	/**
	 * 收藏
	 */
	private void faver() {
		// Does nothing but show a failure toast until the detail has loaded with a title. The map
		// carries id, module "vod", title and cover picture; isFavor is passed as the current
		// state, and whichever callback the helper calls swaps the icon for the active footer
		// style, flips isFavor and shows a toast.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", detailId);
		map.put("module_id", "vod");
		if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
			CustomToast.showToast(mActivity, R.string.add_favor_fail, 0);
			return;
		}
		map.put("title", bean.getTitle());
		map.put("pic1", bean.getIndexpic());
		FavoriteUtil.handlerFavor(isFavor, fdb, map, new FavoriteUtil.HandleFavor() {

			@Override
			public void removeFavorite() {
				switch (contentDetailStyle) {
				case 2:
					ThemeUtil.setImageResource(mContext, footerFavorBtn,
							R.drawable.footer_collection_bt_selected_bg);
					break;
				case 3:
					ThemeUtil.setImageResource(mContext, footer2FavorBtn,
							R.drawable.footer2_favor_btn_selected_bg);
					break;
				case 4:
					ThemeUtil.setImageResource(mContext, footer4Layout.getFaver(),
							R.drawable.footer3_favor_btn_selected_bg);
					break;
				default:
					if (favorImageView != null) {
						ThemeUtil.setImageResource(mContext, favorImageView,
								R.drawable.favor_selector);
					}
					break;
				}
				isFavor = false;
				CustomToast.showToast(mActivity, R.string.remove_favor_success, 0);
			}

			@Override
			public void addFavorite() {
				if (contentDetailStyle == 4) {
					ThemeUtil.setImageResource(mContext, footer4Layout.getFaver(),
							R.drawable.mix_footer_faver_active);
				} else if (contentDetailStyle == 3) {
					ThemeUtil.setImageResource(mContext, footer2FavorBtn,
							R.drawable.tabbar_icon_favorite_selected_2);
				} else if (contentDetailStyle == 2) {
					ThemeUtil.setImageResource(mContext, footerFavorBtn,
							R.drawable.tabbar_icon_favor_selected_2x);
				} else {
					if (favorImageView != null) {
						ThemeUtil.setImageResource(mContext, favorImageView,
								R.drawable.favor_selector_selected);
					}
				}
				isFavor = true;
				CustomToast.showToast(mActivity, R.string.add_favor_success, 0);
			}
		});
	}

	/**
	 * 初始化
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		// The WebView must be set up before NewsDetailUtil is built with it, and getStyle must run
		// before footer4Layout.setStyle so the footer starts in the right day or night look.
		initBaseViews();
		mEmptySpace = findViewById(R.id.empty_space);

		footer2Layout = (LinearLayout) findViewById(R.id.detail_footer2_layout);
		footer2Layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/navBarBackground", "#ffffff"));
		footer2ShareBtn = (ImageView) findViewById(R.id.detail_footer_share_btn);
		footer2CommentBtn = (ImageView) findViewById(R.id.detail_footer_comment_layout);
		footer2FavorBtn = (ImageView) findViewById(R.id.detail_footer_favor_btn);

		footerLayout = (LinearLayout) findViewById(R.id.detail_footer_layout);
		footerLayout01 = (FrameLayout) findViewById(R.id.detail_footer_layout_01);
		footerLayout03 = (FrameLayout) findViewById(R.id.detail_footer_layout_03);
		footerShareBtn = (ImageView) findViewById(R.id.detail_footer_btn_01);
		footerCommentBtn = (ImageView) findViewById(R.id.detail_footer_btn_02);
		footerFavorBtn = (ImageView) findViewById(R.id.detail_footer_btn_03);
		footerFontBtn = (ImageView) findViewById(R.id.detail_footer_btn_04);

		popView = getLayoutInflater().inflate(R.layout.font_select_layout, null);
		fontRadioGroup = (RadioGroup) popView.findViewById(R.id.font_radiogroup);
		smallRadioButton = (RadioButton) popView.findViewById(R.id.font_small_rb);
		middleRadioButton = (RadioButton) popView.findViewById(R.id.font_normal_rb);
		bigRadioButton = (RadioButton) popView.findViewById(R.id.font_big_rb);

		// 210 × 47 dp scaled by density, e.g. 630 × 141 px at DENSITY 3. The transparent
		// background plus outside-touchable and focusable lets a tap outside dismiss the popup.
		fontPopupWindow = new PopupWindow(popView, (int) (210 * Variable.DENSITY), (int) (47 * Variable.DENSITY));
		fontPopupWindow.setContentView(popView);
		fontPopupWindow.setOutsideTouchable(true);
		fontPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		fontPopupWindow.setFocusable(true);

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The template calls back through window.news (see loadVideoPosition), so this name and
		// MyJavaScriptInterface's annotated methods make up the page-to-app contract.
		mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "news");

		detail_footer4_ll = (LinearLayout) findViewById(R.id.detail_footer4_ll);
		footer4Layout = (MixFooterViewLayout) findViewById(R.id.detail_footer4_layout);
		footer4Layout.setMixFooterLayoutListener(this);
		detail_footer4_line = findViewById(R.id.detail_footer4_line);

		news_wabao_img = (ImageView) findViewById(R.id.news_wabao_img);

		mNewsDetailUtil = new NewsDetailUtil(mContext, mWebView, handler, needVideoDownload);
		// getStyle reports whether night mode is on; listener receives later style, font and
		// favourite callbacks from the helper.
		level = mNewsDetailUtil.getScreenLevel();
		isNight = mNewsDetailUtil.getStyle(fdb, false, listener);
		footer4Layout.setStyle(isNight);

		video_back = (ImageView) findViewById(R.id.video_back);
		video_more = (ImageView) findViewById(R.id.video_more);
		video_play_img = (ImageView) findViewById(R.id.video_play_img);
		video_img = (ImageView) findViewById(R.id.video_img);
		video_layout = (RelativeLayout) findViewById(R.id.video_layout);
		Util.setVisibility(video_more, View.GONE);
		if (isVod) {
			// The player header is WIDTH wide and heightWidthRatio × WIDTH tall; the video layout
			// is given the same size so both match before any rotation.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Variable.WIDTH, (int) (heightWidthRatio * Variable.WIDTH));
			video_layout.setLayoutParams(lp);
			actionBar.setVisibility(View.GONE);
			// videoLayout 初始化
			mVideoViewLayout = (VideoViewLayout) findViewById(R.id.video_view);
			mVideoViewLayout.onOrientationPortrait();

			mVideoViewLayout.setVideoLayoutBaseData(module_data, Variable.WIDTH, (int) (heightWidthRatio * Variable.WIDTH), Variable.WIDTH);
		}
		// 下载功能
		video_download = (VideoDownloadIcon) findViewById(R.id.video_download);
		// The download icon is shown only when caching is enabled in the template settings.
		if (needVideoDownload) {
			Util.setVisibility(video_download, View.VISIBLE);
		}
		setListeners();

	}

	/**
	 * 监听事件
	 */
	private void setListeners() {
		// Must run after initView has looked up every view, because each line here dereferences
		// one of them.
		video_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		video_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNewsDetailUtil.showRightDialog(fontSize, fdb, listener);
			}
		});

		news_wabao_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses bean, so it relies on the icon only becoming visible after showDataToView
				// found a treasure image. Clearing isShowWabao keeps dispatchTouchEvent from
				// showing the icon again.
				String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/get_treasure") + "&id=" + bean.getTreasure_id();
				mNewsDetailUtil.getWabaoData(url);
				isShowWabao = false;
				Util.setVisibility(news_wabao_img, View.GONE);
			}
		});

		// The failure layout doubles as a retry button: it reloads the detail and shows the
		// progress view again.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData(detailId);
				showProgressView(true, mWebView);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (isNight) {
					mNewsDetailUtil.changeNight();
					handler.postDelayed(new Runnable() {
						public void run() {
							Util.setVisibility(mRequestLayout, View.GONE);
						}
					}, 300);
				} else {
					Util.setVisibility(mRequestLayout, View.GONE);
				}
				fontSize = mNewsDetailUtil.getTextSize(fdb, listener);

				mNewsDetailUtil.startLoadImage();

				getAboutNews();
				getHotCommentList();//获取热门评论

				if (TextUtils.equals("1", isAutoPlay)) {
					playVideo();
				}
			}
		});
		footerFavorBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faver();
			}
		});
		footerShareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNewsDetailUtil.goShareActivity(sign, bean, detailId, hgOutlink);
			}
		});
		footerCommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNewsDetailUtil.goCommentActivity(sign, bean, detailId, true);
			}
		});
		footerFontBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored until the detail has loaded with a title; otherwise it toggles the font
				// popup just below the button, offset 10 px left and 5 px down.
				if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
					return;
				}
				if (fontPopupWindow.isShowing()) {
					fontPopupWindow.dismiss();
				} else {
					fontPopupWindow.showAsDropDown(footerFontBtn, -10, 5);
				}
			}

		});

		// 底部工具栏样式2按钮
		footer2ShareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNewsDetailUtil.goShareActivity(sign, bean, detailId, hgOutlink);
			}
		});
		footer2CommentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNewsDetailUtil.goCommentActivity(sign, bean, detailId, true);
			}
		});
		footer2FavorBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faver();
			}
		});
		// 字体
		fontRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.font_small_rb) {
					mWebView.loadUrl("javascript:showSmallSize()");
					Util.save(fdb, DBDetailBean.class, "3", MYFONTURL);
				}

				if (checkedId == R.id.font_normal_rb) {
					mWebView.loadUrl("javascript:showMidSize()");
					Util.save(fdb, DBDetailBean.class, "2", MYFONTURL);
				}

				if (checkedId == R.id.font_big_rb) {
					mWebView.loadUrl("javascript:showBigSize()");
					Util.save(fdb, DBDetailBean.class, "1", MYFONTURL);
				}
				if (fontPopupWindow != null) {
					fontPopupWindow.dismiss();
				}
			}

		});

		video_play_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playVideo();
			}
		});

		video_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens before the detail has loaded. The target folder is the download
				// root plus the md5 of the video URL, so the same URL always maps to the same
				// folder.
				if (bean == null) {
					return;
				}
				String target = DownLoadUtil.getPath() + Util.md5(bean.getVideo_url()) + "/";
				DownloadInfo downloadInfo = new DownloadInfo();
				downloadInfo.setDownloadUrl(bean.getVideo_url());
				downloadInfo.setAutoRename(true);
				downloadInfo.setAutoResume(true);
				downloadInfo.setFileName(bean.getTitle());
				downloadInfo.setFileSavePath(target);
				// detailId must be numeric here, because this parse is outside the try below.
				downloadInfo.setVideo_id(Integer.parseInt(detailId));
				downloadInfo.setIndexpic(bean.getIndexpic());
				downloadInfo.setIs_audio(bean.getIs_audio());
				downloadInfo.setCreate_time(System.currentTimeMillis() + "");
				// A missing or non-numeric duration only leaves the duration unset; the download
				// still starts.
				try {
					downloadInfo.setDuration(Long.parseLong(bean.getDuration()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				mNewsDetailUtil.downloadVideo(downloadInfo);
			}
		});
	}

	private void playVideo() {
		// Swaps the cover image and play button for the player and loads currentVideoUrl, which is
		// null until showDataToView has run.
		setVisibility(mVideoViewLayout, View.VISIBLE);
		setVisibility(video_img, View.GONE);
		setVisibility(video_play_img, View.GONE);
		loadVideoUrl(currentVideoUrl);
	}

	/**
	 * 相关新闻
	 */
	private void getAboutNews() {
		// Title and keywords are UTF-8 encoded for the query. If encoding fails the URL stays
		// empty and the request is still sent; only a response that passes validation is handed to
		// the page as a JavaScript argument along with level.
		String url = "";
		try {
			url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/related_content_url") + "&exclude_id=" + bean.getContent_id() + "&column_id="
					+ bean.getColumn_id() + "&title=" + Util.enCodeUtf8(bean.getTitle()) + "&bundle_id=" + bean.getBundle_id() + "&keywords="
					+ Util.enCodeUtf8(bean.getKeywords()) + "&count=3";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				if (TextUtils.equals("success", ValidateHelper.getHogeValidData(mContext, t))) {
					mWebView.loadUrl("javascript:initaboutNews(" + t + ",'" + level + "')");
				}
			}
		}, null);
	}

	private void getHotCommentList() {
		// Needs the loaded detail for its ids; the hot_comment flag is set on the comment list
		// URL, and a successful response is passed into the page's getCommentlist.
		if (null == bean) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("cmid", detailId);
		map.put("app_uniqueid", bean.getBundle_id());
		map.put("mod_uniqueid", bean.getModule_id());
		map.put("content_id", bean.getContent_fromid());
		map.put("column_id", bean.getColumn_id());
		map.put("hot_comment", "1");
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_url", map);

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				if (TextUtils.equals("success", ValidateHelper.getHogeValidData(mContext, response))) {
					mWebView.loadUrl("javascript:getCommentlist(" + response + ")");
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				ValidateHelper.showFailureError(mActivity, error);
			}
		});

	}

	/**
	 * 加载数据
	 * 
	 * @param id
	 */
	private void loadData(final String id) {
		// The full URL is both the request and the database key. Cached JSON is used only if a row
		// exists, the cache time is non-zero and the row is young enough: with a setting of 300, a
		// copy saved 200 s ago (200000 ≤ 300000 ms) is shown, one saved 400 s ago is fetched
		// again.
		final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/detail_url") + "&id=" + id;
		long updateTime = NewDetailsPreference.getUpdateTime(id);
		DBDetailBean dbBean = Util.find(fdb, DBDetailBean.class, url);
		if (dbBean != null && System.currentTimeMillis() - updateTime <= textDetailsDatabaseCacheTime * 1000 && textDetailsDatabaseCacheTime != 0) {
			if (dbBean != null) {
				showDataToView(dbBean.getData());
			}
		} else {
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String t) {
					// A response that fails validation closes the screen.
					if (!ValidateHelper.isValidData(mActivity, t)) {
						finish();
						return;
					}
					// The update time is stamped and the response shown and cached only when the
					// helper's image map exists.
					if (mNewsDetailUtil.getIsSuccessLoadImageMap() != null) {
						NewDetailsPreference.setUpdateTime(id, System.currentTimeMillis());
						showDataToView(t);
						Util.save(fdb, DBDetailBean.class, t, url);
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					// After the screen has started finishing, errors are ignored; otherwise the
					// toast tells apart no connection from a failed request, and the retry layout
					// is shown.
					if (!isFinishing()) {
						if (!Util.isConnected()) {
							CustomToast.showToast(mActivity, R.string.no_connection, 100);
						} else {
							CustomToast.showToast(mActivity, R.string.error_connection, 100);
						}
						showLoadingFailureContainer(true, mWebView);
					}
				}
			});
		}
	}

	private void getHtmlUrl() {
		// Reads the whole newspage.html asset into htmlPage as UTF-8, sizing the buffer from
		// available(); any read failure leaves htmlPage empty.
		InputStream inputStream = null;
		try {
			// 获取InputStream
			inputStream = getResources().getAssets().open("newspage.html");
			int length = inputStream.available();

			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			htmlPage = new String(buffer, "UTF-8");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {// null when the asset could not be opened
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 替换页面模板中的占位符
	 */
	private void replacePlaceholders() {
		// Matches markers like {##title##} or {##a/b.c##}, where the name may hold word
		// characters, slashes and dots. The Matcher keeps scanning the text it was created on even
		// though htmlPage is reassigned below, and String.replace swaps every copy of a marker, so
		// a repeated marker is filled on its first hit and later hits change nothing.
		Pattern p = Pattern.compile("\\{##([\\w/.]+?)##\\}");
		Matcher m = p.matcher(htmlPage);
		while (m.find()) {
			if (TextUtils.equals("content", m.group(1))) {
				htmlPage = htmlPage.replace("{##content##}", mNewsDetailUtil.getBody(bean));
			} else if (TextUtils.equals("adinfo", m.group(1))) {
				htmlPage = htmlPage.replace("{##adinfo##}", mNewsDetailUtil.getSpecialData(bean));
			} else {
				getMatchData(m.group(0), m.group(1));
			}
		}
	}

	/**
	 * 用详情数据替换单个占位符，数据为空时隐藏对应元素
	 * 
	 * @param src
	 * @param str
	 */
	private void getMatchData(String src, String str) {
		try {
			// A dotted name becomes a JSON path, e.g. "video.title" gives ["video", "title"], and
			// DetailJsonUtil walks obj along it after initJsonString is called for this lookup.
			String[] child = str.split("\\.");
			DetailJsonUtil.initJsonString();
			DetailJsonUtil.parseJson(obj, child, 0);
			String value = "";
			// "brief" is always replaced with an empty string; other values are HTML-escaped
			// before going into the page.
			if (!TextUtils.equals("brief", str)) {
				String json = DetailJsonUtil.getJsonString();
				value = TextUtils.isEmpty(json) ? "" : TextUtils.htmlEncode(json);
			}
			htmlPage = htmlPage.replace(src, value);
			// When the value is empty, the first class attribute starting with the name gets "
			// hide" added, e.g. class="title-p featured" for name "title" becomes class="title-p
			// featured hide".
			if (TextUtils.isEmpty(value)) {
				// class="title-p featured"
				Matcher m = Pattern.compile("class=\"" + str + "(.*)\"").matcher(htmlPage);
				if (m.find()) {
					htmlPage = htmlPage.replace(m.group(), m.group().subSequence(0, m.group().length() - 1) + " hide\"");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示
	 * 
	 * @param data
	 */
	@SuppressLint("NewApi")
	private void showDataToView(String data) {
		try {
			// Both obj and bean come from the same response; if bean cannot be built the method
			// returns before anything on screen changes.
			obj = new JSONObject(data);
			bean = DetailJsonUtil.getNewsDetailContent(data);
			if (bean == null) {
				return;
			}
			if (needVideoDownload) {
				// Only when caching is on: restores the icon from the stored download state,
				// marking it done on success or showing the partial progress after a cancel or
				// failure.
				mNewsDetailUtil.getDownloadState(bean.getVideo_url(), new NewsDetailUtil.IVideoDownloadCallBack() {
					@Override
					public void doNext(DownloadInfo downloadInfo) {
						if (downloadInfo != null) {
							int state = downloadInfo.getState_int();
							int progress = downloadInfo.getProgress();
							switch (HttpHandler.State.valueOf(state)) {
							case SUCCESS:
								video_download.downloadSuccess();
								break;
							case CANCELLED:
							case FAILURE:
								video_download.setProgress(progress);
								break;
							default:
								break;
							}
						}
					}
				});
			}
			currentVideoUrl = bean.getVideo_url();
			if (!TextUtils.isEmpty(bean.getColumn_name())) {
				actionBar.setTitle(bean.getColumn_name());
			}

			if (!TextUtils.isEmpty(bean.getTreasure_img())) {
				isShowWabao = true;
				ImageLoaderUtil.loadingImg(mContext, bean.getTreasure_img(), news_wabao_img, Util.dip2px(32), Util.dip2px(32));
			}

			mNewsDetailUtil.getCommentCount(bean, detailId, contentDetailStyle, commentCountStyle, footer4Layout, commentCount);

			// The cover image is loaded only when auto-play is off; audio items also get the cover
			// drawn over the player, since there is no picture to show.
			if (isVod) {
				// 图片在加载视频时显示
				video_layout.setVisibility(View.VISIBLE);
				if (TextUtils.equals("0", isAutoPlay)) {
					ImageLoaderUtil.loadingImg(mContext, bean.getIndexpic(), video_img, ImageLoaderUtil.loading_400, Variable.WIDTH,
							(int) (heightWidthRatio * Variable.WIDTH));
				}
				if (TextUtils.equals("1", bean.getIs_audio())) {
					setVisibility(mVideoViewLayout.getImageOnVideoView(), View.VISIBLE);
					ImageLoaderUtil.loadingImg(mContext, bean.getIndexpic(), mVideoViewLayout.getImageOnVideoView(), ImageLoaderUtil.loading_400, Variable.WIDTH,
							(int) (heightWidthRatio * Variable.WIDTH));
				}
			}

			// The template is filled and loaded only after the helper's processing calls doNext.
			mNewsDetailUtil.handleHtmlThread(bean, new NewsDetailUtil.HandleHtmlListener() {
				@Override
				public void doNext() {
					inflateData();
				}

				@Override
				public void onAudio(String is_audio) {

				}
			});

			// Restores the scroll offset read in onResume, unless it is -1.
			if (mCurrentPoint != -1) {
				mWebView.setScrollY(mCurrentPoint);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restores the scroll offset saved in onPause, if there is one.
		mCurrentPoint = NewDetailsPreference.getNewDetailPos(detailId);
		if (mCurrentPoint != -1) {
			mWebView.setScrollY(mCurrentPoint);
		}
	}

	private void inflateData() {
		// Fills the template, loads it from the asset base and shows the WebView. 200 ms later,
		// when the page has a height, randomY is picked from 0 up to half the content height, e.g.
		// 0–1499 for 3000. If the whole scaled page fits in the view no scroll can pass that
		// threshold, so the icon is shown at once.
		try {
			replacePlaceholders();
			mWebView.loadDataWithBaseURL(LOCAL_PATH, htmlPage, "text/html", "UTF-8", "");
			Util.setVisibility(mWebView, View.VISIBLE);
			handler.postDelayed(new Runnable() {
				public void run() {
					randomY = (int) (Math.random() * (mWebView.getContentHeight() / 2));
					if (isShowWabao && mWebView.getContentHeight() * mWebView.getScale() <= mWebView.getHeight()) {
						Util.setVisibility(news_wabao_img, View.VISIBLE);
					}
				}
			}, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Changes visibility only when it differs, so repeated calls from rotation and footer code
	// cause no extra layout passes.
	private void setVisibility(View view, int visibility) {
		if (view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the saved scroll position and, through the callback, re-checks the favourite
		// database, so the icon and isFavor match changes made while this screen was in the
		// background.
		mCurrentPoint = NewDetailsPreference.getNewDetailPos(detailId);
		FavoriteUtil.isFavor(new FavoriteUtil.IsFavor() {

			@Override
			public void isFavorite() {
				if (contentDetailStyle == 4) {
					if (FavoriteUtil.isFavor(fdb, detailId, "vod")) {
						ThemeUtil.setImageResource(mContext, footer4Layout.getFaver(),
								R.drawable.mix_footer_faver_active);
						isFavor = true;
					} else {
						ThemeUtil.setImageResource(mContext, footer4Layout.getFaver(),
								R.drawable.footer3_favor_btn_selected_bg);
						isFavor = false;
					}
				} else if (contentDetailStyle == 3) {
					if (FavoriteUtil.isFavor(fdb, detailId, "vod")) {
						ThemeUtil.setImageResource(mContext, footer2FavorBtn,
								R.drawable.tabbar_icon_favorite_selected_2);
						isFavor = true;
					} else {
						ThemeUtil.setImageResource(mContext, footer2FavorBtn, R.drawable.footer2_favor_btn_selected_bg);
						isFavor = false;
					}
				} else if (contentDetailStyle == 2) {
					if (FavoriteUtil.isFavor(fdb, detailId, "vod")) {
						ThemeUtil.setImageResource(mContext, footerFavorBtn,
								R.drawable.tabbar_icon_favor_selected_2x);
						isFavor = true;
					} else {
						ThemeUtil.setImageResource(mContext, footerFavorBtn, R.drawable.footer_collection_bt_selected_bg);
						isFavor = false;
					}
				} else if (favorImageView != null) {
					if (FavoriteUtil.isFavor(fdb, detailId, "vod")) {
						ThemeUtil.setImageResource(mContext, favorImageView,
								R.drawable.favor_selector_selected);
						isFavor = true;
					} else {
						ThemeUtil.setImageResource(mContext, favorImageView, R.drawable.favor_selector);
						isFavor = false;
					}
				}
			}
		});

		// Refreshes the comment count, which may have changed while the comment screen was open.
		mNewsDetailUtil.getCommentCount(bean, detailId, contentDetailStyle, commentCountStyle, footer4Layout, commentCount);

		if (mVideoViewLayout != null) {
			mVideoViewLayout.onResume();
		}
		// Set by getLink before opening a related item; on return the style is applied again with
		// the refresh flag true.
		if (isGoAboutNews) {
			mNewsDetailUtil.getStyle(fdb, true, listener);
			isGoAboutNews = false;
		}
	}

	@Override
	protected void left2Right() {
		// Works only when moduleDetailSlide is "1" and this is not the first item: it opens the
		// previous item with the same list, plays the slide animation and finishes this screen.
		// currentIndex is decremented before the lookup.
		String slide = ConfigureUtils.getMultiValue(module_data, "attrs/moduleDetailSlide", "0");
		if (slide.equals("1") && currentIndex != 0) {
			NewsBean bean = (NewsBean) items.get(--currentIndex);
			Map<String, String> args = new HashMap<String, String>();
			args.put("id", bean.getId());
			args.put("title", bean.getTitle());
			args.put("outLink", bean.getOutlink());
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("list", items);
			Go2Util.goTo(this, Go2Util.join(bean.getModule_id(), "", args), bean.getOutlink(), null, bundle);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
		}
	}

	@Override
	protected void right2Left() {
		String slide = ConfigureUtils.getMultiValue(module_data, "attrs/moduleDetailSlide", "0");

		// The size check covers an empty or missing list; e.g. with 5 items and currentIndex 4
		// nothing happens, since that is the last one.
		if (slide.equals("1") && size != 0 && currentIndex != size - 1) {
			NewsBean bean = (NewsBean) items.get(++currentIndex);

			Map<String, String> args = new HashMap<String, String>();
			args.put("id", bean.getId());
			args.put("title", bean.getTitle());
			args.put("outLink", bean.getOutlink());
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("list", items);
			Go2Util.goTo(this, Go2Util.join(bean.getModule_id(), "", args), bean.getOutlink(), null, bundle);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			finish();
		}
	}

	/**
	 * 分享
	 */
	@Override
	public void share() {
		// Called by the mixed footer's share button.
		mNewsDetailUtil.goShareActivity(sign, bean, detailId, hgOutlink);
	}

	/**
	 * 评论
	 */
	@Override
	public void comment() {
		// Called by the mixed footer's comment button.
		mNewsDetailUtil.goCommentActivity(sign, bean, detailId, true);
	}

	@Override
	public void downloadPic() {

	}

	@Override
	public void goCommentList() {
		// Footer comment-count tap opens the list with the same false flag as the menu.
		mNewsDetailUtil.goCommentActivity(sign, bean, detailId, false);
	}

	@Override
	public void goFaver() {
		faver();
	}

	/**
	 * 获取JS
	 * 
	 */
	public class MyJavaScriptInterface implements NewsDetailJSCallback {
		boolean isInstalled;

		@JavascriptInterface
		public int getTextSize() {
			// Gives the page the current font size code, 0 small, 1 middle, 2 big.
			return fontSize;
		}

		@JavascriptInterface
		public void submitVote(String id) {
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			Go2Util.goTo(mContext, Go2Util.join("vote",
					"VoteDetail", null), "", "", bundle);

		}

		@JavascriptInterface
		public void multivotesubmit(String id) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isShow", false);
			bundle.putString("id", id);
			Go2Util.goTo(mContext, Go2Util.join("vote",
					"VoteDetail", null), "", "", bundle);
		}

		@Override
		@JavascriptInterface
		public void goToLink(String url) {
			Go2Util.goTo(mContext, "", url, "", null);
		}

		@Override
		@JavascriptInterface
		public void goToShare(final String plat_name) {
			// "more" opens the full share screen. Known platform names pick a sharer, and an
			// unknown name or a missing detail does nothing. If a cover URL for 640 × 480 dp can
			// be built, the image is loaded and PNG-encoded into the "bitmap" bytes before sharing
			// starts; otherwise sharing starts without it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (TextUtils.equals(plat_name, "more")) {
						mNewsDetailUtil.goShareActivity(sign, bean, detailId, hgOutlink);
						return;
					}
					iShare = null;
					if (TextUtils.equals("weiXinFriend", plat_name)) {
						iShare = new WeiXin(mActivity);
					} else if (TextUtils.equals("weiXinTimeline", plat_name)) {
						iShare = new WeiXinMoments(mActivity);
					} else if (TextUtils.equals("sina", plat_name)) {
						iShare = new ShareSinaWeibo(mActivity);
					} else if (TextUtils.equals("qq", plat_name)) {
						iShare = new QQ(mActivity);
					} else if (TextUtils.equals("qzone", plat_name)) {
						iShare = new QQZone(mActivity);
					}

					if (iShare == null || bean == null) {
						return;
					}
					String img_url = Util.getImageUrlByWidthHeight(bean.getIndexpic(), Util.dip2px(640), Util.dip2px(480));
					if (!TextUtils.isEmpty(img_url)) {
						ShareUtils.displayImg(VideoDetailActivity.this, img_url, new ShareUtils.IDisplayImgListener() {
							@Override
							public void onImageLoaded(Bitmap loadedImage) {
								Bundle b = mNewsDetailUtil.getShareBundle(bean, detailId, hgOutlink);
								if (loadedImage != null) {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									loadedImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
									byte[] bitmapByte = baos.toByteArray();
									b.putByteArray("bitmap", bitmapByte);
								}
								ShareUtils.startShare(mActivity, sign, iShare, b, null, false);
							}
						});
					} else {
						ShareUtils.startShare(mActivity, sign, iShare, mNewsDetailUtil.getShareBundle(bean, detailId, hgOutlink), null, false);
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void goToCommentList() {
			mNewsDetailUtil.goCommentActivity(sign, bean, detailId, false);
		}

		@JavascriptInterface
		public void getLink(String outlink, String module_id, String id, String content_fromid) {
			isGoAboutNews = true;
			if (!TextUtils.isEmpty(outlink) && !TextUtils.equals("undefined", outlink)) {
				Go2Util.goTo(mContext, "", outlink, "", null);
			} else if ((TextUtils.equals("news", module_id) || TextUtils.equals("vod", module_id) || TextUtils.equals("tuji", module_id))) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				Go2Util.goTo(mContext, Go2Util.join(module_id, "", map), "", "", null);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", content_fromid);
				Go2Util.goTo(mContext, Go2Util.join(module_id, "", map), "", "", null);
			}
		}

		@Override
		public void openAudioUrl(String column) {
		}

		@Override
		@JavascriptInterface
		public void openVideoUrl(String column) {
			mNewsDetailUtil.openVideoUrl(column,null);
		}

		@Override
		@JavascriptInterface
		public void openImageUrl(String url) {
			mNewsDetailUtil.openImageUrl(url, sign, bean);
		}

		@Override
		@JavascriptInterface
		public void openImageUrls(String column) {
			mNewsDetailUtil.openImageUrls(column, sign);
		}

		@JavascriptInterface
		public void getPosition(final String positionStr) {
			// Reply to the script injected by loadVideoPosition; the player is placed on the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addVideoView(positionStr);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void goToMoreNews() {
			// Uses the module's draftMore setting, then the launch draft sign, then sign; if all
			// are empty nothing happens, otherwise it follows the link and closes this screen.
			String draftMore = ConfigureUtils.getMultiValue(module_data, "attrs/draftMore", sign_draft);
			if (TextUtils.isEmpty(draftMore)) {
				draftMore = sign;
			}
			if (!TextUtils.isEmpty(draftMore)) {
				goToLink(draftMore);
				finish();
			}
		}

		@Override
		@JavascriptInterface
		public boolean openApp(final String packageName, final String mainActivity, final String params) {
			// The installed check runs now so the page gets a result at once; the app is opened
			// later on the main thread, and only when it is installed and a package name was
			// given.
			isInstalled = Util.isAppInstalled(packageName, mContext);// known before it is returned, not after
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isInstalled) {
						if (TextUtils.isEmpty(packageName)) {
							showToast("打开失败", 100);
						} else {
							Util.openApp(mContext, packageName, mainActivity, params);
						}
					}
				}
			});
			return isInstalled;
		}
	}

	public void loadVideoPosition(String imgName) {
		// Injects a script that finds the element with this id, reads its viewport rectangle and
		// passes "left,top,width,height" to getPosition. imgName goes into a quoted JavaScript
		// string as it is. If the element is missing the script fails and getPosition is never
		// called.
		String s = "javascript:(function f(){ "
				+ "var imgs = document.getElementById('" + imgName + "');"
				+ "var retVal = []; "
				+ "var r = imgs.getBoundingClientRect(); "
				+ "retVal.push(''+r.left+','+r.top+','+r.width+','+r.height+''); "
				+ "window.news.getPosition(retVal.join(';')); " + "})()";
		mWebView.loadUrl(s);
	}

	private void addVideoView(String positionStr) {
		// Converts page units to device pixels and adds the scroll offset, because the rectangle
		// is relative to the visible area. E.g. "10,120.5,300,169" at DENSITY 2 with scrollY 400
		// gives x 20, y 641, width 600, height 338. The string needs at least four comma-separated
		// parts.
		String[] positions = positionStr.split(",");
		x = (int) (ConvertUtils.toFloat(positions[0]) * Variable.DENSITY);
		y = (int) (ConvertUtils.toFloat(positions[1].trim()) * Variable.DENSITY + mWebView.getScrollY());
		videoWidth = (int) (ConvertUtils.toFloat(positions[2]) * Variable.DENSITY);
		videoHeight = (int) (ConvertUtils.toFloat(positions[3]) * Variable.DENSITY);
		// Removes earlier children first so only one embedded player is left in the page.
		if (mWebView.getChildCount() > 0) {
			mWebView.removeAllViews();
		}
		addVideo();
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadVideoUrl(mNewsDetailUtil.getCurrentVideoUrl());
			}
		});
	}

	private void addVideo() {
		// Gives the player the slot's size, title, auto-rotation, listener and portrait mode, then
		// places it in the WebView's absolute layout at (x, y), one pixel larger in each
		// direction.
		mVideoViewLayout
				.setVideoLayoutBaseData(module_data, videoWidth, videoHeight, videoWidth)
				.setProgramName(bean.getTitle()).setAutoRoate(true)
				.setOnVideoLayoutListener(this)
				.onOrientationPortrait();
		setVisibility(mVideoViewLayout, View.VISIBLE);
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(videoWidth + 1, videoHeight + 1, x, y);
		mWebView.addView(mVideoViewLayout, params);
	}

	private void updateLandScapeVideo() {
		// Uses Variable.HEIGHT as width and Variable.WIDTH as height so the player fills the
		// rotated screen; the in-page variant also moves it to (0, 0) and scrolls the page to the
		// top.
		if (isVod) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) video_layout.getLayoutParams();
			lp.width = Variable.HEIGHT;
			lp.height = Variable.WIDTH;
			video_layout.setLayoutParams(lp);
		} else {
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH, 0, 0);
			mVideoViewLayout.setLayoutParams(params);
			mWebView.setScrollY(0);
		}
	}

	private void updatePortraitVideo() {
		// Undoes updateLandScapeVideo: the header goes back to WIDTH by ratio × WIDTH, or the
		// in-page player goes back to its slot and the saved scroll.
		if (isVod) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) video_layout.getLayoutParams();
			lp.width = Variable.WIDTH;
			lp.height = (int) (heightWidthRatio * Variable.WIDTH);
			video_layout.setLayoutParams(lp);
		} else {
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(videoWidth + 1, videoHeight + 1, x, y);
			mVideoViewLayout.setLayoutParams(params);
			mWebView.setScrollY(mCurrentPoint);
		}
	}

	private void initVideoView() {
		// Runs once, creating the layout if initView has not found one. In the in-page mode the
		// player starts hidden inside the WebView until addVideo places it.
		if (mVideoView == null) {
			if (mVideoViewLayout == null) {
				mVideoViewLayout = new VideoViewLayout(mContext);
			}
			mVideoViewLayout.setOnVideoLayoutListener(this);
			mVideoView = mVideoViewLayout.getVideoView();
			if (!isVod) {
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
				mVideoViewLayout.setLayoutParams(params);
				mWebView.addView(mVideoViewLayout);
				setVisibility(mVideoViewLayout, View.GONE);
			}

			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// With vodPlayAutoNext set to "1", the end of a video leaves full screen (or
					// hides the player) and moves on unless this is the last item. right2Left also
					// needs moduleDetailSlide to be "1" before it opens anything.
					if (module_data != null && ConfigureUtils.getMultiValue(module_data, "attrs/vodPlayAutoNext", "").equals("1")) {
						if (mVideoViewLayout.isFull()) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						} else {
							setVisibility(mVideoViewLayout, View.GONE);
						}
						// 播放下一个视频
						if (currentIndex != size - 1) {
							right2Left();
						}
					}
				}
			});
		}

	}

	@Override
	public void loadVideoUrl(String url) {
		// A finished download plays through the local server from its saved folder and playlist,
		// starting from the watched time with any decimal part cut off, e.g. "12.0" becomes 12.
		// Any failure on that path falls back to the remote URL.
		DownloadInfo downloadInfo = mNewsDetailUtil.getDownloadInfo();
		if (downloadInfo != null && HttpHandler.State.valueOf(downloadInfo.getState_int()) == HttpHandler.State.SUCCESS) {
			try {
				if (server == null) {
					server = new VideoServer();
					server.start();
				}
				if (downloadInfo.getDuration() != 0) {
					mVideoViewLayout.setmDuration(downloadInfo.getDuration());
				}
				String timestamp = downloadInfo.getWatched_time() + "";
				if (!TextUtils.isEmpty(timestamp) && timestamp.contains(".")) {
					timestamp = timestamp.substring(0, timestamp.indexOf("."));
				}
				mVideoViewLayout.setPlay_position(Long.parseLong(timestamp));
				mVideoViewLayout.setLiveVideoData(false, mNewsDetailUtil.getCurrentVideoId()).setVideoUrl(
						"http://localhost:" + VideoServer.PORT + downloadInfo.getFileSavePath() + DownLoadUtil.PLAYLIST);
			} catch (Exception e) {
				e.printStackTrace();
				mVideoViewLayout.setLiveVideoData(false, mNewsDetailUtil.getCurrentVideoId()).setVideoUrl(url);
			}
		} else {
			mVideoViewLayout.setLiveVideoData(false, mNewsDetailUtil.getCurrentVideoId()).setVideoUrl(url);
		}
	}

	@Override
	public void fullScreen() {
		// Saves the scroll position, scrolls to the top and asks for landscape; the resizing
		// itself happens in onConfigurationChanged.
		mCurrentPoint = mWebView.getScrollY();
		mWebView.setScrollY(0);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void back() {
		// Goes back to portrait and keeps the current playback position so playback continues
		// after the layout change.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mVideoViewLayout.setPlay_position(mVideoViewLayout.getCurrentPosition());
	}

	/**
	 * 横竖屏切换时触发
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the orientation from the current resources instead of newConfig. Landscape hides
		// the footers, back button, page and download icon and hides the status bar; portrait
		// restores each of them.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideFooter();

			updateLandScapeVideo();
			if (isVod) {
				setVisibility(video_back, View.GONE);
				setVisibility(video_more, View.GONE);
				setVisibility(mWebView, View.GONE);
			} else {
				enabledActionBar(false);
			}

			mVideoViewLayout.onOrientationLandscape();
			Util.showStatusBar(tintManager, this, rootLayout, false);
			mNewsDetailUtil.updateDownloadIcon(video_download, View.GONE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			updatePortraitVideo();
			showFooter();

			if (isVod) {
				setVisibility(video_back, View.VISIBLE);
				setVisibility(video_more, View.GONE);
				setVisibility(mWebView, View.VISIBLE);
			} else {
				enabledActionBar(true);
			}

			mVideoViewLayout.onOrientationPortrait();
			Util.showStatusBar(tintManager, this, rootLayout, true);
			mNewsDetailUtil.updateDownloadIcon(video_download, View.VISIBLE);
		}
	}

	private void showFooter() {
		if (contentDetailStyle == 4) {
			setVisibility(footer4Layout, View.VISIBLE);
			setVisibility(detail_footer4_ll, View.VISIBLE);
			setVisibility(mEmptySpace, View.VISIBLE);
		} else if (contentDetailStyle == 3) {
			setVisibility(footer2Layout, View.VISIBLE);
			setVisibility(mEmptySpace, View.VISIBLE);
		} else if (contentDetailStyle == 2) {
			setVisibility(footerLayout, View.VISIBLE);
			setVisibility(mEmptySpace, View.VISIBLE);
		} else {
			setVisibility(footerLayout, View.GONE);
		}
	}

	private void hideFooter() {
		if (contentDetailStyle == 4) {
			setVisibility(footer4Layout, View.GONE);
			setVisibility(detail_footer4_ll, View.GONE);
			setVisibility(mEmptySpace, View.GONE);
		} else if (contentDetailStyle == 3) {
			setVisibility(footer2Layout, View.GONE);
			setVisibility(mEmptySpace, View.GONE);
		} else if (contentDetailStyle == 2) {
			setVisibility(footerLayout, View.GONE);
			setVisibility(mEmptySpace, View.GONE);
		} else {
			setVisibility(footerLayout, View.GONE);
		}
	}

	/**
	 * 重写返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back in landscape returns to portrait and keeps the playback position instead of
			// leaving; back in portrait closes the screen. In both cases the key is consumed,
			// while other keys get default handling.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mVideoViewLayout.setPlay_position(mVideoViewLayout.getCurrentPosition());
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	// Called by DataChanger when download data changes; it does nothing until caching is on and a
	// detail has loaded.
	private Watcher watcher = new Watcher() {
		@Override
		public void notifyDownloadDataChange() {
			if (needVideoDownload && mNewsDetailUtil != null && bean != null) {
				mNewsDetailUtil.notifyDownloadDataChange(video_download, bean.getVideo_url());
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each finger lift, once the page has scrolled past randomY scaled by the zoom (e.g.
		// randomY 1000 at scale 1.5 needs scrollY over 1500), the icon is shown. The event is
		// always passed on.
		if (isShowWabao) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				if (mWebView.getScrollY() > randomY * mWebView.getScale()) {
					Util.setVisibility(news_wabao_img, View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	NewsDetailUtil.INewsDetailCallBack listener = new NewsDetailUtil.INewsDetailCallBack() {

		@Override
		public void setFontSize(int value) {
			// 0 selects small and 2 selects big; any other value, including 1, falls back to
			// middle. The matching radio button is checked and the page is resized.
			switch (value) {
			case 0:
				fontSize = 0;
				if (smallRadioButton != null) {
					smallRadioButton.setChecked(true);
				}
				mWebView.loadUrl("javascript:showSmallSize()");
				break;
			case 2:
				fontSize = 2;
				if (bigRadioButton != null) {
					bigRadioButton.setChecked(true);
				}
				mWebView.loadUrl("javascript:showBigSize()");
				break;
			default:
				fontSize = 1;
				if (middleRadioButton != null) {
					middleRadioButton.setChecked(true);
				}
				mWebView.loadUrl("javascript:showMidSize()");
				break;
			}
		}

		@Override
		public void setFavor(boolean is_favor) {
			isFavor = is_favor;
		}

		@Override
		public void changeStyle(boolean isNightStyle, boolean isChangeWeb) {
			
			// Acts only when the mode actually changes; isChangeWeb decides whether the loaded
			// page is restyled as well as the native views.
			if (isNightStyle != isNight) {
				isNight = isNightStyle;
				if (isChangeWeb) {
					if (isNightStyle) {
						mNewsDetailUtil.changeNight();
					} else {
						mNewsDetailUtil.changeDay();
					}
				}
				initActionBarColor();
				footer4Layout.changeStyle(isNight);
				if (isNightStyle) {
					mRequestLayout.setBackgroundResource(R.color.night_bg_color);
					mLoadingFailureLayout.setBackgroundResource(R.color.night_bg_color);
				} else {
					mRequestLayout.setBackgroundColor(0xFFF9F9F9);
					mLoadingFailureLayout.setBackgroundColor(0xFFF9F9F9);
				}
				detail_footer4_line.setBackgroundColor(isNightStyle ? mNewsDetailUtil.night_line_color : 0xFFD9D9D9);
			}
		}
	};
}
