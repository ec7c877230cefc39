/*
 * Runs a video-on-demand detail screen that plays either video, through an embedded
 * VideoPlayerBase, or audio, by sending "play", "playing" and "pause" intents to AudioService,
 * with a swipeable pager of list, program and chat fragments below it. Channel and item changes
 * arrive as EventBean events whose sign matches this fragment: a channel event switches between
 * the audio and video panels and calls getCurrentProgram, which fetches the column's first item,
 * while an item event plays the chosen item through loadVideoHandler. Audio state is shared with
 * the service through three broadcast receivers, the playState string and shared-preference keys
 * such as vod_play_url and vod_play_chinnal_id. The channel logo spins through an ObjectAnimator
 * whose update listener freezes it while paused. Lifecycle callbacks forward to the player, send
 * statistics on stop and start, save audio history on pause and release receivers, handlers, the
 * animator and the timer on destroy.
 */
package com.zenbefen.android.factory;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.AudioHistoryBean;
import com.zenbefen.android.factory.bean.CloudStatisticsShareBean;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.fragment.VodChatType6Fragment;
import com.zenbefen.android.factory.fragment.VodListType6Fragment;
import com.zenbefen.android.factory.fragment.VodProgramType6Fragment;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modvodstyle6.R;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.player.VideoPlayListener;
import com.zenbefen.android.factory.player.VideoPlayer;
import com.zenbefen.android.factory.player.VideoPlayerBase;
import com.zenbefen.android.factory.player.util.VideoPlayerUtil;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.NoDragSeekBar;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.VodUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.SystemBarTintUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.floatwindow.FloatWindowService;
import com.zenbefen.android.factory.views.floatwindow.util.FloatViewUtil;
import com.zenbefen.android.factory.views.tab.FragmentPagerView;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataConvertUtil;
import com.zenbefen.android.util.HGLNet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements VideoPlayListener so the player can call back into fullScreen, share, back and
 * loadVideoUrl; initView registers this instance with setOnVideoPlayListener.
 */
public class ModVodStyle6Fragment extends BaseSimpleFragment implements VideoPlayListener {
    private String channel_name = "";
    private String program_name = "";
    /**
     * The default 4:3 aspect is what initView hands to the player. getCurrentProgram replaces it
     * with the first fetched item's ratio before it reconfigures the player.
     */
    private int ratioWidth = 4;
    private int ratioHeight = 3;
    private String channel_id;
    private LinearLayout vod6_video_layout, vod6_video_tag_layout;
    private FrameLayout pager_layout;
    private RelativeLayout main_layout;
    private FragmentPagerView mPagerView;
    /**
     * Holds the pager fragments in the order of tagList, but only for recognised signs ("channel",
     * "program", "chat").
     */
    private List views;

    private CloudStatisticsShareBean statisticsShareBean;

    /**
     * Mirrors the audio state as a string. It is null until the first handler message or
     * broadcast, then "play", "playing", "pause", "stop" or whatever the media-state broadcast
     * carries.
     */
    private String playState;
    /**
     * STATE_PLAY, STATE_PLAYING and STATE_PAUSE are codes for the audio handler. HIDE_CONTROLBAR
     * is a code for mHandler, so the values never meet in one switch.
     */
    private final int STATE_PLAY = 0;
    private final int STATE_PLAYING = 1;
    private final int STATE_PAUSE = 2;
    private final int HIDE_CONTROLBAR = 3;
    private MyProgressBroadCastReceiver receiver;
    private TelephoneBroadcastReceiver telReceiver;
    private MediaStateBroadcastReceiver stateReceiver;
    private VideoPlayerBase live_video_play_layout;//直播视频播放器
    /**
     * True while the action bar and controlLayout are visible. show() and hide() flip it, and the
     * delayed hide message checks it before hiding.
     */
    private boolean isShow = true;

    /**
     * Id of the audio item last chosen to play. STATE_PLAY stores it in preferences under
     * live_play_id.
     */
    private String play_id;
    /**
     * Picture and page URL of the current item. The fetch and item events refresh them, and share
     * and setProgramText read them.
     */
    private String logo, content_url;
    private String brief;
    private Map<String, String> sharemap;

    //音频
    private RelativeLayout audio_top_layout;
    /**
     * Set from the channel bean's is_audio flag on each channel event. It chooses the audio path
     * or the video path in getCurrentProgram, loadVideoHandler, setProgramText, saveAudioHistory
     * and onDestroy.
     */
    private boolean isAudio;
    private ImageView channel_logo;
    private TextView curTime;
    private NoDragSeekBar seekBar;
    private TextView endTime;
    private ImageView pauseBtn;
    private ImageView fullScreen;
    private LinearLayout controlLayout;

    /**
     * checkedColor marks the selected tab label and defaultColor marks the rest. changeState
     * applies them by index.
     */
    private ColorStateList tabStateList;
    private int checkedColor, defaultColor;
    /**
     * These stay null when the configured column set has no "chat" or "program" sign, which is why
     * each use checks for null first.
     */
    private VodChatType6Fragment mChatFragment;
    private VodProgramType6Fragment mProgramFragment;
    /**
     * Read from the fragment arguments. When true, the saved channel and item are restored from
     * the database before the tabs are built, so the list fragment starts with the saved channel.
     */
    private boolean isFromFloatView = false;

    private VodBean mCurrentChannleBean;

    /**
     * The content view is built only on the first call and reused afterwards. The order of steps
     * matters: views must be assigned before the player is added to vod6_video_layout, loadTab
     * must fill tagList before initView builds pages from it, and the saved channel must be
     * restored before initView passes it to VodListType6Fragment.
     */
    @Override
    protected View getContentView(LayoutInflater inflater) {
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mContentView == null) {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            mContentView = mLayoutInflater.inflate(R.layout.vod6_video_layout, null);
            assignViews(mContentView);
            live_video_play_layout = VideoPlayer.createVideoPlayer(mContext);
            vod6_video_layout.addView(live_video_play_layout);
            initBaseViews(mContentView);
            actionBar.setHide_actionBar(true);
            // When the configured initialPlayer value converts to true, the audio panel is shown
            // first; otherwise the video panel is.
            boolean initialPlayer = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/initialPlayer", "0"));
            if (initialPlayer) {
                showAudioLayout();
            } else {
                showVideoLayout();
            }
            // The selected-tab colour comes from the module's button_backgroundcolor, then the
            // global colorScheme, then the literal fallback.
            checkedColor = ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/colorScheme", "#ff4c87"));
            defaultColor = Color.parseColor("#646464");
            // getArguments() must be non-null here, because the flag is read from it directly.
            isFromFloatView = getArguments().getBoolean(FloatViewUtil.ISFromFloatView);
            if (isFromFloatView) {
                mCurrentChannleBean = getSavedChannleBean();
                getSavedVodBean();
            }
            loadTab();
            showContentView(false, main_layout);
            initView();
            FloatViewUtil.OPENSHOWQUICKENTRY = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/canShowQuickEntry", "0"));
        }
        // A reused view may still sit in its previous container, and a view can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        // Registers for onEventMainThread; onDestroy unregisters.
        EventUtil.getInstance().register(this);
        return mContentView;
    }

    /**
     * Returns the first stored VodBean row as the saved channel, or null when the table is empty.
     */
    private VodBean getSavedChannleBean() {
        List<VodBean> records = Util.getFinalDb().findAllByWhere(VodBean.class, null);
        return records != null && records.size() > 0 ? records.get(0) : null;
    }

    /**
     * Rebuilds mCurrentVodBean from the first stored AudioHistoryBean, copying its id, title, URL
     * and routing fields. With no history row, mCurrentVodBean keeps its value.
     */
    private void getSavedVodBean() {
        AudioHistoryBean history = null;
        List<AudioHistoryBean> records = Util.getFinalDb().findAllByWhere(AudioHistoryBean.class, null);
        if (records != null && records.size() > 0)
            history = records.get(0);
        if (history != null) {
            mCurrentVodBean = new VodBean();
            mCurrentVodBean.setId(history.getAudioid());
            mCurrentVodBean.setTitle(history.getTitle());
            mCurrentVodBean.setVideo(history.getUrl());
            mCurrentVodBean.setContent_id(history.getContent_id());
            mCurrentVodBean.setModule_id(history.getModule_id());
            mCurrentVodBean.setBundle_id(history.getBundle_id());
            mCurrentVodBean.setContent_fromid(history.getContent_fromid());
            mCurrentVodBean.setColumn_id(history.getColumn_id());
        }
    }

    /**
     * Makes the action bar transparent without a divider. When the isOpenShare setting converts to
     * true, it adds a share icon with 12dp padding under menu id 3.
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        actionBar.hideDivider();
        if (ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenShare", "0"), true)) {
            int pading = Util.dip2px(12);
            ImageView menuView = new ImageView(mContext);
            menuView.setPadding(pading, pading, pading, pading);
            ThemeUtil.setImageResource(mContext, menuView, R.drawable.vod6_share_icon);
            actionBar.addMenu(3, menuView);
        }
    }

    /**
     * Id 3 is the id given to addMenu in initActionBar, so it opens the share screen.
     */
    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        switch (mid) {
            case 3:
                share();
                break;
        }
    }

    /**
     * Binds the audio and video widgets and hides the full-screen button. It sizes the audio panel
     * to a 4:3 box of the screen width: a width of 1080 gives a height of 1080 * 3 / 4 = 810.
     */
    private void assignViews(View view) {
        vod6_video_layout = (LinearLayout) view.findViewById(R.id.vod6_video_layout);
        vod6_video_tag_layout = (LinearLayout) view.findViewById(R.id.vod6_video_tag_layout);
        pager_layout = (FrameLayout) view.findViewById(R.id.pager_layout);
        audio_top_layout = (RelativeLayout) view.findViewById(R.id.top_layout);
        channel_logo = (ImageView) view.findViewById(R.id.live3_detai_channel_logo);
        curTime = (TextView) view.findViewById(R.id.cur_time);
        seekBar = (NoDragSeekBar) view.findViewById(R.id.seek_bar);
        endTime = (TextView) view.findViewById(R.id.end_time);
        pauseBtn = (ImageView) view.findViewById(R.id.pause_btn);
        fullScreen = (ImageView) view.findViewById(R.id.full_screen);
        controlLayout = (LinearLayout) view.findViewById(R.id.control_layout);
        Util.setVisibility(fullScreen, View.GONE);
        VideoPlayerUtil.setSeekBarBg(seekBar);
        if (audio_top_layout.getLayoutParams() != null) {
            audio_top_layout.getLayoutParams().height = Variable.WIDTH * 3 / 4;
        }
        // The animations must be loaded here, before any show() or hide() call plays them.
        initAnim();
    }

    /**
     * Each action is the package name plus a suffix, so a package "a.b" listens for
     * "a.b.progress", "a.b.media.state" and "a.b.telephone". All three receivers are unregistered
     * in onDestroy.
     */
    private void initReceiver() {
        receiver = new MyProgressBroadCastReceiver();
        mContext.registerReceiver(receiver, new IntentFilter(mContext.getPackageName() + ".progress"));
        stateReceiver = new MediaStateBroadcastReceiver();
        mContext.registerReceiver(stateReceiver, new IntentFilter(mContext.getPackageName() + ".media.state"));
        telReceiver = new TelephoneBroadcastReceiver();
        mContext.registerReceiver(telReceiver, new IntentFilter(mContext.getPackageName() + ".telephone"));
    }

    private Animation anim_top_in, anim_top_out, anim_bottom_in, anim_bottom_out;

    private void initAnim() {
        anim_top_in = AnimationUtils.loadAnimation(mContext, R.anim.video_anim_top_in);
        anim_top_out = AnimationUtils.loadAnimation(mContext, R.anim.video_anim_top_out);
        anim_bottom_in = AnimationUtils.loadAnimation(mContext, R.anim.video_anim_bottom_in);
        anim_bottom_out = AnimationUtils.loadAnimation(mContext, R.anim.video_anim_bottom_out);
    }

    /**
     * Wires the pause button to the audio handler, seek releases to a ".seekBar" broadcast, and
     * taps on the audio panel to toggling the controls.
     */
    private void setListeners() {
        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "play" and "playing" both mean sounding, and "pause" means resumable. Null or
                // "stop" means nothing is loaded yet.
                if ("play".equals(playState) || "playing".equals(playState)) {
                    handler.sendEmptyMessage(STATE_PAUSE);
                } else if ("pause".equals(playState)) {
                    handler.sendEmptyMessage(STATE_PLAYING);
                } else {
                    showToast("请选择要播放的节目", 0);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The position is broadcast only when the user lets go, not on every change. The
                // value is the bar progress, which the progress receiver sets as a percentage.
                Intent it = new Intent(mContext.getPackageName() + ".seekBar");
                it.putExtra("seekBarPosition", seekBar.getProgress());
                mContext.sendBroadcast(it);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        audio_top_layout.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                if (isShow) {
                    hide();
                } else {
                    show();
                }
            }
        });
    }

    /**
     * Slides the action bar and control bar in and schedules HIDE_CONTROLBAR on mHandler for 5 *
     * 1000 = 5000 ms later.
     */
    private void show() {
        isShow = true;
        Util.setVisibility(actionBar, View.VISIBLE);
        Util.startAnimation(actionBar, anim_top_in);
        Util.setVisibility(controlLayout, View.VISIBLE);
        Util.startAnimation(controlLayout, anim_bottom_in);
        // Removing HIDE_CONTROLBAR first means repeated show() calls keep one pending hide message,
        // which only hides a bar that is still shown. (A second, never-removed Runnable hide used
        // to be posted here too and hid a re-shown bar early.)
        mHandler.removeMessages(HIDE_CONTROLBAR);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(HIDE_CONTROLBAR), 1000 * 5);
    }

    /**
     * Slides both bars out. A pending HIDE_CONTROLBAR stays queued, and mHandler skips it because
     * isShow is now false.
     */
    private void hide() {
        isShow = false;
        Util.setVisibility(actionBar, View.GONE);
        Util.startAnimation(actionBar, anim_top_out);
        Util.setVisibility(controlLayout, View.GONE);
        Util.startAnimation(controlLayout, anim_bottom_out);
    }

    /**
     * 延时隐藏控制栏
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDE_CONTROLBAR:
                    if (isShow) {
                        hide();
                    }
                    break;
            }
        }
    };

    /**
     * Resumes the player. If the floating-window service is running, it stops that service after a
     * 100 ms delay.
     */
    @Override
    public void onResume() {
        super.onResume();
        live_video_play_layout.onResume();
        if (Util.isServiceRunning("com.zenbefen.android.factory.views.floatwindow.FloatWindowService")) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContext.stopService(new Intent(mContext, FloatWindowService.class));
                }
            }, 100);
        }
        SystemBarTintUtil.StatusBarDarkMode(mActivity);
    }

    /**
     * videoState is -1 only after onStop, so a page-finished statistic is re-sent when the screen
     * returns from a stop, not on the first start. It needs a statistics bean from a fetch or an
     * item event.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (videoState == -1 && statisticsShareBean != null) {
            VodUtil.vodPageFinished(mContext, statisticsShareBean);
        }
    }

    /**
     * Only onStop changes this field, setting it to -1, which onStart then reads.
     */
    private int videoState = STATE_PLAY;

    /**
     * Stops the player and reports the watched time as getCurrentDuration() / 1000 in integer
     * division, so 95400 is sent as "95".
     */
    @Override
    public void onStop() {
        super.onStop();
        live_video_play_layout.onStop();
        videoState = -1;
        VodUtil.onVodStatisticAction(mContext, statisticsShareBean, String.valueOf(live_video_play_layout.getCurrentDuration() / 1000));
    }

    /**
     * Pausing is where audio history is saved, so the restore path in getContentView has data to
     * read.
     */
    @Override
    public void onPause() {
        super.onPause();
        live_video_play_layout.onPause();
        saveAudioHistory();
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    /**
     * 当channel_id变化的时候，查询
     */
    private void getCurrentProgram() {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection, 100);
            return;
        }

        String url = ConfigureUtils.getUrl(api_data, "vod") + "&column_id=" + channel_id + "&offset=" + 0;
        mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                boolean isJsonNull = Util.isEmpty(response);
                try {
                    if (!isJsonNull) {
                        // The parsed list also replaces vod_list, which saveAudioHistory later writes
                        // with the current item.
                        List<VodBean> newItems = vod_list = VodJsonParse.getVodDetailList(response);
                        if (newItems == null || newItems.size() == 0) {
                            return;
                        }

                        VodBean bean = newItems.get(0);
                        content_url = bean.getContent_url();
                        logo = bean.getIndexpic();
                        brief = bean.getBrief();
                        program_name = bean.getTitle();
                        // The action bar shows the channel name, not the item title. program_name
                        // keeps the title for sharing.
                        actionBar.setTitle(channel_name);
                        ratioWidth = bean.getRatioWidth();
                        ratioHeight = bean.getRatioHeight();
                        mCurrentVodBean = bean;
                        // In audio mode, a channel that differs from the one stored under
                        // vod_play_chinnal_id starts its first item. The same channel keeps the
                        // service's current playback and only syncs play_id, playState and the
                        // button icon from the stored audio_play_state.
                        if (isAudio) {
                            if (!channel_id.equals(mSharedPreferenceService.get("vod_play_chinnal_id", ""))) {
                                loadVideoHandler(bean);
                            } else {
                                if (mCurrentVodBean != null) {
                                    play_id = mCurrentVodBean.getId();
                                    playState = mSharedPreferenceService.get("audio_play_state", "");
                                    if ("play".equals(playState) || "playing".equals(playState)) {
                                        ThemeUtil.setImageResource(mContext, pauseBtn, R.drawable.video_player_pause);
                                    } else if ("pause".equals(playState)) {
                                        ThemeUtil.setImageResource(mContext, pauseBtn, R.drawable.video_player_play);
                                    }
                                } else {
                                    mCurrentVodBean = bean;
                                    loadVideoHandler(bean);
                                }
                            }
                            // Remembering the channel means the next fetch for the same channel
                            // does not restart its audio.
                            mSharedPreferenceService.put("vod_play_chinnal_id", channel_id);
                        } else {
                            // In video mode the player is reconfigured with the new ratio, upload
                            // data, logo and a name such as "News" + " " + "Evening". It then
                            // receives the item's ad data and video URL.
                            live_video_play_layout.setVideoLayoutBaseData(sign, module_data, ratioWidth, ratioHeight, Variable.WIDTH)
                                    .setUploadData(true, channel_id, channel_name, "", "")
                                    .displayLogo(logo)
                                    .setProgramName(channel_name + " " + bean.getTitle());
                            live_video_play_layout.initAdData(bean.getAd_basebean(), bean.getVideo());
                        }
                        // A new statistics bean is built for the fetched item and its
                        // page-finished event is sent right away.
                        statisticsShareBean = VodUtil.getCloudBean(bean);
                        VodUtil.vodPageFinished(mContext, statisticsShareBean);
                        if (mChatFragment != null) {
                            mChatFragment.setLive3VodChatParams(mCurrentVodBean != null ? mCurrentVodBean : bean, true);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (!Util.isConnected()) {
                    showToast(R.string.error_connection, 100);
                }
            }
        });
    }

    /**
     * 显示音频播放界面
     */
    private void showAudioLayout() {
        if (vod6_video_layout != null && vod6_video_layout.getVisibility() == View.VISIBLE) {
            vod6_video_layout.setVisibility(View.GONE);
        }
        if (audio_top_layout != null && audio_top_layout.getVisibility() == View.GONE) {
            audio_top_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示视频播放界面
     */
    private void showVideoLayout() {
        if (vod6_video_layout != null && vod6_video_layout.getVisibility() == View.GONE) {
            vod6_video_layout.setVisibility(View.VISIBLE);
        }
        if (audio_top_layout != null && audio_top_layout.getVisibility() == View.VISIBLE) {
            audio_top_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Tabs parsed from the columnSet setting, in configured order. Tab indexes, button indexes and
     * pager positions all follow this order.
     */
    private ArrayList<TagBean> tagList = new ArrayList<>();

    /**
     * Splits the setting on "," and then each item on "=" into a sign and a title, so
     * "channel=A,chat=B" yields two tags. The default gives the three signs channel, program and
     * chat.
     */
    private void loadTab() {
        String help_column = ConfigureUtils.getMultiValue(module_data, "attrs/columnSet", "channel=点播,program=节目单,chat=聊天室");
        String[] help_column_array = help_column.split(",");
        for (String item : help_column_array) {
            String[] columnarray = item.split("=");
            TagBean bean = new TagBean();
            bean.setSign(columnarray[0]);
            bean.setTitle(columnarray[1]);
            tagList.add(bean);
        }
    }

    /**
     * Sets the player up with the current ratio (4:3 unless already replaced), this listener, the
     * action bar and auto-rotation in portrait. It then builds one page per recognised tag sign,
     * adds the pager, and registers the tab buttons, receivers and listeners.
     */
    private void initView() {
        live_video_play_layout.setVideoLayoutBaseData(sign, module_data, ratioWidth, ratioHeight, Variable.WIDTH)
                .setOnVideoPlayListener(this)
                .showWithActionBar(actionBar)
                .setAutoRoate(true)
                .onOrientationPortrait();
        mPagerView = new FragmentPagerView(mContext, R.layout.default_tag_pager_layout, module_data, null);
        mPagerView.setEnablePager(true);
        mPagerView.enableTabBar(false);
        // Swiping keeps the tab colours in step with the page and closes the soft keyboard.
        mPagerView.setPageSelectListener(new OnPageSelectListener() {
            @Override
            public void onPageSelect(int position) {
                Util.hideSoftInput(mPagerView);
                changeState(position);
            }
        });
        views = new ArrayList<>();
        int j = tagList.size();
        for (int i = 0; i < j; i++) {
            TagBean bean = tagList.get(i);
            if (TextUtils.equals(bean.getSign(), "channel")) {
                views.add(new VodListType6Fragment(module_data, mCurrentChannleBean));
            } else if (TextUtils.equals(bean.getSign(), "program")) {
                mProgramFragment = new VodProgramType6Fragment(module_data);
                views.add(mProgramFragment);
            } else if (TextUtils.equals(bean.getSign(), "chat")) {
                mChatFragment = new VodChatType6Fragment(module_data);
                views.add(mChatFragment);
            }
        }
        mPagerView.setViews(views, getChildFragmentManager());
        // A limit of 3 keeps all three possible pages alive while the user swipes.
        mPagerView.getViewPager().setOffscreenPageLimit(3);
        pager_layout.addView(mPagerView);
        setActionBarTab();
        initReceiver();
        setListeners();
    }

    /**
     * Tab title views in tagList order, so index i here is tab i.
     */
    private ArrayList<TextView> btn_list = new ArrayList<>();

    /**
     * Each tab is 40dp tall with a base width of a third of the screen and weight 1. Its view tag
     * holds its index, so a click moves the pager to that index. The first tab is highlighted at
     * the end.
     */
    private void setActionBarTab() {
        int width = Variable.WIDTH / 3;
        tabStateList = ConfigureUtils.getTabTextColor(module_data);
        for (int index = 0; index < tagList.size(); index++) {
            View btn = LayoutInflater.from(mContext).inflate(R.layout.vod6_video_tab_item, null);
            TextView tagTv = (TextView) btn.findViewById(R.id.vod6_video_tab_item_title);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, Util.dip2px(40));
            params.weight = 1.0f;
            btn.setLayoutParams(params);
            tagTv.setText(tagList.get(index).getTitle());
            btn.setTag(index);
            tagTv.setTextColor(tabStateList);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPagerView.getViewPager().setCurrentItem((int) btn.getTag());
                }
            });
            vod6_video_tag_layout.addView(btn, index);
            btn_list.add(tagTv);
        }
        changeState(0);
    }

    /**
     * Colours the label at position with checkedColor and all others with defaultColor. A position
     * outside the list leaves every label in defaultColor.
     */
    private void changeState(int position) {
        for (int i = 0; i < btn_list.size(); i++) {
            if (i == position) {
                btn_list.get(i).setTextColor(checkedColor);
            } else {
                btn_list.get(i).setTextColor(defaultColor);
            }
        }
    }

    /**
     * Null or empty URLs are ignored, so the player keeps its current source.
     */
    @Override
    public void loadVideoUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            live_video_play_layout.setVideoUrl(url);
        }
    }

    /**
     * 播放音频
     **/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: STATE_PLAY starts a new URL carried in msg.obj, STATE_PLAYING resumes
            // without a URL, and STATE_PAUSE pauses. Each also records the matching value in playState.
            switch (msg.what) {
                case STATE_PLAY:
                    // Starting a new URL stores play_id, sets AudioService.MODE to "live" and
                    // sends the URL, prefixed with "", to the service along with an outLink built
                    // from sign.
                    mSharedPreferenceService.put("live_play_id", play_id);
                    AudioService.MODE = "live";
                    Intent intent = new Intent(mContext, AudioService.class);
                    intent.putExtra("state", "play");
                    intent.putExtra("url", "" + msg.obj);
                    intent.putExtra("outLink", Go2Util.join(sign, "", null));
                    mContext.startService(intent);
                    ThemeUtil.setImageResource(mContext, pauseBtn, R.drawable.video_player_pause);
                    setAnimation(true);
                    playState = "play";
                    break;
                case STATE_PLAYING:
                    Intent it = new Intent(mContext, AudioService.class);
                    it.putExtra("state", "playing");
                    it.putExtra("outLink", Go2Util.join(sign, "", null));
                    mContext.startService(it);
                    ThemeUtil.setImageResource(mContext, pauseBtn, R.drawable.video_player_pause);
                    playState = "playing";
                    setAnimation(true);
                    break;
                case STATE_PAUSE:
                    final Intent itt = new Intent(mContext, AudioService.class);
                    itt.putExtra("state", "pause");
                    itt.putExtra("outLink", Go2Util.join(sign, "", null));
                    mContext.startService(itt);
                    ThemeUtil.setImageResource(mContext, pauseBtn, R.drawable.video_player_play);
                    playState = "pause";
                    setAnimation(false);
                    break;
            }
            // The base handler runs after the switch, so the state change is already applied.
            super.handleMessage(msg);
        }
    };

    /**
     * Video items go to the player's ad setup. Audio items need a connection and a non-empty URL,
     * and are compared with the URL stored under vod_play_url. With stored "u1", choosing "u1"
     * while playState is "playing" sends STATE_PAUSE, while choosing "u2" stores "u2" and sends
     * STATE_PLAY carrying it.
     */
    public void loadVideoHandler(VodBean bean) {
        if (!isAudio) {
            //视频
            live_video_play_layout.initAdData(bean.getAd_basebean(), bean.getVideo());
        } else {
            if (!Util.isConnected()) {
                showToast(R.string.no_connection, 100);
                return;
            }
            if (!TextUtils.isEmpty(bean.getVideo())) {
                play_id = bean.getId();
                Message msg = new Message();
                if (!Util.isEmpty(mSharedPreferenceService.get("vod_play_url", ""))) {
                    if (TextUtils.equals(mSharedPreferenceService.get("vod_play_url", ""), bean.getVideo())) {
                        // The handler updates playState only when it runs the message, so a second
                        // call before then still sees the old state.
                        if ("play".equals(playState) || "playing".equals(playState)) {
                            handler.sendEmptyMessage(STATE_PAUSE);
                        } else if ("pause".equals(playState)) {
                            handler.sendEmptyMessage(STATE_PLAYING);
                        } else {
                            showToast("请选择要播放的节目", 0);
                        }
                    } else {
                        mSharedPreferenceService.put("vod_play_url", bean.getVideo());
                        msg.obj = bean.getVideo();
                        msg.what = STATE_PLAY;
                        handler.sendMessage(msg);
                    }
                } else {
                    mSharedPreferenceService.put("vod_play_url", bean.getVideo());
                    msg.obj = bean.getVideo();
                    msg.what = STATE_PLAY;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Updates the titles. Audio mode writes the channel, program name and current logo under the
     * live_play_* preference keys. Video mode gives the player the joined name, such as "News" and
     * "Evening" becoming "News Evening".
     */
    public void setProgramText(String channel_name, String name) {
        this.channel_name = channel_name;
        this.program_name = name;
        actionBar.setTitle(channel_name);
        if (isAudio) {
            mSharedPreferenceService.put("live_play_program", channel_name);
            mSharedPreferenceService.put("live_play_name", name);
            mSharedPreferenceService.put("live_play_logo", logo);
        } else {
            live_video_play_layout.setProgramName(channel_name + " " + name);
        }
    }

    /**
     * Landscape hides the tab pager and sets mCanL2R to false; portrait shows the pager and sets
     * mCanL2R back to true. The player is told about each change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCanL2R = false;
            live_video_play_layout.onOrientationLandscape();
            pager_layout.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCanL2R = true;
            live_video_play_layout.onOrientationPortrait();
            pager_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {

    }

    /**
     * Only requests landscape. The layout switch follows through onConfigurationChanged.
     */
    @Override
    public void fullScreen() {
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Builds a share bundle from the current item. The title gets any configured prefix, so prefix
     * "Watch" and title "Evening" give "Watch Evening". The picture is included only when
     * live_shareImage_isLogo is false, and from_full_video is "1" or "0" depending on the player's
     * full-screen state.
     */
    @Override
    public void share() {
        String live_shareCopy_prefix = ConfigureUtils.getMultiValue(module_data, "attrs/live_shareCopy_prefix", "");
        String live_shareCopy_suffix = ConfigureUtils.getMultiValue(module_data, "attrs/live_shareCopy_suffix", "");
        boolean live_shareImage_isLogo = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/live_shareImage_isLogo", ""));
        // 分享的文字标题
        String title = program_name;
        if (!TextUtils.isEmpty(live_shareCopy_prefix)) {
            title = live_shareCopy_prefix + " " + program_name;
        }
        Bundle bundle = new Bundle();
        String shareUrl = "";
        // A configured default link takes precedence over content_url. Otherwise the parameters
        // are appended with "&" when content_url already has a query, and with "?" when it
        // doesn't. For example, "a?b=1" becomes "a?b=1&_hgOutLink=live/livedetail&channel_id="
        // followed by channel_id.
        if (TextUtils.isEmpty(Variable.SHARE_Default_Link)) {
            if (!Util.isEmpty(content_url)) {
                if (content_url.contains("?"))
                    shareUrl = content_url + "&_hgOutLink=live/livedetail&channel_id=" + channel_id;
                else
                    shareUrl = content_url + "?_hgOutLink=live/livedetail&channel_id=" + channel_id;
            }
        } else {
            // With a default link set, the URL is that link followed by the on-demand page path
            // and "?id=" plus channel_id.
            shareUrl = Variable.SHARE_Default_Link + "pages/dianbo/index.html?id=" + channel_id;
        }
        bundle.putString("content", brief);
        bundle.putString("module", "common");
        if (!TextUtils.isEmpty(live_shareCopy_suffix)) {
            bundle.putString("share_from", live_shareCopy_suffix);
        }
        if (!live_shareImage_isLogo)
            bundle.putString("pic_url", logo);
        bundle.putString("title", title);
        bundle.putString("content_url", shareUrl);
        bundle.putSerializable("CloudStatisticsbean", statisticsShareBean);
        bundle.putString("from_full_video", live_video_play_layout.isFull() ? "1" : "0");
        Go2Util.goShareActivity(mContext, sign, bundle, null);
    }

    @Override
    public void comment() {

    }

    /**
     * In landscape, back returns to portrait instead of leaving the screen.
     */
    @Override
    public void back() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            goBack();
        }
    }

    @Override
    public void left2Right() {

    }

    /**
     * Registered for the package's ".media.state" action and driven by the "state" extra that the
     * audio service broadcasts.
     */
    private class MediaStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only pause, playing and stop change the button and rotation; any other state is just
            // stored in playState.
            playState = intent.getStringExtra("state");
            if (playState.equals("pause")) {
                ThemeUtil.setImageResource(mContext, pauseBtn, R.drawable.video_player_play);
                setAnimation(false);
            }
            if (playState.equals("playing")) {
                ThemeUtil.setImageResource(mContext, pauseBtn, R.drawable.video_player_pause);
                setAnimation(true);
            }
            if (playState.equals("stop")) {
                ThemeUtil.setImageResource(mContext, pauseBtn, R.drawable.video_player_play);
                setAnimation(false);
            }
        }
    }

    /**
     * 收到来电等广播时，将播放按钮置为暂停状态
     */
    private class TelephoneBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the icon and playState change here. Because playState becomes "pause", the next
            // pause-button click sends STATE_PLAYING to resume.
            ThemeUtil.setImageResource(mContext, pauseBtn, R.drawable.video_typetwo_play_btn_hover);
            playState = "pause";
        }
    }

    /**
     * Turns position and total into a percentage: 30000 of 120000 gives 30000 * 100 / 120000 = 25.
     * The product is computed in long before the division. When either value is zero or less,
     * endTime shows the current clock time and curTime shows "00:00".
     */
    private class MyProgressBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long position = intent.getLongExtra("position", 0);
            long total = intent.getLongExtra("total", 0);
            if (total > 0 && position > 0) {
                int progress = (int) ((position * 100) / total);
                seekBar.setProgress(progress);
                seekBar.invalidate();
                String time = Util.generateTime(position);
                curTime.setText(time);
                endTime.setText(Util.generateTime(total));
            } else {
                if (endTime != null) {
                    endTime.setText(DataConvertUtil.getNowTime("HH:mm:ss"));
                }
                if (curTime != null) {
                    curTime.setText("00:00");
                }
            }
        }
    }

    /**
     * Handles only events with a non-null object and this fragment's sign. "refresh_channle_bean"
     * switches the channel and the audio or video mode, "refresh_vod_bean" plays a chosen item,
     * and "refresh_vod_List" replaces the list saved with audio history.
     */
    @Override
    public void onEventMainThread(EventBean event) {
        super.onEventMainThread(event);
        if (event.object == null || !sign.equals(event.sign)) {
            return;
        }
        if (event.action.equals("refresh_channle_bean")) {
            VodBean bean = (VodBean) event.object;
            if (bean != null) {
                this.channel_id = bean.getId();
                channel_name = bean.getName();
                isAudio = ConvertUtils.toBoolean(bean.getIs_audio());
                indexPic = bean.getIndexpic();
                mCurrentChannleBean = bean;
                setProgramText(channel_name, program_name);
                if (isAudio) {
                    // On an audio channel the video player is paused and the controls are shown,
                    // which auto-hide after 5000 ms. The channel image is loaded into the 60dp
                    // logo.
                    live_video_play_layout.onPause();
                    show();
                    showAudioLayout();
                    ImageLoaderUtil.loadingImg(mContext, bean.getIndexpic(), channel_logo, R.drawable.vod6_detail_channel_defimg, Util.dip2px(60), Util.dip2px(60));
                } else {
                    showVideoLayout();
                    // On a video channel any running audio service is stopped, so the two players
                    // don't sound together.
                    if (Util.isServiceRunning("com.zenbefen.android.factory.service.AudioService")) {
                        mContext.stopService(new Intent(mContext, AudioService.class));
                    }
                    // Cancelling and dropping the animator and listener means the next audio
                    // channel builds a fresh rotation from setAnimation (without the cancel the old
                    // infinite rotation kept running beside the new one).
                    if (animator != null) animator.cancel();
                    animator = null;
                    animatorUpdateListener = null;
                }
                if (mProgramFragment != null) {
                    mProgramFragment.setVodProgramFragment(channel_id, true);
                }
                getCurrentProgram();
                // Publishes the channel's audio flag to FloatViewUtil.ISAUDIO for the floating
                // window.
                FloatViewUtil.ISAUDIO = ConvertUtils.toBoolean(mCurrentChannleBean.getIs_audio());
            }
        } else if (event.action.equals("refresh_vod_bean")) {
            // Statistics for the previous item are sent before the fields switch to the new one,
            // so the watched time is charged to the right item.
            VodUtil.onVodStatisticAction(mContext, statisticsShareBean, String.valueOf(live_video_play_layout.getCurrentDuration() / 1000));
            VodBean bean = (VodBean) event.object;
            mCurrentVodBean = bean;
            brief = bean.getBrief();
            content_url = bean.getContent_url();
            logo = bean.getIndexpic();
            setProgramText(channel_name, bean.getTitle());
            if (mChatFragment != null) {
                mChatFragment.setLive3VodChatParams(bean, true);
            }
            if (bean != null) {
                loadVideoHandler(bean);
            }
            statisticsShareBean = VodUtil.getCloudBean(bean);
            VodUtil.vodPageFinished(mContext, statisticsShareBean);
        }
        if (event.action.equals("refresh_vod_List")) {
            vod_list = (List<VodBean>) event.object;
        }
    }

    /**
     * The channel picture from the last channel event, saved with audio history.
     */
    private String indexPic;
    /**
     * Item list written with the history entry. It is replaced by the fetch in getCurrentProgram
     * or by a "refresh_vod_List" event.
     */
    private List<VodBean> vod_list;
    private VodBean mCurrentVodBean;

    /**
     * Writes history only for an audio channel with a current item. It stores the item, the list,
     * the channel picture and the channel bean, which getContentView reads back when
     * isFromFloatView is set.
     */
    private void saveAudioHistory() {
        if (isAudio && mCurrentVodBean != null) {
            FloatViewUtil.saveMusic2DBTask(mContext, mCurrentVodBean, vod_list, indexPic, false);
            FloatViewUtil.saveCurrentChannleBean(mContext, mCurrentChannleBean);
        }
    }

    /**
     * The first call with true creates a linear 20000 ms rotation from -1 to 359 degrees that
     * repeats without end. Later calls pause or resume it through the listener's flags, and a
     * resume while not paused does nothing. The listener is created lazily on the first call.
     */
    @SuppressLint("NewApi")
    private void setAnimation(final boolean isRotat) {
        if (animatorUpdateListener == null) {
            animatorUpdateListener = new MyAnimatorUpdateListener();
        }
        // Without a rotation there is nothing to stop (building one here started it on a pause).
        if (animator == null && !isRotat) {
            return;
        }
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(channel_logo, "rotation", -1f, 359f);
            animator.setDuration(20000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.addUpdateListener(animatorUpdateListener);
            animator.start();
        } else {
            if (isRotat) {
                if (animatorUpdateListener.isPause) {
                    animatorUpdateListener.play();
                }
            } else {
                animatorUpdateListener.pause();
            }
        }
    }

    /**
     * Both are reset to null when the screen switches to a video channel, and the animator is also
     * cancelled in onDestroy.
     */
    private ObjectAnimator animator = null;
    MyAnimatorUpdateListener animatorUpdateListener = null;

    /**
     * Destroys and drops the player, then unregisters each receiver that initView created. It
     * shows a tip when audio is still playing off Wi-Fi, clears and drops the audio handler, and
     * cancels the animator and the timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (live_video_play_layout != null) {
            live_video_play_layout.onDestroy();
            live_video_play_layout = null;
        }
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        if (telReceiver != null) {
            mContext.unregisterReceiver(telReceiver);
        }
        if (stateReceiver != null) {
            mContext.unregisterReceiver(stateReceiver);
        }
        if (isAudio && !Util.isWifiActive(mContext) && AudioService.playing) {
            showToast(mContext.getString(R.string.audio_playing_tip), 100);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        anim_top_in = null;
        anim_bottom_in = null;
        anim_bottom_out = null;
        anim_top_out = null;
        EventUtil.getInstance().unregister(this);
        System.gc();
    }

    /**
     * Freezes the rotation without stopping the animator. On the first frame after pause() it
     * records the play time and fraction and swaps in an interpolator that returns that fixed
     * fraction, so the angle stays put. A timer one frame long then resets the play time to the
     * recorded value, so time does not move on while paused.
     */
    class MyAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private boolean isPause = false;
        /**
         * Set once the fraction has been captured, so later paused frames keep the first captured
         * angle. play() clears it for the next pause.
         */
        private boolean isPaused = false;
        private float fraction = 0f;
        private long mCurrentPlayTime = 0L;

        public boolean isPause() {
            return this.isPause;
        }

        public void pause() {
            this.isPause = true;
        }

        public void play() {
            this.isPause = false;
            this.isPaused = false;
        }


        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (isPause) {
                if (!isPaused) {
                    //获取当前的进度。
                    mCurrentPlayTime = valueAnimator.getCurrentPlayTime();
                    fraction = valueAnimator.getAnimatedFraction();
                    valueAnimator.setInterpolator(new TimeInterpolator() {
                        @Override
                        public float getInterpolation(float v) {
                            return fraction;
                        }
                    });
                    isPaused = true;
                }

                if (timer == null) {
                    // Both the countdown and the interval are one frame delay, so onFinish runs
                    // about one frame later. Each paused frame restarts the same timer instead of
                    // making a new one. It does nothing once the animator or listener has been
                    // dropped.
                    timer = new CountDownTimer(ValueAnimator.getFrameDelay(), ValueAnimator.getFrameDelay()) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            if (null != animator && null != animatorUpdateListener) {
                                animator.setCurrentPlayTime(mCurrentPlayTime);
                            }
                        }
                    };
                    timer.start();
                } else {
                    timer.start();
                }

            } else {
                // Setting a null interpolator restores linear interpolation on a ValueAnimator.
                // Because the play time was held during the pause, the spin carries on from the
                // frozen angle.
                valueAnimator.setInterpolator(null);
            }
        }

    }

    /**
     * Shared by the update listener across pauses and cancelled in onDestroy.
     */
    CountDownTimer timer = null;

}
