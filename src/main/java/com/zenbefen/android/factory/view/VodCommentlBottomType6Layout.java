/*
 * Inflates the bar from a layout resource into itself and routes taps on its two areas to one
 * listener. The listener is read at tap time, so it can be set or replaced after construction, and
 * with none set a tap does nothing. setCommentNum writes the count and hides it when the count is
 * empty.
 */
package com.zenbefen.android.factory.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modvodstyle6.R;

/**
 * The bottom bar of the VOD chat page: "write a comment" on the left, the comment count on the
 * right (it opens the comment list). Taps go to the VodBottomLayoutListener.
 */
public class VodCommentlBottomType6Layout extends LinearLayout {

    public interface VodBottomLayoutListener {
        void onCommentAction();

        void goCommentList();
    }

    private final TextView commentNum;
    private VodBottomLayoutListener listener;

    public VodCommentlBottomType6Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes this LinearLayout the parent of the inflated views, so the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.vod6_comment_bottom_layout, this, true);
        commentNum = (TextView) findViewById(R.id.comment_num);
        findViewById(R.id.comment_create_layout).setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                if (listener != null) {
                    listener.onCommentAction();
                }
            }
        });
        findViewById(R.id.comment_list_layout).setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                if (listener != null) {
                    listener.goCommentList();
                }
            }
        });
    }

    public void setCallBackListener(VodBottomLayoutListener listener) {
        this.listener = listener;
    }

    /** The count shown on the bar; an empty one hides the count. */
    public void setCommentNum(String num) {
        commentNum.setText(num);
        // Null or zero-length text hides the count, and GONE frees its space.
        commentNum.setVisibility(TextUtils.isEmpty(num) ? GONE : VISIBLE);
    }
}
