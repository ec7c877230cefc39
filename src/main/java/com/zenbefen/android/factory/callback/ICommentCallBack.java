/*
 * Carries one posted-comment notice from the comment editor back to the screen that opened it,
 * through the static Variable.COMMENT_CALLBACK. Only one callback is held at a time, so setting a
 * new one replaces any earlier one.
 */
package com.zenbefen.android.factory.callback;

import com.zenbefen.android.factory.variable.Variable;

/**
 * Told when a comment has been posted. A screen that opens the comment editor puts one in
 * Variable.COMMENT_CALLBACK; the editor calls commentSuccess() after a post, and the callback
 * clears itself with clearCommentCallBack() once done.
 */
public class ICommentCallBack {

	/**
	 * Does nothing here; a screen supplies a subclass that overrides it.
	 */
	public void commentSuccess() {
	}

	/** Forgets the callback set in Variable.COMMENT_CALLBACK. */
	public static void clearCommentCallBack() {
		// After this the editor finds no callback, so a later post notifies nobody.
		Variable.COMMENT_CALLBACK = null;
	}
}
