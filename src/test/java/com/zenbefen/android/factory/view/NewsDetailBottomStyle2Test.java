/*
 * Checks the news detail bottom bar built from the application context alone. setCommentNum shows
 * the count it is given and keeps showing it when an empty string follows. Taps on the list and
 * write areas reach the MixBottomLayoutListener in tap order.
 */
package com.zenbefen.android.factory.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.factory.modnewsdetailstyle2.R;
import com.zenbefen.android.factory.util.MixBottomLayoutListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailBottomStyle2Test {
    /**
     * JUnit makes a new test instance for every method, so each test gets a fresh bar and
     * listener.
     */
    private final NewsDetailBottomStyle2 bar = new NewsDetailBottomStyle2(RuntimeEnvironment.getApplication());

    @Test
    public void showsTheCommentCountItIsGivenAndKeepsItForAnEmptyOne() {
        TextView num = (TextView) bar.findViewById(R.id.comment_num);
        bar.setCommentNum("12");
        // An empty count must neither hide the number nor clear the 12 set just before.
        bar.setCommentNum("");
        assertEquals(View.VISIBLE, num.getVisibility());
        assertEquals("12", num.getText().toString());
    }

    @Test
    public void tapsCallTheListener() {
        final List<String> calls = new ArrayList<String>();
        bar.setCallBackListener(new MixBottomLayoutListener() {
            @Override
            public void onCommentAction() {
                calls.add("write");
            }

            @Override
            public void goCommentList() {
                calls.add("list");
            }
        });
        bar.findViewById(R.id.comment_list_layout).performClick();
        bar.findViewById(R.id.comment_create_layout).performClick();
        // The list area is tapped first, so goCommentList must be recorded before onCommentAction.
        assertEquals("[list, write]", calls.toString());
    }
}
