/*
 * Defines the calls shared by the panorama renderers below. They cover wiring to a GLSurfaceView
 * and a source-load listener, and the lifecycle calls. They also expose the scene holder, source
 * manager, player delegate and camera, plus the single and finger flags and a one-shot screen
 * capture with optional blur.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.math.Quaternion;

/**
 * 360全景画面渲染器接口
 * Interface of 360 panorama picture renderer
 */
public interface IPanoRenderer {

    void setOnLoadSourceListener(OnLoadSourceListener loadSourceListener);

    void setSurfaceView(GLSurfaceView surfaceView);

    void resume();

    void pause();

    void onDestroy();

    Object3D getHolder();

    void reloadSource();

    boolean isSingle();

    boolean isFinger();

    void setFinger(boolean finger);

    void setSingle(boolean single);

    SourceManager getSourceManager();

    PlayerDelegate getPlayerDelegate();

    Camera getCurrentCamera();

    void setCameraOrientation(Quaternion quaternion);

    /**
     * Both renderers in this document only record the request here. They read the pixels and fire
     * the callback after the next rendered frame.
     */
    void captureScreen(int rectLeft, int rectTop, int rectRight, int rectBottom, float blurRadius, int sampleRate, CaptureScreenCallback captureScreenCallback);

    void onTouchEvent(MotionEvent event);
}
