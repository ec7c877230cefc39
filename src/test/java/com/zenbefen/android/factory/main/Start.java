/*
 * A one-shot Robolectric run of MainActivity against the in-process API server, on a 360x640 dp
 * screen with native graphics so that drawing yields real pixels. start() needs the server's
 * address before it loads settings, because settings() rewrites the packaged api_base text to that
 * address. Videos get a fixed duration before the activity exists. After a timed wait that keeps
 * draining the main looper, texts() gathers the visible texts and the decor view is drawn into a
 * bitmap.
 */
package com.zenbefen.android.factory.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.server.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

/**
 * The start command (see README): `mvn -q -B test -Dtest=Start`. Starts the local API server,
 * loads the packaged settings with their addresses pointed at it, runs the launcher, prints the
 * text the screen shows and saves the screen as target/start.png. Not a test: its name keeps it
 * out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        // start() reuses a server that is already running, so a second call returns the same base.
        String base = ApiServer.start();
        ConfigureUtils.initConfigData(settings(base));
        // Robolectric's MediaPlayer decodes nothing: every video plays as one of 2 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));

        // setup() drives create, start and resume, so the launcher has already sent its first
        // requests when the wait below begins.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the screens' requests answer.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        texts(root, text);
        System.out.println("API server: " + base);
        System.out.println("Screen text:" + text);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The decor view has its laid-out size from the qualifiers. A view that was never measured
        // would have width 0, and createBitmap would reject it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        OutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen picture: " + png.getAbsolutePath());
    }

    /** The packaged settings with their addresses (api_base and those under it) at base. */
    public static String settings(String base) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(ConfigureUtils.SETTINGS_FILE);
        // The \A delimiter matches only at the start of input, so next() returns the whole asset
        // as one token; an empty asset makes next() throw NoSuchElementException.
        String settings = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // Every occurrence of the old api_base text is replaced, which also moves addresses that
        // begin with it. For example, with api_base OLD, a value OLD + "list" becomes base +
        // "list".
        return settings.replace(new JSONObject(settings).getJSONObject("systemset").getString("api_base"), base);
    }

    /**
     * Depth first, in child order, each non-empty text goes on its own indented line. A view that
     * is not shown, whether hidden itself, under a hidden ancestor or detached, is skipped
     * together with all its children.
     */
    private static void texts(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
