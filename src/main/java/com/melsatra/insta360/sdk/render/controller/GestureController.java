/*
 * Turns touch input into camera changes for a panorama renderer: a one-finger drag rotates the
 * view, a two-finger pinch changes the field of view, and a fling starts a decelerating rotation.
 * onTouch handles second-finger down and up itself to track pinching and passes every other event
 * to a GestureDetector, which calls back into this class. The gestureState field, shared by these
 * callbacks, decides whether a scroll means pinch or rotate. Every detector callback is also
 * forwarded to an optional listener. Orientation is read and written through helpers that target
 * both finger holders of a double-side renderer, or otherwise the renderer's single holder.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.melsatra.insta360.sdk.render.renderer.PanoramaDoubleSideRenderer;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.math.Quaternion;

public class GestureController extends PanoramaController implements GestureDetector.OnGestureListener {

    //fling速度系数
    public static int SPEED_DISTANT_FACTOR = 190;
    /**
     * Fling duration in ms is (minimum + |velocity px/ms × 190|) × 0.5; for example, a horizontal
     * fling at 2000 px/s gives (325 + 380) × 0.5 = 352 ms.
     */
    public static int SPEED_DURATION_FACTOR = 190;
    /**
     * Minimum duration term for flings that are mostly horizontal; MIN_DURATION_Y plays the same
     * role for mostly vertical ones.
     */
    public static int MIN_DURATION_X = 325; //最小x轴动画时间
    public static int MIN_DURATION_Y = 100;
    //手势速度系数
    public static double TOUCH_SCALE_FACTOR = 0.5;
    private GestureDetector gestureDetector;
    private OnGestureListener gestureListener;
    private FlingAnimator flingAnimator;
    /**
     * Finger span measured when the second pointer goes down; a pinch is only entered when it
     * exceeds 10, so it never reaches the division as zero.
     */
    private double initialPinchDistance = 1;
    /**
     * Field of view at the start of a pinch, which every later pinch step scales from.
     */
    private double initialFieldOfView = 0;

    /**
     * 手势状态
     * 无(0) 单指拖动(1) 双指缩放(2) 单击(3) 长按(4)
     */
    private int gestureState = 0;

    /**
     * FishEyeStrategy is the default; switching to LittleStarStrategy raises the pinch maximum
     * from 105 to 140 degrees.
     */
    private IRenderEffectStrategy renderEffectStrategy = new FishEyeStrategy();

    public GestureController(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(context, this);
    }

    public void setRenderEffectStrategy(IRenderEffectStrategy renderEffectStrategy) {
        this.renderEffectStrategy = renderEffectStrategy;
    }

    public void setOnGestureListener(OnGestureListener listener) {
        gestureListener = listener;
    }

    /**
     * Holds the latest flag passed to onTouch; it gates rotation for every renderer except the
     * double-side one.
     */
    private boolean touchEnabled = true;

    /**
     * Second-finger down and up are handled here and never reach the detector; every other action
     * goes to the detector, which drives the callbacks below.
     */
    @Override
    public void onTouch(MotionEvent motionEvent, boolean enabled) {
        touchEnabled = enabled;
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                initialPinchDistance = getFingerSpan(motionEvent);
                if (initialPinchDistance > 10) {//手指间的距离大于10才认为是双指事件
                    gestureState = 2;
                    initialFieldOfView = getRenderer().getCurrentCamera().getFieldOfView();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                gestureState = 0;
                break;
            default:
                gestureDetector.onTouchEvent(motionEvent);
                break;

        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        Log.i(GestureController.class.getSimpleName(), "onDown");
        gestureState = 1;
        // A new touch stops any running fling, so tapping halts the inertial rotation.
        if (flingAnimator != null) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
        return gestureListener != null ? gestureListener.onDown(motionEvent) : false;

    }

    /**
     * Cancels the fling before dropping references, so the animator stops writing orientation
     * after teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        gestureListener = null;
        if (flingAnimator != null) flingAnimator.cancel();
        flingAnimator = null;
        gestureDetector = null;
        context = null;
        renderEffectStrategy = null;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
        Log.i(GestureController.class.getSimpleName(), "onShowPress");
        if (gestureListener != null) gestureListener.onShowPress(motionEvent);

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        Log.i(GestureController.class.getSimpleName(), "onSingleTapUp");
        gestureState = 3;
        return gestureListener != null ? gestureListener.onSingleTapUp(motionEvent) : false;

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        Log.i(GestureController.class.getSimpleName(), "onScroll");
        if (gestureState == 2) {
            // Pinch maps the span ratio to a new field of view: angle =
            // 2·atan(tan(fov0/2)/factor). For example, fov0 100 with fingers spread 1.1× gives
            // about 94 degrees. Spreading narrows the view, and pinching in widens it.
            double factor = getFingerSpan(motionEvent2) / initialPinchDistance;
            int maxFieldOfView = 105;
            if (renderEffectStrategy instanceof LittleStarStrategy) {
                maxFieldOfView = 140;
            } else {
                // Outside little-star mode, a starting angle above the 105 cap is pulled back to
                // 90 before scaling.
                if (initialFieldOfView > 105) {
                    initialFieldOfView = 90;
                }
            }

            double angle = 2 * Math.atan(Math.tan(initialFieldOfView * Math.PI / 180. / 2) / factor) * 180 / Math.PI;
            // Results at or below 90, or at or above the maximum, are dropped rather than clamped,
            // so the view stays at its last valid angle.
            if (angle > 90 && angle < maxFieldOfView) {
                getRenderer().getCurrentCamera().setFieldOfView(angle);
            }
        } else if (gestureState == 1 && canRotate()) {
            // Euler index 0 is yaw and index 2 is pitch, both in radians.
            double[] mAngles = QuaternionUtils.quaternion2euler(getCurrentOrientation());
            double yaw = mAngles[0];
            double pitch = mAngles[2];
            double pitchDegrees = Math.toDegrees(mAngles[2]);


            // The double-side renderer ignores vertical drag and keeps the horizontal delta as
            // given; every other renderer negates both deltas.
            if (isDoubleSideRenderer()) {
                distanceY = 0;
            } else {
                distanceX *= -1;
                distanceY *= -1;
            }

            // Outside ±90, the vertical delta is added only for the sign allowed on that side,
            // while the horizontal delta always applies. At exactly ±90, yaw and pitch both reset
            // to 0.
            if (pitchDegrees > -90 && pitchDegrees < 90) {
                yaw += distanceX * getDragSensitivity();
                pitch += distanceY * getDragSensitivity();
            } else if (pitchDegrees < -90) {
                if (distanceY > 0) {
                    pitch += distanceY * getDragSensitivity();
                }
                yaw += distanceX * getDragSensitivity();
            } else if (pitchDegrees > 90) {
                if (distanceY < 0) {
                    pitch += distanceY * getDragSensitivity();
                }
                yaw += distanceX * getDragSensitivity();
            } else {
                yaw = pitch = 0;
            }

            // angleQuaternion takes pitch, then yaw, then roll, which is fixed at 0.
            setCurrentOrientation(QuaternionUtils.angleQuaternion(pitch, yaw, 0));
        }

        // The listener receives the deltas after they have been negated or zeroed above, not the
        // raw values.
        return gestureListener != null ? gestureListener.onScroll(motionEvent, motionEvent2, distanceX, distanceY) : false;

    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        Log.i(GestureController.class.getSimpleName(), "onLongPress");
        gestureState = 4;
        if (gestureListener != null) gestureListener.onLongPress(motionEvent);

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
        Log.i(GestureController.class.getSimpleName(), "onFling");

        // Inertia starts only from a one-finger drag that is allowed to rotate; dividing by 1000
        // converts px/s to px/ms.
        if (gestureState == 1 && canRotate()) {
            if (flingAnimator != null) {
                flingAnimator.cancel();
                flingAnimator = null;
            }
            Log.i(GestureController.class.getSimpleName(), "velocityX:" + velocityX + " velocityY:" + velocityY);
            flingAnimator = new FlingAnimator(velocityX / 1000f, velocityY / 1000f);
            flingAnimator.start();
        }
        // Any fling ends the gesture, whether or not an animation started.
        gestureState = 0;
        return gestureListener != null ? gestureListener.onFling(motionEvent, motionEvent1, velocityX, velocityY) : false;

    }

    /**
     * 手指间的距离
     */
    private double getFingerSpan(MotionEvent motionEvent) {
        double gapX = 0;
        double gapY = 0;
        // With fewer than two pointers, getX(1) throws before gapX is assigned, so both gaps stay
        // 0 and the span is 0, below the pinch threshold.
        try {
            gapX = motionEvent.getX(0) - motionEvent.getX(1);
            gapY = motionEvent.getY(0) - motionEvent.getY(1);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return Math.sqrt(gapX * gapX + gapY * gapY);
    }

    @Override
    public void reset() {
        // A reset also stops any inertial rotation, so the animator cannot overwrite the reset
        // orientation.
        super.reset();
        if (flingAnimator != null) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    //fling后的惯性旋转动画
    class FlingAnimator implements ValueAnimator.AnimatorUpdateListener {
        private ValueAnimator animator;
        private float velocityX, velocityY;
        /**
         * Starting angles captured once; every frame offsets from them, so motion does not
         * accumulate frame over frame.
         */
        private double startPitch, startYaw;
        /**
         * Checked on every update, so cancel stops orientation writes even when it is called off
         * the main thread and the animator keeps running.
         */
        private boolean active = true;

        FlingAnimator(float velocityX, float velocityY) {
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            // Only the dominant axis animates and the other velocity is zeroed, so a diagonal
            // fling spins along one axis.
            if (Math.abs(this.velocityX) > Math.abs(this.velocityY)) {
                long duration = (long) ((MIN_DURATION_X + Math.abs((int) (this.velocityX * SPEED_DURATION_FACTOR))) * 0.5f);
                animator.setDuration(duration > 0 ? duration : 0);
                this.velocityY = 0;
            } else {
                long duration = (long) ((MIN_DURATION_Y + Math.abs((int) (this.velocityY * SPEED_DURATION_FACTOR))) * 0.5f);
                animator.setDuration(duration > 0 ? duration : 0);
                this.velocityX = 0;
            }
            // DecelerateInterpolator makes the factor rise quickly and then slow, giving an
            // ease-out spin.
            animator.setInterpolator(new DecelerateInterpolator());
            double[] mAngles = QuaternionUtils.quaternion2euler(getCurrentOrientation());
            startYaw = mAngles[0];
            startPitch = mAngles[2];

            animator.addUpdateListener(this);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (!active) {
                return;
            }
            // Total offset at the end is velocity × 190 pixels; for example, 2 px/ms gives 380 px,
            // about 26.7 degrees at the drag sensitivity.
            float factor = (float) valueAnimator.getAnimatedValue();
            if (factor != 0.0f) {
                double[] mAngleArr = computeAngles(velocityX * SPEED_DISTANT_FACTOR * factor, velocityY * SPEED_DISTANT_FACTOR * factor);
                setCurrentOrientation(QuaternionUtils.angleQuaternion(mAngleArr[0], mAngleArr[1], 0));
            }
        }


        /**
         * 提供的末尾时候的偏移值，但是偏移值有左右两个方向，都可以到达这个值，所以这里根据手势来判断，
         * 给出真正的偏移值
         */
        private double[] computeAngles(float velocityX, float velocityY) {
            // Returns {pitch, yaw} and follows onScroll's pitch rule: beyond ±90 degrees, vertical
            // motion applies only in the allowed direction, otherwise the current pitch is kept.
            double[] angle = new double[2];
            double[] mArgs = QuaternionUtils.quaternion2euler(getCurrentOrientation());
            double pitch = Math.toDegrees(mArgs[2]);
            if (pitch > -90 && pitch < 90) {
                angle[1] = startYaw + velocityX * getDragSensitivity();
                angle[0] = startPitch + velocityY * getDragSensitivity();
            } else if (pitch < -90) {
                if (velocityY > 0) {
                    angle[0] = startPitch + velocityY * getDragSensitivity();
                } else {
                    angle[0] = mArgs[2];
                }
                angle[1] = startYaw + velocityX * getDragSensitivity();
            } else if (pitch > 90) {
                if (velocityY < 0) {
                    angle[0] = startPitch + velocityY * getDragSensitivity();
                } else {
                    angle[0] = mArgs[2];
                }
                angle[1] = startYaw + velocityX * getDragSensitivity();
            }
            return angle;
        }

        public void start() {
            animator.start();
        }

        public void cancel() {
            active = false;
            // ValueAnimator.cancel is only attempted on the main looper, and any exception from it
            // is ignored.
            if (animator != null && Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    animator.cancel();
                } catch (Exception e) {
                }
            }
            animator = null;
        }
    }

    /**
     * The double-side renderer rotates regardless of the touch flag.
     */
    private boolean canRotate() {
        return getRenderer() instanceof PanoramaDoubleSideRenderer || touchEnabled;
    }

    private boolean isDoubleSideRenderer() {
        return (getRenderer() instanceof PanoramaDoubleSideRenderer);
    }

    /**
     * Without a holder, a fresh Quaternion is returned, so callers read their angles from it
     * instead of failing.
     */
    private Quaternion getCurrentOrientation() {
        Quaternion orientation;
        if (getRenderer() instanceof PanoramaDoubleSideRenderer) {
            if (((PanoramaDoubleSideRenderer) getRenderer()).getFingerHolders() == null) {
                orientation = new Quaternion();
                Log.e("xym", "getFingerHolders == null");
            } else {
                // Reads only the first finger holder; setCurrentOrientation writes both holders,
                // keeping them equal.
                orientation = ((PanoramaDoubleSideRenderer) getRenderer()).getFingerHolders()[0].getOrientation();
            }
        } else {
            if (getHolder() == null) {
                orientation = new Quaternion();
                Log.e("xym", "getHolder == null");
            } else {
                orientation = getHolder().getOrientation();
            }
        }
        return orientation;
    }

    private void setCurrentOrientation(Quaternion quaternion) {
        if (getRenderer() instanceof PanoramaDoubleSideRenderer) {
            if (((PanoramaDoubleSideRenderer) getRenderer()).getFingerHolders() == null) {
                Log.e("xym", "getFingerHolders == null");
            } else {
                ((PanoramaDoubleSideRenderer) getRenderer()).getFingerHolders()[0].setOrientation(quaternion);
                ((PanoramaDoubleSideRenderer) getRenderer()).getFingerHolders()[1].setOrientation(quaternion);
            }
        } else {
            if (getHolder() == null) {
                Log.e("xym", "getHolder == null");
            } else {
                getHolder().setOrientation(quaternion);
            }
        }
    }

    /**
     * 0.140625° × 0.5 per pixel, in radians; for example, a 100 px drag turns about 7.03 degrees.
     */
    private double getDragSensitivity() {
        return Math.toRadians(0.140625) * TOUCH_SCALE_FACTOR;
    }
}
