/*
 * Robolectric tests that open the shake3 module in ModuleHostActivity against a local ApiServer.
 * open builds a config naming the module, its attrs and its API paths, uses the server's base as
 * api_base, adds an accelerometer, then launches the host with sign shake3. The tests check tab
 * titles and colours, the notice list in ItemView9 rows, one shake request per shake while visible
 * and none while hidden, and the contribute link. Answers come off the main thread, so the tests
 * wait for them with Idle.until.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.modshakestyle3.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.views.mixlist.ItemView9;
import com.zenbefen.android.server.ApiServer;
import com.zenbefen.android.server.ShakeApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ModShakeStyle3FragmentTest {
    private ModuleHostActivity activity;
    private Sensor accelerometer;

    @After
    public void removeHandler() {
        // Sets the shake/shake handler back to null after every test, because the shake test
        // installs a counting one.
        ApiServer.handle("shake/shake", null);
    }

    /** Opens the shake3 module as the program does, with the given columnSet. */
    private void open(String columnSet) throws Exception {
        // columnSet holds comma-separated key=title pairs. button_backgroundcolor is the colour
        // the selected tab's text is expected to take, and internal_external_links names the
        // fragment the contribute tap opens.
        JSONObject attrs = new JSONObject().put("columnSet", columnSet).put("button_backgroundcolor", "#00aa00")
                .put("internal_external_links", "shake3/ShakeNoticeFragment");
        JSONObject module = new JSONObject().put("id", "8").put("module_id", "shake3").put("name", "摇一摇")
                .put("class", "ModShakeStyle3Fragment").put("attrs", attrs)
                .put("api", new JSONObject().put("notice", "shake/notice").put("shake", "shake/shake"));
        // api_base is whatever ApiServer.start returns, so the module's API paths resolve against
        // the local server.
        ConfigureUtils.initConfigData(new JSONObject()
                .put("systemset", new JSONObject().put("api_base", ApiServer.start()))
                .put("modules", new JSONArray().put(module)).toString());
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before the activity is built, so the sensor is present when the module starts.
        shadowOf(sm).addSensor(accelerometer);
        Bundle extra = new Bundle();
        extra.putString("sign", "shake3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleHostActivity.class).putExtra("extra", extra);
        // setup drives the activity through create, start and resume, so the module and its first
        // tab exist on return.
        activity = Robolectric.buildActivity(ModuleHostActivity.class, intent).setup().get();
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private Fragment shownTab() {
        Fragment module = activity.getSupportFragmentManager().findFragmentById(R.id.module_host_content);
        // The module fragment sits in module_host_content, and its visible tab is the child
        // fragment in type3_content.
        return module.getChildFragmentManager().findFragmentById(R.id.type3_content);
    }

    @Test
    public void opensOnTheShakeTabWithTheColumnSetTitles() throws Exception {
        open("notice=通知,yao=摇奖,contribute=投稿");
        assertTrue(shownTab() instanceof ShakeYyFragment);
        assertEquals("通知", text(R.id.shake_notice_text).getText().toString());
        assertEquals("摇奖", text(R.id.shake_yy_text).getText().toString());
        assertEquals("投稿", text(R.id.shake_contribute_text).getText().toString());
        assertEquals(Color.parseColor("#00aa00"), text(R.id.shake_yy_text).getCurrentTextColor());
        // The shake tab starts selected, so only its title takes the module's green while the
        // others show #999999.
        assertEquals(Color.parseColor("#999999"), text(R.id.shake_notice_text).getCurrentTextColor());
    }

    @Test
    public void aMalformedColumnSetGivesTheDefaultTitles() throws Exception {
        // The pair "yao" has no '=', and the test expects all three titles to fall back to the
        // string resources, not only the broken one.
        open("notice=通知,yao");
        assertEquals(activity.getString(R.string.shake_notice), text(R.id.shake_notice_text).getText().toString());
        assertEquals(activity.getString(R.string.shake_yy), text(R.id.shake_yy_text).getText().toString());
        assertEquals(activity.getString(R.string.shake_contribute), text(R.id.shake_contribute_text).getText().toString());
    }

    @Test
    public void aTapOnNoticeShowsTheServersNoticesInItemView9Rows() throws Exception {
        open("");
        activity.findViewById(R.id.shake_notice_ll).performClick();
        // Lets the tab switch commit before the shown tab is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shownTab() instanceof ShakeNoticeFragment);
        JSONArray notices = ApiServer.array("shake/notice.json");
        final ListView list = ((com.zenbefen.android.factory.views.ListViewLayout) shownTab().getView()).getListView();
        // Counts data rows only: for example, with one header, one footer and five notices, the
        // adapter count is 7.
        Idle.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == notices.length());
        // A second idle lays out the rows, so getChildAt can return the first one after the
        // headers.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertTrue(row instanceof ItemView9);
        assertEquals(notices.getJSONObject(0).getString("title"), ((TextView) row.findViewById(R.id.item9_title)).getText().toString());
        // Selecting the notice tab turns its title green.
        assertEquals(Color.parseColor("#00aa00"), text(R.id.shake_notice_text).getCurrentTextColor());
    }

    @Test
    public void aShakeAsksTheServerAndShowsItsAnswer() throws Exception {
        final AtomicInteger asked = new AtomicInteger();
        ApiServer.handle("shake/shake", r -> {
            asked.incrementAndGet();
            return ShakeApi.shake(r);
        });
        open("");
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // the phone at rest: gravity only, no shake
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0f, 0f, 9.8f}).setTimestamp(1).build());
        // A jump to (18, 22, 9.8) one timestamp later counts as the shake, and the page asks
        // shake/shake once.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{18f, 22f, 9.8f}).setTimestamp(2).build());
        final TextView title = text(com.zenbefen.android.factory.R.id.shake_yy_title);
        // Waits until an answer's title is shown; any entry of shake/shake.json is accepted, since
        // the server may return any of them.
        Idle.until(() -> title.getText().length() > 0);
        List<String> answers = new ArrayList<String>();
        JSONArray all = ApiServer.array("shake/shake.json");
        for (int i = 0; i < all.length(); i++) {
            answers.add(all.getJSONObject(i).getString("title"));
        }
        assertTrue(answers.contains(title.getText().toString()));
        assertEquals(1, asked.get());
        // Hidden by the menu (another tab shows), the page asks nothing on a shake.
        activity.getSupportFragmentManager().beginTransaction()
                .hide(activity.getSupportFragmentManager().findFragmentById(R.id.module_host_content)).commitNow();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{18f, 22f, 9.8f}).setTimestamp(3).build());
        long end = System.currentTimeMillis() + 500;
        // Half a second of looper and wall-clock time for a request that must not come, after
        // which asked must still be 1.
        Idle.until(() -> System.currentTimeMillis() > end);
        assertEquals(1, asked.get());
    }

    @Test
    public void aTapOnContributeFollowsTheModulesLink() throws Exception {
        open("");
        activity.findViewById(R.id.shake_contribute_ll).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The tap starts a new host activity rather than switching tabs. Its FRAGMENT extra names
        // the fragment from internal_external_links, its extra bundle carries sign shake3, and the
        // shake tab stays shown.
        assertEquals(ShakeNoticeFragment.class.getName(), next.getStringExtra(ModuleHostActivity.FRAGMENT));
        assertEquals("shake3", next.getBundleExtra("extra").getString("sign"));
        assertTrue(shownTab() instanceof ShakeYyFragment);
    }
}
