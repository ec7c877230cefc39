/*
 * Reports the SDK version name as a fixed string.
 */
package com.melsatra.insta360.sdk.render;

public class Version {
    public static String getVersionName() {
        return "1.6.0";
    }
}
