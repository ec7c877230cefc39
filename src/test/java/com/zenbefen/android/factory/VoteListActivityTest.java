/*
 * Robolectric tests of the vote list screen, which is opened through the module launcher against a
 * local API server whose vote_list handler records the offset parameter of every request. Setup
 * installs settings that point at that server and declare one vote module, and teardown removes
 * the handler and clears the sign-in token so no test inherits another's state. open() starts the
 * module as the menu would, builds the activity from the intent that was started, and waits for
 * the first page. The row, footer, text and mark helpers then read views straight from the list's
 * adapters.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.login.SignInService;
import com.zenbefen.android.server.ApiServer;
import com.zenbefen.android.server.VoteApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoteListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry per vote_list request, in request order, so index 0 is the first page and index 1
     * is the first load-more; tests read it to check what paging asked the server for.
     */
    private final List<String> offsets = new ArrayList<String>();
    private ListView listView;

    @Before
    public void loadSettings() throws Exception {
        // api_base is whatever address ApiServer.start() returns, and the single module maps its
        // vote_list api to the path the handler below serves.
        ConfigureUtils.initConfigData("{\"systemset\":{\"api_base\":\"" + ApiServer.start() + "\"},\"modules\":[{\"id\":\"9\","
                + "\"module_id\":\"vote\",\"name\":\"投票\",\"class\":\"VoteListActivity\",\"api\":{\"vote_list\":\"vote/vote_list\"}}]}");
        // Wraps the canned answer so that every request's offset is recorded before the request is
        // answered.
        ApiServer.handle("vote/vote_list", r -> {
            offsets.add(r.param("offset"));
            return VoteApi.vote_list(r);
        });
    }

    @After
    public void reset() {
        // Runs after every test: it drops the recording handler and signs out, because one test
        // sets a token and later tests expect to start signed out.
        ApiServer.handle("vote/vote_list", null);
        SignInService.setToken(null, null);
        Variable.SETTING_USER_TOKEN = "";
    }

    /** Opens the vote module as the menu does, and waits for its first page. */
    private ActivityController<VoteListActivity> open(int rows) {
        // The "sign" value picks the module whose module_id is "vote" in the settings above.
        Bundle bundle = new Bundle();
        bundle.putString("sign", "vote");
        Go2Util.startExtraModule(app, bundle);
        // Building from the intent that Go2Util started gives the activity the same extras the
        // launcher put in.
        ActivityController<VoteListActivity> c = Robolectric.buildActivity(VoteListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        listView = find(c.get().getWindow().getDecorView());
        // Polls until the wrapped adapter holds the expected number of rows; 20 is a full first
        // page.
        Idle.until(() -> votes().getCount() == rows);
        return c;
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when the tree has
     * none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private ListAdapter votes() {
        // The list carries header or footer views, so its adapter is a HeaderViewListAdapter; the
        // wrapped adapter counts only vote rows.
        return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
    }

    private View row(int position) {
        return votes().getView(position, null, listView);
    }

    private View footer() {
        HeaderViewListAdapter all = (HeaderViewListAdapter) listView.getAdapter();
        // The footer is always the last position of the whole adapter, whatever the number of rows
        // or headers, and the control is looked up inside that view.
        return all.getView(all.getCount() - 1, null, listView).findViewById(R.id.base_list_footer);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int mark(View row) {
        // Compares the drawable resource the mark's background was inflated from, not its pixels.
        return shadowOf(row.findViewById(R.id.item_marks).getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensWithTheServersFirstPageAndEachVotesStatusMark() {
        open(20);
        // The first request sends an empty offset rather than "0".
        assertEquals("", offsets.get(0));
        assertEquals("最受欢迎的城市公园", text(row(0), R.id.item_title));
        assertEquals("投票进行中", text(row(0), R.id.item_marks));
        assertEquals(R.drawable.vote_mark_in, mark(row(0)));
        assertEquals("火热投票中", text(row(2), R.id.item_marks));
        assertEquals("投票已关闭", text(row(3), R.id.item_marks));
        assertEquals("投票即将开始", text(row(4), R.id.item_marks));
        assertEquals("投票已结束", text(row(1), R.id.item_marks));
        assertEquals("已出结果", text(row(6), R.id.item_marks));
        assertEquals(R.drawable.vote_mark_over, mark(row(6)));
        // A full page of 20 leaves the footer visible, so more can be asked for.
        assertEquals(View.VISIBLE, footer().getVisibility());
    }

    @Test
    public void loadMoreAsksForTheNextOffsetAndAppendsIt() {
        open(20);
        footer().performClick();
        // 20 + 5 = 25 rows; the second request's offset "20" equals the rows already listed, and
        // the short page of 5 hides the footer.
        Idle.until(() -> votes().getCount() == 25);
        assertEquals("20", offsets.get(1));
        assertEquals("市民最关心的民生事", text(row(24), R.id.item_title));
        assertEquals(View.GONE, footer().getVisibility());
        // A refresh's full page turns paging back on.
        ((ListViewLayout) listView.getParent()).firstLoad();
        Idle.until(() -> votes().getCount() == 20 && footer().getVisibility() == View.VISIBLE);
        footer().performClick();
        Idle.until(() -> votes().getCount() == 25);
    }

    @Test
    public void aCachedNextPageIsNotListedTwice() {
        open(20);
        footer().performClick();
        Idle.until(() -> votes().getCount() == 25);
        // Opened again offline, the cached first page shows (an online refresh could answer after
        // the load-more and clear it); with the network back, the next page is asked for.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the reopened screen take its offline path; the saved info is
        // restored before the load-more.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(20);
        shadowOf(cm).setActiveNetworkInfo(network);
        footer().performClick();
        // The third request is the next page, yet the count stays 25 (20 cached plus 5) rather
        // than 30.
        Idle.until(() -> offsets.size() == 3 && footer().getVisibility() == View.GONE);
        assertEquals(25, votes().getCount());
    }

    @Test
    public void anEmptyNextPageKeepsTheListedRowsInView() {
        // Any positive offset gets an empty array, while the first page is answered normally.
        ApiServer.handle("vote/vote_list", r -> r.intParam("offset", 0) > 0 ? "[]" : VoteApi.vote_list(r));
        ActivityController<VoteListActivity> c = open(20);
        footer().performClick();
        Idle.until(() -> footer().getVisibility() == View.GONE);
        assertEquals(View.GONE, c.get().findViewById(R.id.loading_failure_layout).getVisibility());
    }

    @Test
    public void withTheNetworkDownItShowsTheCachedPageAndNoConnection() {
        // The first, online open stores the page that the offline open below must show.
        open(20).pause().stop().destroy();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        open(20);
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("最受欢迎的城市公园", text(row(0), R.id.item_title));
    }

    @Test
    public void aVoteThatNeedsSignInAsksForItBeforeRouting() {
        open(20);
        row(3).performClick();
        // A condition that is already true just runs pending work once; a signed-out click leaves
        // no toast.
        Idle.until(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
        SignInService.setToken("t1", "u1");
        // Once signed in, the click copies the token into Variable and routes onward.
        row(3).performClick();
        assertEquals("t1", Variable.SETTING_USER_TOKEN);
        // VoteDetail is not a screen of this program: the route ends in the no_module toast.
        assertEquals(app.getString(R.string.no_module), ShadowToast.getTextOfLatestToast());
    }
}
