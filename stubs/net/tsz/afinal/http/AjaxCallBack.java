// Stand-in for afinal's HTTP callback: the answer text with its url, or the failure.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public void onSuccess(T t, String url) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
