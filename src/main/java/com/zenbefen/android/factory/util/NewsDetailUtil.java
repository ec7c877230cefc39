/*
 * A detail screen makes one of these per WebView and hands it the screen's handler. Reading
 * choices are kept as DBDetailBean rows through Util.find and Util.save under MYFONTURL and
 * MYSTYLEURL: getStyle and getTextSize read them, showRightDialog writes them, and each change
 * reaches the screen through INewsDetailCallBack. getBody records the body's picture sources in
 * isSuccessLoadImageMap, which startLoadImage then preloads, until clearVariable drops the map.
 * Video state runs through mCurrentVideoUrl, set by openVideoUrl, and downloadUrl, set by
 * getDownloadState or downloadVideo and read by getDownloadInfo. Server calls go through
 * DataRequestUtil and are checked by ValidateHelper.
 */
package com.zenbefen.android.factory.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.NewsDetailBean;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.videocache.DownLoadUtil;
import com.zenbefen.android.factory.videocache.DownloadInfo;
import com.zenbefen.android.factory.views.MixFooterViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;

import net.tsz.afinal.db.FinalDb;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a detail screen (a WebView page built from the asset newspage.html) shares: the reader's
 * font size and night style (kept in the app's database), the page's body and its pictures, the
 * routes to share and comment, the comment count, and the download of the item's video.
 */
public class NewsDetailUtil {
    /** The keys the font size ("3" small, "2" middle, "1" big) and the night style ("1") are kept under. */
    private static final String MYFONTURL = "myFontUrl";
    /**
     * Both keys are stored as the url of a DBDetailBean row, so Util.save and Util.find handle
     * them like cached responses.
     */
    private static final String MYSTYLEURL = "myStyleUrl";

    public interface INewsDetailCallBack {
        /** 0 small, 1 middle, 2 big. */
        void setFontSize(int value);

        void setFavor(boolean is_favor);

        /**
         * isChangeWeb asks the screen to restyle the page as well; every call made in this class
         * passes true.
         */
        void changeStyle(boolean isNightStyle, boolean isChangeWeb);
    }

    public interface IVideoDownloadCallBack {
        void doNext(DownloadInfo downloadInfo);
    }

    public interface HandleHtmlListener {
        void doNext();

        void onAudio(String is_audio);
    }

    /**
     * The night colours are read from resources once, when the object is built.
     */
    public int night_bg_color;
    public int night_line_color;

    private final Context mContext;
    private final WebView mWebView;
    private final Handler mHandler;
    private final boolean needVideoDownload;
    /** The body's pictures, each true once loaded; null once the screen is done. */
    private Map<String, Boolean> isSuccessLoadImageMap = new HashMap<String, Boolean>();
    /**
     * Set by openVideoUrl and read back through the getters.
     */
    private String mCurrentVideoUrl;
    private String mCurrentVideoId;
    /**
     * The video whose download getDownloadInfo reports; set by getDownloadState and downloadVideo,
     * cleared by clearVariable.
     */
    private String downloadUrl;

    public NewsDetailUtil(Context context, WebView webView, Handler handler, boolean needVideoDownload) {
        mContext = context;
        mWebView = webView;
        mHandler = handler;
        this.needVideoDownload = needVideoDownload;
        night_bg_color = context.getResources().getColor(R.color.night_bg_color);
        night_line_color = context.getResources().getColor(R.color.night_line_color);
    }

    /** The size class of this screen ("1" narrow to "3" wide), for the page's pictures. */
    public String getScreenLevel() {
        // A width of 600 is past 480 but within 720 and gives "2"; a width of 1080 gives "3".
        return Variable.WIDTH <= 480 ? "1" : Variable.WIDTH <= 720 ? "2" : "3";
    }

    /** Whether the night style is on; refresh tells it to callBack (and the page). */
    public boolean getStyle(FinalDb fdb, boolean refresh, INewsDetailCallBack callBack) {
        DBDetailBean saved = Util.find(fdb, DBDetailBean.class, MYSTYLEURL);
        // Anything other than a saved "1", including no row at all, means day style.
        boolean night = saved != null && "1".equals(saved.getData());
        if (refresh) {
            callBack.changeStyle(night, true);
        }
        return night;
    }

    /** Every share platform of ShareUtils is on in this program. */
    public boolean has_SharePlat() {
        return true;
    }

    public void changeNight() {
        mWebView.loadUrl("javascript:changeNight()");
    }

    public void changeDay() {
        mWebView.loadUrl("javascript:changeDay()");
    }

    /** The saved font size (0 small, 1 middle, 2 big; middle when none is saved), told to callBack. */
    public int getTextSize(FinalDb fdb, INewsDetailCallBack callBack) {
        DBDetailBean saved = Util.find(fdb, DBDetailBean.class, MYFONTURL);
        // The stored value runs 3 to 1 for small to big, so 3 minus it gives 0 to 2: a saved "1"
        // gives 2 (big).
        int size = saved == null ? 1 : 3 - ConvertUtils.toInt(saved.getData(), 2);
        callBack.setFontSize(size);
        return size;
    }

    /** The reader's choices: font size, and night or day style. */
    public void showRightDialog(int fontSize, final FinalDb fdb, final INewsDetailCallBack callBack) {
        // The style is read once, before the dialog shows, and the toggle below saves the opposite
        // of that reading.
        final boolean night = getStyle(fdb, false, callBack);
        String[] items = {"小", "中", "大", night ? "日间模式" : "夜间模式"};
        new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Items 0 to 2 are the font sizes, stored as 3 - which to match getTextSize:
                // tapping "大" (2) saves "1"; item 3 flips the style.
                if (which < 3) {
                    Util.save(fdb, DBDetailBean.class, String.valueOf(3 - which), MYFONTURL);
                    callBack.setFontSize(which);
                } else {
                    Util.save(fdb, DBDetailBean.class, night ? "0" : "1", MYSTYLEURL);
                    callBack.changeStyle(!night, true);
                }
            }
        }).show();
    }

    /** The screen is done: nothing more is shown. */
    public void clearVariable() {
        // getBody and startLoadImage stop recording once the map is null, and picture callbacks
        // still pending find null and do nothing.
        isSuccessLoadImageMap = null;
        downloadUrl = null;
    }

    /** The share screen (not part of this program: a notice). */
    public void goShareActivity(String sign, NewsDetailBean bean, String id, String hgOutlink) {
        Go2Util.goShareActivity(mContext, sign, getShareBundle(bean, id, hgOutlink), null);
    }

    /** The comment editor (isWrite) or list (not part of this program: a notice). */
    public void goCommentActivity(String sign, NewsDetailBean bean, String id, boolean isWrite) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        if (bean != null) {
            bundle.putString("title", bean.getTitle());
            bundle.putString("content_id", bean.getContent_fromid());
            bundle.putString("column_id", bean.getColumn_id());
        }
        Go2Util.goToComment(mContext, sign, isWrite, bundle);
    }

    /** What a share tells: the title, picture and the link of the item. */
    public Bundle getShareBundle(NewsDetailBean bean, String id, String hgOutlink) {
        Bundle bundle = new Bundle();
        // A null bean still gives a bundle, with an empty title and picture.
        bundle.putString("title", bean == null ? "" : bean.getTitle());
        bundle.putString("pic_url", bean == null ? "" : bean.getIndexpic());
        // The link is hgOutlink with the id as its query: id 7 gives hgOutlink + "?id=7".
        bundle.putString("content_url", hgOutlink + "?id=" + id);
        return bundle;
    }

    /** Claims the page's treasure at url and shows the server's word on it. */
    public void getWabaoData(String url) {
        DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                String text = ValidateHelper.getHogeValidData(mContext, response);
                // A valid response shows its "message" field instead; a refusal shows the server's
                // text, and empty text shows nothing.
                if ("success".equals(text)) {
                    text = ConfigureUtils.getSingleValue(ConfigureUtils.toMap(response), "message", "");
                }
                if (!TextUtils.isEmpty(text)) {
                    CustomToast.showToast(mContext, text, 0);
                }
            }
        }, null);
    }

    /** Loads the body's pictures into the picture cache, marking each loaded one. */
    public void startLoadImage() {
        if (isSuccessLoadImageMap == null) {
            return;
        }
        for (final String url : isSuccessLoadImageMap.keySet()) {
            // Only pictures still marked false are requested, so one that failed is tried again on
            // the next call.
            if (!isSuccessLoadImageMap.get(url)) {
                ImageLoaderUtil.loadingImg(mContext, url, new ImageLoaderUtil.LoadingImageListener() {
                    @Override
                    public <T> void onResourceReady(T t) {
                        if (isSuccessLoadImageMap != null) {
                            // Putting a key already present only replaces its value and does not
                            // change the map's structure, so this works even if the callback
                            // arrives while the loop above still runs; the null check covers loads
                            // that finish after clearVariable.
                            isSuccessLoadImageMap.put(url, true);
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                    }
                });
            }
        }
    }

    public Map<String, Boolean> getIsSuccessLoadImageMap() {
        return isSuccessLoadImageMap;
    }

    /** The body of the item (its content), noting its pictures. */
    public String getBody(NewsDetailBean bean) {
        String body = bean.getContent() == null ? "" : bean.getContent();
        // The pattern takes the double-quoted src of each img tag: <img class="a" src="p.jpg">
        // yields p.jpg; single-quoted sources are not matched.
        Matcher m = Pattern.compile("<img[^>]+src=\"([^\"]+)\"").matcher(body);
        while (m.find() && isSuccessLoadImageMap != null) {
            // A source already in the map keeps its mark, so a loaded picture is not reloaded.
            if (!isSuccessLoadImageMap.containsKey(m.group(1))) {
                isSuccessLoadImageMap.put(m.group(1), false);
            }
        }
        return body;
    }

    /** The page's advertisement: this program has no advertising service, so none. */
    public String getSpecialData(NewsDetailBean bean) {
        return "";
    }

    /** Goes on with the item's page (listener) in the screen's turn, telling it an audio item. */
    public void handleHtmlThread(final NewsDetailBean bean, final HandleHtmlListener listener) {
        // Both calls run on the handler's thread, onAudio first and only when is_audio is "1",
        // then doNext in every case.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(bean.getIs_audio())) {
                    listener.onAudio(bean.getIs_audio());
                }
                listener.doNext();
            }
        });
    }

    /** Asks the server for the item's comment count and shows it in the footer (style 4) or textView. */
    public void getCommentCount(NewsDetailBean bean, String id, int contentDetailStyle, int commentCountStyle,
                                final MixFooterViewLayout footer, final TextView textView) {
        // Without a bean nothing is requested and neither view changes.
        if (bean == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("cmid", id);
        map.put("content_id", bean.getContent_fromid());
        map.put("column_id", bean.getColumn_id());
        map.put("mod_uniqueid", bean.getModule_id());
        map.put("app_uniqueid", bean.getBundle_id());
        // The footer is used only in detail style 4, and only when it exists.
        final boolean inFooter = contentDetailStyle == 4 && footer != null;
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_url", map) + "&a=count";
        DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (!ValidateHelper.isValidData(mContext, response)) {
                    return;
                }
                String total = ConfigureUtils.getSingleValue(ConfigureUtils.toMap(response), "total", "0");
                // The footer gets the number only when it is above 0; textView gets the total text
                // in every case, "0" when the response has none.
                if (inFooter && ConvertUtils.toInt(total) > 0) {
                    footer.setCommentNum(ConvertUtils.toInt(total));
                }
                Util.setText(textView, total);
            }
        }, null);
    }

    /** Plays a video of the page in the device's player. */
    public void openVideoUrl(String url, String videoId) {
        // The url and id are kept first so the screen can read them back through the getters.
        mCurrentVideoUrl = url;
        mCurrentVideoId = videoId;
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*");
        // NEW_TASK lets mContext start the player even when it is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /** The picture viewer is not part of this program: a notice. */
    public void openImageUrl(String url, String sign, NewsDetailBean bean) {
        CustomToast.showToast(mContext, R.string.no_module, 100);
    }

    /** The picture viewer is not part of this program: a notice. */
    public void openImageUrls(String column, String sign) {
        CustomToast.showToast(mContext, R.string.no_module, 100);
    }

    public String getCurrentVideoUrl() {
        return mCurrentVideoUrl;
    }

    public String getCurrentVideoId() {
        return mCurrentVideoId;
    }

    /** The download of the item's video, or null. */
    public DownloadInfo getDownloadInfo() {
        // Looked up fresh on every call, so it reflects the download's current state; null before
        // any download was asked about, or after clearVariable.
        return downloadUrl == null ? null : DownLoadUtil.getDownloadInfo(downloadUrl);
    }

    /** Tells callBack the download of videoUrl (null when there is none). */
    public void getDownloadState(String videoUrl, IVideoDownloadCallBack callBack) {
        // Remembered so getDownloadInfo can report this video later.
        downloadUrl = videoUrl;
        callBack.doNext(DownLoadUtil.getDownloadInfo(videoUrl));
    }

    /** Starts the download, unless one of that video is under way or done. */
    public void downloadVideo(DownloadInfo downloadInfo) {
        downloadUrl = downloadInfo.getDownloadUrl();
        DownloadInfo old = DownLoadUtil.getDownloadInfo(downloadUrl);
        // States are compared by ordinal; only a download that failed or was cancelled is started
        // again, so one in SUCCESS, for example, returns here.
        if (old != null && old.getState_int() != HttpHandler.State.FAILURE.ordinal()
                && old.getState_int() != HttpHandler.State.CANCELLED.ordinal()) {
            return;
        }
        DownLoadUtil.download(downloadInfo);
    }

    /** Shows or hides the download button, where downloads are on. */
    public void updateDownloadIcon(VideoDownloadIcon icon, int visibility) {
        // Screens built with needVideoDownload false never change the icon.
        if (needVideoDownload) {
            Util.setVisibility(icon, visibility);
        }
    }

    /** Shows the state of the download of videoUrl on icon. */
    public void notifyDownloadDataChange(VideoDownloadIcon icon, String videoUrl) {
        DownloadInfo info = DownLoadUtil.getDownloadInfo(videoUrl);
        if (info == null) {
            return;
        }
        // A finished download shows "downloaded"; any other state shows its progress as a
        // percentage.
        if (HttpHandler.State.valueOf(info.getState_int()) == HttpHandler.State.SUCCESS) {
            icon.downloadSuccess();
        } else {
            icon.setProgress(info.getProgress());
        }
    }
}
