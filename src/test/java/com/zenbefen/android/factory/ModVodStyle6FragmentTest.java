/*
 * Robolectric tests of the vod6 page, hosted in ModuleHostActivity and answered by a local
 * ApiServer, covering the channel list, program list, chat comments, video and audio playback,
 * recreation, landscape and the empty case. settings() runs before every test: it starts the
 * server and loads a configuration whose module API paths point at it. open() then builds the host
 * and keeps the page fragment in page, which every helper reads, so each test must call open()
 * before using them. Answers arrive asynchronously, so helpers wait with Idle.until instead of
 * asserting at once. close() drops the handlers that tests install and tears the host down, so no
 * state carries into the next test.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.fragment.VodChatType6Fragment;
import com.zenbefen.android.factory.fragment.VodListType6Fragment;
import com.zenbefen.android.factory.fragment.VodProgramType6Fragment;
import com.zenbefen.android.factory.modvodstyle6.R;
import com.zenbefen.android.factory.player.VideoPlayerBase;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.floatwindow.util.FloatViewUtil;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.server.ApiServer;
import com.zenbefen.android.server.VodApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The fixed tall portrait screen gives the lists room to lay out the rows that row() reads back as
 * children; the landscape test adds +land on top of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ModVodStyle6FragmentTest {
    /**
     * The single quotes become double quotes after formatting, in settings(). The module id vod6
     * must match the sign put by open(), and the ccolumn and vod paths are the ones that tests
     * override and close() resets.
     */
    private static final String SETTINGS = "{'systemset':{'api_base':'%s'},'api':{'comment':{'comment_url':'comment/comment_list'}},"
            + "'modules':[{'id':'1','module_id':'vod6','name':'点播','class':'ModVodStyle6Fragment','attrs':{},"
            + "'api':{'ccolumn':'vod/ccolumn','vod':'vod/vod'}}]}";
    /**
     * Base URL returned by ApiServer.start(); expected media URLs are built from it, such as base
     * + "files/vod_clip.mp4?id=101".
     */
    private String base;
    /**
     * Null until open() runs, which is why close() checks it.
     */
    private ActivityController<ModuleHostActivity> host;
    /**
     * Must be looked up again after host.recreate(), because the old fragment instance is
     * replaced.
     */
    private Fragment page;

    @Before
    public void settings() throws Exception {
        // The server must be running first, because the configuration embeds its URL.
        base = ApiServer.start();
        ConfigureUtils.initConfigData(String.format(SETTINGS, base).replace('\'', '"'));
        // Every data source reports a 60000 ms duration with no preparation delay, so a player can
        // prepare and reach STARTED; without a provider, ShadowMediaPlayer rejects data sources it
        // has no information for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void close() {
        // A null handler clears any override a test installed, so later tests get the server's
        // usual answers for these paths.
        ApiServer.handle("vod/ccolumn", null);
        ApiServer.handle("vod/vod", null);
        if (host != null) {
            // Runs the remaining lifecycle in order, so the page's pause and destroy code runs in
            // every test.
            host.pause().stop().destroy();
        }
    }

    /** Opens the module as a screen of its own, as Go2Util does. */
    private void open() {
        open(new Bundle());
    }

    private void open(Bundle extra) {
        // Picks the vod6 module out of the loaded configuration.
        extra.putString("sign", "vod6");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleHostActivity.class).putExtra("extra", extra);
        host = Robolectric.buildActivity(ModuleHostActivity.class, intent).setup();
        // The container id comes from the framework's R, not the module's R imported above.
        page = host.get().getSupportFragmentManager().findFragmentById(com.zenbefen.android.factory.R.id.module_host_content);
    }

    /**
     * Returns the first child fragment of the page that is an instance of type; it fails with the
     * type in the message instead of returning null.
     */
    private <T extends Fragment> T child(Class<T> type) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    private ListView rows(Class<? extends Fragment> type) {
        // Each child page's root view is a ListViewLayout, which wraps the ListView.
        return ((ListViewLayout) child(type).getView()).getListView();
    }

    /** The row at position of a list, once the list has laid it out. */
    private View row(Class<? extends Fragment> type, int count, int position) {
        ListView list = rows(type);
        // Waits until the adapter holds exactly count data rows plus any headers and footers, and
        // until enough children are laid out. For example, count 3 with one header and no footers
        // needs 4 adapter items, and position 2 needs more than 3 children.
        Idle.until(() -> list.getAdapter().getCount() == count + list.getHeaderViewsCount() + list.getFooterViewsCount()
                && list.getChildCount() > list.getHeaderViewsCount() + position);
        // Child indexes include the header views, so the position is offset by them.
        return list.getChildAt(list.getHeaderViewsCount() + position);
    }

    /**
     * The tag layout's children are the tabs in order: 0 shows the channels, 1 the programs and 2
     * the chat, as the tests use them.
     */
    private void tab(int index) {
        ((ViewGroup) page.getView().findViewById(R.id.vod6_video_tag_layout)).getChildAt(index).performClick();
    }

    private String programName(int position, int count) {
        // Takes position before count, the reverse of row().
        return ((TextView) row(VodProgramType6Fragment.class, count, position).findViewById(R.id.item_name)).getText().toString();
    }

    private MediaPlayer player() {
        return (MediaPlayer) playerField("player");
    }

    private Object playerField(String name) {
        // The player view is the first child of vod6_video_layout.
        VideoPlayerBase view = (VideoPlayerBase) ((ViewGroup) page.getView().findViewById(R.id.vod6_video_layout)).getChildAt(0);
        try {
            // getDeclaredField looks only at VideoPlayerBase itself, so the field must be declared
            // there and not in a subclass.
            Field f = VideoPlayerBase.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first channel's first program is in the (video) player. */
    private void firstProgramLoaded() {
        // The player field is set once a program has been handed to the player.
        Idle.until(() -> player() != null);
    }

    private Intent lastStartedService() {
        Intent last = null;
        // Each call removes one recorded start, so this drains the queue and returns the newest
        // intent, or null if none was started; later peeks see only newer starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            last = i;
        }
        return last;
    }

    private String title() {
        HogeActionBar bar = (HogeActionBar) page.getView().findViewById(com.zenbefen.android.factory.R.id.base_actionbar);
        // The title is the second child of the action bar's first child.
        return ((TextView) ((ViewGroup) bar.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    @Test
    public void opensWithTheServersChannelsAndPlaysTheFirstChannelsPrograms() {
        open();
        // One list row carries several channel cells (vod_title1, vod_title3, vod_layout2 and
        // vod_layout4 in the same row), so 2 counts rows, not channels.
        View cells = row(VodListType6Fragment.class, 2, 0);
        assertEquals("新闻频道", ((TextView) cells.findViewById(R.id.vod_title1)).getText().toString());
        assertEquals("纪录片", ((TextView) cells.findViewById(R.id.vod_title3)).getText().toString());
        // The action bar shows the selected channel's name.
        assertEquals("新闻频道", title());
        firstProgramLoaded();
        // Reaching STARTED relies on the media info provider set in settings().
        Idle.until(() -> shadowOf(player()).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(base + "files/vod_clip.mp4?id=101"), shadowOf(player()).getDataSource());
        tab(1);
        assertEquals("早间新闻", programName(0, 3));
        assertEquals("晚间新闻", programName(2, 3));
    }

    @Test
    public void aTapOnAProgramPlaysIt() {
        open();
        firstProgramLoaded();
        tab(1);
        // Row 1 is program 102, whose name the player label shows below.
        row(VodProgramType6Fragment.class, 3, 1).performClick();
        Idle.until(() -> player() != null && shadowOf(player()).getDataSource().equals(DataSource.toDataSource(base + "files/vod_clip.mp4?id=102")));
        // The player label joins the channel name and the program name with a space.
        assertEquals("新闻频道 午间新闻", ((TextView) playerField("programName")).getText().toString());
    }

    @Test
    public void anAudioChannelPlaysThroughAudioService() {
        open();
        firstProgramLoaded();
        // The fourth cell is an audio channel, so the tap starts AudioService instead of the video
        // player.
        row(VodListType6Fragment.class, 2, 0).findViewById(R.id.vod_layout4).performClick();
        // Peeking leaves the queue intact; lastStartedService() then drains it and returns the
        // newest start.
        Idle.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent play = lastStartedService();
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        assertEquals("play", play.getStringExtra("state"));
        assertEquals(base + "files/vod_tone.mp3?id=108", play.getStringExtra("url"));

        tab(1);
        // The list may still show the previous channel's rows, so the test waits for the audio
        // channel's second program.
        Idle.until(() -> "轻音乐时间".equals(programName(1, 2)));
        row(VodProgramType6Fragment.class, 2, 1).performClick();
        Idle.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        play = lastStartedService();
        assertEquals(base + "files/vod_tone.mp3?id=109", play.getStringExtra("url"));
        // The service plays it and tells the page, whose button turns to pause.
        Robolectric.buildService(AudioService.class, play).create().startCommand(0, 1);
        ImageView pause = (ImageView) page.getView().findViewById(R.id.pause_btn);
        // The static AudioService.playing flag and the pause drawable both show that the page
        // heard from the service.
        Idle.until(() -> AudioService.playing && shadowOf(pause.getDrawable()).getCreatedFromResId() == R.drawable.video_player_pause);
    }

    @Test
    public void aTapOnAnotherChannelListsItsProgramsFromTheFirst() {
        open();
        tab(1);
        // Chooses and highlights row 2 of the first channel before switching channels.
        row(VodProgramType6Fragment.class, 3, 2).performClick();
        tab(0);
        // The second cell picks another channel.
        row(VodListType6Fragment.class, 2, 0).findViewById(R.id.vod_layout2).performClick();
        tab(1);
        // Waits until the new channel's two programs have replaced the first channel's three.
        Idle.until(() -> "足球周报".equals(programName(0, 2)));
        assertEquals("篮球集锦", programName(1, 2));
        // The row chosen in the channel before does not stay highlighted.
        assertTrue(((TextView) row(VodProgramType6Fragment.class, 2, 0).findViewById(R.id.item_name)).getCurrentTextColor()
                != Color.parseColor("#333333"));
    }

    @Test
    public void aChannelWithoutProgramsEmptiesTheProgramList() {
        // Only column 2 answers with an empty array; every other column gets the usual answer from
        // VodApi.vod.
        ApiServer.handle("vod/vod", r -> r.param("column_id").equals("2") ? "[]" : VodApi.vod(r));
        open();
        tab(1);
        // Called for its wait: the first channel's three programs are listed before the switch, so
        // the empty list that follows is a change and not the initial state.
        programName(0, 3);
        tab(0);
        row(VodListType6Fragment.class, 2, 0).findViewById(R.id.vod_layout2).performClick();
        tab(1);
        ListView list = rows(VodProgramType6Fragment.class);
        // Only headers and footers remain, so the adapter count equals their sum.
        Idle.until(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    @Test
    public void theChatTabListsTheCurrentProgramsComments() {
        open();
        firstProgramLoaded();
        tab(2);
        View chat = child(VodChatType6Fragment.class).getView();
        // The comment list's first child is a refresh container, and the RecyclerView is one of
        // its children; the loop keeps the last one found.
        ViewGroup refresh = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.vod_comment_list)).getChildAt(0);
        RecyclerView.Adapter<?> comments = null;
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof RecyclerView) {
                comments = ((RecyclerView) refresh.getChildAt(i)).getAdapter();
            }
        }
        // Effectively final copy, so the lambdas can use it.
        RecyclerView.Adapter<?> list = comments;
        // The first program, content c101, has 2 comments.
        Idle.until(() -> list.getItemCount() == 2);
        assertEquals("2", ((TextView) chat.findViewById(R.id.comment_num)).getText().toString());
        // A program without comments empties the list and the count.
        tab(0);
        row(VodListType6Fragment.class, 2, 0).findViewById(R.id.vod_layout2).performClick();
        tab(1);
        Idle.until(() -> "篮球集锦".equals(programName(1, 2)));
        // The second channel's second program has no comments.
        row(VodProgramType6Fragment.class, 2, 1).performClick();
        tab(2);
        Idle.until(() -> list.getItemCount() == 0);
        // An empty count shows as empty text, not "0".
        assertEquals("", ((TextView) chat.findViewById(R.id.comment_num)).getText().toString());
    }

    @Test
    public void aPageRecreatedByTheSystemListsTheChannelsAgainOnItsChannel() {
        // Stores a channel with id 2 in the local database; opening with ISFromFloatView set makes
        // the page start on that stored channel, so its name becomes the title.
        VodBean sports = new VodBean();
        sports.setId("2");
        sports.setName("体育频道");
        Util.getFinalDb().save(sports);
        Bundle fromFloatView = new Bundle();
        fromFloatView.putBoolean(FloatViewUtil.ISFromFloatView, true);
        open(fromFloatView);
        Idle.until(() -> "体育频道".equals(title()));
        // Destroys the activity and rebuilds it and its fragments from saved state.
        host.recreate();
        page = host.get().getSupportFragmentManager().findFragmentById(com.zenbefen.android.factory.R.id.module_host_content);
        // The rebuilt page lists all channels again, first cell first, while the title returns to
        // the stored channel.
        assertEquals("新闻频道", ((TextView) row(VodListType6Fragment.class, 2, 0).findViewById(R.id.vod_title1)).getText().toString());
        Idle.until(() -> "体育频道".equals(title()));
    }

    @Test
    public void programAndChatPagesShownBeforeTheirViewsLoadOnceTheViewsAreMade() {
        // Builds the two pages on their own, outside the vod6 page, and gives them their data
        // before they have views.
        Map<String, String> module = ConfigureUtils.getModuleData("vod6");
        VodProgramType6Fragment programs = new VodProgramType6Fragment(module);
        // The channel is set and the page marked visible before any view exists; the test checks
        // that the load still happens once commitNow creates the views.
        programs.setVodProgramFragment("1", true);
        programs.setUserVisibleHint(true);
        VodBean program = new VodBean();
        // Content c101 gets two comments, which the final wait checks.
        program.setContent_id("c101");
        VodChatType6Fragment chat = new VodChatType6Fragment(module);
        chat.setLive3VodChatParams(program, true);
        chat.setUserVisibleHint(true);
        FragmentActivity screen = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow adds both pages at once, creating their views before the waits.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, programs).add(android.R.id.content, chat).commitNow();
        ListView list = ((ListViewLayout) programs.getView()).getListView();
        Idle.until(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        Idle.until(() -> "2".equals(((TextView) chat.getView().findViewById(R.id.comment_num)).getText().toString()));
    }

    @Test
    public void landscapeGivesThePlayerTheScreenWithoutRecreatingThePage() {
        open();
        // The leading + adds landscape to the existing qualifiers instead of replacing them.
        RuntimeEnvironment.setQualifiers("+land");
        host.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // The same instance proves the activity handled the change itself instead of being
        // recreated.
        assertTrue(page == host.get().getSupportFragmentManager().findFragmentById(com.zenbefen.android.factory.R.id.module_host_content));
        assertEquals(View.GONE, page.getView().findViewById(R.id.pager_layout).getVisibility());
        assertTrue(((VideoPlayerBase) ((ViewGroup) page.getView().findViewById(R.id.vod6_video_layout)).getChildAt(0)).isFull());
    }

    @Test
    public void anEmptyChannelListLeavesThePageEmpty() {
        // A one-element array lets the lambda record the call.
        boolean[] programsAsked = new boolean[1];
        ApiServer.handle("vod/ccolumn", r -> "[]");
        ApiServer.handle("vod/vod", r -> {
            programsAsked[0] = true;
            return "[]";
        });
        open();
        VodListType6Fragment channels = child(VodListType6Fragment.class);
        // Waits for the channel page's own flag that its data has reached the view.
        Idle.until(() -> channels.dataIsInView);
        assertEquals(0, ((ListViewLayout) channels.getView()).getAdapter().getSize());
        // With no channel to show, the title falls back to the module name from SETTINGS.
        assertEquals("点播", title());
        // No channel means no program request and no audio service start.
        assertFalse(programsAsked[0]);
        assertNull(lastStartedService());
    }
}
