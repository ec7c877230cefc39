/*
 * Runs a 0-to-1 ValueAnimator and turns each frame's value into an interpolated field of view,
 * camera distance and orientation. These go to the single AnimationUpdateListener. The caller
 * builds it with both ends, may set one lifecycle listener, and starts it like any ValueAnimator.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.melsatra.insta360.sdk.render.player.PlayerDelegate;

import org.rajawali3d.math.Quaternion;

/**
 * Moves the view from one effect strategy to another: the field of view and camera distance change
 * linearly and the orientation turns along the shorter arc, over DURATION ms.
 */
public class StrategyAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    public static final long DURATION = 500;

    public interface AnimationUpdateListener {
        void onUpdate(double fov, double cameraZ, Quaternion orientation);
    }

    private final Quaternion fromOrientation, toOrientation;
    private final double fromFov, fromZ, toFov, toZ;
    private final AnimationUpdateListener listener;

    /**
     * The player delegate is not used here.
     */
    public StrategyAnimator(PlayerDelegate playerDelegate, Quaternion fromOrientation, double fromFov, double fromZ,
                            Quaternion toOrientation, double toFov, double toZ, AnimationUpdateListener listener) {
        this.fromOrientation = fromOrientation;
        this.toOrientation = toOrientation;
        this.fromFov = fromFov;
        this.fromZ = fromZ;
        this.toFov = toFov;
        this.toZ = toZ;
        this.listener = listener;
        // The animated value is the blend factor t. With the ease-in-out interpolator, t moves
        // slowly near 0 and 1 and fastest midway.
        setFloatValues(0f, 1f);
        setDuration(DURATION);
        setInterpolator(new AccelerateDecelerateInterpolator());
        addUpdateListener(this);
    }

    /**
     * Makes the given listener the only one told of start, end, cancel and repeat.
     */
    public void setAnimatorListener(Animator.AnimatorListener listener) {
        // This removes only the start, end, cancel and repeat listeners. The update listener added
        // in the constructor stays, so frames keep arriving.
        removeAllListeners();
        addListener(listener);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float t = (float) animation.getAnimatedValue();
        // Example: a field of view going from 90 to 120 gives 105 at t = 0.5, and a distance going
        // from 0 to 700 gives 350.
        listener.onUpdate(fromFov + (toFov - fromFov) * t, fromZ + (toZ - fromZ) * t,
                Quaternion.slerpAndCreate(fromOrientation, toOrientation, t));
    }
}
