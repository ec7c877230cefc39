/*
 * Sets up the fields shared by the app's fragments in onAttach: the arguments bundle, the module
 * sign, the module and api settings, the database, the request util and preferences. It also keeps
 * the loading and failure layers for the content and handles swipe-back. Subclasses read these
 * fields in onCreateView and later, so they are valid only after the fragment is attached.
 */
package com.zenbefen.android.factory.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.SharedPreferenceService;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.widget.CustomToast;
import com.zenbefen.android.library.bean.EventBean;

import net.tsz.afinal.db.FinalDb;

import java.util.Map;

/**
 * The base of the app's fragments. The module is the arguments' "sign", or the "module_id" of
 * module_data when a subclass sets module_data itself; api_data is the module's "api". A
 * fragment that registers with EventUtil gets every event in onEventMainThread.
 */
public class BaseFragment extends Fragment {
    protected Context mContext;
    protected Activity mActivity;
    protected View mContentView;
    protected LayoutInflater mLayoutInflater;
    protected Bundle bundle;
    protected String sign;
    protected Map<String, String> module_data;
    protected Map<String, String> api_data;
    protected FinalDb fdb;
    protected DataRequestUtil mDataRequestUtil;
    protected SharedPreferenceService mSharedPreferenceService;
    protected View mRequestLayout;
    protected View mLoadingFailureLayout;
    /** Whether a swipe from left to right goes back. */
    protected boolean mCanL2R = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
        mLayoutInflater = LayoutInflater.from(context);
        bundle = getArguments();
        // A sign set by a subclass before attach wins over the arguments; only a null sign is
        // filled in.
        if (sign == null && bundle != null) {
            sign = bundle.getString("sign");
        }
        // A subclass that sets module_data but gives no sign gets the sign from module_data's
        // "module_id".
        if (sign == null && module_data != null) {
            sign = module_data.get("module_id");
        }
        // Looked up only when no subclass has set it, so a module_data set beforehand is kept as
        // it is.
        if (module_data == null) {
            module_data = ConfigureUtils.getModuleData(sign);
        }
        // api_data is rebuilt on every attach from module_data's "api" entry, with "" when there
        // is none.
        api_data = ConfigureUtils.toMap(ConfigureUtils.getSingleValue(module_data, "api", ""));
        fdb = Util.getFinalDb();
        mDataRequestUtil = DataRequestUtil.getInstance(context);
        mSharedPreferenceService = SharedPreferenceService.getInstance(context);
    }

    /** initBaseViews(mContentView). */
    protected void initBaseViews() {
        initBaseViews(mContentView);
    }

    /**
     * Takes the loading and failure layers from view (its layout may include base_request_layout
     * and base_loading_failure_layout), else the ones the fragment has, else adds them to view;
     * then shows the loading layer.
     */
    protected void initBaseViews(View view) {
        // For each layer the order is: one found in view, then the one the fragment already has,
        // then a new one from the layout.
        mRequestLayout = BaseViews.find(mLayoutInflater, view, R.id.request_layout, mRequestLayout, R.layout.base_request_layout);
        mLoadingFailureLayout = BaseViews.find(mLayoutInflater, view, R.id.loading_failure_layout, mLoadingFailureLayout, R.layout.base_loading_failure_layout);
        BaseViews.show(mRequestLayout, false, mLoadingFailureLayout);
    }

    /** Loaded: content instead of the loading and failure layers. */
    protected void showContentView(boolean anim, View content) {
        // Shows the content and hides both layers; anim is passed on to BaseViews.show.
        BaseViews.show(content, anim, mRequestLayout, mLoadingFailureLayout);
    }

    public void onEventMainThread(EventBean event) {
    }

    public void showToast(String text, int type) {
        CustomToast.showToast(mContext, text, type);
    }

    public void showToast(int resId, int type) {
        CustomToast.showToast(mContext, resId, type);
    }

    /** Closes the screen the fragment is on. */
    public void goBack() {
        // Finishes the whole activity, so a fragment that shares the screen with others closes
        // them too.
        mActivity.finish();
    }

    /** A swipe from left to right: back, while mCanL2R. */
    public void left2Right() {
        if (mCanL2R) {
            goBack();
        }
    }
}
