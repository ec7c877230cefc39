// Stand-in for the Sina Weibo SDK (a sign-in/share service): an error of the service.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
