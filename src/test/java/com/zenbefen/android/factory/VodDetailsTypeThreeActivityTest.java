/*
 * Robolectric tests of VodDetailsTypeThreeActivity, the column screen: its update date and program
 * rows, video or audio playback, comments with likes, related items, the program popup, the
 * favourite button and the share grid. setUp loads a vod6 configuration pointing at ApiServer,
 * signs the user out and installs handlers for the comment list and related content. Both handlers
 * record each request in asked, so tests can wait for a request and count how often it was made.
 * The related handler answers from the vod_programs.json fixture: the column's programs minus the
 * excluded one. open() goes through a Go2Util link and waits until rows and the date have
 * appeared; tearDown removes the handlers and destroys the activity.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbefen.android.factory.main.Start;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.NoScrollGridView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.VodUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.MixFooterViewLayout;
import com.zenbefen.android.factory.views.VideoViewLayout;
import com.zenbefen.android.login.SignInService;
import com.zenbefen.android.server.ApiServer;
import com.zenbefen.android.server.CommentApi;
import com.zenbefen.android.server.VodApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VodDetailsTypeThreeActivityTest {
    /**
     * The column and vod paths serve the screen's data, and comment_vote_url is where likes go.
     */
    private static final String SETTINGS = "{\"systemset\":{\"api_base\":\"%s\"},"
            + "\"api\":{\"publish\":{\"related_content_url\":\"publish/related_content\"},"
            + "\"comment\":{\"comment_url\":\"comment/comment_list\",\"comment_vote_url\":\"comment/comment_vote\"}},"
            + "\"modules\":[{\"id\":\"1\",\"module_id\":\"vod6\",\"name\":\"点播\",\"class\":\"ModVodStyle6Fragment\","
            + "\"api\":{\"column\":\"column/detail\",\"vod\":\"vod/vod\"}}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    /** The comment lists asked for (content_id, "count" for a count) and the related items' exclude_id. */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
    private ActivityController<VodDetailsTypeThreeActivity> controller;
    private VodDetailsTypeThreeActivity activity;

    @Before
    public void setUp() throws Exception {
        ConfigureUtils.initConfigData(String.format(SETTINGS, ApiServer.start()));
        // Both the stored token and the sign-in service are cleared, so like tests start signed
        // out.
        Variable.SETTING_USER_TOKEN = "";
        SignInService.setToken(null, null);
        // asked is a synchronized list because these handlers may run off the test thread.
        ApiServer.handle("comment/comment_list", r -> {
            // Records "c101" for a list request and "c101 count" when a=count.
            asked.add(r.param("content_id") + ("count".equals(r.param("a")) ? " count" : ""));
            return CommentApi.comment_list(r);
        });
        // Related programs: the column's others.
        ApiServer.handle("publish/related_content", r -> {
            asked.add("related " + r.param("exclude_id"));
            JSONArray all = ApiServer.array("vod_programs.json"), out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                // Keeps the same column and drops the excluded program; column 1's three programs
                // less 102 gives the two items checked later.
                if (p.optString("column_id").equals(r.param("column_id")) && !p.optString("id").equals(r.param("exclude_id"))) {
                    out.put(p);
                }
            }
            return out.toString();
        });
    }

    @After
    public void tearDown() {
        ApiServer.handle("comment/comment_list", null);
        ApiServer.handle("publish/related_content", null);
        // Some tests override vod/vod, so it is reset along with the others.
        ApiServer.handle("vod/vod", null);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the column's link as the app builds it, and waits for its programs. */
    private void open(String columnId) {
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("id", columnId);
        // Go2Util.join builds the link for the vod6 module's screen with the column id, the same
        // way the app does.
        Go2Util.goTo(app, Go2Util.join("vod6", "VodDetailsTypeThreeActivity", params), "", "", null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(VodDetailsTypeThreeActivity.class, intent).setup();
        activity = controller.get();
        // Rows and the date text are filled by separate answers, so the wait needs both.
        Idle.until(() -> rows().getChildCount() > 0 && text(R.id.vod_detail_select_update_time_tv).length() > 0);
    }

    private LinearLayout rows() {
        return (LinearLayout) activity.findViewById(R.id.vod_detail_list_ll);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String rowTitle(View row) {
        return ((TextView) row.findViewById(R.id.item_name)).getText().toString();
    }

    private ShadowVideoView video() {
        return shadowOf(((VideoViewLayout) activity.findViewById(R.id.vod_detail_video_layout)).getVideoView());
    }

    private void waitAsked(String... what) {
        // containsAll ignores order and duplicates; the tests count repeats separately with
        // Collections.frequency.
        Idle.until(() -> asked.containsAll(java.util.Arrays.asList(what)));
    }

    private Intent lastServiceIntent() {
        Intent last = null;
        // Drains the recorded service starts and returns the newest, or null if there were none.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            last = i;
        }
        return last;
    }

    @Test
    public void opensAColumnShowsItsDateAndProgramsAndPlaysTheFirst() {
        open("1");
        // The expected text uses the same formatter and default time zone as the screen, so it
        // matches wherever the test runs.
        assertEquals("更新至" + new SimpleDateFormat("yyyyMMdd").format(new Date(1508899200000L)), text(R.id.vod_detail_select_update_time_tv));
        assertEquals(3, rows().getChildCount());
        assertEquals("早间新闻", rowTitle(rows().getChildAt(0)));
        assertEquals("午间新闻", rowTitle(rows().getChildAt(1)));
        assertTrue(video().getVideoURIString().endsWith("files/vod_clip.mp4?id=101"));
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        // The first program's comments, their count and the related items, each asked for once.
        waitAsked("c101", "c101 count", "related 101");
        Idle.until(() -> text(R.id.vod_detail_comment_count_tv).equals("2条评论"));
        // A frequency of exactly 1 shows that the first program's comments and related items were
        // not loaded twice.
        assertEquals(1, Collections.frequency(asked, "c101"));
        assertEquals(1, Collections.frequency(asked, "related 101"));
    }

    @Test
    public void choosingARowOrAPopupItemPlaysItAndReloadsItsCommentsAndRelated() {
        open("1");
        // Each step waits for all of its answers: they come back in any order, and a late one
        // would overwrite the next step's.
        ListView comments = (ListView) activity.findViewById(R.id.vod_detail_comment_list);
        // The first program's answers must all land before the next step, so they cannot overwrite
        // its results.
        waitAsked("c101", "related 101");
        Idle.until(() -> text(R.id.vod_detail_comment_count_tv).equals("2条评论") && comments.getAdapter().getCount() == 2);
        ((VideoViewLayout) activity.findViewById(R.id.vod_detail_video_layout)).getVideoView().stopPlayback();
        // Playback was stopped just before, so the START state asserted next proves the row click
        // restarted it.
        rows().getChildAt(1).performClick();
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        waitAsked("c102", "c102 count", "related 102");
        Idle.until(() -> text(R.id.vod_detail_comment_count_tv).equals("1条评论") && comments.getAdapter().getCount() == 1);
        NoScrollGridView related = (NoScrollGridView) activity.findViewById(R.id.vod_detail_recommend_gv);
        // The related grid shows column 1's other two programs.
        Idle.until(() -> related.getAdapter().getCount() == 2);

        activity.findViewById(R.id.vod_detail_select_layout).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.vod_detail_typethree_pop_xlist);
        // The popup lists all three programs of the column.
        assertEquals(3, list.getAdapter().getCount());
        // getView builds the third row itself, and that row view handles the click, which chooses
        // program 103.
        list.getAdapter().getView(2, null, list).performClick();
        waitAsked("c103", "c103 count", "related 103");
        Idle.until(() -> text(R.id.vod_detail_comment_count_tv).equals("0条评论"));
        // The list hides on its own answer, which may come after the count's.
        Idle.until(() -> activity.findViewById(R.id.vod_detail_comment_list).getVisibility() == View.GONE);
    }

    @Test
    public void aRelatedItemOfThePublishServerPlaysItsVideo() {
        // Without the handler, the server's usual related answer gives three items, the first
        // playing vod_detail.ts.
        ApiServer.handle("publish/related_content", null);
        open("1");
        NoScrollGridView related = (NoScrollGridView) activity.findViewById(R.id.vod_detail_recommend_gv);
        Idle.until(() -> related.getAdapter().getCount() == 3);
        related.getAdapter().getView(0, null, related).performClick();
        assertTrue(video().getVideoURIString().endsWith("files/vod_detail.ts"));
    }

    @Test
    public void anAudioColumnPlaysThroughAudioServiceAndPauses() {
        // Column 4 is an audio column: the video layout hides and the audio layout shows.
        open("4");
        assertEquals(View.GONE, activity.findViewById(R.id.vod_detail_video_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vod_detail_audio_layout).getVisibility());
        assertEquals("正在播放：经典老歌", text(R.id.vod_detail_program_name));
        Intent play = lastServiceIntent();
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        assertEquals("play", play.getStringExtra("state"));
        assertTrue(play.getStringExtra("url").contains("files/vod_tone.mp3"));
        // AudioService.MODE is static and is set to vod by this screen.
        assertEquals("vod", AudioService.MODE);

        // The left footer button sends a pause to the service.
        activity.findViewById(R.id.vod_detail_audio_footer_left_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("pause", lastServiceIntent().getStringExtra("state"));

        // The link the service keeps leads back to this column's screen.
        Go2Util.goTo(app, play.getStringExtra("outLink"), "", "", null);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(VodDetailsTypeThreeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("4", back.getBundleExtra("extra").getString("id"));
    }

    @Test
    public void aTrackEndingAfterTheScreenCameBackPlaysTheNextOnce() {
        open("4");
        // The screen goes to the background and comes back before the track ends; the next track
        // must follow exactly once.
        controller.pause().stop().restart().resume();
        // The package-prefixed complete broadcast reports that the current track ended.
        app.sendBroadcast(new Intent(app.getPackageName() + ".complete"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("正在播放：轻音乐时间", text(R.id.vod_detail_program_name));
        // A popup or row choice names its track, and the track after it follows.
        activity.findViewById(R.id.vod_detail_select_layout).performClick();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vod_detail_typethree_pop_xlist);
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("正在播放：经典老歌", text(R.id.vod_detail_program_name));
        rows().getChildAt(1).performClick();
        assertEquals("正在播放：轻音乐时间", text(R.id.vod_detail_program_name));
        // After the row choice, the end of the track moves on to the track the assertion names.
        app.sendBroadcast(new Intent(app.getPackageName() + ".complete"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("正在播放：经典老歌", text(R.id.vod_detail_program_name));
    }

    @Test
    public void aTrackEndingWhenNoProgramsLoadedPlaysNothing() {
        // The column has no programs at all.
        ApiServer.handle("vod/vod", r -> "[]");
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("id", "4");
        Go2Util.goTo(app, Go2Util.join("vod6", "VodDetailsTypeThreeActivity", params), "", "", null);
        controller = Robolectric.buildActivity(VodDetailsTypeThreeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
        // Only the date can appear, because no rows will come.
        Idle.until(() -> text(R.id.vod_detail_select_update_time_tv).length() > 0);
        app.sendBroadcast(new Intent(app.getPackageName() + ".complete"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The end of a track with nothing listed adds no rows and throws nothing.
        assertEquals(0, rows().getChildCount());
    }

    @Test
    public void aLikeAsksForSignInFirstAndThenAddsOne() {
        open("1");
        ListView comments = (ListView) activity.findViewById(R.id.vod_detail_comment_list);
        Idle.until(() -> comments.getAdapter().getCount() == 2);
        ListAdapter adapter = comments.getAdapter();
        // ApiServer keeps the vote requests it receives; the size before the taps is the baseline.
        int kept = ApiServer.kept("comment_vote").size();

        // No token and no account: the sign-in is cancelled and nothing is sent.
        adapter.getView(0, null, comments).findViewById(R.id.vod_detail_zan_iv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no token, sign-in is cancelled and no vote reaches the server.
        assertEquals(kept, ApiServer.kept("comment_vote").size());

        SignInService.setToken("tok", "u1");
        adapter.getView(0, null, comments).findViewById(R.id.vod_detail_zan_iv).performClick();
        // The comment's useful count of 3 goes to 4 after the vote.
        Idle.until(() -> "4".equals(((TextView) adapter.getView(0, null, comments).findViewById(R.id.vod_detail_zan_count_tv)).getText().toString()));
        assertEquals(kept + 1, ApiServer.kept("comment_vote").size());
        // The new vote carries the id of the first comment.
        assertEquals("1", ApiServer.kept("comment_vote").get(kept).optString("id"));
    }

    @Test
    public void anAudioFirstProgramWithoutAUrlStillListsTheOthers() {
        ApiServer.handle("vod/vod", r -> {
            // Copies the usual answer and blanks the first program's media URL.
            JSONArray programs = new JSONArray(VodApi.vod(r).toString());
            programs.getJSONObject(0).put("video", "");
            return programs.toString();
        });
        open("4");
        // The program without a URL is left out, and the other two rows are still listed.
        assertEquals(2, rows().getChildCount());
        rows().getChildAt(1).performClick();
        assertEquals("正在播放：轻音乐时间", text(R.id.vod_detail_program_name));
    }

    @Test
    public void aLikeOfACommentWithAnEmptyCountIsKept() {
        // Blanks the comment's useful count of 3, so the like must still work when there is no
        // number to add to.
        ApiServer.handle("comment/comment_list", r -> CommentApi.comment_list(r).toString().replace("\"useful\":\"3\"", "\"useful\":\"\""));
        open("1");
        ListView comments = (ListView) activity.findViewById(R.id.vod_detail_comment_list);
        Idle.until(() -> comments.getAdapter().getCount() == 2);
        SignInService.setToken("tok", "u1");
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.vod_detail_zan_iv).performClick();
        Idle.until(() -> shadowOf(((ImageView) comments.getAdapter().getView(0, null, comments)
                .findViewById(R.id.vod_detail_zan_iv)).getDrawable()).getCreatedFromResId() == R.drawable.vod_detail_zan_on);
    }

    @Test
    public void theFavouriteButtonStoresAndRemovesTheColumn() {
        open("2");
        ImageView faver = ((MixFooterViewLayout) activity.findViewById(R.id.detail_footer4_layout)).getFaver();
        faver.performClick();
        // The favourite is stored under the column id 2.
        assertTrue(VodUtil.getAllPrograms().contains("2"));
        faver.performClick();
        assertFalse(VodUtil.getAllPrograms().contains("2"));
    }

    @Test
    public void withThePackagedSettingsTheShareGridShowsAndSinaAsksForSignIn() throws Exception {
        // Loads the app's packaged configuration with the server URL, which turns on the share
        // grid.
        ConfigureUtils.initConfigData(Start.settings(ApiServer.start()));
        open("1");
        NoScrollGridView grid = (NoScrollGridView) activity.findViewById(R.id.vod_detail_share_gv);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The third share item is Sina Weibo.
        View sina = grid.getAdapter().getView(2, null, grid);
        assertEquals("新浪微博", ((TextView) sina.findViewById(R.id.item_name)).getText().toString());
        grid.performItemClick(sina, 2, 0);
        // Without a stored sign-in, choosing Sina starts the sign-in flow, which ends with this
        // toast.
        Idle.until(() -> "取消授权".equals(ShadowToast.getTextOfLatestToast()));
    }
}
