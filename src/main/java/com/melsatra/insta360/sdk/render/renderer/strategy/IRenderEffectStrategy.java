/*
 * Contract for a view effect: field of view, camera distance and a starting orientation derived
 * from the current one.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import org.rajawali3d.math.Quaternion;

/**
 * A view effect: the camera's field of view and distance, and the orientation a view starts from.
 */
public interface IRenderEffectStrategy {

    double getFov(boolean isPrimary);

    double getCameraDistance();

    Quaternion changeDefaultOrientation(Quaternion oriention);
}
