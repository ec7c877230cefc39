// Stand-in for the Tencent QQ open SDK (a sign-in/share service): the answer to a call.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
