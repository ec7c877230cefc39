// Stand-in for the WeChat open SDK (a share service): the handle to the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
