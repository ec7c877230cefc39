/*
 * Robolectric tests of SphericalRenderer driven through a PanoramaView on the main looper. show
 * builds a renderer for one source, attaches it to a 640x480 view, resumes it and runs 100 ms of
 * frames. touch injects multi-pointer MotionEvents, and frames advances the looper so the renderer
 * applies them. The tests read the holder's yaw, the camera's field of view and z, the source
 * manager, textures and player state to check dragging, flinging, pinching, head tracking, source
 * switching, style animation and capture. The shared lists collect every load result and every
 * MediaPlayer created, so later assertions can look back across one or more show calls.
 */
package com.melsatra.insta360.sdk.render.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.exception.SourceException;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.source.ISource;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.source.SourceFactory;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360.sdk.render.view.PanoramaView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SphericalRendererTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> loaded = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();
    private String video;
    private SphericalRenderer renderer;
    private PanoramaView view;
    /**
     * Each test can replace this before calling show, because show reads the field when it builds
     * the renderer.
     */
    private IRenderEffectStrategy strategy = new FishEyeStrategy();

    @Before
    public void setUp() throws Exception {
        // Records every MediaPlayer Robolectric creates, so players.get(0) is the one for the
        // first video shown.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        video = file("pano.mp4").getPath();
        // ShadowMediaPlayer serves this empty file as a 10000 ms video that prepares after 50 ms,
        // and the 100 ms of frames in show covers that delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(10000, 50));
    }

    private File file(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only .png names get content, a 40x20 bitmap; any other name leaves an empty file.
            if (name.endsWith(".png")) {
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file;
    }

    private void show(String url, boolean finger) throws Exception {
        // A fresh renderer per call, with the load listener attached before the view starts it, so
        // this source's load result lands in loaded.
        renderer = new SphericalRenderer(context, SourceFactory.create(url), strategy, new IPlayerFactory.DefaultPlayerFactory());
        renderer.setFinger(finger);
        renderer.setOnLoadSourceListener(new OnLoadSourceListener() {
            @Override public void loadSourceFinish(ISource source) { loaded.add(source); }
            @Override public void loadSourceError(SourceException error) { loaded.add(error); }
        });
        view = new PanoramaView(context);
        view.setRenderer(renderer);
        renderer.resume();
        view.layout(0, 0, 640, 480);
        // Lets the renderer load its source and draw its first frames before the test touches it.
        frames(100);
    }

    private void frames(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(long downTime, int action, float... xy) {
        // Every two floats in xy make one pointer, with ids 0, 1 and so on in order; for example,
        // four floats give two pointers.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.onTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // 10 ms of looper after each event lets the renderer consume it before the next one.
        frames(10);
    }

    private double yaw() {
        // Index 0 of the Euler angles is taken as yaw, the horizontal turn.
        return QuaternionUtils.quaternion2euler(renderer.getHolder().getOrientation())[0];
    }

    @Test
    public void dragAndFlingTurnTheHolderAndPinchZooms() throws Exception {
        show(video, true);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 100, 300);
        for (int x = 120; x <= 200; x += 20) {
            touch(down, MotionEvent.ACTION_MOVE, x, 300);
        }
        double dragged = yaw();
        // Five moves from x 100 to 200 add up to a 100-pixel drag. 0.140625 degrees per pixel
        // times 0.5 times 100 gives 7.03125 degrees of yaw.
        assertEquals(Math.toRadians(0.140625) * 0.5 * 100, dragged, 1e-6);
        touch(down, MotionEvent.ACTION_UP, 220, 300);
        frames(1000);
        // After the finger lifts, the view keeps turning on its own for at least another 0.05
        // radians.
        assertTrue(yaw() > dragged + 0.05);

        down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 100, 300);
        touch(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300, 200, 300);
        touch(down, MotionEvent.ACTION_MOVE, 90, 300, 210, 300);
        // The fingers start 100 px apart and end 120 px apart, a ratio of 1.2. The 105-degree view
        // has a half-angle of 52.5, and its tangent divided by 1.2 gives about 94.7 degrees, so
        // spreading the fingers narrows the view.
        assertEquals(2 * Math.toDegrees(Math.atan(Math.tan(Math.toRadians(52.5)) / 1.2)), renderer.getCurrentCamera().getFieldOfView(), 1e-6);
    }

    @Test
    public void aStrategyGivenToTheConstructorReachesThePinch() throws Exception {
        strategy = new LittleStarStrategy();
        show(video, true);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 100, 300);
        touch(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300, 200, 300);
        touch(down, MotionEvent.ACTION_MOVE, 105, 300, 195, 300);
        // The little-star view starts at 120 degrees. The fingers close from 100 px to 90 px, a
        // ratio of 0.9, so tan 60 divided by 0.9 widens the view to about 125.1 degrees.
        assertEquals(2 * Math.toDegrees(Math.atan(Math.tan(Math.toRadians(60)) / 0.9)), renderer.getCurrentCamera().getFieldOfView(), 1e-6);
    }

    @Test
    public void headTrackingTurnsTheViewToThePhonesTurn() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        show(video, false);
        // With finger control off, the rotation vector sensor drives the view. The values (0, sin
        // 30°, 0, cos 30°) are a 60-degree turn about y.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[]{0, (float) Math.sin(Math.PI / 6), 0, (float) Math.cos(Math.PI / 6)}).build());
        frames(17);
        double turned = yaw();
        // After one 17 ms frame the view has turned only part of the way, less than half of the 60
        // degrees.
        assertTrue(turned > 0 && turned < Math.PI / 6);
        frames(2000);
        // After two more seconds the yaw has settled on the phone's full 60 degrees, π/3.
        assertEquals(Math.PI / 3, yaw(), 1e-5);
    }

    @Test
    public void switchingToTheNextSourceMakesItCurrentAndLoadsIt() throws Exception {
        show(video, false);
        ISource image = SourceFactory.create(file("next.png").getPath());
        renderer.getSourceManager().addSource(image);
        // Adding a source does not show it; the switch does, and the new current source then
        // loads.
        renderer.getSourceManager().switchNextSource();
        frames(50);
        assertSame(image, renderer.getSourceManager().getCurrentSource());
        assertSame(image, loaded.get(loaded.size() - 1));
        // Switching away from the video leaves its MediaPlayer in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void switchingBackAndForthBuildsNewTexturesForTheReleasedOnes() throws Exception {
        show(video, false);
        renderer.getSourceManager().addSource(SourceFactory.create(file("next.png").getPath()));
        Object movie = renderer.getLeftTexture();
        renderer.getSourceManager().switchNextSource();
        frames(50);
        Object image = renderer.getRightTexture();
        renderer.getSourceManager().switchNextSource();
        frames(50);
        // Coming back to the video must build a new left texture instead of reusing the one
        // released on the switch away.
        assertNotSame(movie, renderer.getLeftTexture());
        renderer.getSourceManager().switchNextSource();
        frames(50);
        // Likewise, the image's right texture is rebuilt after it was released.
        assertNotSame(image, renderer.getRightTexture());
    }

    @Test
    public void videoIsPreparedAndAMissingFileIsReported() throws Exception {
        show(video, false);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(0)).getState());
        // The prepared player already has a surface to draw frames into.
        assertNotNull(renderer.getPlayerDelegate().getPlayer().getSurface());
        String gone = new File(context.getCacheDir(), "gone.mp4").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("no file"));
        show(gone, false);
        // A data source registered to throw IOException reaches the listener as a SourceException,
        // which must be the first entry recorded in loaded.
        assertTrue(loaded.get(0) instanceof SourceException);
    }

    @Test
    public void viewStyleChangesThroughAnAnimation() throws Exception {
        show(video, false);
        renderer.setRenderEffectStrategyWithAnimation(new FishEyeStrategy(90, 120, 100, 0));
        frames(50);
        // After 50 ms the field of view is past 105, so it has started moving up from the default
        // toward 120.
        assertTrue(renderer.getCurrentCamera().getFieldOfView() > 105);
        frames(1000);
        assertEquals(120, renderer.getCurrentCamera().getFieldOfView(), 1e-9);
        // After the animation ends, the camera has the new strategy's field of view, 120, and z,
        // 100.
        assertEquals(100, renderer.getCurrentCamera().getZ(), 1e-9);
    }

    @Test
    public void captureHandsTheCallbackABitmapOfTheAskedSize() throws Exception {
        show(video, false);
        List<Bitmap> captured = new ArrayList<>();
        renderer.captureScreen(0, 0, 64, 32, 25f, 20, (bitmap, frameTime) -> captured.add(bitmap));
        frames(50);
        // The callback runs once within 50 ms of frames and receives a bitmap of the requested
        // 64x32, whatever the view's own size.
        assertEquals(1, captured.size());
        assertEquals(64, captured.get(0).getWidth());
        assertEquals(32, captured.get(0).getHeight());
    }
}
