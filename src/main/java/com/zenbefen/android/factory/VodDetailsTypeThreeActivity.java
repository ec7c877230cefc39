/*
 * Shows one column of on-demand programs: it fetches the column's name, logo and update time, then
 * requests 15 items of the column and lists up to three of them inline, with the full list in a
 * popup. Choosing an item goes through ProgramAdapter.setSelected_Id. That call stores the id,
 * which currentPlayItem then reads, and it triggers reLoadData, which fetches recommendations,
 * comments and the comment count for that item. Is_audio is taken from the first listed item and
 * switches the page between the video layout and an audio panel. Audio items are played by sending
 * intents to AudioService through the handler. Broadcast receivers then move the seek bar, advance
 * to the next item when a track ends, and keep the play/pause button and the play string in step
 * with the service.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.bean.VodDataBean;
import com.zenbefen.android.factory.bean.VodDetailBean;
import com.zenbefen.android.factory.callback.ICommentCallBack;
import com.zenbefen.android.factory.constants.SharePlatform;
import com.zenbefen.android.factory.login.ILoginListener;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.NoScrollGridView;
import com.zenbefen.android.factory.ui.views.NoScrollListview;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.ui.views.imageview.RoundImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataConvertUtil;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.VodUtil;
import com.zenbefen.android.factory.util.json.JsonUtil;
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
import com.zenbefen.android.factory.views.MixFooterViewLayout;
import com.zenbefen.android.factory.views.VideoViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodDetailsTypeThreeActivity extends BaseSimpleActivity implements VideoViewLayout.VideoLayoutListener,
		MixFooterViewLayout.MixFooterLayoutListener {

	@InjectByName
	private VideoViewLayout vod_detail_video_layout;
	@InjectByName
	private ImageView vod_detail_back;

	/**
	 * Aspect ratio of the player and the audio panels: the height is width * 3 / 4. For example, a
	 * Variable.WIDTH of 1080 gives a height of 810.
	 */
	private int ratioWidth = 4;
	private int ratioHeight = 3;

	private ProgramAdapter mProgramAdapter;

	/**
	 * Margins in pixels for program rows. Both are set from configuration in onCreate, and 0 in
	 * both leaves the layout's own margins untouched.
	 */
	private int card_Horizontal_Space = 0;
	private int card_Vertical_Space = 0;
	/**
	 * 节目Id
	 */
	private String column_id = "";

	@InjectByName
	private LinearLayout vod_detail_list_ll;
	
	/**
	 * Stays "" until addProgramToView reads an item's audio flag. "1" means audio mode. Any other
	 * non-empty value means video mode. isAudio, loadVideoUrl, fullScreen, onConfigurationChanged
	 * and onResume each branch on it.
	 */
	private String Is_audio = "";
	/**
	 * Button colour from configuration. It is applied to a popup row's line when the row is
	 * inflated, before getView recolours that line for the current selection.
	 */
	private int mainColor;
	/**
	 * Highlight colour for the selected program row and its line, and for the recommendation and
	 * comment headings.
	 */
	private int blueColor;

	/**
	 * Found with findViewById in init rather than injected. Hidden in landscape and shown again in
	 * portrait.
	 */
	private View vod_detail_footer4;
	@InjectByName
	private MixFooterViewLayout detail_footer4_layout;

	/**
	 * The inline rows built by addProgramToView, at most three, in the same order as videoItems.
	 * changeStyle relies on that order so that a row's index equals the item's list position.
	 */
	private List<View> itemViews = new ArrayList<View>();
	/**
	 * Created on the first tap of the select bar and reused afterwards. It lists every item
	 * through the shared mProgramAdapter.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * app是否打开分享功能
	 */
	private String isOpenShare = "";
	/**
	 * 内容更新时间
	 */
	private String content_update_time = "";

	private String name = "";
	private String logo = "";
	/**
	 * Mirrors whether column_id is in VodUtil.getAllPrograms(). It is set in init and flipped by
	 * goFaver only when the store reports success.
	 */
	private boolean isLiked = false;
	private NoScrollListview mPoplistView;

	/**
	 * 相关推荐GridView的Adapter
	 */
	private RecommendAdapter recommendAdapter;
	/**
	 * 评论列表的Adapter
	 */
	private CommentAdapter commentAdapter;

	/**
	 * 评论模块的分割线
	 */
	@InjectByName
	private View vod_detail_comment_divider;
	/**
	 * 评论模块的布局
	 */
	@InjectByName
	private LinearLayout vod_detail_comment_layout;
	/**
	 * 推荐模块的布局
	 */
	@InjectByName
	private LinearLayout vod_detail_recommend_layout;
	/**
	 * 相关推荐模块的分割线
	 */
	@InjectByName
	private View vod_detail_recommend_tv_divider;
	/**
	 * 相关推荐GridView模块的分割线
	 */
	@InjectByName
	private View vod_detail_recommend_gv_divider;
	@InjectByName
	private NoScrollListview vod_detail_comment_list;
	@InjectByName
	private ScrollView vod_detail_bottom_scrollview;
	@InjectByName
	private LinearLayout vod_detail_select_layout;
	@InjectByName
	private NoScrollGridView vod_detail_share_gv;
	@InjectByName
	private NoScrollGridView vod_detail_recommend_gv;
	@InjectByName
	private TextView vod_detail_recommend_tv, vod_detail_comment_tv, vod_detail_select_xuanji_tv,
			vod_detail_recommend_count_tv, vod_detail_comment_count_tv, vod_detail_select_update_time_tv,vod_detail_program_name;

	/**
	 * Platforms returned by ShareUtils.getSharePlats. getSharePlates shows the first three of them
	 * in the share grid.
	 */
	private ArrayList<IShare> sharePlatsList = null;
	/**
	 * Filled as a side effect of the map's initializer block below. Field initializers run in
	 * textual order, so this "= null" runs before map's block assigns the list. Declaring keys
	 * after map would reset it to null.
	 */
	private ArrayList<String> keys = null;
	
	/**
	 * Double-brace anonymous HashMap from share-platform key to icon drawable. It is handed to
	 * IShare.getIcon when share tiles are drawn. The same block also builds keys in a fixed order,
	 * and the share grid's click handler reads keys by tile position.
	 */
	Map<String, Integer> map = new HashMap<String, Integer>() {
		{
			put(SharePlatform.SHARE_WEIXINFRIEND, R.drawable.share_common_weixin);
			put(SharePlatform.SHARE_WEIXINTIMELINE, R.drawable.share_common_pyq);
			put(SharePlatform.SHARE_SINA, R.drawable.share_common_weibo);
			put(SharePlatform.SHARE_MESSAGE, R.drawable.share_common_message);
			put(SharePlatform.SHARE_EMAIL, R.drawable.share_common_mail);
			put("more", R.drawable.vod_more_share);
			put(SharePlatform.SHARE_QQ, R.drawable.share_common_qq);
			put(SharePlatform.SHARE_QQZONE, R.drawable.share_common_qzone);
			put(SharePlatform.SHARE_TENXUN, R.drawable.share_common_tencent);

			keys = new ArrayList<String>();
			keys.add(SharePlatform.SHARE_WEIXINFRIEND);
			keys.add(SharePlatform.SHARE_WEIXINTIMELINE);
			keys.add(SharePlatform.SHARE_SINA);
			keys.add(SharePlatform.SHARE_MESSAGE);
			keys.add(SharePlatform.SHARE_EMAIL);
			keys.add("more");
			keys.add(SharePlatform.SHARE_QQ);
			keys.add(SharePlatform.SHARE_QQZONE);
			keys.add(SharePlatform.SHARE_TENXUN);
		};
	};
	/**
	 * Set on each non-"more" share tap in goToShare. The image-download callback reads this field
	 * later rather than a local copy, so a second tap before that image arrives replaces the
	 * platform it shares to.
	 */
	private IShare iShare = null;
	private View mContentView;

	/**
	 * The parsed program list. It is null until getProgramFromNet succeeds, and currentPlayItem,
	 * playAudio and the completion receiver all read it.
	 */
	private ArrayList<VodDetailBean> videoItems = null;
	/**
	 * Index in videoItems of the audio item last started by playAudio, or -1 for none. onResume
	 * reloads it from preferences, and the completion receiver advances from it.
	 */
	private int nowPosition = -1;
	private MyProgressBroadCastReceiver receiver;

	private PlayCompletionBroadCastReceiver playreceiver;
	
	@InjectByName
	private RelativeLayout vod_detail_audio_layout_1;
	@InjectByName
	private LinearLayout vod_detail_audio_layout;
	@InjectByName
	private RelativeLayout vod_detail_audio_video_layout;
	@InjectByName
	private ImageView vod_detail_audio_video_iv;
	@InjectByName
	private RoundImageView vod_detail_audio_video_logo_iv;
	@InjectByName
	private ImageView vod_detail_audio_back_btn;
	@InjectByName
	private ImageView vod_detail_audio_footer_left_btn;
	@InjectByName
	private TextView vod_detail_audio_play_progress;
	@InjectByName
	private SeekBar vod_detail_audio_footer_seekbar;
	
	private MediaStateBroadcastReceiver stateReceiver;
	/**
	 * Last known audio state: "play", "playing", "pause", "stop" or null. The footer button uses
	 * it to decide whether a tap pauses, resumes or shows the "choose a program" toast.
	 */
	private String play;
	/**
	 * Message.what codes handled by handler: a new URL to play, a resume, and a pause.
	 */
	private final static int STATE_PLAY = 0;
	private final static int STATE_PLAYING = 1;
	private final static int STATE_PAUSE = 2;
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views. Each case sends AudioService an intent whose "state" extra names the action,
	 * swaps the footer icon and records the new state in play.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STATE_PLAY:
				// A new track stores the column id and name in preferences and sets
				// AudioService.MODE before starting the service. The URL arrives in msg.obj, and a
				// null obj becomes the text "null". outLink carries a link back to this screen
				// with the column id.
				mSharedPreferenceService.put("vod_play_id",column_id);
				mSharedPreferenceService.put("vod_play_name",name);
				
				AudioService.MODE = "vod";
				Intent intent = new Intent(VodDetailsTypeThreeActivity.this,AudioService.class);
				intent.putExtra("state","play");
				intent.putExtra("url",msg.obj+"");
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", column_id);
				intent.putExtra("outLink", Go2Util.join(sign, "VodDetailsTypeThreeActivity", map));
				startService(intent);
				ThemeUtil.setImageResource(mContext, vod_detail_audio_footer_left_btn, R.drawable.player_icon_pause_2x);
				play = "play";
				break;
				
			// Resume sends no URL, so it continues whatever the service last loaded.
			case STATE_PLAYING:
				intent = new Intent(VodDetailsTypeThreeActivity.this,AudioService.class);
				intent.putExtra("state","playing");
				startService(intent);
				ThemeUtil.setImageResource(mContext, vod_detail_audio_footer_left_btn, R.drawable.player_icon_pause_2x);
				play = "playing";
				break;
				
			case STATE_PAUSE:
				intent = new Intent(VodDetailsTypeThreeActivity.this,AudioService.class);
				intent.putExtra("state","pause");
				startService(intent);
				ThemeUtil.setImageResource(mContext, vod_detail_audio_footer_left_btn, R.drawable.player_icon_play_2x);
				play = "pause";
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Written by loadVideoUrl with the video URL. getCommentFromNet also writes the comment
	 * request URL into this field.
	 */
	private String url = "";
	
	/**
	 * The order of steps matters. Injected views must be bound before initBaseViews and init.
	 * isOpenShare and blueColor must be read before init, which uses both. column_id must be known
	 * before init checks favourites and before the network requests build their URLs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = mLayoutInflater.inflate(R.layout.vod_detail_typethree_layout, null);
		setContentView(mContentView);

		actionBar.setVisibility(View.GONE);
		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map,"globalBackground", ""));

		Injection.init(this, mContentView);
		initBaseViews();

		// Sharing stays off unless the module attribute is exactly "1", and "0" is the default.
		isOpenShare = ConfigureUtils.getMultiValue(module_data, "attrs/isOpenShare", "0");
		// Configured spacing is converted with Util.dip2px. Margins are applied to program rows
		// only when either value is positive.
		card_Horizontal_Space = Util.dip2px(ConfigureUtils.getMultiNum(module_data, "attrs/card_horizontal_space",Variable.Card_Horizontal_Space));
		card_Vertical_Space = Util.dip2px(ConfigureUtils.getMultiNum(module_data, "attrs/card_vertical_space",Variable.Card_Vertical_Space));
		mainColor = ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "");
		blueColor = Color.parseColor("#0296ff");
		
		column_id = bundle.getString("id");

		//来电，注销广播不播放
		telReceiver = new TelephoneBroadcastReceiver();
		IntentFilter filter = new IntentFilter(getPackageName()+".telephone");
		registerReceiver(telReceiver, filter);
		
		setSwipeBackEnable(false);// 禁用侧滑返回
		init();// 初始化控件
		setListener();
		// getTitleName and getProgramFromNet run in parallel, and both end by calling isAudio. If
		// the title arrives first, the logo goes to the video layout and the program list then
		// switches panels. If the list arrives first, the panels switch with no logo and the title
		// then loads it. Either way the logo is shown once both have arrived.
		getTitleName();
		getProgramFromNet();
		
		getSharePlates();

	}

	@SuppressLint("InflateParams") 
	private void setListener() {
		// The popup fills the screen below the select bar. Its height is Variable.HEIGHT - (bar
		// top + 45dp). For example, with a height of 1920, a bar top of 900 and 45dp equal to
		// 135px, the popup is 885px tall and placed at y 1035.
		vod_detail_select_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int[] location = new int[2];
				vod_detail_select_layout.getLocationOnScreen(location);

				if (mPopupWindow == null) {
					View popView = mLayoutInflater.inflate(R.layout.vod_detail_typethree_bottom_pop, null);
					mPoplistView = (NoScrollListview) popView.findViewById(R.id.vod_detail_typethree_pop_xlist);
					mPopupWindow = new PopupWindow(popView, Variable.WIDTH, Variable.HEIGHT
									- (location[1] + Util.dip2px(45)));
					mPopupWindow.setAnimationStyle(com.zenbefen.android.factory.R.style.AnimationRightFade);
					mPoplistView.setAdapter(mProgramAdapter);
				}
				// While the popup is open the label is greyed, shrunk to 14sp and given a back
				// arrow, and the update time is hidden. The label's own click listener and
				// onConfigurationChanged undo exactly these changes.
				if (!mPopupWindow.isShowing()) {
					vod_detail_select_xuanji_tv.setTextColor(Color.parseColor("#979797"));
					vod_detail_select_xuanji_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					ThemeUtil.setDrawableLeft(mContext, vod_detail_select_xuanji_tv, R.drawable.vod_back_left);
					Util.setVisibility(vod_detail_select_update_time_tv, View.INVISIBLE);
					mPopupWindow.showAtLocation(arg0, Gravity.NO_GRAVITY, 0, location[1] + Util.dip2px(45));
				}
			}
		});

		vod_detail_select_xuanji_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					vod_detail_select_xuanji_tv.setTextColor(Color.parseColor("#000000"));
					vod_detail_select_xuanji_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					vod_detail_select_xuanji_tv.setCompoundDrawables(null, null, null, null);
					Util.setVisibility(vod_detail_select_update_time_tv, View.VISIBLE);
					mPopupWindow.dismiss();
				}
			}
		});
		
		vod_detail_audio_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		// "play" and "playing" both pause, and "pause" resumes. Any other value, including null
		// and "stop", only shows a toast, because there is no URL to resume.
		vod_detail_audio_footer_left_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("play".equals(play)||"playing".equals(play)) {
					handler.sendEmptyMessage(STATE_PAUSE);
				}else if ("pause".equals(play)) {
					handler.sendEmptyMessage(STATE_PLAYING);
				}else {
					showToast("请选择要播放的节目", Toast.LENGTH_SHORT);
				}
			}
		});
		
		//音频进度条的状态变动
		vod_detail_audio_footer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				vod_detail_audio_footer_seekbar.setProgress(seekBar.getProgress());
				Intent intent = new Intent(getPackageName() + ".seekBar");
				intent.putExtra("seekBarPosition", seekBar.getProgress());
				sendBroadcast(intent);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				
			}
		});

		vod_detail_comment_count_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goCommentList();
			}
		});

	}

	
	/**
	 * 获取栏目信息
	 */
	private void getTitleName() {
		// Expects a JSON array whose first object holds the column. Any exception is swallowed. A
		// missing "indexpic" makes getJSONObject throw, so the isAudio call and the update-time
		// text below are skipped for that response.
		String url = ConfigureUtils.getUrl(api_data,"column") + "&id="+ column_id;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {

						try {
							JSONArray array = new JSONArray(response);
							JSONObject obj = array.getJSONObject(0);
							content_update_time = JsonUtil.parseJsonBykey(obj,"content_update_time");
							name = JsonUtil.parseJsonBykey(obj, "name");
							
							JSONObject app_pic = obj.getJSONObject("indexpic");
							if(app_pic != null){
								String host = JsonUtil.parseJsonBykey(app_pic,"host");
								String dir = JsonUtil.parseJsonBykey(app_pic,"dir");
								String filepath = JsonUtil.parseJsonBykey(app_pic,"filepath");
								String filename = JsonUtil.parseJsonBykey(app_pic,"filename");
								
								// The logo is built only when host and filename are non-empty and
								// not the literal "null". dir and filepath are concatenated as
								// they come.
								if(!TextUtils.isEmpty(host) && !"null".equals(host) && !TextUtils.isEmpty(filename) && !"null".equals(filename) ){
									logo = host + dir + filepath + filename;
								}
							}
							
							isAudio();
							// content_update_time is in seconds, and appending "000" makes
							// milliseconds. For example, "1700000000" becomes 1700000000000 before
							// it is formatted as yyyyMMdd. An empty value fails to parse and lands
							// in the catch.
							String time_f = DataConvertUtil.timestampToString(Long .parseLong(content_update_time + "000"),"yyyyMMdd");
							setUpdateTimeToView(time_f);
						} catch (Exception e) {

						}

					}
				}, null);
	}

	/**
	 * "1" switches to the audio panels and loads the logo as a 48dp thumbnail. Any other value,
	 * including the initial "", keeps the video layout and shows the logo there when one exists.
	 */
	private void isAudio() {
		if (!TextUtils.equals("1", Is_audio)) {
			if (!TextUtils.isEmpty(logo)) {
				vod_detail_video_layout.displayLogo(logo);
			}
		} else {
			Util.setVisibility(vod_detail_video_layout, View.GONE);
			Util.setVisibility(vod_detail_audio_layout, View.VISIBLE);
			Util.setVisibility(vod_detail_audio_video_iv, View.VISIBLE);
			Util.setVisibility(vod_detail_program_name,View.VISIBLE);
			Util.setVisibility(vod_detail_audio_layout_1, View.VISIBLE);
			if (!TextUtils.isEmpty(logo)) {
				try {
					ImageLoaderUtil.loadingImg(mContext, logo, vod_detail_audio_video_logo_iv, Util.dip2px(48), Util.dip2px(48));
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} 
			}
		}
	}

	/**
	 * 显示更新时间
	 */
	private void setUpdateTimeToView(String str) {
		Util.setText(vod_detail_select_update_time_tv, ("更新至" + str));
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Runs after injection and after isOpenShare, the colours and column_id are set. It also
		// creates the three adapters, which addProgramToView and currentPlayItem need before the
		// program list arrives.
		vod_detail_footer4 = findViewById(R.id.vod_detail_footer4);
		// 设置4个按钮的背景颜色
		vod_detail_footer4.setBackgroundColor(Color.parseColor("#f4f4f4"));
		detail_footer4_layout.isShow("0");
		detail_footer4_layout.setFaverEnable(false);
		detail_footer4_layout.setMixFooterLayoutListener(this);

		vod_detail_video_layout.setTopBarShowBack(true);
		vod_detail_video_layout.setTopShareBtnVisible(false);
		// With sharing off, the inline share grid is hidden and the footer's share action is
		// disabled.
		if (!TextUtils.equals("1", isOpenShare)) {
			Util.setVisibility(vod_detail_share_gv, View.GONE);
			detail_footer4_layout.setShareEnable(false);
		}

		vod_detail_recommend_tv.setTextColor(blueColor);
		vod_detail_comment_tv.setTextColor(blueColor);

		// Gives the player the module configuration, the 4:3 ratio and the screen width, registers
		// this activity as its listener, enables auto-rotation and starts in portrait.
		vod_detail_video_layout.setVideoLayoutBaseData(module_data, ratioWidth,
				ratioHeight, Variable.WIDTH).setOnVideoLayoutListener(this)
				.setAutoRoate(true).onOrientationPortrait();
		
		// The audio panels share the 4:3 size. With a width of 1080 the outer panel and the cover
		// image are 810 tall. The inner layout is 50dp shorter, for example 810 - 150 = 660 at 3x
		// density.
		RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams)vod_detail_audio_video_layout.getLayoutParams();
		rlp.width=Variable.WIDTH;
		rlp.height = (rlp.width*ratioHeight)/ratioWidth;
		vod_detail_audio_video_layout.setLayoutParams(rlp);
		
		RelativeLayout.LayoutParams rlp1=(RelativeLayout.LayoutParams)vod_detail_audio_layout_1.getLayoutParams();
		rlp1.width=Variable.WIDTH;
		rlp1.height = (rlp.width*ratioHeight)/ratioWidth-Util.dip2px(50);
		vod_detail_audio_layout_1.setLayoutParams(rlp1);
		
		RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams)vod_detail_audio_video_iv.getLayoutParams();
		rl.width=Variable.WIDTH;
		rl.height = (rlp.width*ratioHeight)/ratioWidth;
		vod_detail_audio_video_iv.setLayoutParams(rl);

		// Favourites are keyed by column id, so the heart reflects the whole column rather than
		// one item.
		List<String> programs = VodUtil.getAllPrograms();
		if (programs.contains(column_id)) {
			isLiked = true;
			ThemeUtil.setImageResource(mContext,detail_footer4_layout.getFaver(), R.drawable.mix_footer_faver_active);
		} else {
			isLiked = false;
			ThemeUtil.setImageResource(mContext,detail_footer4_layout.getFaver(), R.drawable.mix_footer_faver);
		}
		mProgramAdapter = new ProgramAdapter();
		
		recommendAdapter = new RecommendAdapter();
		vod_detail_recommend_gv.setAdapter(recommendAdapter);
		
		commentAdapter = new CommentAdapter();
		vod_detail_comment_list.setAdapter(commentAdapter);
	}

	/**
	 * 获取可分享平台
	 */
	private void getSharePlates() {
		// Builds at most four tiles: the first three platforms plus a null placeholder at index 3
		// for "more". With five platforms the list becomes [p0, p1, p2, null]. With two it becomes
		// [p0, p1] and there is no "more" tile.
		sharePlatsList = ShareUtils.getSharePlats(mActivity);

		final ArrayList<IShare> shareThreePlatsList = new ArrayList<IShare>();
		if (sharePlatsList.size() >= 3) {
			for (int i = 0; i < 3; i++) {
				shareThreePlatsList.add(sharePlatsList.get(i));
			}
			shareThreePlatsList.add(3, null);
		} else {
			shareThreePlatsList.addAll(sharePlatsList);
		}

		final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				Util.dip2px(40), Util.dip2px(40));
		vod_detail_share_gv.setAdapter(new BaseAdapter() {
			@SuppressLint("InflateParams") 
			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.vod_detail_typethree_share_item,null);
				}
				ImageView img = (ImageView) convertView.findViewById(R.id.item_img);
				TextView name = (TextView) convertView.findViewById(R.id.item_name);
				
				// Position 3 is the null placeholder, so it must be handled before share.getIcon
				// is reached.
				if (position == 3) {
					ThemeUtil.setImageResource(mContext, img, R.drawable.vod_more_share);
					name.setText("更多");
				} else {
					IShare share = shareThreePlatsList.get(position);
					img.setLayoutParams(params2);
					img.setImageResource(share.getIcon(map));
					name.setText(share.getName());
				}
				return convertView;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public int getCount() {
				return shareThreePlatsList.size();
			}
		});

		// Tile 3 opens the full share screen for the current item. Other tiles pass
		// keys.get(position) to goToShare, which maps tiles to the fixed key order built in the
		// map initializer, not to shareThreePlatsList.
		vod_detail_share_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 3) {
					// 更多
					if (currentPlayItem() != null) {
						Go2Util.goShareActivity(mContext, sign,getShareBundle(currentPlayItem()), null);
					}
				} else {
					goToShare(keys.get(position));
				}
			}
		});
	}

	/**
	 * A JavascriptInterface method can be called off the main thread, so all view and share work
	 * is posted with runOnUiThread. Nothing happens until an item is selected.
	 */
	@JavascriptInterface
	public void goToShare(final String plat_name) {
		final VodDetailBean bean = currentPlayItem();
		if (bean != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (TextUtils.equals(plat_name, "more")) {
						// 更多
						Bundle bundle = getShareBundle(bean);
						if (bundle != null) {
							Go2Util.goShareActivity(mContext, sign, bundle, bean.getShareMap());
						}
						return;
					} else {
						// 非更多
						iShare = null;
						if (TextUtils.equals("weiXinFriend",plat_name)) {
							iShare = new WeiXin(mActivity, false);
						} else if (TextUtils.equals("weiXinTimeline", plat_name)) {
							iShare = new WeiXinMoments(mActivity, false);
						} else if (TextUtils.equals("sina",plat_name)) {
							iShare = new ShareSinaWeibo(mActivity);
						} else if (TextUtils.equals("qq", plat_name)) {
							iShare = new QQ(mActivity);
						} else if (TextUtils.equals("qzone",plat_name)) {
							iShare = new QQZone(mActivity);
						}
						
						if (iShare != null && bean != null) {
							// Picture URL sized to 640x480dp in pixels. When it is non-empty, the
							// image is downloaded first so the share can carry the bitmap.
							String img_url = Util.getImageUrlByWidthHeight(bean.getIndexpic(), Util.dip2px(640), Util.dip2px(480));
							if (!TextUtils.isEmpty(img_url)) {
								//需要Bitmap分享的网址，需要异步下载图片
								ShareUtils.displayImg(VodDetailsTypeThreeActivity.this,img_url,new ShareUtils.IDisplayImgListener() {
											@Override
											public void onImageLoaded(Bitmap loadedImage) {
												// The bitmap is added as PNG bytes under "bitmap".
												// When the download returns null, the share goes
												// ahead with the text bundle only.
												Bundle b = getShareBundle(bean);
												if(loadedImage != null){
													ByteArrayOutputStream baos = new ByteArrayOutputStream();
													loadedImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
													byte[] bitmapByte = baos.toByteArray();
													b.putByteArray("bitmap", bitmapByte);
												}
												ShareUtils.startShare(mActivity, sign, iShare, b, null, false);
											}
										});
							}else {
								//不需要Bitmap(图片)分享的网址，直接分享
								ShareUtils.startShare(mActivity, sign, iShare,getShareBundle(bean), null, false);
							}
							
						}
					}
				}
			});

		}
	}

	/**
	 * 获取分享的参数集合
	 */
	public Bundle getShareBundle(VodDetailBean bean) {
		// Returns null when there is no item or its title is empty. Otherwise it builds content,
		// title, a sized picture URL, and the content URL with an out-link suffix. A URL that
		// already has a query gets "&...", for example "page?x=1" with id 42 becomes
		// "page?x=1&_hgOutLink=vod/videoDetail&id=42". A URL without one gets "?...".
		Bundle bundle = null;
		if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
			String outlink;
			if (bean.getContent_url().contains("?")) {
				outlink = "&_hgOutLink=vod/videoDetail&id=" + bean.getId();
			} else {
				outlink = "?_hgOutLink=vod/videoDetail&id=" + bean.getId();
			}
			String pic_url = bean.getIndexpic();

			bundle = new Bundle();
			bundle.putString("content", ShareUtils.getShareContent(bean.getBrief()));
			bundle.putString("content_url", bean.getContent_url() + outlink);
			bundle.putString("title", bean.getTitle());
			bundle.putString("pic_url", Util.getImageUrlByWidthHeight(pic_url, Util.dip2px(640), Util.dip2px(480)));
		}
		return bundle;
	}

	/**
	 * 获取节目数据
	 */
	private void getProgramFromNet() {

		// Requests one page of 15 items from offset 0. Only the first three become inline rows,
		// and the popup lists the whole page.
		String url = ConfigureUtils.getUrl(api_data, "vod")
				+ "&count=15&column_id=" + column_id + "&offset=0";

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				try {
					// Data that fails validation, or a validation exception, returns without
					// hiding the request layout. A parse or build failure after that shows the
					// failure layout.
					if (!ValidateHelper.isHogeValidData(mActivity, t, false))
						return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				try {
					videoItems = VodJsonParse.getVodDetailList(t);

					Util.setVisibility(mRequestLayout, View.GONE);
					addProgramToView(videoItems);
				} catch (Exception e) {
					Util.setVisibility(mLoadingFailureLayout, View.VISIBLE);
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
	 * Scans videoItems for the selected id on every call and keeps the last match. It returns null
	 * before the list loads or when no item matches, and every caller checks for that.
	 */
	private VodDetailBean currentPlayItem() {
		VodDetailBean bean = null;
		if (videoItems != null) {
			for (VodDetailBean item : videoItems) {
				if (TextUtils.equals(mProgramAdapter.getSelected_Id(),
						item.getId())) {
					bean = item;
				}
			}
		}
		return bean;
	}

	/**
	 * 加载这个节目下除了当前播放内容，下面的类似节目
	 */
	private void getRecommendFromNet() { 
		// Asks for related content in this column, excluding the current item and matching its
		// UTF-8 encoded title.
		if (currentPlayItem() != null) {
			
			String url = "";
			try {
				url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/related_content_url") + "&exclude_id="
				+ currentPlayItem().getId() + "&column_id="+ column_id + "&title=" + Util.enCodeUtf8(currentPlayItem().getTitle());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
						@Override
						public void successResponse(String t) {
							if (TextUtils.equals("success", ValidateHelper.getHogeValidData(mContext, t))) {
								try {
										List<VodDetailBean> list = VodJsonParse.getVodDetailList(t);
										// A non-empty result shows the module and replaces the
										// grid data. An empty result hides only the outer layout.
										// Invalid data or a parse exception hides the whole
										// module.
										if(list!=null&&list.size()>0){
											setRecommendView(true);
											vod_detail_recommend_count_tv.setVisibility(View.GONE);
											recommendAdapter.clearData();
											recommendAdapter.appendData((ArrayList) list);
										}else{
											vod_detail_recommend_layout.setVisibility(View.GONE);
										}
								} catch (Exception e) {
									e.printStackTrace();
									setRecommendView(false);
								}
							} else {
								setRecommendView(false);
							}
						}
					}, new DataRequestUtil.ErrorResponseListener() {
						@Override
						public void errorResponse(String error) {
							vod_detail_recommend_layout.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * 设置是否显示相关推荐模块
	 */
	private void setRecommendView(boolean isVisible) {
		if (isVisible) {
			vod_detail_recommend_layout.setVisibility(View.VISIBLE);
			vod_detail_recommend_tv_divider.setVisibility(View.VISIBLE);
			vod_detail_recommend_gv_divider.setVisibility(View.VISIBLE);
			vod_detail_recommend_gv.setVisibility(View.VISIBLE);
		} else {
			vod_detail_recommend_layout.setVisibility(View.GONE);
			vod_detail_recommend_tv_divider.setVisibility(View.GONE);
			vod_detail_recommend_gv_divider.setVisibility(View.GONE);
			vod_detail_recommend_gv.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取这个节目的评论
	 */
	private void getCommentFromNet() {
		// Only non-empty fields of the current item become parameters, and content_fromid is sent
		// under both contentid and content_id. The built URL is stored in the url field.
		if (currentPlayItem() != null) {
			Map<String, String> map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(currentPlayItem().getContent_fromid())) {
				map.put("contentid", currentPlayItem().getContent_fromid());
				map.put("content_id", currentPlayItem().getContent_fromid());
			}
			if (!TextUtils.isEmpty(currentPlayItem().getColumn_id())) {
				map.put("column_id", currentPlayItem().getColumn_id());
			}
			if (!TextUtils.isEmpty(currentPlayItem().getModule_id())) {
				map.put("mod_uniqueid", currentPlayItem().getModule_id());
			}
			if (!TextUtils.isEmpty(currentPlayItem().getBundle_id())) {
				map.put("app_uniqueid", currentPlayItem().getBundle_id());
			}
			map.put("hot_comment", "2");
			url = ConfigureUtils.getUrl(ConfigureUtils.api_map,"comment/comment_url", map);
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String t) {
					try {
						// Valid and non-empty data replaces the list and shows the module. Valid
						// but empty data hides it. Invalid data also clears the old comments
						// first. A network error hides the layout and divider but leaves the
						// list's visibility as it was.
						if (ValidateHelper.isHogeValidData(mActivity, t, false)) {
							ArrayList<?> listItems = JsonUtil.getCommentBeanList(t);
							if (null != listItems && listItems.size() > 0) {
								commentAdapter.clearData();
								commentAdapter.appendData(listItems);
							
								Util.setVisibility(vod_detail_comment_list, View.VISIBLE);
								Util.setVisibility(vod_detail_comment_layout, View.VISIBLE);
								Util.setVisibility(vod_detail_comment_divider, View.VISIBLE);
								Util.setVisibility(vod_detail_comment_list, View.VISIBLE);
							} else {
								Util.setVisibility(vod_detail_comment_layout, View.GONE);
								Util.setVisibility(vod_detail_comment_divider, View.GONE);
								Util.setVisibility(vod_detail_comment_list, View.GONE);

							}
						} else {
							commentAdapter.clearData();
							Util.setVisibility(vod_detail_comment_layout, View.GONE);
							Util.setVisibility(vod_detail_comment_list, View.GONE);
							Util.setVisibility(vod_detail_comment_divider, View.GONE);
						}
					} catch (Exception e) {
						Util.setVisibility(vod_detail_comment_list, View.GONE);
						Util.setVisibility(vod_detail_comment_layout, View.GONE);
						Util.setVisibility(vod_detail_comment_divider, View.GONE);
						e.printStackTrace();
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					Util.setVisibility(vod_detail_comment_layout, View.GONE);
					Util.setVisibility(vod_detail_comment_divider, View.GONE);
				}
			});
		}
	}

	// 加载评论数量
	private void loadCommentList() {
		// Same parameters as the comment list, without hot_comment and with "&a=count" appended.
		if (currentPlayItem() != null) {
			Map<String, String> map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(currentPlayItem().getContent_fromid())) {
				map.put("contentid", currentPlayItem().getContent_fromid());
				map.put("content_id", currentPlayItem().getContent_fromid());
			}
			if (!TextUtils.isEmpty(currentPlayItem().getColumn_id())) {
				map.put("column_id", currentPlayItem().getColumn_id());
			}
			if (!TextUtils.isEmpty(currentPlayItem().getModule_id())) {
				map.put("mod_uniqueid", currentPlayItem().getModule_id());
			}
			if (!TextUtils.isEmpty(currentPlayItem().getBundle_id())) {
				map.put("app_uniqueid", currentPlayItem().getBundle_id());
			}
			String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,
					"comment/comment_url", map)
					+ "&a=" + "count";
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String t) {

					try {
						String text = ValidateHelper.getHogeValidData(mActivity, t);
						if (TextUtils.equals("success", text)) {
							JSONObject object = new JSONObject(t);
							String total = JsonUtil.parseJsonBykey(object, "total");
							// For example, total "12" sets the footer badge to 12 and the label to
							// "12" plus the comments suffix. Total "0" or an empty total hides the
							// badge, and the label is still written with that value.
							if (!TextUtils.isEmpty(total) && !TextUtils.equals("0", total)) {
								detail_footer4_layout.setCommentNum(ConvertUtils.toInt(total));
							} else {
								detail_footer4_layout.getCommentNumView().setVisibility(View.GONE);
							}
							vod_detail_comment_count_tv.setText(total + "条评论");
						}

					} catch (Exception e) {
						detail_footer4_layout.getCommentNumView().setVisibility(View.GONE);
					}

				}
			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {

				}
			});
		}
	}

	/**
	 * 加载节目单列表
	 */
	@SuppressLint("InflateParams") 
	private void addProgramToView(ArrayList<VodDetailBean> videoItems) {

		itemViews.clear();
		if (vod_detail_list_ll.getChildCount() > 0) {
			vod_detail_list_ll.removeAllViews();
		}

		if (videoItems != null && videoItems.size() > 0) {
			int size = 0;
			if (videoItems.size() <= 3) {
				size = videoItems.size();
			} else {
				size = 3;
			}
			for (int i = 0; i < size; i++) {
				final VodDetailBean bean = videoItems.get(i);
				
				// Is_audio is taken from the first row whose item has a non-empty flag and is not
				// changed afterwards. It is set before item 0 is played, because loadVideoUrl
				// ignores URLs while Is_audio is empty.
				if (TextUtils.isEmpty(Is_audio)) {
					Is_audio = bean.getIs_audio();
					isAudio();
				}
				
				// Selecting item 0 through setSelected_Id also fires the recommendation, comment
				// and count requests for it.
				if (i == 0) {
					mProgramAdapter.setSelected_Id(bean.getId());
					if("1".equals(bean.getIs_audio())){
						//处理播放地址问题
						// An audio first item without a playback URL is not played; its row and
						// the others are still listed, as its row's tap does nothing either.
						if (!TextUtils.isEmpty(bean.getVideo())) {
							playAudio(i);
						}
					}else {
						loadVideoUrl(bean.getVideo());
					}
				}

				// 对item的样式进行初始化
				final View convertView = getLayoutInflater().inflate(R.layout.vod_detail_typethree_list_item, null);
				final TextView mName = (TextView) convertView.findViewById(R.id.item_name);
				TextView mProgram = (TextView) convertView.findViewById(R.id.item_publishtime);
				ImageView mMark = (ImageView) convertView.findViewById(R.id.item_video_mark);
				RelativeLayout mVodLayout = (RelativeLayout) convertView.findViewById(R.id.item_vod_layout);
				View mLine = convertView.findViewById(R.id.item_layout_line);
				
				if (card_Horizontal_Space > 0 || card_Vertical_Space > 0) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mVodLayout.getLayoutParams();
					lp.setMargins(card_Horizontal_Space, card_Vertical_Space,card_Horizontal_Space, 0);
					mVodLayout.setLayoutParams(lp);
				}
				
				mVodLayout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color",Variable.Card_Color));
				
				Util.setText(mName, bean.getTitle());
				// Publish times are shown with the dashes removed, so yyyy-MM-dd becomes yyyyMMdd.
				Util.setText(mProgram, (bean.getPublish_time().replace("-", "")));

				if (TextUtils.equals(mProgramAdapter.getSelected_Id(),bean.getId())) {
					ThemeUtil.setImageResource(mContext, mMark, R.drawable.vod_detail_icon_playing);
					mName.setTextColor(VodDetailsTypeThreeActivity.this.blueColor);
					mLine.setBackgroundColor(VodDetailsTypeThreeActivity.this.blueColor);
				} else {
					ThemeUtil.setImageResource(mContext, mMark, R.drawable.vod_detail_icon_play);
					mName.setTextColor(Color.parseColor("#333333"));
					mLine.setBackgroundColor(Color.parseColor("#cbcbcb"));
				}

				// The tag holds the row's index, which equals its position in videoItems and in
				// itemViews. playAudio and changeStyle both read it.
				convertView.setTag(i);
				// An audio item without a URL returns early, so neither the selection nor the
				// styling changes. Otherwise the item plays, becomes the selection, which reloads
				// recommendations and comments, and is restyled as the current row.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if("1".equals(bean.getIs_audio())){
							
							if (TextUtils.isEmpty(bean.getVideo())) {
								return;
							}
							playAudio((Integer) convertView.getTag());
						}else {
							loadVideoUrl(bean.getVideo());
						}
						mProgramAdapter.setSelected_Id(bean.getId());
						changeStyle(bean, (Integer) convertView.getTag());
					}
				});

				vod_detail_list_ll.addView(convertView);
				itemViews.add(convertView);
			}
			mProgramAdapter.appendData(videoItems);
			// Fallback for when the loop above left no id selected. setSelected_Id at i == 0 has
			// already requested the recommendations, comments and count, so they are not asked
			// for a second time here.
			if (TextUtils.equals(mProgramAdapter.getSelected_Id(), "")) {
				mProgramAdapter.setSelected_Id(videoItems.get(0).getId());
			}
		}

	}

	/**
	 * Highlights the inline row at current_select and resets the others to grey. An index outside
	 * the rows, such as the 1000 used by popup taps, leaves every inline row grey.
	 */
	private void changeStyle(VodDetailBean bean, int current_select) {
		for (int i = 0; i < itemViews.size(); i++) {
			View v = itemViews.get(i);
			TextView mName = (TextView) v.findViewById(R.id.item_name);
			TextView view = (TextView) v.findViewById(R.id.item_publishtime);
			ImageView mMark = (ImageView) v.findViewById(R.id.item_video_mark);
			RelativeLayout layout1 = (RelativeLayout) v.findViewById(R.id.item_vod_layout);
			View mLine = v.findViewById(R.id.item_layout_line);

			if (current_select == i) {
				ThemeUtil.setImageResource(mContext, mMark, R.drawable.vod_detail_icon_playing);
				mName.setTextColor(blueColor);
				mLine.setBackgroundColor(blueColor);
			} else {
				ThemeUtil.setImageResource(mContext, mMark, R.drawable.vod_detail_icon_play);
				mName.setTextColor(Color.parseColor("#333333"));
				mLine.setBackgroundColor(Color.parseColor("#cbcbcb"));
			}
		}
	}

	/**
	 * The three requests run independently, and each reads currentPlayItem, so the selected id
	 * must already be stored when this runs.
	 */
	private void reLoadData() {
		getRecommendFromNet();
		getCommentFromNet();
		loadCommentList();
	}

	private void goZanAction(final ImageView zan, final int position, final CommentBean bean) {
		// Votes for one comment. Status "1" records the vote in the local store, raises the shown
		// count by one (for example "7" becomes "8") and redraws the list. Status "-2" shows the
		// server's text. A non-numeric count throws after the vote has been stored, and the catch
		// only logs it.
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,"comment/comment_vote_url")
				+ "&app_uniqueid=" + bean.getApp_uniqueid()
				+ "&mod_uniqueid=" + bean.getMod_uniqueid()
				+ "&content_id=" + bean.getContentID() + "&id=" + bean.getId();
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				if (ValidateHelper.isHogeValidData(mActivity, response, false)) {
					try {
						JSONArray array = new JSONArray(response);
						JSONObject object = (JSONObject) array.get(0);
						String status = JsonUtil.parseJsonBykey(object, "status");
						String text = JsonUtil.parseJsonBykey(object, "text");
						if (TextUtils.equals(status, "1")) {
							// 点赞成功
							VodUtil.saveSupportData(fdb, sign, (bean.getId()), Variable.SETTING_USER_ID);
							bean.setUseful((Integer.parseInt(bean.getUseful())+1)+"");
							commentAdapter.notifyDataSetChanged();
						} else if(TextUtils.equals(status, "-2")){
							CustomToast.showToast(mContext, text, 100);
						}
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered on the first start only: onDestroy unregisters these once, so a receiver
		// made on a later start would leak and a .complete would advance the audio twice.
		if (playreceiver != null) {
			return;
		}
		//音频播完状态
		playreceiver = new PlayCompletionBroadCastReceiver();
		IntentFilter filter = new IntentFilter(getPackageName() + ".complete");
		registerReceiver(playreceiver, filter);
		
		//音频进度条状态动画
		receiver = new MyProgressBroadCastReceiver();
		IntentFilter filter1 = new IntentFilter(getPackageName() + ".progress");
		registerReceiver(receiver, filter1);
		
		//音频播放状态，播放，暂停，停止
		stateReceiver = new MediaStateBroadcastReceiver();
		IntentFilter filter2 = new IntentFilter(getPackageName() + ".media.state");
		registerReceiver(stateReceiver, filter2);
	}

	/**
	 * Backs the popup list over the whole page of items. It holds the selected id that the inline
	 * rows, currentPlayItem and the comment and share actions all read.
	 */
	private class ProgramAdapter extends DataListAdapter {
		private int selectedPosition = -1;
		private String selected_Id = "";

		public String getSelected_Id() {
			return selected_Id;
		}

		/**
		 * The id is stored before reLoadData so that currentPlayItem already returns the new item.
		 * notifyDataSetChanged then redraws the popup highlight. Every call fires the three
		 * requests, even when the id is unchanged.
		 */
		public void setSelected_Id(String selected_Id) {
			this.selected_Id = selected_Id;
			reLoadData();
			notifyDataSetChanged();
		}

		/**
		 * Margins, card colour and the initial line colour are applied only when a row is
		 * inflated. Recycled rows keep them and are re-bound with title, time and selection
		 * styling.
		 */
		@SuppressLint({ "InflateParams", "SimpleDateFormat" }) 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.vod_detail_typethree_list_item, null);
				holder.mName = (TextView) convertView.findViewById(R.id.item_name);
				holder.mPublishTime = (TextView) convertView.findViewById(R.id.item_publishtime);
				holder.mMark = (ImageView) convertView.findViewById(R.id.item_video_mark);
				holder.mVodLayout = (RelativeLayout) convertView
						.findViewById(R.id.item_vod_layout);
				holder.mLine = convertView.findViewById(R.id.item_layout_line);

				if (card_Horizontal_Space > 0 || card_Vertical_Space > 0) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mVodLayout.getLayoutParams();
					lp.setMargins(card_Horizontal_Space, card_Vertical_Space,
							card_Horizontal_Space, 0);
					holder.mVodLayout.setLayoutParams(lp);
				}

				holder.mLine.setBackgroundColor(mainColor);
				holder.mVodLayout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data,"attrs/card_color", Variable.Card_Color));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final VodDetailBean bean = (VodDetailBean) items.get(position);

			holder.mName.setText(bean.getTitle());

			holder.mPublishTime.setText(bean.getPublish_time().replace("-", ""));

			if ((selectedPosition == position)
					|| TextUtils.equals(selected_Id, bean.getId())) {
				ThemeUtil.setImageResource(mContext, holder.mMark, R.drawable.vod_detail_icon_playing);
				holder.mName.setTextColor(blueColor);
				holder.mLine.setBackgroundColor(blueColor);
			} else {
				ThemeUtil.setImageResource(mContext, holder.mMark, R.drawable.vod_detail_icon_play);
				holder.mName.setTextColor(Color.parseColor("#333333"));
				holder.mLine.setBackgroundColor(Color.parseColor("#cbcbcb"));
			}

			// Plays the item just as an inline row would. Only positions 0 to 2 also exist inline,
			// so a later position passes 1000 to changeStyle. For example, tapping item 5 greys
			// all three inline rows while the popup stays open.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					//是否为音频播放模式
					if("1".equals(bean.getIs_audio())){
						if (TextUtils.isEmpty(bean.getVideo())) {
							return;
						}
						playAudio(position);
					}else {
						//视频
						loadVideoUrl(bean.getVideo());
					}

					mProgramAdapter.setSelected_Id(bean.getId());
					if (position <= 2) {
						changeStyle(bean, position);
					} else {
						changeStyle(bean, 1000);
					}
				}
			});

			return convertView;

		}
	}

	@SuppressLint("ClickableViewAccessibility") 
	@Override
	public void onResume() {
		super.onResume();
		if (TextUtils.equals("1", Is_audio)) {
			play = mSharedPreferenceService.get("audio_play_state", "");
			nowPosition = mSharedPreferenceService.get("vod_play_position",-1);
			if ("play".equals(play)||"playing".equals(play)) {
				ThemeUtil.setImageResource(mContext, vod_detail_audio_footer_left_btn, R.drawable.player_icon_pause_2x);
			}else if ("pause".equals(play)) {
				ThemeUtil.setImageResource(mContext, vod_detail_audio_footer_left_btn, R.drawable.player_icon_play_2x);
			}else{
				
				ThemeUtil.setImageResource(mContext, vod_detail_audio_footer_left_btn, R.drawable.player_icon_play_2x);
			}
		}
		vod_detail_video_layout.onResume();
	}

	@Override
	public void onStop() {
		vod_detail_video_layout.onStop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Each receiver is unregistered only if it was created. When audio is still playing on a
		// connection that is not Wi-Fi, a toast tells the user.
		super.onDestroy();

		if (playreceiver != null) {
			unregisterReceiver(playreceiver);
		}

		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		if (telReceiver != null) {
			unregisterReceiver(telReceiver);
		}

		if (stateReceiver != null) {
			unregisterReceiver(stateReceiver);
		}
		
		if (!Util.isWifiActive(mContext) && AudioService.playing) {
			showToast(mContext.getString(R.string.audio_playing_tip), 100);
		}

		if (vod_detail_video_layout != null) {
			vod_detail_video_layout.onDestroy();
		}
	
	}

	@Override
	public void back() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {

			mPopupWindow.dismiss();
		}
		// In landscape, back first returns to portrait, and it only leaves the page when already in
		// portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			goBack();
		}
	}

	@Override
	public void loadVideoUrl(String url) {
		if (!TextUtils.isEmpty(Is_audio) && !TextUtils.isEmpty(url)) {
			this.url = url;
			vod_detail_video_layout.setVideoUrl(url);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (TextUtils.isEmpty(Is_audio)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (TextUtils.equals("1", Is_audio)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// Closes the popup and resets the select label the same way the label's own click
			// does, so no greyed label is left behind.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				vod_detail_select_xuanji_tv.setTextColor(Color.parseColor("#000000"));
				vod_detail_select_xuanji_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				vod_detail_select_xuanji_tv.setCompoundDrawables(null, null, null, null);
				Util.setVisibility(vod_detail_select_update_time_tv, View.VISIBLE);
				mPopupWindow.dismiss();
			}

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				vod_detail_video_layout.onOrientationLandscape();
				vod_detail_footer4.setVisibility(View.GONE);
				vod_detail_select_layout.setVisibility(View.GONE);
				vod_detail_bottom_scrollview.setVisibility(View.GONE);

				Util.showStatusBar(tintManager, this,rootLayout, false);
				
				RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams)vod_detail_audio_video_layout.getLayoutParams();
				rlp.width=Variable.HEIGHT;
				rlp.height = Variable.WIDTH;
				vod_detail_audio_video_layout.setLayoutParams(rlp);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				vod_detail_video_layout.onOrientationPortrait();
				vod_detail_footer4.setVisibility(View.VISIBLE);
				vod_detail_select_layout.setVisibility(View.VISIBLE);
				vod_detail_bottom_scrollview.setVisibility(View.VISIBLE);

				Util.showStatusBar(tintManager, this,rootLayout, true);
				
				RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams)vod_detail_audio_video_layout.getLayoutParams();
				rlp.width=Variable.WIDTH;
				rlp.height = (rlp.width*ratioHeight)/ratioWidth;
				vod_detail_audio_video_layout.setLayoutParams(rlp);
			}
		}
	}

	@Override
	public void fullScreen() {
		if (!TextUtils.isEmpty(Is_audio) && !TextUtils.equals("1", Is_audio)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
		}
	} 

	@Override
	public void share() {
		goShare();
	}

	@Override
	public void comment() {
		if(currentPlayItem()!=null){
			Bundle bundle = new Bundle();
			if (!TextUtils.isEmpty(currentPlayItem().getModule_id())) {
				
				Variable.COMMENT_CALLBACK = new ICommentCallBack() {
					@Override
					public void commentSuccess() {
						super.commentSuccess();
						getCommentFromNet();
						loadCommentList();
						ICommentCallBack.clearCommentCallBack();
					}
				};
				
				bundle.putString("cmid", currentPlayItem().getId());
				bundle.putString("app_uniqueid", currentPlayItem().getBundle_id());
				bundle.putString("mod_uniqueid", currentPlayItem().getModule_id());
				bundle.putString("content_id", currentPlayItem().getContent_id());
				bundle.putString("column_id", column_id);
			}
			Go2Util.goToComment(mContext, sign, true, bundle);
		}
		
	}

	/**
	 * Does nothing unless sharing is enabled and an item is selected.
	 */
	private void goShare() {
		if (TextUtils.equals("1", isOpenShare)) {
			if (currentPlayItem() != null) {
				Bundle bundle = getShareBundle(currentPlayItem());
				Go2Util.goShareActivity(mContext, sign, bundle, null);
			}
		}
	}

	@Override
	public void downloadPic() {

	}

	@Override
	public void goCommentList() {
		if(currentPlayItem()!=null){
			Bundle bundle = new Bundle();
			bundle.putString("contentid", currentPlayItem().getContent_fromid());
			bundle.putString("content_id", currentPlayItem().getContent_fromid());
			bundle.putString("app_uniqueid", currentPlayItem().getBundle_id());
			bundle.putString("mod_uniqueid", currentPlayItem().getModule_id());
			bundle.putString("column_id", currentPlayItem().getColumn_id());
			Go2Util.goToComment(mContext, sign, false, bundle);
		}
	}

	@Override
	public void goFaver() {
		if (!isLiked) {
			if (VodUtil.addProgram("" + column_id) == 1) {
				isLiked = true;
				CustomToast.showToast(mContext, "已收藏", 102);
				ThemeUtil.setImageResource(mContext,detail_footer4_layout.getFaver(), R.drawable.mix_footer_faver_active);
			}
		} else {
			if (VodUtil.delProgram("" + column_id) == 1) {
				isLiked = false;
				CustomToast.showToast(mContext, "已取消收藏", 102);
				ThemeUtil.setImageResource(mContext,detail_footer4_layout.getFaver(), R.drawable.mix_footer_faver);
			}
		}
	}
	
	/**
	 * Grid tiles are half the screen wide, with a height of 0.57 times that. For example, a width
	 * of 1080 gives 540 by 307, since 307.8 is truncated.
	 */
	private class RecommendAdapter extends DataListAdapter {

		private int wid = Variable.WIDTH / 2;
		private int h = (int) (wid * 0.57);

		@SuppressLint("InflateParams") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder0 holder0;
			if (convertView == null) {
				holder0 = new ViewHolder0();
				convertView = getLayoutInflater().inflate(R.layout.vod_detail_typethree_recommend_item, null);
				holder0.vod_detail_recommend_item_img = (ImageView) convertView.findViewById(R.id.vod_detail_recommend_item_img);
				holder0.vod_detail_recommend_name = (TextView) convertView.findViewById(R.id.vod_detail_recommend_name);
				
				convertView.setTag(holder0);
			} else {
				holder0 = (ViewHolder0) convertView.getTag();
			}

			final VodDetailBean bean = (VodDetailBean) items.get(position);
			ImageData data = bean.getPic();
			holder0.vod_detail_recommend_name.setText(bean.getTitle());
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder0.vod_detail_recommend_item_img.getLayoutParams();
			param.width = wid;
			param.height = h;
			holder0.vod_detail_recommend_item_img.setLayoutParams(param);
			// A missing picture object or a loader failure is caught here, so the tile keeps its
			// title without an image.
			try {
				if (!TextUtils.isEmpty(data.getUrl())) {
					ImageLoaderUtil.loadingImg(mContext, data.getUrl(),holder0.vod_detail_recommend_item_img);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// An audio recommendation posts STATE_PLAY directly instead of going through
					// playAudio. nowPosition, the "now playing" label and the saved position stay
					// on the last listed item, and the completion receiver advances from there.
					if("1".equals(bean.getIs_audio())){
						if (TextUtils.isEmpty(bean.getVideo())) {
							return;
						}
						Message msg = new Message();
						msg.what = STATE_PLAY;
						msg.obj = bean.getVideo();
						handler.sendMessage(msg);
					}else {
						loadVideoUrl(bean.getVideo());
					}
				}
			});
			return convertView;
		}
	}
	
	private class CommentAdapter extends DataListAdapter {
		
		/**
		 * Comes from the template's comment_should_vote, with "1" as the default. Only "0" hides
		 * the vote icon and count.
		 */
		private String showZan = "";
		public CommentAdapter() {
			showZan = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "comment_should_vote", "1");
		}

		@Override
		public void appendData(ArrayList data) {
			super.appendData(data);
		}

		@SuppressLint("InflateParams") 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder1;
			if (convertView == null) {
				holder1 = new ViewHolder1();
				convertView = getLayoutInflater().inflate(R.layout.vod_detail_typethree_comment_item, null);
				holder1.vod_detail_head_img = (CircleImageView) convertView.findViewById(R.id.vod_detail_head_img);
				holder1.vod_detail_reporter_tv = (TextView) convertView.findViewById(R.id.vod_detail_reporter_tv);
				holder1.vod_detail_zan_count_tv = (TextView) convertView.findViewById(R.id.vod_detail_zan_count_tv);
				holder1.vod_detail_zan_iv = (ImageView) convertView.findViewById(R.id.vod_detail_zan_iv);
				holder1.vod_detail_content_rl = (RelativeLayout) convertView.findViewById(R.id.vod_detail_content_rl);
				holder1.vod_detail_ori_zan_count_tv = (TextView) convertView.findViewById(R.id.vod_detail_ori_zan_count_tv);
				holder1.vod_detail_ori_zan_iv = (ImageView) convertView.findViewById(R.id.vod_detail_ori_zan_iv);
				holder1.vod_detail_other_reporter_tv = (TextView) convertView.findViewById(R.id.vod_detail_other_reporter_tv);
				holder1.vod_detail_content_tv = (TextView) convertView.findViewById(R.id.vod_detail_content_tv);
				holder1.vod_detail_ori_content_tv = (TextView) convertView.findViewById(R.id.vod_detail_ori_content_tv);

				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder1) convertView.getTag();
			}

			final CommentBean bean = (CommentBean) items.get(position);

			// The quoted original comment is shown only when its text is non-empty and not the
			// literal "null". Its liked icon is looked up by fid, while the reply's icon uses its
			// own id.
			if (!TextUtils.isEmpty(bean.getOri_content()) && !TextUtils.equals(bean.getOri_content(), "null")) {
				Util.setText(holder1.vod_detail_ori_content_tv, bean.getOri_content());
				Util.setText(holder1.vod_detail_ori_zan_count_tv, bean.getOri_useful());
				
				if(!TextUtils.isEmpty(bean.getOri_username()))
				Util.setText(holder1.vod_detail_other_reporter_tv, bean.getOri_username());
				ArrayList<VodDataBean> likes = VodUtil.getSupportData(fdb,sign, bean.getFid(),Variable.SETTING_USER_ID);

				if (likes != null && likes.size() > 0) {
					//已赞
					ThemeUtil.setImageResource(mContext,holder1.vod_detail_ori_zan_iv,R.drawable.vod_detail_zan_on);
				} else {
					ThemeUtil.setImageResource(mContext,holder1.vod_detail_ori_zan_iv,R.drawable.vod_detail_zan);
				}
				Util.setVisibility(holder1.vod_detail_content_rl, View.VISIBLE);
			} else {
				Util.setVisibility(holder1.vod_detail_content_rl, View.GONE);
			}

			Util.setText(holder1.vod_detail_content_tv, bean.getContent());

			ArrayList<VodDataBean> likes = VodUtil.getSupportData(fdb,sign, bean.getId(),Variable.SETTING_USER_ID);

			if (likes != null && likes.size() > 0) {
				ThemeUtil.setImageResource(mContext,holder1.vod_detail_zan_iv,R.drawable.vod_detail_zan_on);
				
			} else {
				ThemeUtil.setImageResource(mContext,holder1.vod_detail_zan_iv,R.drawable.vod_detail_zan);
			}
			
			// Falls back to the user name when there is no nickname.
			if (!TextUtils.isEmpty(bean.getNickName())) {
				Util.setText(holder1.vod_detail_reporter_tv, bean.getNickName());
			} else {
				Util.setText(holder1.vod_detail_reporter_tv, bean.getUserName());
			}
			Util.setText(holder1.vod_detail_zan_count_tv, bean.getUseful());
			try {
				if (!TextUtils.isEmpty(bean.getAvatar())) {
					ImageLoaderUtil.loadingImg(mContext, bean.getAvatar(),holder1.vod_detail_head_img);
				}else {
					ThemeUtil.setImageResource(mContext,holder1.vod_detail_head_img,R.drawable.vod_touxiang);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if ("0".equals(showZan)) {
				Util.setVisibility(holder1.vod_detail_zan_iv, View.GONE);
				Util.setVisibility(holder1.vod_detail_zan_count_tv, View.GONE);
			}else {
				Util.setVisibility(holder1.vod_detail_zan_iv, View.VISIBLE);
				Util.setVisibility(holder1.vod_detail_zan_count_tv, View.VISIBLE);
			}
					
			holder1.vod_detail_zan_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Without a user token, the vote waits for a login and runs only from
					// onLoginSuccess.
					if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
						LoginUtil.getInstance(mContext).goLogin(sign,new ILoginListener() {
					
							@Override
							public void onLoginSuccess(Context mContext) {
								goZanAction(holder1.vod_detail_zan_iv, position,bean);
							}
						});
					} else {
						goZanAction(holder1.vod_detail_zan_iv, position,bean);
					}
				}
			});

			return convertView;
		}

		class ViewHolder1 {
			public CircleImageView vod_detail_head_img;
			public TextView vod_detail_reporter_tv;
			public TextView vod_detail_zan_count_tv;
			public ImageView vod_detail_zan_iv;
			public RelativeLayout vod_detail_content_rl;
			public TextView vod_detail_ori_zan_count_tv;
			public ImageView vod_detail_ori_zan_iv;
			public TextView vod_detail_other_reporter_tv;
			public TextView vod_detail_content_tv;
			public TextView vod_detail_ori_content_tv;
		}
	}
	
	/**
	 * Turns service progress into a 0-100 value with long arithmetic, so large millisecond values
	 * do not overflow. For example, 45000 of 180000 gives 25. A total of 0 is ignored, which
	 * avoids dividing by zero.
	 */
	private class MyProgressBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			long position = intent.getLongExtra("position", 0);
			long total = intent.getLongExtra("total", 0);
			
			if (total > 0) {
				int progress = (int) (position * 100 / total);
				vod_detail_audio_footer_seekbar.setProgress(progress);
				vod_detail_audio_footer_seekbar.invalidate();
			}
		}
		
	}
	
	private class PlayCompletionBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// After the last item, playback wraps to the first one. A nowPosition of -1 starts at
			// index 0. AudioService is shared with other screens, so a track may end before this
			// list has loaded: then there is nothing to advance to.
			if (videoItems == null || videoItems.isEmpty()) {
				return;
			}
			if (nowPosition + 1 >= videoItems.size()) {
				playAudio(0);
			}else {
				playAudio(nowPosition + 1);
			}
		}
	}
	
	
	/**
	 * The position must be a valid index into videoItems. The URL is posted to handler, so
	 * AudioService is started on a later loop pass. When there is no connection, only a toast is
	 * shown, but the label, the saved title and nowPosition still move to this item.
	 */
	protected void playAudio(int position) {
			VodDetailBean bean = videoItems.get(position);
			loadVideoHandler(bean.getVideo());
			vod_detail_program_name.setText("正在播放："+bean.getTitle());
			mSharedPreferenceService.put("vod_play_program", "正在播放："+bean.getTitle()+" "+bean.getPublish_time());
			nowPosition = position;
			mSharedPreferenceService.put("vod_play_position", nowPosition);
	}

	private void loadVideoHandler(String url) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection, 100);
		} else if (!TextUtils.isEmpty(url)) {
			Message msg = new Message();
			msg.what = STATE_PLAY;
			msg.obj = url;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Stores the raw state from AudioService and swaps the icon for pause, playing and stop. After
	 * "stop", a footer tap matches no branch and shows the choose-a-program toast.
	 */
	private class MediaStateBroadcastReceiver extends BroadcastReceiver{	
		@Override
		public void onReceive(Context context, Intent intent) {
			play = intent.getStringExtra("state");
			if (play.equals("pause")) {
				ThemeUtil.setImageResource(VodDetailsTypeThreeActivity.this.mContext, vod_detail_audio_footer_left_btn, R.drawable.player_icon_play_2x);
			}
			
			if (play.equals("playing")) {
				ThemeUtil.setImageResource(VodDetailsTypeThreeActivity.this.mContext, vod_detail_audio_footer_left_btn, R.drawable.player_icon_pause_2x);
			}
			
			if (play.equals("stop")) {
				ThemeUtil.setImageResource(VodDetailsTypeThreeActivity.this.mContext, vod_detail_audio_footer_left_btn, R.drawable.player_icon_play_2x);
			}
		}
	}
	
	private TelephoneBroadcastReceiver telReceiver;
	
	/**
	 * Only updates the button and play to the paused look. It sends nothing to AudioService
	 * itself.
	 */
	private class TelephoneBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ThemeUtil.setImageResource(VodDetailsTypeThreeActivity.this.mContext, vod_detail_audio_footer_left_btn, R.drawable.player_icon_play_2x);
			play = "pause";
		}
	}
	
	
	/**
	 * Cached views for a recycled popup row in ProgramAdapter.
	 */
	static class ViewHolder {
		TextView mName;
		TextView mPublishTime;
		ImageView mMark;
		LinearLayout mLayout01;
		LinearLayout mLayout02;
		FrameLayout mLayout03;
		RelativeLayout mVodLayout;
		View mLine;
	}
	
	/**
	 * Cached image and title views for a recommendation tile.
	 */
	static class ViewHolder0 {
		ImageView vod_detail_recommend_item_img;
		TextView vod_detail_recommend_name;
	}

}
