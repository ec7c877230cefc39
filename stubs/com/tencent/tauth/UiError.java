// Stand-in for the Tencent QQ open SDK (a sign-in/share service): an error answer.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
