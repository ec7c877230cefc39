/*
 * Boots the app on a single screen: it loads settings if none are loaded yet, starts the image
 * loader once, and then adds the chosen menu fragment into a FrameLayout built in code. The menu
 * is added only on a fresh start, after the debug-settings step calls back. runOnUiThread keeps
 * the fragment transaction on the main thread, whatever thread that callback comes from.
 */
package com.zenbefen.android.factory.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenbefen.android.app4x.R;
import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.main.menu.MenuFrameLeftFragment;
import com.zenbefen.android.factory.main.menu.TabMenuFragment;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.LogUtil;
import com.zenbefen.android.factory.util.WriteConfigures;

/**
 * The app's start. It loads the settings packaged with the app (ConfigureUtils.SETTINGS_FILE in
 * assets) unless settings are loaded already, starts the image loader, fetches the debug settings
 * zip where the settings ask for it (WriteConfigures) and shows the main menu:
 * the bottom tab menu, or the side menu when the settings' attrs/mainUI is "menu".
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main screen is the app's last: a swipe does not close it.
        setSwipeBackEnable(false);
        // An empty app list means no settings were loaded yet in this process; a failure is only
        // logged and the screen still goes on.
        if (ConfigureUtils.mAppList.isEmpty()) {
            try {
                ConfigureUtils.initConfigData();
            } catch (Exception e) {
                // No settings: the menu shows its failure layer.
                LogUtil.d("settings: " + e);
            }
        }
        // The image loader is a process-wide singleton, so the init is skipped when an earlier
        // start already did it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        FrameLayout content = new FrameLayout(this);
        // The container needs this id both for the add below and for the fragment manager to put
        // fragments back after recreation.
        content.setId(R.id.main_content);
        setContentView(content);
        // On recreation the fragment manager restores the menu itself, so adding it again would
        // stack a second menu over it.
        if (savedInstanceState == null) {
            // In debug mode the settings zip is fetched and unpacked first; the menu follows its settings.
            WriteConfigures.downloadConfigures(this, () -> runOnUiThread(this::showMenu));
        }
    }

    private void showMenu() {
        // Reads attrs/mainUI with "tabbed" as fallback; only the exact value "menu" picks the side
        // menu, and any other value picks the tabs.
        Fragment menu = "menu".equals(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/mainUI", "tabbed"))
                ? new MenuFrameLeftFragment() : new TabMenuFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, menu).commit();
    }
}
