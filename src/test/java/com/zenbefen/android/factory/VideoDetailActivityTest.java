/*
 * Robolectric tests of VideoDetailActivity opened through its app link: the detail html in the
 * WebView, the comment count, video playback, favourites, cached downloads with progress, swiping
 * to the next item, offline cache, retry after failure, related items and sharing. Each test first
 * calls settings() with an optional template fragment; this starts ApiServer and loads a
 * configuration that points the detail, related-content and comment paths at it. open() routes the
 * link through Go2Util, takes the recorded intent and builds the activity from it. page() must run
 * before anything that depends on the loaded detail, because the shadow WebView only finishes a
 * page when told to.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.NewsBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.FavoriteUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.videocache.DataChanger;
import com.zenbefen.android.factory.videocache.DownLoadUtil;
import com.zenbefen.android.factory.videocache.Watcher;
import com.zenbefen.android.factory.views.MixFooterViewLayout;
import com.zenbefen.android.factory.views.VideoViewLayout;
import com.zenbefen.android.server.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    /**
     * Set by open() or by a test directly; the download test destroys it itself and nulls it so
     * that close() does not destroy it a second time.
     */
    private ActivityController<VideoDetailActivity> controller;

    @After
    public void close() {
        // Clears the override installed by the related-items test.
        ApiServer.handle("comment/comment_list", null);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void settings(String template) throws Exception {
        // The template text is pasted inside the template object, so it must be empty or valid
        // JSON members, such as "\"newsDetailVideoCache\":\"1\"".
        ConfigureUtils.initConfigData("{\"systemset\":{\"api_base\":\"" + ApiServer.start() + "\"},\"template\":{" + template + "},"
                + "\"api\":{\"publish\":{\"detail_url\":\"publish/detail\",\"related_content_url\":\"publish/related_content\"},"
                + "\"comment\":{\"comment_url\":\"comment/comment_list\"}},"
                + "\"modules\":[{\"id\":\"1\",\"module_id\":\"vod\",\"name\":\"点播\",\"class\":\"VideoDetailActivity\",\"attrs\":{\"moduleDetailSlide\":\"1\"}}]}");
    }

    /** Opens the link as the app does, and the screen it starts. */
    private VideoDetailActivity open(String link, Bundle bundle) {
        Context app = RuntimeEnvironment.getApplication();
        // Go2Util starts the screen from the application; Robolectric only records that start.
        Go2Util.goTo(app, link, "", null, bundle);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        // Advances the main looper by 300 ms, so tasks posted with short delays run before the
        // activity is returned.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return controller.get();
    }

    /** Waits for the page, then finishes loading it as the WebView would; returns its html. */
    private String page(VideoDetailActivity activity) {
        final WebView web = activity.findViewById(R.id.webView);
        // Waits until the activity has handed its html to the WebView.
        Idle.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The shadow WebView never finishes a page by itself, so the client's onPageFinished is
        // called by hand with the asset base URL to run whatever the activity does once the page
        // is ready.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private String videoUri(VideoDetailActivity activity) {
        VideoViewLayout player = activity.findViewById(R.id.video_view);
        // The player must be visible before its URI means anything.
        assertEquals(View.VISIBLE, player.getVisibility());
        return shadowOf(player.getVideoView()).getVideoURIString();
    }

    @Test
    public void opensItsLinkAndFillsThePageWithTheItem() throws Exception {
        settings("");
        VideoDetailActivity activity = open("vod/VideoDetail?id=101", null);
        String html = page(activity);
        // The title, the hidden brief class and the absence of "{##" markers show the template's
        // placeholders were all filled.
        assertTrue(html.contains("class=\"title\">早间新闻</h1>"));
        assertTrue(html.contains("早间新闻：清晨的城市，今天的要闻一览。"));
        assertTrue(html.contains("class=\"brief hide\""));
        assertFalse(html.contains("{##"));
        assertEquals(View.GONE, activity.findViewById(R.id.request_layout).getVisibility());
        TextView comments = (TextView) ((MixFooterViewLayout) activity.findViewById(R.id.detail_footer4_layout)).getCommentNumView();
        // The count view appears only after the comment answer arrives.
        Idle.until(() -> comments.getVisibility() == View.VISIBLE);
        assertEquals("2", comments.getText().toString());
    }

    @Test
    public void playShowsThePlayerWithTheItemsVideo() throws Exception {
        settings("");
        VideoDetailActivity activity = open("vod/VideoDetail?id=101", null);
        page(activity);
        activity.findViewById(R.id.video_play_img).performClick();
        // The video URI comes from the detail item's file on the server.
        assertEquals(ApiServer.baseUrl() + "files/vod_detail.ts", videoUri(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.video_img).getVisibility());
    }

    @Test
    public void favouriteStoresTheItemAndASecondTapRemovesIt() throws Exception {
        settings("");
        VideoDetailActivity activity = open("vod/VideoDetail?id=101", null);
        page(activity);
        View faver = ((MixFooterViewLayout) activity.findViewById(R.id.detail_footer4_layout)).getFaver();
        faver.performClick();
        assertTrue(FavoriteUtil.isFavor(Util.getFinalDb(), "101", "vod"));
        assertEquals(activity.getString(R.string.add_favor_success), ShadowToast.getTextOfLatestToast());
        faver.performClick();
        assertFalse(FavoriteUtil.isFavor(Util.getFinalDb(), "101", "vod"));
        assertEquals(activity.getString(R.string.remove_favor_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadFetchesTheFileReportsProgressAndPlaysFromTheVideoServer() throws Exception {
        // Turns on video caching, which the download icon needs.
        settings("\"newsDetailVideoCache\":\"1\"");
        VideoDetailActivity activity = open("vod/VideoDetail?id=101", null);
        page(activity);
        final String url = ApiServer.baseUrl() + "files/vod_detail.ts";
        final List<Integer> progress = new ArrayList<Integer>();
        // Records the progress of this URL at every change notification, so partial and final
        // values can both be checked.
        Watcher watcher = new Watcher() {
            @Override
            public void notifyDownloadDataChange() {
                progress.add(DownLoadUtil.getDownloadInfo(url).getProgress());
            }
        };
        // DataChanger is a shared instance; the observer is removed in finally so that a failed
        // wait does not leave it attached for later tests.
        DataChanger.getInstance().addObserver(watcher);
        try {
            final TextView icon = activity.findViewById(R.id.video_download);
            icon.performClick();
            Idle.until(() -> activity.getString(R.string.video_downloaded).equals(icon.getText().toString()));
        } finally {
            DataChanger.getInstance().deleteObserver(watcher);
        }
        // The first recorded value lies strictly between 0 and 100, which shows partial progress
        // was reported and not only completion.
        assertTrue(progress.toString(), progress.get(0) > 0 && progress.get(0) < 100);
        assertEquals(100, (int) progress.get(progress.size() - 1));

        activity.findViewById(R.id.video_play_img).performClick();
        String uri = videoUri(activity);
        // Playback goes through the local video server, whose paths start with the download
        // directory from DownLoadUtil.
        assertTrue(uri, uri.startsWith("http://localhost:12345" + DownLoadUtil.getPath()));
        // An M3U playlist starts with #EXTM3U.
        assertTrue(read(uri).startsWith("#EXTM3U"));
        // Replacing the playlist name with the segment name fetches the stored segment; its length
        // must match what the server sent.
        assertEquals(24064, read(uri.replace(DownLoadUtil.PLAYLIST, "vod_detail.ts")).length());
        // Destroying the activity must detach all of its observers; controller is nulled so
        // close() skips it.
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(0, DataChanger.getInstance().countObservers());
    }

    @Test
    public void aDownloadTapBeforeTheDetailHasLoadedIsIgnored() throws Exception {
        settings("\"newsDetailVideoCache\":\"1\"");
        Go2Util.goTo(RuntimeEnvironment.getApplication(), "vod/VideoDetail?id=101", "", null, null);
        controller = Robolectric.buildActivity(VideoDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The tap comes right after setup, before the detail answer is handled; the test only
        // checks that the page still loads afterwards.
        controller.get().findViewById(R.id.video_download).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(page(controller.get()).contains("早间新闻"));
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // ISO-8859-1 maps each byte to one character, so the string length equals the byte
            // count.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void withAListASwipeOpensTheNextItem() throws Exception {
        settings("");
        ArrayList<NewsBean> list = new ArrayList<NewsBean>();
        // Two items of the same module, so a swipe from 101 has a next item.
        for (String id : new String[]{"101", "102"}) {
            NewsBean bean = new NewsBean();
            bean.setId(id);
            bean.setModule_id("vod");
            list.add(bean);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list", list);
        VideoDetailActivity activity = open("vod/VideoDetail?id=101", bundle);
        page(activity);
        long t = SystemClock.uptimeMillis();
        // A leftward swipe of 600 px across 40 ms with only 10 px of vertical drift.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 500, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 505, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 510, 0));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        // The next screen opens the second item of the list.
        assertEquals("102", next.getBundleExtra("extra").getString("id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withinTheCacheTimeTheStoredDetailShowsWithoutTheNetwork() throws Exception {
        // A non-zero database cache time lets the first load be stored.
        settings("\"textDetailsDatabaseCacheTime\":\"60\"");
        // The first open, with the network on, stores the detail of 102.
        page(open("vod/VideoDetail?id=102", null));
        controller.pause().stop().destroy();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(page(open("vod/VideoDetail?id=102", null)).contains("午间新闻"));
    }

    @Test
    public void withoutNetworkOrCacheItShowsTheFailureLayoutAndATapRetries() throws Exception {
        settings("");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        VideoDetailActivity activity = open("vod/VideoDetail?id=101", null);
        View failure = activity.findViewById(R.id.loading_failure_layout);
        Idle.until(() -> failure.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        // A tap on the failure layout reloads once the network is back.
        failure.performClick();
        assertTrue(page(activity).contains("早间新闻"));
        assertEquals(View.GONE, failure.getVisibility());
    }

    @Test
    public void theRelatedItemsLeaveOutTheItemAndOneOpensTheColumnScreen() throws Exception {
        settings("");
        // No hot comments: the related items are the last thing handed to the page.
        ApiServer.handle("comment/comment_list", r -> "{\"ErrorCode\":\"0\"}");
        VideoDetailActivity activity = open("vod/VideoDetail?id=101", null);
        page(activity);
        WebView web = activity.findViewById(R.id.webView);
        // The call has the form javascript:initaboutNews([...],'...'); the array lies between the
        // first "(" and the last ",'".
        Idle.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:initaboutNews("));
        String call = shadowOf(web).getLastLoadedUrl();
        JSONArray related = new JSONArray(call.substring(call.indexOf('(') + 1, call.lastIndexOf(",'")));
        JSONObject column = null;
        for (int i = 0; i < related.length(); i++) {
            assertFalse("101".equals(related.getJSONObject(i).getString("id")));
            // Keeps the last related item that has an outlink.
            column = related.getJSONObject(i).has("outlink") ? related.getJSONObject(i) : column;
        }
        ((VideoDetailActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("news"))
                .getLink(column.getString("outlink"), column.getString("module_id"), column.getString("id"), "");
        // getLink with that item's outlink opens the column screen for column 1.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VodDetailsTypeThreeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getBundleExtra("extra").getString("id"));
    }

    @Test
    public void thePagesWeiboChoiceAsksForSignIn() throws Exception {
        settings("");
        VideoDetailActivity activity = open("vod/VideoDetail?id=101", null);
        String html = page(activity);
        // Cuts the html just before the Sina Weibo label, so the last goToShare('...') before the
        // cut belongs to that choice; 11 is the length of "goToShare('".
        String call = html.substring(0, html.indexOf(">新浪微博<"));
        WebView web = activity.findViewById(R.id.webView);
        ((VideoDetailActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("news"))
                .goToShare(call.substring(call.lastIndexOf("goToShare('") + 11, call.lastIndexOf("')")));
        // Without a stored sign-in, the share choice starts the sign-in flow, which ends with this
        // toast.
        Idle.until(() -> "取消授权".equals(ShadowToast.getTextOfLatestToast()));
    }
}
