// Stand-in for the WeChat open SDK (a share service): a shared message (title, text, thumbnail).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
}
