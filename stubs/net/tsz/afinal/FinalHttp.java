// Stand-in for afinal's FinalHttp: GET and form POST over HttpURLConnection off the main thread,
// the answer text handed to the callback on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void get(String url, AjaxCallBack<String> callBack) {
		request(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		request(url, params == null ? "" : params.toString(), callBack);
	}

	private void request(final String url, final String form, final AjaxCallBack<String> callBack) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (form != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = conn.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0) {
							body.write(buf, 0, n);
						}
						in.close();
					}
					final String text = body.toString("UTF-8");
					if (code >= 400) {
						fail(new java.io.IOException("HTTP " + code), text, callBack);
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(text, url);
						}
					});
				} catch (final Exception e) {
					fail(e, e.getMessage(), callBack);
				}
			}
		}.start();
	}

	private void fail(final Throwable t, final String msg, final AjaxCallBack<String> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, msg);
			}
		});
	}
}
