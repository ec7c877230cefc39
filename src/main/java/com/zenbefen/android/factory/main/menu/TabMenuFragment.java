/*
 * Builds the app's tab menu from the first five or fewer configured modules and swaps the child
 * fragment shown in the container when a tab is picked. onCreateView inflates the layout only once
 * and reuses it. setAppDataToView refills the column bar each time the view is created. A tab
 * choice goes switchModual → changeChild (with an optional password check) → goChild, which either
 * opens something outside the container or shows a cached or new fragment. The bundle, mPos,
 * mLastPos, oldSign and sign fields are shared across these steps. Tab icons load asynchronously
 * into normal and press maps, and a state selector is rebuilt from them as each image arrives.
 */
package com.zenbefen.android.factory.main.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app4x.R;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.interfaces.IGoNextListener;
import com.zenbefen.android.factory.login.ILoginListener;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.ui.util.ReflectResourceUtil;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.LogUtil;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.SystemBarTintUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.comp.CompColumnBarBase;
import com.zenbefen.android.factory.views.comp.CompUtil;
import com.zenbefen.android.factory.widget.CustomToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TabMenuFragment extends BaseSimpleFragment {

    private View mContentView;

    /**
     * Looks up ids in mContentView rather than the fragment's own view, so it only works once
     * onCreateView has assigned mContentView.
     */
    @Override
    protected View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /**
     * Tab entries rebuilt by setAppDataToView; a tab's index in this list equals its position in
     * the column bar.
     */
    private ArrayList<TabData> titles = new ArrayList<TabData>();

    private int tabCount;
    private boolean mDBIsNull = true;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Computed before initTabLayout because the bar is added with this height; the default is
        // 50 dp.
        menuHeight = Util.dip2px(ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuHeight", 50));
        menuIconSize = Util.dip2px(ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/menuIconSize", "40")));
        // The view is built only once. On later calls the cached view is detached from its old
        // parent below, because Android refuses to add a view that already has a parent.
        if (mContentView == null) {
            mContentView = mLayoutInflater.inflate(R.layout.main_tab, null);
            initBaseViews(mContentView);
            initTabLayout();
            SystemBarTintUtil.initBarForLollipop(getActivity(), 0, mContentView, "");
        }

        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }

        // Registered on every onCreateView; onDetach unregisters it.
        LoginUtil.getInstance(mContext).register(this);
        setAppDataToView();

        return mContentView;
    }

    private FrameLayout columnBarLayout;
    private ImageView tab_layout_bg;
    private CompColumnBarBase mCompColumnBarBase;
    private int menuHeight;

    /**
     * If CompUtil gives no bar, only the failure layout is shown and no retry listener is set, so
     * later calls to setAppDataToView take their early-return path.
     */
    private void initTabLayout() {
        columnBarLayout = (FrameLayout) findViewById(R.id.tab_layout);
        tab_layout_bg = (ImageView) findViewById(R.id.tab_layout_bg);
        mCompColumnBarBase = CompUtil.getColumnBar(mContext, null);

        if (mCompColumnBarBase == null) {
            mRequestLayout.setVisibility(View.GONE);
            mLoadingFailureLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            FrameLayout.LayoutParams lpt = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuHeight);
            columnBarLayout.addView(mCompColumnBarBase, lpt);

            // A resource id of 0 means no drawable named menu_picture exists, and the background
            // is then left as it is.
            int rid = ReflectResourceUtil.getDrawableId(mContext, "menu_picture");
            if (rid != 0) {
                ThemeUtil.setBackground(mContext, tab_layout_bg, rid);
            }

            View divider = findViewById(R.id.divider);
            RelativeLayout.LayoutParams dividerpar = (RelativeLayout.LayoutParams) divider.getLayoutParams();
            // The divider height defaults to 1 dp, and its colour defaults to "#00ffffff", which
            // has zero alpha and is fully transparent.
            dividerpar.height = Util.dip2px(ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuDividerHeight", 1));
            divider.setBackgroundColor(ConfigureUtils.parseColor(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/menuDividerColor", "#00ffffff")));

            // Tapping the failure layout retries the whole tab build.
            mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    setAppDataToView();
                }
            });
        }

    }

    /**
     * Needs a bar and a non-empty module list; otherwise it only shows the failure layout.
     */
    protected void setAppDataToView() {

        int maxTabCount = 5;

        if (mCompColumnBarBase == null || ConfigureUtils.mAppList == null || ConfigureUtils.mAppList.size() == 0) {
            mRequestLayout.setVisibility(View.GONE);
            mLoadingFailureLayout.setVisibility(View.VISIBLE);
            return;
        }
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);

        titles.clear();
        // Caps tabs at maxTabCount; for example, 7 modules give 5 tabs and 3 modules give 3.
        tabCount = ConfigureUtils.mAppList.size() <= maxTabCount ? ConfigureUtils.mAppList.size() : maxTabCount;
        for (int i = 0; i < tabCount; i++) {
            TabData td = new TabData(ConfigureUtils.mAppList.get(i).getName(), ConfigureUtils.mAppList.get(i));
            titles.add(td);
        }

        // ColorStateList picks the first matching state set, so selected tabs get the press colour
        // (default #666666) and all other tabs the normal colour (default #333333).
        int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_selected}};
        int[] color = new int[]{Color.parseColor(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/menuTextPressColor", "#666666")),
                Color.parseColor(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/menuTextNormalColor", "#333333"))};
        final ColorStateList colorStateList = new ColorStateList(states, color);
        // The config value is passed to setTextSize, which reads a plain number as sp.
        final int textSize = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/menuTextSize", "15"));


        mCompColumnBarBase.setMaxCount(tabCount).isMainTab(true).setColumnAverage(true)
                .setIColumnBarCursor(new CompColumnBarBase.IColumnBarCursor() {

                    @Override
                    public View getCursorView() {
                        View mCursorView = LayoutInflater.from(mContext).inflate(R.layout.comp_columnbar_cursor, null);
                        // 游标线
                        mCursorView.findViewById(R.id.comp_columnbar_cursorline).setVisibility(View.GONE);
                        // 游标色
                        mCursorView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/tabmoduleselectcolor", "#ffffff"));

                        return mCursorView;
                    }
                }).setIColumnBarItem(new CompColumnBarBase.IColumnBarItem() {

            @Override
            public View getItemView(int position, TabData bean) {
                ModuleBean tagbean = (ModuleBean) bean.getTag();
                View tabView = mLayoutInflater.inflate(R.layout.main_tab_item, null);

                ImageView icon = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
                TextView textBig = (TextView) tabView.findViewById(R.id.tv_tab_text_big);
                TextView text = (TextView) tabView.findViewById(R.id.tv_tab_text);
                text.setTextColor(colorStateList);
                textBig.setTextColor(colorStateList);
                text.setTextSize(textSize);
                textBig.setTextSize(textSize);
                String sign = tagbean.getId();
                String module_id = tagbean.getModule_id();
                String name = tagbean.getName();
                String english_name = tagbean.getEname();
                // Style 1 shows the name over the English name, style 2 shows only an icon at
                // menuIconSize, and style 3 shows a 30 dp icon with the name. Any other value
                // leaves the item as the layout inflates it.
                switch (ConfigureUtils.getMenuStyle()) {
                    case 1:
                        textBig.setVisibility(View.VISIBLE);
                        text.setVisibility(View.VISIBLE);

                        textBig.setText(name);
                        text.setText(english_name);
                        break;
                    case 2:
                        icon.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams paramas = new LinearLayout.LayoutParams(menuIconSize, menuIconSize);
                        icon.setLayoutParams(paramas);
                        loadTabImage(module_id, icon, menuIconSize, menuIconSize);
                        break;
                    case 3:
                        icon.setVisibility(View.VISIBLE);
                        text.setVisibility(View.VISIBLE);
                        text.setText(name);

                        icon.setLayoutParams(new LinearLayout.LayoutParams(Util.dip2px(30), Util.dip2px(30)));
                        loadTabImage(module_id, icon, Util.dip2px(30), Util.dip2px(30));
                        break;
                }
                return tabView;
            }
        }).setPageSelectListener(new OnPageSelectListener() {

            @Override
            public void onPageSelect(int position) {
                switchModual(position);
            }
        }).setTagsList(titles).showColunmBar();

        mCompColumnBarBase.setPageSelectListener(new OnPageSelectListener() {

            @Override
            public void onPageSelect(int position) {
                switchModual(position);
            }
        });
        // Runs only until the first tab has been shown. With startAppLoginFirst set to "1" and no
        // user token, login comes first. isFirstFocus stays true until login succeeds, so a later
        // rebuild asks again, and a cancelled login leaves the container empty.
        if (isFirstFocus) {
            String value = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/startAppLoginFirst", "");
            if (TextUtils.equals("1", value) && TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                goLogin();
            } else {
                switchModual(0);
                isFirstFocus = false;
            }
        }
    }

    /**
     * On success it opens tab 0 and clears isFirstFocus; a cancelled login does nothing.
     */
    public void goLogin() {
        LoginUtil.getInstance(mContext).goLogin("sign", new ILoginListener() {
            @Override
            public void onLoginSuccess(Context mContext) {
                switchModual(0);
                isFirstFocus = false;
            }

            @Override
            public void onLoginCancel(Context mContext) {

            }
        });
    }

    /**
     * mPos is the tab last requested, and mLastPos is the tab whose fragment was last shown. The
     * bar is moved back to mLastPos when a request opens something outside the fragment container
     * or nothing.
     */
    private boolean isFirstFocus = true;
    private int mPos = 0;
    private int mLastPos = 0;
    /**
     * Child fragments cached by module sign; Util.changeMainFragment receives this map along with
     * the old and new signs.
     */
    private HashMap<String, Fragment> fmap = new HashMap<String, Fragment>();
    /**
     * Sign of the module whose fragment is currently shown, or null before the first swap.
     */
    private String oldSign = null;

    /**
     * position must be less than titles.size(). The shared bundle is reused and its "sign" value
     * is overwritten with the tab's module_id.
     */
    public void switchModual(int position) {
        mPos = position;
        TabData bean = titles.get(position);
        if (bundle == null)
            bundle = new Bundle();
        bundle.putString("sign", ((ModuleBean) bean.getTag()).getModule_id());
        changeChild(bundle);
    }

    private Bundle bundle;

    /**
     * Entry point from a bundle: the module's config "id" is matched against the tab list. A match
     * switches to that tab, no match opens the module outside the container, and unknown module
     * data does nothing. The caller's bundle becomes the shared bundle, so later puts in goChild
     * write into it.
     */
    public void switchModual(Bundle bundle) {
        if (bundle != null) {
            this.bundle = bundle;
            sign = bundle.getString("sign");
            Map<String, String> module_data = ConfigureUtils.getModuleData(sign);
            if (module_data != null) {
                mPos = containsModual(module_data.get("id"));
                if (titles.size() > mPos && mPos >= 0) {
                    bundle.putString("sign", ((ModuleBean) titles.get(mPos).getTag()).getModule_id());
                    changeChild(bundle);
                } else {
                    Go2Util.startExtraModule(mContext, bundle);
                }
            }
        }

    }

    /**
     * Linear search by ModuleBean id that returns -1 when nothing matches. A null entry ends the
     * search early, and a null tag is skipped. For example, with tab ids [a, b, c], looking up "b"
     * gives 1.
     */
    public int containsModual(String id) {
        int pos = -1;
        if (titles != null) {
            for (int i = 0, j = titles.size(); i < j; i++) {
                TabData tabDate = titles.get(i);
                if (tabDate == null) {
                    break;
                }
                ModuleBean modualData = (ModuleBean) tabDate.getTag();
                if (modualData == null) {
                    continue;
                }
                if (TextUtils.equals(modualData.getId(), id)) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * When the module's api config has needVerifyPassword "1", Util.isNeedCheck decides through a
     * callback, and goChild runs only if it passes true.
     */
    @SuppressLint("CommitTransaction")
    public void changeChild(Bundle bundle) {
        sign = bundle.getString("sign");
        final Map<String, String> chlidData = ConfigureUtils.getModuleData(sign);

        Map<String, String> api_data = null;
        if (chlidData != null) {
            api_data = ConfigureUtils.toMap(chlidData.get("api"));
        }
        //权限验证
        if (api_data != null && TextUtils.equals("1", ConfigureUtils.getMultiValue(api_data, "needVerifyPassword", ""))) {
            String url = ConfigureUtils.getUrl(api_data, "activity_go");
            Util.isNeedCheck(mContext, url, sign, new IGoNextListener() {
                @Override
                public void goNext(boolean isNext) {
                    if (isNext) {
                        goChild(chlidData);
                    }
                }
            });
        } else {
            goChild(chlidData);
        }
    }

    private void goChild(Map<String, String> chlidData) {
        // With tabar_navi true the module opens as a separate screen. The container keeps its
        // fragment, so the bar is moved back to mLastPos.
        if (ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(chlidData, "attrs/tabar_navi", "0"))) {//tabar_navi=1时以activity跳转方式
            bundle.putString("sign", sign);
            Go2Util.startExtraModule(mContext, bundle);
            mCompColumnBarBase.updatePosition(mLastPos, true);
        } else {
            ModuleBean mBean = ConfigureUtils.getModuleBeanBySign(sign);
            String outlink = mBean == null ? "" : mBean.getOutlink();
            // A non-empty outlink that is not http or https is routed through Go2Util.goTo. Empty
            // or web outlinks fall through to the fragment path.
            if (!TextUtils.isEmpty(outlink) && !outlink.startsWith("http://") && !outlink.startsWith("https://")) {
                Go2Util.goTo(mContext, "", outlink, "", null);
                mCompColumnBarBase.updatePosition(mLastPos, true);
            } else {
                LogUtil.d(oldSign + "  " + sign);
                // Picking the module already shown does nothing, which avoids a repeated fragment
                // swap and a duplicate analytics event.
                if (!TextUtils.equals(oldSign, sign)) {
                    UmengUtil.onEvent(mContext, sign);
                    mCompColumnBarBase.updatePosition(mPos, true);
                    // Reuses a cached fragment before asking ConfigureUtils to build a new one
                    // from the bundle.
                    fragment = fmap.get(sign);
                    if (fragment == null) {
                        bundle.putString("sign", sign);
                        fragment = ConfigureUtils.getFragment(bundle);
                        // When no fragment exists for the module, oldSign and mLastPos stay
                        // unchanged, and the bar goes back to mLastPos.
                        if (fragment == null) {
                            mCompColumnBarBase.updatePosition(mLastPos, true);
                            CustomToast.showToast(mContext, Util.getString(R.string.no_module), 100);
                            return;
                        }
                    }
                    FragmentTransaction tran = getChildFragmentManager().beginTransaction();
                    // changeMainFragment returns the sign that becomes the new oldSign.
                    oldSign = Util.changeMainFragment(tran, R.id.frameLayout, fmap, oldSign, sign, fragment, bundle);
                    // mLastPos moves only after a successful swap, so later fallbacks return the
                    // bar to the tab actually displayed.
                    mLastPos = mPos;
                }
            }
        }
    }

    private Fragment fragment;


    /**
     * Unregisters the login listener, then clears Fragment's private mChildFragmentManager field
     * by reflection. If the field cannot be found or set, the error is rethrown unchecked.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            LoginUtil.getInstance(mContext).unregister(this);
            //通过反射将mChildFragmentManager置空
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Set in onCreateView from attrs/menuIconSize (default 40 dp) and used for style 2 icons.
     */
    private int menuIconSize = 0;

    /**
     * The sign parameter receives a module_id, which is the key into mAppMap and into both
     * drawable maps. It starts two independent async loads, one for the normal icon and one for
     * the pressed icon, in either order. Each result, or the asset "module_<id>" or
     * "module_<id>_press" on failure, is stored and triggers a selector rebuild, so the icon shows
     * whatever has arrived so far.
     */
    private void loadTabImage(String sign, final ImageView tabImage, int width, int height) {
        final String s = sign;
        ModuleBean bean = ConfigureUtils.mAppMap.get(sign);
        final String module_Id = bean.getId();
        final ImageData icon1 = bean.getNormal_pic();
        String iconurl1 = ImageLoaderUtil.getImageUrlByWidthHeight(ImageLoaderUtil.setImageLoadMap(icon1.getUrl(), ImageLoaderUtil.loading_50, width, height, icon1.getWidth(), icon1.getHeight()), width, height);
        ImageLoaderUtil.loadingImg(mContext, iconurl1, new ImageLoaderUtil.LoadingImageListener() {
            @Override
            public <T> void onResourceReady(T t) {
                Drawable normal = new BitmapDrawable((Bitmap) t);
                normalMap.put(s, normal);
                setabSelector(s, tabImage);
            }

            @Override
            public void onLoadFailed() {
                Drawable normal = ThemeUtil.getDrawableFromAssets("module_" + module_Id);
                normalMap.put(s, normal);
                setabSelector(s, tabImage);
            }
        });
        final ImageData icon2 = bean.getPress_pic();
        String iconurl2 = ImageLoaderUtil.getImageUrlByWidthHeight(ImageLoaderUtil.setImageLoadMap(icon2.getUrl(), ImageLoaderUtil.loading_50, width, height, icon2.getWidth(), icon2.getHeight()), width, height);
        ImageLoaderUtil.loadingImg(mContext, iconurl2, new ImageLoaderUtil.LoadingImageListener() {
            @Override
            public <T> void onResourceReady(T t) {
                Drawable pressed = new BitmapDrawable((Bitmap) t);
                pressMap.put(s, pressed);
                setabSelector(s, tabImage);
            }

            @Override
            public void onLoadFailed() {
                Drawable pressed = ThemeUtil.getDrawableFromAssets("module_" + module_Id + "_press");
                pressMap.put(s, pressed);
                setabSelector(s, tabImage);
            }
        });
    }

    /**
     * Keyed by module_id and not cleared on rebuild, so icons loaded earlier stay available.
     */
    private HashMap<String, Drawable> pressMap = new HashMap<>();
    private HashMap<String, Drawable> normalMap = new HashMap<>();

    /**
     * Pressed states are added before the empty state set because StateListDrawable uses the first
     * match, and the empty set matches every state. With only the normal image the icon never
     * changes; with neither image it shows an empty drawable.
     */
    private void setabSelector(String sign, ImageView tabImage) {
        Drawable pressed = pressMap.get(sign);
        Drawable normal = normalMap.get(sign);
        StateListDrawable stateListDrawable = new StateListDrawable();

        if (pressed != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressed);
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, pressed);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        }
        if (normal != null) {
            stateListDrawable.addState(new int[]{}, normal);
        }
        tabImage.setImageDrawable(stateListDrawable);
    }
}
