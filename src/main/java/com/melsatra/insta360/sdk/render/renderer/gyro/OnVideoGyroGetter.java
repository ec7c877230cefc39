/*
 * Fallback supplier of gyro strings, used when onUpdate receives none.
 */
package com.melsatra.insta360.sdk.render.renderer.gyro;

public interface OnVideoGyroGetter {

    /**
     * 获取视频陀螺仪数据
     */
    String getVideoGyro();
}
