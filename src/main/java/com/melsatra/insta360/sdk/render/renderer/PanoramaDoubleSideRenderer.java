/*
 * Base renderer for a two-eye panorama view, built on the Rajawali double-side renderer. initScene
 * builds one mirrored, offset node chain per eye (holder, then finger node, then content node) for
 * subclasses to fill. Player callbacks move the prepared, frameReady and loading flags, and a load
 * error reaches the source listener only while a load is pending. captureScreen stores a request
 * under a lock that onRender shares, and onRender serves it once after drawing. onDestroy releases
 * the player, the texture's frame listener and the held references.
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

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.renderer.RajawaliDoubleSideRenderer;
import org.rajawali3d.util.ScreenGrab;

/**
 * 360全景渲染器父类<br/>
 * Parent class of 360 panorama renderer
 */
public abstract class PanoramaDoubleSideRenderer extends RajawaliDoubleSideRenderer implements SurfaceTexture.OnFrameAvailableListener, PlayerCallback, IPanoRenderer, ISourceControllable {

    /**
     * Index 0 and 1 are the two eyes; each holder is the scene-level parent of the matching finger
     * and content nodes. All three arrays stay null until initScene runs.
     */
    protected Object3D[] holders;
    protected Object3D[] contentHolders;
    protected Object3D[] fingerHolders;
    /**
     * Held softly, so the garbage collector may clear the texture when memory is low; getTexture
     * then returns null and callers must handle that.
     */
    private SoftReference<StreamingTexture> textureRef;
    private SoftReference<Texture> secondTextureRef;
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener;
    protected StrategyAnimator strategyAnimator;
    protected WeakReference<GLSurfaceView> surfaceView;
    protected OnLoadSourceListener loadSourceListener;

    /**
     * Applied first in initScene, but the later setBackgroundColor(0, 0, 0, 0) there replaces it,
     * so the scene ends up cleared to transparent black.
     */
    protected int clearColor = 0x0000FF00;
    protected double farPlane = 10000.0;

    protected boolean modelDirty = false;
    protected boolean imageTextureDirty = false;
    protected boolean cameraDirty = false;
    protected boolean singleDirty = false;

    /**
     * prepared is set when the player reports ready, and the next onFrameAvailable turns it into
     * frameReady. So frameReady means a frame arrived after preparation.
     */
    protected boolean frameReady = false;
    protected boolean prepared = false;

    protected double pendingCameraZ = 0;
    protected double pendingFov = 0;
    protected Material material = null;

    protected int maxSize = 800;
    protected boolean enabled = true;

    private CaptureScreenCallback captureScreenCallback;
    private boolean single = false;
    private boolean finger = false;

    /**
     * single and finger are private, and no method here assigns them because both setters below
     * are empty, so isSingle and isFinger return false unless a subclass overrides them.
     */
    @Override
    public boolean isSingle() {
        return single;
    }

    @Override
    public boolean isFinger() {
        return finger;
    }

    @Override
    public void setFinger(boolean finger) {

    }

    @Override
    public void setSingle(boolean single) {

    }

    /**
     * Marks a pending source load and gates onPlayerError. onFrameAvailable clears it after
     * preparation, and onPlayerError clears it on error.
     */
    protected boolean loading = false;
    protected PlayerDelegate playerDelegate = new PlayerDelegate();
    /**
     * Receives this renderer as its ISourceControllable, so the manager holds a reference back to
     * it.
     */
    protected SourceManager sourceManager = new SourceManager(this);

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener frameAvailableListener) {
        this.frameAvailableListener = frameAvailableListener;
    }

    /**
     * The result is either a live texture or null: null when none was set or the soft reference
     * has been cleared.
     */
    protected StreamingTexture getTexture() {
        return textureRef != null && textureRef.get() != null ? textureRef.get() : null;
    }

    protected void setTexture(StreamingTexture texture) {
        this.textureRef = new SoftReference<>(texture);
    }

    protected Texture getSecondTexture() {
        return secondTextureRef != null && secondTextureRef.get() != null ? secondTextureRef.get() : null;
    }

    public void setStatisticsEnabled(boolean isEnabled) {
        StatisticsManager.getInstance(mContext).setEnabled(isEnabled);
    }

    protected void setSecondTexture(Texture secondTexture) {
        this.secondTextureRef = new SoftReference<>(secondTexture);
    }

    @Override
    public void setSurfaceView(GLSurfaceView surfaceView) {
        this.surfaceView = new WeakReference<>(surfaceView);
    }

    @Override
    public void setOnLoadSourceListener(OnLoadSourceListener loadSourceListener) {
        this.loadSourceListener = loadSourceListener;
    }

    public PanoramaDoubleSideRenderer(Context context) {
        super(context);
    }

    public PanoramaDoubleSideRenderer(Context context, double aframeRate) {
        super(context, aframeRate);
    }

    /**
     * Always null here; reach the per-eye nodes through getHolders and getFingerHolders instead.
     */
    @Override
    public Object3D getHolder() {
        return null;
    }

    public Object3D[] getFingerHolders() {
        return this.fingerHolders;
    }

    public Object3D[] getHolders() {
        return this.holders;
    }

    @Override
    public void initScene() {
        LogUtil.log("PanoramaSideBySideRenderer", "initScene");
        org.rajawali3d.scene.RajawaliScene currentScene = getCurrentScene();
        currentScene.setBackgroundColor(clearColor);

        getCurrentCamera().setFarPlane(farPlane);

        // Fresh arrays on every call, so nodes from an earlier initScene are no longer reachable
        // through these fields.
        contentHolders = new Object3D[2];
        contentHolders[0] = new Object3D();
        contentHolders[1] = new Object3D();

        fingerHolders = new Object3D[2];
        fingerHolders[0] = new Object3D();
        fingerHolders[1] = new Object3D();

        // One mirrored holder per eye, shifted left and right
        holders = new Object3D[2];
        holders[0] = new Object3D();
        holders[0].setScaleX(-1);
        // With an inherited eyeOffset of 0.1, eye 0 sits at x = -0.1 and eye 1 at x = 0.1, a
        // separation of 0.2.
        holders[0].setX(-eyeOffset);
        holders[1] = new Object3D();
        holders[1].setScaleX(-1);
        holders[1].setX(eyeOffset);

        currentScene.setBackgroundColor(0, 0, 0, 0); // 设置清空背景色 / Set background cleared color

        currentScene.addChild(holders[0]);
        currentScene.addChild(holders[1]);

        // Content and finger nodes are nested under the shifted holders, so both sides inherit the
        // -1 X scale and the eyeOffset shift.
        holders[0].addChild(fingerHolders[0]);
        holders[1].addChild(fingerHolders[1]);

        fingerHolders[0].addChild(contentHolders[0]);
        fingerHolders[1].addChild(contentHolders[1]);

        // Called last, once the whole node tree is attached to the scene.
        super.initScene();
    }

    @Override
    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }

    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

    }

    @Override
    public void onTouchEvent(MotionEvent event) {

    }

    @Override
    public void onDestroy() {
        // Drops the context and scene and stops rendering before the managers, texture and player
        // are detached.
        this.mContext = null;
        this.mCurrentScene = null;
        stopRendering();

        if (mTextureManager != null) {
            mTextureManager.setContext((Context) null);
        }

        if (mMaterialManager != null) {
            mMaterialManager.setContext((Context) null);
        }
        // Removing the frame listener stops the streaming texture from calling onFrameAvailable on
        // this renderer after destruction.
        if (textureRef != null) {
            StreamingTexture texture = textureRef.get();
            if (texture != null) {
                texture.setOnFrameAvailableListener((SurfaceTexture.OnFrameAvailableListener) null);
            }
        }

        // Releases the player only when one is attached. The delegate is nulled only in that case,
        // so a delegate without a player is kept, and getPlayerDelegate may return null after
        // destruction.
        if (playerDelegate != null) {
            if (playerDelegate.getPlayer() != null) {
                playerDelegate.getPlayer().release();
                playerDelegate.setPlayer(null);
                playerDelegate = null;
            }
        }

        textureRef = null;
        secondTextureRef = null;
        frameAvailableListener = null;
        surfaceView = null;
        loadSourceListener = null;
    }

    public void setRenderEffectStrategy(IRenderEffectStrategy strategy) {

    }

    public void setRenderEffectStrategyWithAnimation(IRenderEffectStrategy strategy) {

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
        prepared = true;
    }

    /**
     * Synchronized on this renderer. Reports code 101 with the current source only while a load is
     * pending, and clears loading first so a second error for the same load is not reported.
     */
    @Override
    public synchronized void onPlayerError(int what, int extra) {
        if (loading) {
            loading = false;
            if (loadSourceListener != null) {
                loadSourceListener.loadSourceError(new SourceException(101, this.sourceManager.getCurrentSource()));
            }
        }
    }

    /**
     * Switches prepared to frameReady only once per preparation. Every frame, including that one,
     * is then forwarded to the external listener.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (prepared) {
            frameReady = true;
            prepared = false;
            loading = false;
        }

        if (frameAvailableListener != null) {
            frameAvailableListener.onFrameAvailable(surfaceTexture);
        }
    }

    @Override
    protected void onRender(long ellapsedRealtime, double deltaTime) {
        super.onRender(ellapsedRealtime, deltaTime);
        // A pending capture request is served on the GL thread after the frame is drawn
        if (captureScreenCallback != null) {
            // The lock is the interned string literal, so every instance of this class shares one
            // lock with captureScreen. The callback is checked again inside it because
            // captureScreen may have changed it.
            synchronized ("PanoramaSideBySideRenderer") {
                if (captureScreenCallback != null) {
                    long startTime = System.currentTimeMillis();
                    // Reads a captureWidth by captureHeight region starting at captureX, captureY
                    // as ARGB_4444, passing captureSampleRate to the grab.
                    Bitmap screenShot = ScreenGrab.getPixelsFromBuffer(captureX, captureY, captureWidth, captureHeight, Bitmap.Config.ARGB_4444, captureSampleRate);
                    // blurRadius is truncated to an int: 25.0 blurs with radius 25, while 0.6
                    // passes this check but blurs with radius 0.
                    if (blurRadius > 0) {
                        long sTime = System.currentTimeMillis();
                        screenShot = BlurUtil.fastBlur(mContext, screenShot, (int) blurRadius);
                        Log.i("dev", "fastblur time:" + (System.currentTimeMillis() - sTime));
                    }
                    Log.i("dev", "all time:" + (System.currentTimeMillis() - startTime) + " bitmap:" + screenShot.getWidth() + " h:" + screenShot.getHeight());
                    if (captureScreenCallback != null) {
                        // The callback receives the bitmap and mLastRender and is then cleared, so
                        // each request is served by a single frame.
                        captureScreenCallback.onCapture(screenShot, mLastRender);
                        captureScreenCallback = null;
                    }
                }
            }
        }
    }

    private int captureX = 0;
    private int captureY = 0;
    private int captureWidth = 0;
    private int captureHeight = 0;

    /**
     * These defaults hold until the first captureScreen call. Every call then overwrites all six
     * values together with the callback.
     */
    private float blurRadius = 25;

    private int captureSampleRate = 20;

    @Override
    public void captureScreen(int captureX, int captureY, int captureWidth, int captureHeight, float blurRadius, int sampleRate, CaptureScreenCallback captureScreenCallback) {
        // Only records the request. A second call before the next frame replaces the first, and
        // the first callback is never invoked.
        synchronized ("PanoramaSideBySideRenderer") {
            this.captureX = captureX;
            this.captureY = captureY;
            this.captureWidth = captureWidth;
            this.captureHeight = captureHeight;
            this.blurRadius = blurRadius;
            this.captureSampleRate = sampleRate;
            this.captureScreenCallback = captureScreenCallback;
        }
    }
}
