/*
 * Checks that sharing to Weibo through ShareUtils.startShare without a saved session asks for
 * authorisation, and that a cancelled authorisation shows a toast and never reaches the listener's
 * startShare.
 */
package com.zenbefen.android.factory.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.zenbefen.android.factory.utils.share.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ShareSinaWeiboTest {

	@Test
	public void sharingWithoutSessionAsksForAuthorisation() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set only if the listener is told that a post has begun; final so the anonymous listener
		// can capture it.
		final AtomicBoolean sent = new AtomicBoolean();
		Bundle bundle = new Bundle();
		bundle.putString("title", "标题");
		bundle.putString("content_url", "http://example.invalid/a");

		ShareUtils.startShare(activity, "vod", new ShareSinaWeibo(activity), bundle, new IShare.ShareListener() {
			@Override
			public void startShare() {
				sent.set(true);
			}

			@Override
			public void shareSuccess() {
			}

			@Override
			public void shareFail() {
			}
		}, false);
		// Idle the main looper so a toast posted there is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		// The Weibo sign-in stand-in answers the authorisation as cancelled: nothing is posted.
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
		assertFalse(sent.get());
	}
}
