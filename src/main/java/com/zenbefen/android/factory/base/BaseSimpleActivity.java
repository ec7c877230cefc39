/*
 * The base of the module screens. onCreate chooses the bundle, looks up the module's settings from
 * its sign, and builds a root layout that holds the action bar and a content area under it with
 * loading and failure layers. The setContentView overrides put subclass views into that content
 * area. Action bar taps come back through onMenuClick, and the show methods switch between
 * content, loading and failure.
 */
package com.zenbefen.android.factory.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.SharedPreferenceService;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.SystemBarTintUtil;

import net.tsz.afinal.db.FinalDb;

import java.util.Map;

/**
 * The base of a module's screens. The intent's Bundle extra "extra" (else its extras) is the
 * bundle; its "sign" names the module, whose settings give module_data and api_data. The screen
 * is an action bar over the content that setContentView places, with a loading layer and a
 * failure layer over the content (both hidden until initBaseViews shows the loading one).
 */
public class BaseSimpleActivity extends BaseActivity {
    protected HogeActionBar actionBar;
    protected Bundle bundle;
    protected String sign;
    protected Map<String, String> module_data;
    protected Map<String, String> api_data;
    protected FinalDb fdb;
    protected DataRequestUtil mDataRequestUtil;
    protected SharedPreferenceService mSharedPreferenceService;
    protected View mRequestLayout;
    protected View mLoadingFailureLayout;
    protected SystemBarTintUtil tintManager;
    protected View rootLayout;
    private ViewGroup mContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle passed as "extra" wins; otherwise the intent's extras are used, and an empty
        // Bundle when there are none, so bundle is never null afterwards.
        bundle = getIntent().getBundleExtra("extra");
        if (bundle == null) {
            bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        }
        // A missing sign stays null and is passed to the module lookups as it is.
        sign = bundle.getString("sign");
        module_data = ConfigureUtils.getModuleData(sign);
        api_data = ConfigureUtils.toMap(ConfigureUtils.getSingleValue(module_data, "api", ""));
        fdb = Util.getFinalDb();
        mDataRequestUtil = DataRequestUtil.getInstance(this);
        mSharedPreferenceService = SharedPreferenceService.getInstance(this);
        tintManager = new SystemBarTintUtil();

        rootLayout = mLayoutInflater.inflate(R.layout.base_layout, null);
        // The base setContentView is called directly: this class's override would add rootLayout
        // into mContentLayout, which is not set yet.
        super.setContentView(rootLayout);
        actionBar = rootLayout.findViewById(R.id.base_actionbar);
        actionBar.setOnMenuClickListener(new HogeActionBar.OnMenuClickListener() {
            @Override
            public void onMenuClick(int mid, View v) {
                BaseSimpleActivity.this.onMenuClick(mid, v);
            }
        });
        // The content area is placed below the action bar; when the bar is GONE, RelativeLayout
        // lines the content up with the top instead.
        mContentLayout = rootLayout.findViewById(R.id.base_content);
        ((RelativeLayout.LayoutParams) mContentLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.base_actionbar);
        mRequestLayout = rootLayout.findViewById(R.id.request_layout);
        mLoadingFailureLayout = rootLayout.findViewById(R.id.loading_failure_layout);
        // The title is set only when the sign names a known module; otherwise it stays empty.
        if (ConfigureUtils.getModuleBeanBySign(sign) != null) {
            actionBar.setTitle(ConfigureUtils.getModuleBeanBySign(sign).getName());
        }
        // Runs after the bar has been found, and replaces the bar's default background.
        initActionBarColor();
    }

    /** The content goes under the action bar, beneath the loading and failure layers. */
    @Override
    public void setContentView(View view) {
        // Index 0 puts the content under the loading and failure layers, which are the area's
        // later children and so are drawn on top.
        mContentLayout.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(mLayoutInflater.inflate(layoutResID, mContentLayout, false));
    }

    /** The bar takes the module's colour, else the app's main colour. */
    protected void initActionBarColor() {
        // The module's colour scheme, else the one in config_map, else the fixed pink in the call.
        actionBar.setBackgroundColor(ConfigureUtils.getMultiColorByMain(module_data, ConfigureUtils.config_map, "attrs/colorScheme", "attrs/colorScheme", "#ff4c87"));
    }

    /** A tap on the action bar: the back button (HogeActionBar.BACK) goes back. */
    public void onMenuClick(int mid, View v) {
        // Subclasses that add menus override this and should pass BACK on here so the back button
        // keeps working.
        if (mid == HogeActionBar.BACK) {
            goBack();
        }
    }

    /** Takes the layers the content's layout carries, if any, and shows the loading one. */
    protected void initBaseViews() {
        mRequestLayout = rootLayout.findViewById(R.id.request_layout);
        mLoadingFailureLayout = rootLayout.findViewById(R.id.loading_failure_layout);
        BaseViews.show(mRequestLayout, false, mLoadingFailureLayout);
    }

    public void enabledActionBar(boolean enabled) {
        actionBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Loading: the loading layer instead of content. */
    protected void showProgressView(boolean anim, View content) {
        BaseViews.show(mRequestLayout, anim, mLoadingFailureLayout, content);
    }

    /** Failed: the failure layer (a tap on it is the screen's retry) instead of content. */
    protected void showLoadingFailureContainer(boolean anim, View content) {
        // Shows the failure layer and hides the loading layer and the content.
        BaseViews.show(mLoadingFailureLayout, anim, mRequestLayout, content);
    }
}
