/*
 * Base for panorama controllers: it holds the renderer and context and gives no-op update, reset,
 * touch and lifecycle hooks for subclasses to override. getHolder delegates to the renderer and
 * returns null when none is set.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.content.Context;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.renderer.IPanoRenderer;

import org.rajawali3d.Object3D;

public abstract class PanoramaController implements IPanoController {
    protected IPanoRenderer renderer;
    protected Context context;

    @Override
    public IPanoRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void setRenderer(IPanoRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void update() {

    }

    @Override
    public void reset() {

    }

    @Override
    public Object3D getHolder() {
        return getRenderer() != null ? getRenderer().getHolder() : null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Drops both references; subclasses call this before clearing their own state.
     */
    @Override
    public void onDestroy() {
        context = null;
        renderer = null;
    }

    @Override
    public void onTouch(MotionEvent motionEvent, boolean enabled) {

    }
}
