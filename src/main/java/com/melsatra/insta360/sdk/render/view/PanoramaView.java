/*
 * Hosts a renderer in a GLSurfaceView without using GLSurfaceView's own thread, passing pause,
 * resume, size and touch events to the renderer directly. The renderer must be a RajawaliRenderer,
 * since every call except setSurfaceView and onTouchEvent casts to it. The resumed flag gates
 * sizing, so the renderer only learns a size while the view is active.
 */
package com.melsatra.insta360.sdk.render.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.renderer.IPanoRenderer;

import org.rajawali3d.renderer.RajawaliRenderer;

/**
 * The view a panorama renderer shows in. It hands the renderer its size while resumed (the renderer
 * sets its scene up on the first size and then renders at the frame rate), stops it on pause, and
 * passes touches to it. No GL thread is started: the engine in this build draws nothing.
 */
public class PanoramaView extends GLSurfaceView {

    private IPanoRenderer renderer;
    /**
     * Kept here so a renderer set later still gets the rate chosen before it.
     */
    private double frameRate = 60;
    private boolean resumed;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
        if (renderer != null) {
            ((RajawaliRenderer) renderer).setFrameRate(frameRate);
        }
    }

    /**
     * Frames come at the renderer's frame rate whatever the mode, since there is no GL thread here.
     */
    @Override
    public void setRenderMode(int renderMode) {
    }

    public void setRenderer(IPanoRenderer renderer) {
        this.renderer = renderer;
        renderer.setSurfaceView(this);
        ((RajawaliRenderer) renderer).setFrameRate(frameRate);
        // Before layout or while paused the size is skipped; onResume or onSizeChanged passes it
        // on later.
        if (resumed && getWidth() > 0) {
            ((RajawaliRenderer) renderer).setSurfaceSize(getWidth(), getHeight());
        }
    }

    @Override
    public void onResume() {
        resumed = true;
        // super.onResume is not called, because GLSurfaceView's version drives a GL thread that
        // this view never creates.
        if (renderer != null) {
            ((RajawaliRenderer) renderer).onResume();
            if (getWidth() > 0) {
                ((RajawaliRenderer) renderer).setSurfaceSize(getWidth(), getHeight());
            }
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        if (renderer != null) {
            ((RajawaliRenderer) renderer).onPause();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored, and a size change while paused is read back from getWidth on the
        // next onResume.
        if (resumed && renderer != null && w > 0) {
            ((RajawaliRenderer) renderer).setSurfaceSize(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (renderer == null) {
            return super.onTouchEvent(event);
        }
        renderer.onTouchEvent(event);
        // Returning true claims the whole gesture, so the renderer also receives the move and up
        // events that follow the down.
        return true;
    }
}
