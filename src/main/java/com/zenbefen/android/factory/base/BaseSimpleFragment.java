/*
 * Builds a module fragment's screen from base_layout: an action bar, a content area and the
 * loading and failure layers, with the subclass's own view placed into the content area.
 * onCreateView inflates the layout, forwards bar taps to onMenuClick, keeps the two layers in the
 * fields BaseFragment works with, sets up the bar through initActionBar, and only then asks
 * getContentView for the content. Subclasses change the result by overriding getContentView,
 * initActionBar, isBelowActionBar and onMenuClick rather than onCreateView.
 */
package com.zenbefen.android.factory.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.ModuleHostActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.util.ConfigureUtils;

/**
 * The base of a module's own fragment: an action bar (its menus go to onMenuClick) over the
 * content that getContentView gives, with the loading and failure layers over the content. The
 * bar shows the module's name, and a back button when the module is a screen of its own. When
 * isBelowActionBar is false the content fills the screen under the bar.
 */
public class BaseSimpleFragment extends BaseFragment {
    /**
     * Set in onCreateView, so it is null before the view exists; subclasses may add menus or
     * change the title from getContentView, because the bar is already set up by then.
     */
    protected HogeActionBar actionBar;
    /** The selected tab of a fragment that has tabs. */
    protected int index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attach set to false because the fragment manager adds the returned view
        // itself; passing true would try to add it twice.
        View root = mLayoutInflater.inflate(R.layout.base_layout, container, false);
        actionBar = root.findViewById(R.id.base_actionbar);
        // Every tap id is forwarded, so subclasses only override onMenuClick; the qualified
        // BaseSimpleFragment.this is needed because an unqualified call inside the listener would
        // call the listener's own onMenuClick and recurse forever.
        actionBar.setOnMenuClickListener(new HogeActionBar.OnMenuClickListener() {
            @Override
            public void onMenuClick(int mid, View v) {
                BaseSimpleFragment.this.onMenuClick(mid, v);
            }
        });
        ViewGroup content = root.findViewById(R.id.base_content);
        // The cast requires base_content to sit directly in a RelativeLayout in base_layout;
        // without the BELOW rule the content starts at the top and the bar covers its first rows.
        if (isBelowActionBar()) {
            ((RelativeLayout.LayoutParams) content.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.base_actionbar);
        }
        mRequestLayout = root.findViewById(R.id.request_layout);
        mLoadingFailureLayout = root.findViewById(R.id.loading_failure_layout);
        // Runs before getContentView, so a subclass's content code sees the title, back button and
        // colour already applied and can override them.
        initActionBar();
        View view = getContentView(inflater);
        if (view != null) {
            // addView throws IllegalStateException for a view that still has a parent, so a
            // content view cached by a subclass and returned again after the view is recreated is
            // detached from its old parent first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Index 0 makes the content the first child of base_content, so any children the
            // layout already has there are drawn over it; a null view leaves the area empty.
            content.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return root;
    }

    /** The fragment's content; null for none. */
    protected View getContentView(LayoutInflater inflater) {
        return null;
    }

    protected void initActionBar() {
        // The test is on the host's class, so any subclass of ModuleHostActivity also shows the
        // back button and any other host hides it.
        actionBar.setBackVisible(mActivity instanceof ModuleHostActivity);
        // When the sign matches no module the title keeps whatever base_layout sets; the lookup is
        // made a second time for the name.
        if (ConfigureUtils.getModuleBeanBySign(sign) != null) {
            actionBar.setTitle(ConfigureUtils.getModuleBeanBySign(sign).getName());
        }
        // The bar colour is read from the colorScheme attribute through ConfigureUtils, from
        // module_data and the shared config_map, with "#ff4c87" passed as the last argument; it
        // runs on every onCreateView, so a recreated view is repainted.
        actionBar.setBackgroundColor(ConfigureUtils.getMultiColorByMain(module_data, ConfigureUtils.config_map, "attrs/colorScheme", "attrs/colorScheme", "#ff4c87"));
    }

    /**
     * Read once per onCreateView, before the content is added; a result that changes later has no
     * effect on a view already built.
     */
    protected boolean isBelowActionBar() {
        return true;
    }

    /** A tap on the action bar: the back button (HogeActionBar.BACK) goes back. */
    public void onMenuClick(int mid, View v) {
        // Any other id is ignored here, so a subclass that overrides this should call super to
        // keep the back button working.
        if (mid == HogeActionBar.BACK) {
            goBack();
        }
    }

    /**
     * Searches mContentView rather than the root built in onCreateView, so it finds only views
     * under whatever BaseFragment holds there.
     */
    protected View findViewById(int id) {
        return mContentView.findViewById(id);
    }
}
