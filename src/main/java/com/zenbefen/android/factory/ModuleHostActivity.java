/*
 * Hosts one module fragment as a whole screen on top of BaseSimpleActivity. The screen's action
 * bar is hidden and a bare container becomes the content. On a fresh start the fragment is made
 * either by reflection from a class name in the intent or by ConfigureUtils from the screen's
 * bundle, and a failure shows a toast and closes the screen. Swipe-back is routed to the fragment
 * when it is a BaseFragment.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.widget.CustomToast;

/**
 * Runs one module's fragment as a screen of its own. The fragment is the class named by the
 * intent's FRAGMENT extra, else the module of the "extra" bundle's sign; it gets that bundle as its
 * arguments, and the intent keeps it as the Bundle extra "extra". The fragment has its own action
 * bar, so this screen's is hidden; a swipe back is the fragment's left2Right.
 */
public class ModuleHostActivity extends BaseSimpleActivity {
    public static final String FRAGMENT = "fragment";

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosted fragment draws its own bar, so the inherited one would show twice.
        actionBar.setVisibility(View.GONE);
        FrameLayout container = new FrameLayout(this);
        // A fixed id lets the fragment manager put a restored fragment back into this container
        // after a recreation.
        container.setId(R.id.module_host_content);
        setContentView(container);
        // After a recreation the fragment manager has already restored the fragment, so adding
        // another here would stack two.
        fragment = getSupportFragmentManager().findFragmentById(R.id.module_host_content);
        if (fragment == null) {
            fragment = createFragment();
            if (fragment == null) {
                CustomToast.showToast(this, R.string.no_module, 100);
                finish();
                return;
            }
            // The fragment is kept in the field before commit, so left2Right can reach it even
            // before the transaction runs.
            getSupportFragmentManager().beginTransaction().add(R.id.module_host_content, fragment).commit();
        }
    }

    private Fragment createFragment() {
        String name = getIntent().getStringExtra(FRAGMENT);
        if (name == null) {
            // With no class name, the module named by the bundle's sign decides which fragment to
            // use.
            return ConfigureUtils.getFragment(bundle);
        }
        try {
            // This needs a public no-argument constructor: a missing class or constructor lands in
            // the catch below and gives null, which closes the screen.
            Fragment f = (Fragment) Class.forName(name).getDeclaredConstructor().newInstance();
            // The fragment gets a copy of the bundle, so its changes to its arguments do not
            // change the activity's bundle.
            f.setArguments(new Bundle(bundle));
            return f;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Override
    protected void left2Right() {
        // Only a BaseFragment can decide about swipe-back (its mCanL2R); any other fragment gets
        // the activity's default, which is to go back.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).left2Right();
        } else {
            super.left2Right();
        }
    }
}
