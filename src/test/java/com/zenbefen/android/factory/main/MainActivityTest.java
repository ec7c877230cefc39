/*
 * Robolectric tests of the launcher screen, which turns the configured modules into either tabs or
 * a side menu and opens the module that is tapped. start() writes settings JSON from config attrs
 * and compact module specs, points api_base at the local API server, and launches MainActivity.
 * The other helpers reach into the menu fragment to find the shown module, the tab bar or the
 * visible labels. Tests then tap tabs or side-menu rows and check the fragment that is shown, the
 * started intent or the toast.
 */
package com.zenbefen.android.factory.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.app4x.R;
import com.zenbefen.android.factory.Idle;
import com.zenbefen.android.factory.ModuleHostActivity;
import com.zenbefen.android.factory.main.menu.MenuFrameLeftFragment;
import com.zenbefen.android.factory.main.menu.TabMenuFragment;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.comp.CompColumnBarBase;
import com.zenbefen.android.login.SignInService;
import com.zenbefen.android.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Class name given to most test modules, so each of them resolves to a real fragment.
     */
    private static final String PROBE = ProbeFragment.class.getName();
    private MainActivity activity;

    /** Settings of the given config attrs and modules ("sign|class|attrs|api"), at the API server. */
    private void start(String attrs, String... modules) throws Exception {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < modules.length; i++) {
            // A limit of 4 keeps trailing empty fields, so "first|X||" splits into four parts with
            // empty attrs and api. Each module gets id i+1, its sign as its name and sign plus
            // ".mp4" as its url.
            String[] m = modules[i].split("\\|", 4);
            list.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i + 1).append("\",\"module_id\":\"").append(m[0])
                    .append("\",\"name\":\"").append(m[0]).append("\",\"class\":\"").append(m[1]).append("\",\"url\":\"")
                    .append(m[0]).append(".mp4\",\"attrs\":{").append(m[2]).append("},\"api\":{").append(m[3]).append("}}");
        }
        ConfigureUtils.initConfigData("{\"systemset\":{\"api_base\":\"" + ApiServer.start() + "\"},\"config\":{" + attrs
                + "},\"modules\":[" + list + "]}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment menu() {
        // main_content holds whichever menu fragment the settings chose, either a tab menu or a
        // side menu.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The sign of the module fragment shown in the tab menu. */
    private String shownModule() {
        // The tab menu keeps module fragments in its child manager and hides all but one; the
        // result is null when no module has been shown.
        for (Fragment f : menu().getChildFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f.getArguments().getString("sign");
            }
        }
        return null;
    }

    private ViewGroup tabs() {
        // The first child of tab_layout is the column bar, and the bar's first child holds one
        // view per tab.
        CompColumnBarBase bar = (CompColumnBarBase) ((ViewGroup) menu().getView().findViewById(R.id.tab_layout)).getChildAt(0);
        return (ViewGroup) bar.getChildAt(0);
    }

    private void tap(int tab) {
        tabs().getChildAt(tab).performClick();
        // Idling lets the click's fragment transaction or started activity happen before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void texts(View view, List<String> out) {
        // Collects the text of every shown TextView depth-first, so each tab adds its two labels
        // in order.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void theLauncherShowsThePackagedSettingsModulesAsTabs() throws Exception {
        ConfigureUtils.initConfigData(Start.settings(ApiServer.start()));
        // Answers every data source with 2000 ms of media, so any player the packaged modules
        // create can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(menu() instanceof TabMenuFragment);
        List<String> shown = new ArrayList<String>();
        texts(tabs(), shown);
        assertEquals(List.of("点播", "VOD", "摇一摇", "SHAKE", "全景", "VR", "投票", "VOTE", "视频", "VIDEO"), shown);
        // Tab 4 is the fifth module; its tap starts the video screen with id 101.
        tap(4);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.VideoDetailActivity", video.getComponent().getClassName());
        assertEquals("101", video.getBundleExtra("extra").getString("id"));
    }

    @Test
    public void theSideMenusVideoRowOpensTheVideoAsItsTabDoes() throws Exception {
        // Swapping "tabbed" for "menu" in the packaged settings gives the side menu instead of
        // tabs.
        ConfigureUtils.initConfigData(Start.settings(ApiServer.start()).replace("\"tabbed\"", "\"menu\""));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Discards the activity started at launch, so the next one read is the tap's.
        shadowOf(activity).getNextStartedActivity();
        ListView list = (ListView) menu().getView().findViewById(R.id.menu_frame_left_listview);
        list.getAdapter().getView(4, null, list).findViewById(R.id.item_layout1).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.VideoDetailActivity", video.getComponent().getClassName());
        assertEquals("101", video.getBundleExtra("extra").getString("id"));
    }

    @Test
    public void aTabSwapsInItsModulesFragment() throws Exception {
        start("\"attrs\":{\"menuStyle\":\"1\"}", "first|" + PROBE + "||", "second|" + PROBE + "||");
        assertEquals("first", shownModule());
        tap(1);
        assertEquals("second", shownModule());
    }

    @Test
    public void aModuleOpenedAsItsOwnScreenStartsTheHostWithItsBundle() throws Exception {
        // tabar_navi "1" makes the module open as its own ModuleHostActivity screen, while the tab
        // menu keeps "first" shown and its tab selected.
        start("", "first|" + PROBE + "||", "vr|" + PROBE + "|\"tabar_navi\":\"1\"|");
        tap(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModuleHostActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PROBE, started.getStringExtra(ModuleHostActivity.FRAGMENT));
        assertEquals("vr", started.getBundleExtra("extra").getString("sign"));
        assertEquals("vr.mp4", started.getBundleExtra("extra").getString("url"));
        assertEquals("first", shownModule());
        assertTrue(((ViewGroup) tabs().getChildAt(0)).getChildAt(1).isSelected());
    }

    @Test
    public void aModuleWithoutAFragmentGivesTheNoModuleToast() throws Exception {
        // NoSuchFragment resolves to no class, so the tap gives only the no_module toast.
        start("", "first|" + PROBE + "||", "gone|NoSuchFragment||");
        tap(1);
        assertEquals(activity.getString(R.string.no_module), ShadowToast.getTextOfLatestToast());
        assertEquals("first", shownModule());
    }

    @Test
    public void aModuleBehindAClosedActivityStaysShutAndAnOpenOneOpens() throws Exception {
        // Both gated modules ask the activity_go path first; the server's answer decides, leaving
        // "closed" shut with a toast and the first tab still selected, while "shake3" opens.
        String gate = "\"needVerifyPassword\":\"1\",\"activity_go\":\"menu/activity_go\"";
        start("", "first|" + PROBE + "||", "closed|" + PROBE + "||" + gate, "shake3|" + PROBE + "||" + gate);
        tap(1);
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("活动不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("first", shownModule());
        assertTrue(((ViewGroup) tabs().getChildAt(0)).getChildAt(1).isSelected());
        tap(2);
        Idle.until(() -> "shake3".equals(shownModule()));
    }

    @Test
    public void aLoginAtStartThatIsCancelledOpensNoModule() throws Exception {
        SignInService.setToken(null, null);
        Variable.SETTING_USER_TOKEN = "";
        // With startAppLoginFirst set and no token, no module fragment is ever shown.
        start("\"attrs\":{\"startAppLoginFirst\":\"1\"}", "first|" + PROBE + "||");
        assertNull(shownModule());
    }

    @Test
    public void theSideMenuLaysTheModulesOutInRowsOfItsStyleAndOpensTheTappedOne() throws Exception {
        // Style 3 lays out two modules per row, so three modules give 2 rows and the second cell
        // of row 2 is invisible; the first module opens as a screen at launch.
        start("\"attrs\":{\"mainUI\":\"menu\",\"menuStyle\":\"3\"},\"menuSize\":\"100\"",
                "one|" + PROBE + "||", "two|" + PROBE + "||", "three|" + PROBE + "||");
        assertTrue(menu() instanceof MenuFrameLeftFragment);
        assertEquals("one", shadowOf(activity).getNextStartedActivity().getBundleExtra("extra").getString("sign"));
        ListView list = (ListView) menu().getView().findViewById(R.id.menu_frame_left_listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("three", ((TextView) row.findViewById(R.id.appcenter_listitem_txt1)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.item_layout2).getVisibility());
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_layout2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("two", started.getBundleExtra("extra").getString("sign"));
        assertEquals("two.mp4", started.getBundleExtra("extra").getString("url"));
    }

    @Test
    public void theSideMenusUncheckedItemsTakeTheirOwnAlpha() throws Exception {
        // menuItemBgNormalAlpha "0" applies to unchecked items, and the second item is unchecked
        // because the first module opened at launch.
        start("\"attrs\":{\"mainUI\":\"menu\",\"menuDividerHeight\":\"2\"},\"menuSize\":\"100\",\"menuCheckedColor\":\"#ff0000\","
                + "\"menuItemBgNormalAlpha\":\"0\"", "one|" + PROBE + "||", "two|" + PROBE + "||");
        ListView list = (ListView) menu().getView().findViewById(R.id.menu_frame_left_listview);
        View second = list.getAdapter().getView(1, null, list).findViewById(R.id.item_layout1);
        assertEquals(0, ((ColorDrawable) second.getBackground()).getAlpha());
    }
}
