/*
 * Checks WriteConfigures' download of the debug settings zip from the local API server. download()
 * loads minimal settings whose getConfigUrl_android points at a file under files/, then starts
 * downloadConfigures with a listener that sets told. In debug mode the listener is told later, so
 * tests wait with Idle.until and then drain the main looper to show the toast. Outside debug mode
 * the listener runs before the call returns. The last two tests call upZipFile directly on zips
 * built on the spot.
 */
package com.zenbefen.android.factory.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zenbefen.android.app4x.R;
import com.zenbefen.android.factory.Idle;
import com.zenbefen.android.factory.main.MainActivity;
import com.zenbefen.android.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WriteConfiguresTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the listener handed to downloadConfigures; atomic because the waiting test reads it
     * while the download completes elsewhere.
     */
    private final AtomicBoolean told = new AtomicBoolean();
    /**
     * The image loader's cache directory; the asserts find the fetched zip and the unpacked
     * android/ folder here.
     */
    private File dir;

    @Before
    public void setUp() {
        // The flag is static, so without this reset a value set by one test would be seen by the
        // next.
        WriteConfigures.hasConfiguresFiles = false;
        dir = StorageUtils.getCacheDirectory(context);
    }

    private void download(String debug, String file) throws Exception {
        // Only debug and the download URL are set. The server builds files/android.zip on request
        // and serves any other name from its data folder, or answers 404.
        ConfigureUtils.initConfigData("{\"systemset\":{\"debug\":\"" + debug + "\",\"getConfigUrl_android\":\""
                + ApiServer.start() + "files/" + file + "\"}}");
        WriteConfigures.downloadConfigures(context, () -> told.set(true));
    }

    @Test
    public void inDebugModeFetchesAndUnpacksTheSettingsZip() throws Exception {
        download("1", "android.zip");
        // Wait for the listener, then idle the main looper so the toast posted there exists before
        // it is read.
        Idle.until(told::get);
        shadowOf(Looper.getMainLooper()).idle();
        File settings = new File(dir, "android/settings.json");
        // debug is "1" in the unpacked file because the server builds the zip from the packaged
        // settings with debug switched on.
        assertTrue(new String(Files.readAllBytes(settings.toPath()), "UTF-8").contains("\"debug\":\"1\""));
        assertTrue(WriteConfigures.hasConfiguresFiles);
        // The settings are reloaded from the unpacked zip (debug on), not from the packaged ones (debug off).
        assertEquals("1", ConfigureUtils.getSingleValue(ConfigureUtils.systemset_map, "debug", "0"));
        assertEquals("debug模式，配置已下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStartInDebugModeShowsTheFullMenuOfTheUnpackedSettings() throws Exception {
        // Settings with debug on and a single "start" module; the full menu can only come from the
        // zip downloaded at start.
        ConfigureUtils.initConfigData("{\"systemset\":{\"debug\":\"1\",\"getConfigUrl_android\":\"" + ApiServer.start()
                + "files/android.zip\"},\"modules\":[{\"module_id\":\"start\"}]}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the launcher has put a fragment into main_content, which happens only after
        // the settings are in place.
        Idle.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content) != null);
        View menu = activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        assertEquals(View.GONE, menu.findViewById(R.id.loading_failure_layout).getVisibility());
        // Counts the views two levels below tab_layout's first child; the unpacked settings are
        // expected to yield 5.
        assertEquals(5, ((ViewGroup) ((ViewGroup) ((ViewGroup) menu.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(0)).getChildCount());
    }

    @Test
    public void outsideDebugModeTellsTheListenerAtOnce() throws Exception {
        download("0", "android.zip");
        // No wait: with debug "0" the listener has already run when downloadConfigures returns.
        assertTrue(told.get());
        // Nothing is fetched outside debug mode, so no zip appears in the cache directory.
        assertFalse(new File(dir, "android.zip").exists());
    }

    @Test
    public void aFailedDownloadStillTellsTheListenerAndReportsFailure() throws Exception {
        // missing.zip is not in the server's data folder, so the download gets a 404.
        download("1", "missing.zip");
        Idle.until(told::get);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WriteConfigures.hasConfiguresFiles);
        assertEquals("debug模式，配置下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unzippingSkipsEntriesThatLeaveTheFolder() throws Exception {
        // One entry whose name climbs out of the target folder and one ordinary entry, so the test
        // can tell skipping from failing.
        File zip = new File(dir, "slip.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("ok.txt"));
            out.write(2);
        }
        // With the target dir/out/, the entry ../evil.txt would resolve to dir/evil.txt, which the
        // second assert checks is absent.
        WriteConfigures.upZipFile(zip, new File(dir, "out").getPath() + "/");
        assertTrue(new File(dir, "out/ok.txt").exists());
        assertFalse(new File(dir, "evil.txt").exists());
    }

    @Test
    public void unzippingMakesADirectoryEntryAFolderForTheFilesInIt() throws Exception {
        File zip = new File(dir, "dirs.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An explicit directory entry precedes its file; a.txt must land inside conf/ with its
            // single written byte, 3.
            out.putNextEntry(new ZipEntry("conf/"));
            out.putNextEntry(new ZipEntry("conf/a.txt"));
            out.write(3);
        }
        WriteConfigures.upZipFile(zip, new File(dir, "dirs").getPath() + "/");
        assertEquals(3, Files.readAllBytes(new File(dir, "dirs/conf/a.txt").toPath())[0]);
    }
}
