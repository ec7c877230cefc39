/*
 * Gathers the share flow in static helpers. getSharePlats builds one instance of each platform.
 * startShare installs a ShareListener, or a default that toasts the result, joins title, content
 * and link into the share text, writes any picture bytes to a cache file, then either sends at
 * once or authorises and sends on completion. displayImg adapts ImageLoaderUtil's Bitmap fetch to
 * a single callback that receives null on failure.
 */
package com.zenbefen.android.factory.utils.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.factory.utils.IShare;
import com.zenbefen.android.factory.utils.ShareSinaWeibo;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.widget.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Share helpers: the platforms offered, the share text, the picture download and the share itself
 * (authorising first where the platform needs it).
 */
public class ShareUtils {

	public interface IDisplayImgListener {
		void onImageLoaded(Bitmap loadedImage);
	}

	/** The platforms offered, in the order of the SharePlatform names the share grids use. */
	public static ArrayList<IShare> getSharePlats(Activity activity) {
		ArrayList<IShare> plats = new ArrayList<IShare>();
		plats.add(new WeiXin(activity, false));
		plats.add(new WeiXinMoments(activity, false));
		plats.add(new ShareSinaWeibo(activity));
		plats.add(new QQ(activity));
		plats.add(new QQZone(activity));
		return plats;
	}

	/** The brief as share text: empty for none (or the text "null"), trimmed otherwise. */
	public static String getShareContent(String brief) {
		// null, "" and "null" all give "", and "  hi " gives "hi"; a brief of only spaces passes
		// the check and trims to "".
		if (TextUtils.isEmpty(brief) || "null".equals(brief)) {
			return "";
		}
		return brief.trim();
	}

	/** Loads the picture at url and hands it to the listener; null when it cannot be had. */
	public static void displayImg(Activity activity, String url, final IDisplayImgListener listener) {
		ImageLoaderUtil.loadingImg(activity, url, new ImageLoaderUtil.LoadingImageListener() {
			@Override
			public <T> void onResourceReady(T t) {
				// A result that is not a Bitmap is handled like a failure and passed as null, so
				// the listener only has to test for null.
				listener.onImageLoaded(t instanceof Bitmap ? (Bitmap) t : null);
			}

			@Override
			public void onLoadFailed() {
				listener.onImageLoaded(null);
			}
		});
	}

	/**
	 * Shares the bundle's title, content and content_url (with its "bitmap" PNG bytes as the
	 * picture) to the platform, authorising first when the platform needs it. Without a listener
	 * the outcome is told in a toast.
	 */
	public static void startShare(final Activity activity, String sign, final IShare share, Bundle bundle,
			IShare.ShareListener listener, boolean isgetUserInfo) {
		// A null share or bundle returns without setting a listener or telling anyone.
		if (share == null || bundle == null) {
			return;
		}
		// The listener is set before anything is sent so send and its callbacks see it; the
		// default ignores startShare and only toasts the outcome.
		share.setShareListener(listener != null ? listener : new IShare.ShareListener() {
			@Override
			public void startShare() {
			}

			@Override
			public void shareSuccess() {
				toast(activity, "分享成功");
			}

			@Override
			public void shareFail() {
				toast(activity, "分享失败");
			}
		});
		StringBuilder words = new StringBuilder();
		String title = bundle.getString("title");
		String content = bundle.getString("content");
		String link = bundle.getString("content_url");
		// Parts are joined by single spaces and empty parts skipped: title "A", no content and
		// link "L" give "A L".
		words.append(TextUtils.isEmpty(title) ? "" : title);
		if (!TextUtils.isEmpty(content)) {
			words.append(words.length() > 0 ? " " : "").append(content);
		}
		if (!TextUtils.isEmpty(link)) {
			words.append(words.length() > 0 ? " " : "").append(link);
		}
		final String shareWords = words.toString();
		Bitmap bm = null;
		String picPath = null;
		byte[] bytes = bundle.getByteArray("bitmap");
		if (bytes != null && bytes.length > 0) {
			// The bytes serve twice: decoded for platforms that take a Bitmap, and written
			// unchanged as share_pic.png for those that take a file path. bm stays null if they do
			// not decode, and every share overwrites the same cache file.
			bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			File pic = new File(activity.getCacheDir(), "share_pic.png");
			try {
				FileOutputStream out = new FileOutputStream(pic);
				out.write(bytes);
				out.close();
				picPath = pic.getPath();
			} catch (Exception e) {
				picPath = null;
			}
		}
		final Bitmap bitmap = bm;
		final String path = picPath;
		// Latitude and longitude are always sent as "0.0".
		if (share.byThirdApp() || share.isSessionValid()) {
			share.send(shareWords, "0.0", "0.0", bitmap, path);
			return;
		}
		// Only completion sends; a failed or cancelled authorisation ends the share without
		// telling the ShareListener.
		share.auth(new IShare.AuthListener() {
			@Override
			public void onComplete() {
				share.send(shareWords, "0.0", "0.0", bitmap, path);
			}

			@Override
			public void onFail() {
			}

			@Override
			public void onCancel() {
			}
		}, isgetUserInfo);
	}

	private static void toast(final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CustomToast.showToast(activity, text, 0);
			}
		});
	}
}
