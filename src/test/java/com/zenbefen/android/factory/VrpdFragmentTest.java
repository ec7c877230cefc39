/*
 * Tests VrpdFragment as hosted by ModuleHostActivity, which is given the fragment's class name and
 * an "extra" bundle carrying the url. open() builds that intent, runs the activity through setup
 * and then idles the main looper for 500 ms, so any delayed start has run before the assertions.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VrpdFragmentTest {

    private ActivityController<ModuleHostActivity> open(String url) {
        Bundle extra = new Bundle();
        extra.putString("url", url);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleHostActivity.class)
                .putExtra(ModuleHostActivity.FRAGMENT, VrpdFragment.class.getName()).putExtra("extra", extra);
        ActivityController<ModuleHostActivity> controller = Robolectric.buildActivity(ModuleHostActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    @Test
    public void playsTheVideoOfTheUrlLooping() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer as it is created, so the test can inspect the fragment's
        // player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vr.mp4");
        assertTrue(video.createNewFile());
        // ShadowMediaPlayer only plays a source that has registered info: here 60000 ms of media
        // with a 100 ms preparation delay, which the 500 ms idle in open() outlasts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 100));
        ActivityController<ModuleHostActivity> controller = open(video.getPath());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertTrue(players.get(0).isLooping());
        // The wake lock is held only while playing; pause releases it, and END after destroy means
        // the player was released.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void aFileTheRendererCannotShowGivesTheToastAndCloses() {
        // A .txt path is not a type the renderer takes, so the toast appears and the host
        // finishes.
        ModuleHostActivity activity = open("/sdcard/readme.txt").get();
        assertEquals("暂时不支持这种类型文件", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
