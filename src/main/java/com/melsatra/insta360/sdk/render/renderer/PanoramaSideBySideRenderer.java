/*
 * Base for stereoscopic panorama rendering on Rajawali's side-by-side renderer. It builds a
 * three-node holder chain for the model, tracks a player's load state through its callbacks and
 * forwards each video frame to an optional external listener. The load state moves in order:
 * onPlayerPrepareOK sets preparedFlag, the next onFrameAvailable turns it into firstFrameFlag and
 * ends loading, and onPlayerError reports a failure only while loading is still set. captureScreen
 * stores a one-shot request under a lock that onRender shares; onRender serves it on the next
 * drawn frame. Textures are held weakly, and onDestroy detaches listeners, releases the player and
 * clears references.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.exception.SourceException;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.StrategyAnimator;
import com.melsatra.insta360.sdk.render.source.ISourceControllable;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360.sdk.render.util.BlurUtil;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;
import com.melsatra.insta360.sdk.render.util.LogUtil;
import com.melsatra.insta360.sdk.statistics.StatisticsManager;

import java.lang.ref.WeakReference;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.renderer.RajawaliSideBySideRenderer;
import org.rajawali3d.util.ScreenGrab;

/**
 * Panorama side-by-side renderer base class
 */
public abstract class PanoramaSideBySideRenderer extends RajawaliSideBySideRenderer implements SurfaceTexture.OnFrameAvailableListener, PlayerCallback, IPanoRenderer, ISourceControllable {

    // back ground color
    protected int clearColor = 0x00FF00;
    // far plane
    protected double farPlane = 10000.0;
    protected boolean controlsEnabled = true;

    /**
     * Outermost of the chain holder, middleHolder, modelHolder that initScene builds; getHolder
     * returns this node, so changing it moves everything nested inside.
     */
    protected Object3D holder;// shell model container
    protected Object3D middleHolder;
    protected Object3D modelHolder;// shell model

    /**
     * Set to true by setModelDirty; this class only sets it and never clears it, so resetting it
     * is up to whatever reads it.
     */
    protected boolean modelDirty = false;

    // left texture
    private WeakReference<StreamingTexture> leftTextureRef;

    // right texture
    private WeakReference<Texture> rightTextureRef;

    /**
     * Set to true by setImageTextureDirty; like modelDirty, nothing here resets it.
     */
    protected boolean imageTextureDirty = false;

    protected boolean cameraDirty = false;
    protected boolean sourceDirty = false;
    /**
     * Becomes true on the first frame after a prepare and is not cleared here.
     */
    protected boolean firstFrameFlag = false;
    /**
     * Set by onPlayerPrepareOK and cleared by the next frame, so each prepare produces one
     * first-frame transition.
     */
    protected boolean preparedFlag = false;

    private SurfaceTexture.OnFrameAvailableListener frameListener;

    protected WeakReference<GLSurfaceView> surfaceViewRef;

    protected OnLoadSourceListener sourceListener;

    protected StrategyAnimator strategyAnimator;

    protected double pendingCameraZ = 0;
    protected double pendingFov = 0;

    protected Material material = null;

    /**
     * Cleared by the first frame or by an error; onPlayerError reports only while it is true, so
     * an error after the first frame reaches no listener.
     */
    protected boolean loadingFlag = false;

    /**
     * Capture request parameters. captureScreen writes them and onRender reads them, both under
     * the same lock; a non-null captureCallback marks a pending request.
     */
    private int captureX = 0;
    private int captureY = 0;
    private int captureWidth = 0;
    private int captureHeight = 0;
    private float blurRadius = 25f;
    private int captureQuality = 20;
    private CaptureScreenCallback captureCallback;

    /**
     * Created with the renderer; onDestroy sets it to null only when a player is attached.
     */
    protected PlayerDelegate playerDelegate = new PlayerDelegate();
    /**
     * Built during construction with a reference to this renderer.
     */
    protected SourceManager sourceManager = new SourceManager(this);

    public PanoramaSideBySideRenderer(Context context) {
        super(context);
    }

    public PanoramaSideBySideRenderer(Context context, double eyeSeparation) {
        super(context, eyeSeparation);
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Because the texture is held weakly, null comes back both when none was set and when it has
     * been garbage-collected, so callers must check.
     */
    protected StreamingTexture getLeftTexture() {
        if (leftTextureRef == null || leftTextureRef.get() == null)
            return null;
        return leftTextureRef.get();
    }

    /**
     * Holds only a weak reference; something else must keep the texture strongly reachable or
     * getLeftTexture may start returning null.
     */
    protected void setLeftTexture(StreamingTexture leftTexture) {
        this.leftTextureRef = new WeakReference<StreamingTexture>(leftTexture);
    }

    protected Texture getRightTexture() {
        if (rightTextureRef == null || rightTextureRef.get() == null)
            return null;
        return rightTextureRef.get();
    }

    protected void setRightTexture(Texture rightTexture) {
        this.rightTextureRef = new WeakReference<Texture>(rightTexture);
    }

    @Override
    public void setOnLoadSourceListener(OnLoadSourceListener sourceListener) {
        this.sourceListener = sourceListener;
    }

    @Override
    public void setSurfaceView(GLSurfaceView surfaceView) {
        surfaceViewRef = new WeakReference<GLSurfaceView>(surfaceView);
    }

    /**
     * Reads mContext, which onDestroy sets to null.
     */
    public void setStatisticsEnabled(boolean enabled) {
        StatisticsManager.getInstance(mContext).setEnabled(enabled);
    }

    @Override
    public Object3D getHolder() {
        return holder;
    }

    @Override
    public void initScene() {
        LogUtil.log("PanoramaSideBySideRenderer", "initScene");
        // The four-float background call below runs after the clearColor call, so the scene ends
        // with a fully transparent background.
        org.rajawali3d.scene.RajawaliScene scene = getCurrentScene();
        scene.setBackgroundColor(clearColor);
        getCurrentCamera().setFarPlane(farPlane);
        modelHolder = new Object3D();
        middleHolder = new Object3D();
        holder = new Object3D();
        scene.setBackgroundColor(0f, 0f, 0f, 0f);
        // Nodes are nested outer to inner, so a rotation on any node applies on top of those of
        // the nodes above it.
        scene.addChild(holder);
        holder.addChild(middleHolder);
        middleHolder.addChild(modelHolder);
        // Only the innermost node gets the fixed 90 degree Y turn, leaving holder and middleHolder
        // at identity.
        modelHolder.setRotY(90);
        // Runs after the holder chain is attached to the scene.
        super.initScene();
    }

    @Override
    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }

    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    /**
     * inherit from super class
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        // keep left empty
    }

    /**
     * inherit from super class
     */
    @Override
    public void onDestroy() {
        // Drops the context and scene first, then stops rendering and detaches the managers from
        // the context.
        mContext = null;
        mCurrentScene = null;
        stopRendering();
        if (mTextureManager != null) {
            mTextureManager.setContext((Context) null);
        }
        if (mMaterialManager != null) {
            mMaterialManager.setContext((Context) null);
        }
        // Removes the frame listener from the streaming texture so its SurfaceTexture no longer
        // calls back into this renderer.
        if (leftTextureRef != null) {
            StreamingTexture texture = leftTextureRef.get();
            if (texture != null) {
                texture.setOnFrameAvailableListener((SurfaceTexture.OnFrameAvailableListener) null);
            }
        }
        // The delegate is released and nulled only when it holds a player; with no player it stays
        // and getPlayerDelegate still returns it.
        if (playerDelegate != null) {
            if (playerDelegate.getPlayer() != null) {
                playerDelegate.getPlayer().release();
                playerDelegate.setPlayer(null);
                playerDelegate = null;
            }
        }
        leftTextureRef = null;
        rightTextureRef = null;
        frameListener = null;
        surfaceViewRef = null;
        sourceListener = null;
    }

    public void setRenderEffectStrategy(IRenderEffectStrategy effectStrategy) {
        // keep it empty
    }

    public void setRenderEffectStrategyWithAnimation(IRenderEffectStrategy effectStrategy) {
        // keep it empty
    }

    @Override
    public SourceManager getSourceManager() {
        return sourceManager;
    }

    @Override
    public void setModelDirty() {
        modelDirty = true;
    }

    public void setImageTextureDirty() {
        imageTextureDirty = true;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void onPlayerPrepareOK() {
        preparedFlag = true;
    }

    @Override
    public synchronized void onPlayerError(int what, int extra) {
        // Synchronized on this instance. It reports only while loading and clears the flag first,
        // so repeated errors during one load give one report, with code 101 and the current
        // source; what and extra are dropped.
        if (loadingFlag) {
            loadingFlag = false;
            if (sourceListener != null)
                sourceListener.loadSourceError(new SourceException(101, sourceManager.getCurrentSource()));
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The first frame after a prepare marks firstFrameFlag and ends loading; later frames skip
        // this block.
        if (preparedFlag) {
            firstFrameFlag = true;
            preparedFlag = false;
            loadingFlag = false;
        }
        // Every frame is passed on, including the first one.
        if (null != frameListener) {
            frameListener.onFrameAvailable(surfaceTexture);
        }
    }

    @Override
    protected void onRender(long ellapsedRealtime, double deltaTime) {
        // Capture runs after super.onRender so the read-back picks up the frame just drawn.
        super.onRender(ellapsedRealtime, deltaTime);
        if (captureCallback != null) {
            // The string literal is interned, so all instances share this lock, as does the
            // thumbnail renderer, which locks the same literal.
            synchronized ("PanoramaSideBySideRenderer") {
                // The unlocked check above avoids taking the lock on frames with no request; this
                // recheck guards against a change in between.
                if (captureCallback != null) {
                    long startTime = System.currentTimeMillis();
                    // Reads the requested region into an ARGB_4444 bitmap, passing captureQuality
                    // through unchanged.
                    Bitmap bitmap = ScreenGrab.getPixelsFromBuffer(captureX, captureY, captureWidth, captureHeight,
                            Bitmap.Config.ARGB_4444, captureQuality);
                    // The radius is cast to int: 25.7 becomes 25, and 0.5 passes this test but
                    // reaches fastBlur as 0.
                    if (blurRadius > 0f) {
                        long blurStart = System.currentTimeMillis();
                        bitmap = BlurUtil.fastBlur(mContext, bitmap, (int) blurRadius);
                        Log.i("jdoe", "fastblur time:" + (System.currentTimeMillis() - blurStart));
                    }
                    Log.i("jdoe", "all time:" + (System.currentTimeMillis() - startTime) + " bitmap:" + bitmap.getWidth() + " h:" + bitmap.getHeight());
                    if (captureCallback != null) {
                        // Invoked on the render thread with mLastRender and then cleared, so each
                        // request is served once.
                        captureCallback.onCapture(bitmap, mLastRender);
                        captureCallback = null;
                    }
                }
            }
        }
    }

    @Override
    public void captureScreen(int startX, int startY, int width, int height, float blurRadius, int quality,
                              CaptureScreenCallback callback) {
        // Every parameter and the callback are set inside one lock held against onRender. A second
        // request before the next frame replaces the first, and the first callback is never
        // invoked.
        synchronized ("PanoramaSideBySideRenderer") {
            captureX = startX;
            captureY = startY;
            captureWidth = width;
            captureHeight = height;
            this.blurRadius = blurRadius;
            captureQuality = quality;
            captureCallback = callback;
        }
    }

}
