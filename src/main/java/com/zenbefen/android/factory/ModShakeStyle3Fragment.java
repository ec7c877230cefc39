/*
 * Shows a screen whose bottom bar switches a child container between a notice fragment and a shake
 * fragment, plus a third button that opens a configured link instead of switching. getContentView
 * inflates and styles the layout, then collects the tab views, attaches one shared click listener,
 * reads the tab labels from module configuration, and finally simulates a click on the tab chosen
 * by index. The listener recolors the two selectable tabs and calls replaceFragment, which swaps
 * the chosen fragment into the container and caches it in fragmentMap by tab number so later
 * clicks reuse it. onDetach clears the child fragment manager through reflection.
 */
package com.zenbefen.android.factory;

import android.graphics.Color;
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

import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.modshakestyle3.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ThemeUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModShakeStyle3Fragment extends BaseSimpleFragment {
    private RelativeLayout main_bottom_layout;
    private View divider;

    private FrameLayout type3_content;

    private LinearLayout shake_notice_ll;
    private LinearLayout shake_yy_ll;
    private LinearLayout shake_contribute_ll;
    private ImageView shake_notice_img, shake_yy_img, shake_contribute_img;
    private TextView shake_notice_text, shake_yy_text, shake_contribute_text;

    /**
     * Parallel lists indexed by tab number, where 0 is the notice tab and 1 the shake tab; the
     * contribute tab is not included because it is never selected.
     */
    private List<TextView> mTabTexts = null;
    private List<ImageView> mTabImgs = null;
    /**
     * Tab labels keyed by "notice", "yao" and "contribute"; loadTab fills the map and initTag
     * reads it.
     */
    private Map<String, String> tag_columns = new HashMap<>();
    /**
     * Unselected icons, and on the next line selected icons, indexed the same way as mTabImgs, so
     * each array needs an entry for both selectable tabs.
     */
    private int[] mTabCommon = new int[]{R.drawable.shake_notice_tab_icon00, R.drawable.shake_yy_tab_icon00};
    private int[] mTabClicked = new int[]{R.drawable.shake_notice_tab_icon01, R.drawable.shake_yy_tab_icon01};
    /**
     * Child fragments already created, keyed by the tab number as a string ("0" or "1");
     * replaceFragment stores into it and the click listener reads from it so a tab is not rebuilt.
     */
    private Map<String, Fragment> fragmentMap = new HashMap<>();

    private void initViews(View v) {
        type3_content = (FrameLayout) v.findViewById(R.id.type3_content);
        main_bottom_layout = (RelativeLayout) v.findViewById(R.id.main_bottom_layout);
        divider = v.findViewById(R.id.divider);

        shake_notice_ll = (LinearLayout) v.findViewById(R.id.shake_notice_ll);
        shake_notice_img = (ImageView) v.findViewById(R.id.shake_notice_img);
        shake_notice_text = (TextView) v.findViewById(R.id.shake_notice_text);

        shake_yy_ll = (LinearLayout) v.findViewById(R.id.shake_yy_ll);
        shake_yy_img = (ImageView) v.findViewById(R.id.shake_yy_img);
        shake_yy_text = (TextView) v.findViewById(R.id.shake_yy_text);

        shake_contribute_ll = (LinearLayout) v.findViewById(R.id.shake_contribute_ll);
        shake_contribute_img = (ImageView) v.findViewById(R.id.shake_contribute_img);
        shake_contribute_text = (TextView) v.findViewById(R.id.shake_contribute_text);
    }


    @Override
    protected View getContentView(LayoutInflater inflater) {
        mContentView = inflater.inflate(R.layout.shake_typethree_main, null);
        initViews(mContentView);

        mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ebebeb"));
        int menuHight = 0;
        // Reserves bottom padding for the app menu unless this is a "more" module. The height is
        // menuActualHeight, else menuHeight, else 50, converted with dip2px.
        if (!ConfigureUtils.isMoreModule(sign)) {
            menuHight = Util.dip2px(ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuActualHeight", ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuHeight", 50)));
        }
        mContentView.setPadding(0, 0, 0, menuHight);
        actionBar.setHide_actionBar(true);
        Util.setVisibility(actionBar, View.GONE);
        // The divider height comes from menuDividerHeight (default 1 dp) and its color from
        // menuDividerColor, which defaults to fully transparent.
        RelativeLayout.LayoutParams dividerpar = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        dividerpar.height = Util.dip2px(ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuDividerHeight", 1));
        divider.setBackgroundColor(ConfigureUtils.parseColor(ConfigureUtils.getSingleValue(ConfigureUtils.config_map, "attrs/menuDividerColor", "#00ffffff")));

        // Order matters here: the tab lists and listeners must exist before setCurrentTab fires a
        // click, and loadTab must fill the labels before initTag applies them.
        collectViews();
        setListeners();
        loadTab();
        initTag();
        // Setting index to 1 makes setCurrentTab click the shake tab, so the shake tab is shown
        // first.
        index = 1;
        setCurrentTab();
        return mContentView;
    }

    private void collectViews() {
        mTabTexts = new ArrayList<>();
        mTabTexts.add(shake_notice_text);
        mTabTexts.add(shake_yy_text);

        mTabImgs = new ArrayList<>();
        mTabImgs.add(shake_notice_img);
        mTabImgs.add(shake_yy_img);
    }

    private void setListeners() {
        MyCommunityTabClickListener myCommunityTabClickListener = new MyCommunityTabClickListener();
        shake_notice_ll.setOnClickListener(myCommunityTabClickListener);
        shake_yy_ll.setOnClickListener(myCommunityTabClickListener);
        shake_contribute_ll.setOnClickListener(myCommunityTabClickListener);
    }

    /**
     * One listener serves all three buttons. Its own index field starts at -1 and shadows the
     * fragment's index, so the first click on either tab always goes through.
     */
    private class MyCommunityTabClickListener implements View.OnClickListener {
        private int index = -1;

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            int tempIndex;
            if (v == shake_notice_ll) {
                tempIndex = 0;
            } else if (v == shake_yy_ll) {
                tempIndex = 1;
            } else if (v == shake_contribute_ll) {
                // The contribute button only opens the configured link, when one is set, and then
                // returns without changing the selected tab or the fragment on screen.
                String module_sign = ConfigureUtils.getMultiValue(module_data, "attrs/internal_external_links", "");
                if (!TextUtils.isEmpty(module_sign)) {
                    Go2Util.goTo(mContext, module_sign, "", "", null);
                }
                return;
            } else {
                return;
            }
            // A repeat click on the selected tab returns here, so the tab is not recolored and its
            // fragment is not replaced.
            if (tempIndex != index) {
                index = tempIndex;
            } else {
                return;
            }

            // Only the two selectable tabs are recolored. The selected tab gets the configured
            // color and its clicked icon, and the other gets gray #999999 and its common icon.
            for (int i = 0; i < 2; i++) {
                if (i == index) {
                    mTabTexts.get(i).setTextColor(ConfigureUtils.getMultiColorByMain(module_data, ConfigureUtils.config_map, "attrs/button_backgroundcolor", "attrs/colorScheme", "#ffffff"));
                    ThemeUtil.setImageResource(mContext, mTabImgs.get(i), mTabClicked[i]);
                } else {
                    mTabTexts.get(i).setTextColor(Color.parseColor("#999999"));
                    ThemeUtil.setImageResource(mContext, mTabImgs.get(i), mTabCommon[i]);
                }
            }
            // A cached fragment is reused; otherwise a new one is built with an empty bundle and
            // replaceFragment caches it.
            if (fragmentMap.get("" + index) != null) {
                replaceFragment(fragmentMap.get("" + index), index + "");
            } else {
                switch (index) {
                    case 0:
                        replaceFragment(new ShakeNoticeFragment(bundle), index + "");
                        break;
                    case 1:
                        replaceFragment(new ShakeYyFragment(bundle), index + "");
                        break;
                    default:
                        replaceFragment(new ShakeNoticeFragment(bundle), index + "");
                        break;
                }
            }
        }
    }

    /**
     * Caches the fragment under key, gives it a new arguments bundle holding only sign, and
     * replaces the contents of type3_content so that one child is shown at a time.
     */
    private void replaceFragment(Fragment fragment, String key) {
        Bundle bundle = new Bundle();
        fragmentMap.put(key, fragment);
        bundle.putString("sign", sign);
        fragment.setArguments(bundle);

        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        tran.replace(R.id.type3_content, fragment);
        tran.commit();

    }

    /**
     * Parses columnSet as comma-separated key=value pairs; for example "notice=News,yao=Shake"
     * gives {notice: News, yao: Shake}. An entry without "=" makes column[1] throw, and the catch
     * then writes all three default labels. An empty setting does the same, because "".split(",")
     * yields one empty entry.
     */
    private void loadTab() {
        try {
            String help_column = ConfigureUtils.getMultiValue(module_data, "attrs/columnSet", "");
            String[] help_column_array = help_column.split(",");
            String[] column;
            for (String aHelp_column_array : help_column_array) {
                column = aHelp_column_array.split("=");
                tag_columns.put(column[0], column[1]);
            }
        } catch (Exception e) {
            tag_columns.put("notice", getString(R.string.shake_notice));
            tag_columns.put("yao", getString(R.string.shake_yy));
            tag_columns.put("contribute", getString(R.string.shake_contribute));
        }
    }

    /**
     * Each label uses its configured text, or the string resource when its key is absent. If the
     * map is empty, for example when columnSet is "," (split yields no entries), the texts from
     * the layout are kept.
     */
    private void initTag() {
        if (!tag_columns.isEmpty()) {
            shake_notice_text.setText(tag_columns.get("notice") == null ? getString(R.string.shake_notice) : tag_columns.get("notice"));
            shake_yy_text.setText(tag_columns.get("yao") == null ? getString(R.string.shake_yy) : tag_columns.get("yao"));
            shake_contribute_text.setText(tag_columns.get("contribute") == null ? getString(R.string.shake_contribute) : tag_columns.get("contribute"));
        }
    }

    /**
     * Turns index into a simulated click so that selection runs through the listener. Index 2
     * clicks the contribute button, which opens its link rather than selecting a tab.
     */
    private void setCurrentTab() {
        switch (index) {
            case 0:
                shake_notice_ll.performClick();
                break;
            case 1:
                shake_yy_ll.performClick();
                break;
            case 2:
                shake_contribute_ll.performClick();
                break;
            default:
                shake_notice_ll.performClick();
                break;
        }
    }

    @Override
    public void left2Right() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After detaching, the support Fragment's private mChildFragmentManager is set to null by
        // reflection, so a later getChildFragmentManager call creates a new manager instead of
        // reusing one from the earlier attachment. If the field is not found under that name, a
        // RuntimeException is thrown.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
