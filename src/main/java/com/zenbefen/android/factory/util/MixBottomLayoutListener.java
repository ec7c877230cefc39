package com.zenbefen.android.factory.util;

/**
 * Taps of a detail page's bottom comment bar.
 */
public interface MixBottomLayoutListener {
    /** The "write a comment" area was tapped. */
    void onCommentAction();

    /** The comment count area was tapped. */
    void goCommentList();
}
