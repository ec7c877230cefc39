/*
 * Drives a panorama's orientation from the Cardboard HeadTracker sensor. Each update call reads
 * the latest head-view matrix into a quaternion and applies it. A double-side renderer gets it on
 * both holders at once; any other renderer is slerped toward it for 60 frames after a reset and
 * then set directly. onResume and onPause start and stop sensor tracking, and an optional listener
 * receives each orientation applied.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.content.Context;
import android.util.Log;

import com.melsatra.insta360.sdk.render.renderer.PanoramaDoubleSideRenderer;
import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class PanoHeadTrackerController extends PanoramaController {

    public interface OnUpdateListener {
        void onUpdate(Quaternion quaternion);
    }

    private HeadTracker headTracker;
    private boolean tracking = false;
    private Quaternion zeroQuaternion;
    /**
     * Each smoothing frame moves 10% of the remaining rotation; after 60 frames roughly 0.9^60 ≈
     * 0.2% is left.
     */
    private float slerpFactor = 0.1f;
    private int resetFrames = 60;

    /**
     * Reused buffer for the 4×4 head-view matrix, filled on every update to avoid per-frame
     * allocation.
     */
    private float[] matrixValues = new float[16];
    private Matrix4 headMatrix = new Matrix4();
    /**
     * Reused every frame, so the listener receives the same object each time and must copy it to
     * keep a value.
     */
    public Quaternion mCameraOrientation = new Quaternion();
    private OnUpdateListener updateListener;

    public PanoHeadTrackerController(Context context) {
        headTracker = new HeadTracker(context);
    }

    public void updateHeadTracker() {
        headTracker.getLastHeadView(matrixValues, 0);
        headMatrix.setAll(matrixValues);
        mCameraOrientation.fromMatrix(headMatrix);
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        updateListener = listener;
    }

    @Override
    public void update() {
        updateHeadTracker();
        // Negating x, y and z gives the conjugate, the inverse rotation of the head pose.
        mCameraOrientation.x *= -1;
        mCameraOrientation.y *= -1;
        mCameraOrientation.z *= -1;
        if (getRenderer() instanceof PanoramaDoubleSideRenderer) {
            // Flipping y and z back leaves only x negated for the double-side renderer.
            mCameraOrientation.y *= -1;
            mCameraOrientation.z *= -1;

            Object3D[] holders = ((PanoramaDoubleSideRenderer) getRenderer()).getHolders();
            holders[0].setOrientation(mCameraOrientation);
            holders[1].setOrientation(mCameraOrientation);
            if (updateListener != null)
                updateListener.onUpdate(mCameraOrientation);
        } else {
            // 前若干帧平滑过渡到头部方向
            if(resetFrames-- > 0){
                // The post-decrement means that with resetFrames at 60, exactly 60 frames are
                // smoothed before direct assignment.
                Quaternion quaternion = Quaternion.slerpAndCreate(getRenderer().getHolder().getOrientation(), mCameraOrientation, slerpFactor);
                getRenderer().getHolder().setOrientation(quaternion);
                if (updateListener != null)
                    updateListener.onUpdate(quaternion);
            }else{
                getRenderer().getHolder().setOrientation(mCameraOrientation);
                if (updateListener != null)
                    updateListener.onUpdate(mCameraOrientation);
            }
        }

        if (zeroQuaternion == null) {
            zeroQuaternion = new Quaternion();
            zeroQuaternion.setAll(0, 0, 0, 0);
        }
    }

    @Override
    public void reset() {
        // Restarts the 60-frame smoothing so the view eases to the head pose again.
        resetFrames = 60;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTracking();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        headTracker = null;
        mCameraOrientation = null;
        headMatrix = null;
        matrixValues = null;
    }

    /**
     * The synchronized tracking flag makes repeated calls no-ops; after onDestroy, headTracker is
     * null and the call is ignored.
     */
    public synchronized void startTracking() {
        if (!tracking && headTracker != null) {
            tracking = true;
            Log.i("track", "start");
            headTracker.startTracking();
        }
    }

    public synchronized void stopTracking() {
        if (tracking && headTracker != null) {
            tracking = false;
            Log.i("track", "stop");
            if (headTracker != null) {
                headTracker.stopTracking();
            }
        }
    }
}
