/*
 * Contract for a controller bound to one renderer through setRenderer, fed touch events and
 * per-frame update calls, with lifecycle hooks, a reset and an Object3D holder.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.renderer.IPanoRenderer;

import org.rajawali3d.Object3D;

/**
 * Turns the view of the renderer it is added to, from touches (onTouch) or on each frame (update).
 */
public interface IPanoController {

    IPanoRenderer getRenderer();

    void setRenderer(IPanoRenderer renderer);

    void update();

    void reset();

    Object3D getHolder();

    void onPause();

    void onResume();

    void onDestroy();

    void onTouch(MotionEvent motionEvent, boolean enabled);
}
