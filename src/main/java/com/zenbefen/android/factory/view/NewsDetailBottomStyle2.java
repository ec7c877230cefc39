/*
 * Builds the bottom bar of a news detail screen: a one-pixel divider stacked above an inflated
 * 50dp row, which holds a write-comment area and a comment-list area showing a count. Every
 * constructor funnels into init, which wires both areas' clicks to a MixBottomLayoutListener
 * registered later through setCallBackListener. changeStyle and initPhotoView recolor the same
 * views in place, so whichever runs last decides the look.
 */
package com.zenbefen.android.factory.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modnewsdetailstyle2.R;
import com.zenbefen.android.factory.util.MixBottomLayoutListener;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ThemeUtil;

public class NewsDetailBottomStyle2 extends LinearLayout
{

    /**
     * 发表评论布局
     */
    private LinearLayout           comment_create_layout;
    /**
     * 评论列表布局
     */
    private RelativeLayout         comment_list_layout;
    /**
     * 评论数
     */
    private TextView               comment_num;
    private ImageView              comment_left_img;
    private TextView               comment_label;
    private View                   view;
    private Context                context;
    /**
     * Null until setCallBackListener is called, and read only when a click arrives, so it can be
     * set or replaced at any time after construction; clicks made while it is null do nothing.
     */
    private MixBottomLayoutListener listener;
    /**
     * Added as the first child, so it sits above the bar; changeStyle recolors it and
     * initPhotoView hides it.
     */
    private View                   line;

    public NewsDetailBottomStyle2(Context context) {
        super(context);
        init(context);
    }

    public NewsDetailBottomStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NewsDetailBottomStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The child views are looked up before setListener runs, because setListener dereferences
     * comment_create_layout and comment_list_layout.
     */
    private void init(Context context) {
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        line = new View(context);
        line.setBackgroundColor(0xffb2b2b2);
        // The height of 1 is in raw pixels, unlike the bar below, whose 50dp height is converted
        // through Util.dip2px.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        line.setLayoutParams(lp);
        addView(line);
        // Inflated with a null parent, so the layout params are set on it explicitly before it is
        // added.
        view = LayoutInflater.from(context).inflate(R.layout.news_detail_bottom_style2, null);
        LinearLayout.LayoutParams view_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dip2px(50));
        view.setLayoutParams(view_lp);
        comment_create_layout = (LinearLayout) view.findViewById(R.id.comment_create_layout);
        comment_list_layout = (RelativeLayout) view.findViewById(R.id.comment_list_layout);
        comment_num = (TextView) view.findViewById(R.id.comment_num);
        comment_left_img = (ImageView) view.findViewById(R.id.comment_left_img);
        comment_label = (TextView) view.findViewById(R.id.comment_label);
        this.setBackgroundColor(Color.TRANSPARENT);
        addView(view);
        setListener();
    }

    /**
     * Dark variant for photo viewing: it hides the divider and the edit icon and sets the label
     * text; a later changeStyle call recolors views but does not make the hidden ones visible
     * again.
     */
    public void initPhotoView() {
        view.setBackgroundColor(0xff030303);
        Util.setVisibility(line, View.GONE);
        comment_create_layout.setBackgroundResource(R.drawable.round_detail_bottom_background_black);
        Util.setVisibility(comment_left_img, View.GONE);
        Util.setText(comment_label, "写评论...");
    }

    public void changeStyle(boolean isNight) {
        // In night mode the divider takes the bar's own color, so it blends into the bar instead
        // of being removed; both branches set the same icon resource.
        if (isNight) {
            view.setBackgroundColor(0xff030303);
            line.setBackgroundColor(0xff030303);
            comment_create_layout.setBackgroundResource(R.drawable.round_detail_bottom_background_black);
            comment_label.setTextColor(0xff666666);
            ThemeUtil.setImageResource(context, comment_left_img, R.drawable.edit_tab_2x_black);
        } else {
            line.setBackgroundColor(0xffd9d9d9);
            view.setBackgroundColor(0xfff4f4f4);
            comment_create_layout.setBackgroundResource(R.drawable.round_detail_bottom_background);
            comment_label.setTextColor(0xff999999);
            ThemeUtil.setImageResource(context, comment_left_img, R.drawable.edit_tab_2x_black);
        }
    }

    private void setListener() {
        comment_create_layout.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                if (listener != null) {
                    listener.onCommentAction();
                }
            }
        });
        comment_list_layout.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                if (listener != null) {
                    listener.goCommentList();
                }
            }
        });
    }

    public void setCallBackListener(MixBottomLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty num leaves the counter untouched, so a count shown earlier stays visible;
     * this is the only place the counter is made visible.
     */
    public void setCommentNum(String num) {
        if (!TextUtils.isEmpty(num)) {
            Util.setVisibility(comment_num, View.VISIBLE);
            comment_num.setText(num);
        }
    }

}
