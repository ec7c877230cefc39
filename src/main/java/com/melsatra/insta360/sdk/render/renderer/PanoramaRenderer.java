/*
 * Base renderer for a single-view panorama, built on the plain Rajawali renderer with an
 * orthographic camera. initScene nests holder under rootHolder for subclasses to fill, and
 * getHolder exposes that inner node. A successful player prepare marks the frame ready at once,
 * while onFrameAvailable only forwards frames to an external listener. Screen capture and teardown
 * follow the same request-then-serve and release steps as the double-side renderer.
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
import com.melsatra.insta360.sdk.render.source.ISourceControllable;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360.sdk.render.util.BlurUtil;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;
import com.melsatra.insta360.sdk.statistics.StatisticsManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.util.ScreenGrab;

/**
 * 360全景渲染器父类<br/>
 * Parent class of 360 panorama renderer
 */
public abstract class PanoramaRenderer extends RajawaliRenderer implements SurfaceTexture.OnFrameAvailableListener, PlayerCallback, IPanoRenderer, ISourceControllable {

    /**
     * Soft references: the getters return null once a texture is unset or has been collected.
     */
    private SoftReference<StreamingTexture> textureRef;
    private SoftReference<Texture> secondTextureRef;
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener;
    protected WeakReference<GLSurfaceView> surfaceView;
    protected OnLoadSourceListener loadSourceListener;

    /**
     * Sets the orthographic projection in initScene: the width is twice this value and the height
     * equals it, so the default 2 gives a 4 by 2 view. Change it before initScene runs.
     */
    protected int projectionSegments = 2;
    /**
     * holder is the child of rootHolder that getHolder hands out, so transforms on rootHolder also
     * move everything placed under holder.
     */
    protected Object3D holder;
    protected Object3D rootHolder;

    protected boolean modelDirty = false;
    protected boolean imageTextureDirty = false;
    protected boolean sourceDirty = false;

    /**
     * Both are set and cleared inside onPlayerPrepareOK, so after each prepare prepared ends false
     * and frameReady true.
     */
    protected boolean frameReady = false;
    protected boolean prepared = false;

    protected org.rajawali3d.materials.Material material = null;

    /**
     * Cleared on prepare or on error; while it is true, onPlayerError reports to the load
     * listener.
     */
    protected boolean loading = false;
    protected PlayerDelegate playerDelegate = new PlayerDelegate();

    /**
     * Receives this renderer as its ISourceControllable.
     */
    protected SourceManager sourceManager = new SourceManager(this);

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener frameAvailableListener) {
        this.frameAvailableListener = frameAvailableListener;
    }

    protected StreamingTexture getTexture() {
        return textureRef != null && textureRef.get() != null ? textureRef.get() : null;
    }

    protected void setTexture(StreamingTexture texture) {
        this.textureRef = new SoftReference<>(texture);
    }

    public void setStatisticsEnabled(boolean isEnabled) {
        StatisticsManager.getInstance(mContext).setEnabled(isEnabled);
    }

    protected Texture getSecondTexture() {
        return secondTextureRef != null && secondTextureRef.get() != null ? secondTextureRef.get() : null;
    }

    protected void setSecondTexture(Texture secondTexture) {
        this.secondTextureRef = new SoftReference<>(secondTexture);
    }

    @Override
    public void setOnLoadSourceListener(OnLoadSourceListener loadSourceListener) {
        this.loadSourceListener = loadSourceListener;
    }

    @Override
    public void setSurfaceView(GLSurfaceView surfaceView) {
        this.surfaceView = new WeakReference<>(surfaceView);
    }

    public PanoramaRenderer(Context context) {
        super(context);
    }

    public PanoramaRenderer(Context context, boolean registerForResources) {
        super(context, registerForResources);
    }

    /**
     * Returns the inner node created in initScene, or null before initScene runs.
     */
    @Override
    public Object3D getHolder() {
        return holder;
    }

    @Override
    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }

    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

    }

    @Override
    public void setModelDirty() {
        modelDirty = true;
    }

    public void setImageTextureDirty() {
        imageTextureDirty = true;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {

    }

    @Override
    public void onDestroy() {
        // Same teardown order as the double-side renderer: drop the context and scene and stop
        // rendering before releasing textures and the player.
        this.mContext = null;
        this.mCurrentScene = null;

        stopRendering();

        if (mTextureManager != null) {
            mTextureManager.setContext((Context) null);
        }

        if (mMaterialManager != null) {
            mMaterialManager.setContext((Context) null);
        }

        if (textureRef != null) {
            StreamingTexture texture = textureRef.get();
            if (texture != null) {
                texture.setOnFrameAvailableListener((SurfaceTexture.OnFrameAvailableListener) null);
            }
        }

        // The delegate is nulled only when a player was attached and released, so
        // getPlayerDelegate can return null afterwards.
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

    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture surface) {
        super.onRenderSurfaceDestroyed(surface);
    }

    @Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        super.onRenderSurfaceSizeChanged(gl, width, height);
    }

    @Override
    public Camera getCurrentCamera() {
        return super.getCurrentCamera();
    }

    /**
     * Empty here, so orientation requests have no effect unless a subclass overrides this method.
     */
    @Override
    public void setCameraOrientation(Quaternion quaternion) {

    }

    @Override
    public void setSingle(boolean single) {

    }

    @Override
    protected void initScene() {
        org.rajawali3d.scene.RajawaliScene scene = getCurrentScene();

        org.rajawali3d.cameras.OrthographicCamera camera = new org.rajawali3d.cameras.OrthographicCamera();
        camera.setFarPlane(10000);
        camera.setNearPlane(0.0001);
        // With the default projectionSegments of 2 this is setProjectionMatrix(4, 2).
        camera.setProjectionMatrix(projectionSegments * 2, projectionSegments);
        camera.setZoom(1.0D);
        // Replaces the scene's current camera with this orthographic one.
        scene.switchCamera(camera);

        rootHolder = new Object3D();
        holder = new Object3D();
        scene.addChild(rootHolder);
        rootHolder.addChild(holder);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void onPlayerPrepareOK() {
        Log.i("loadSource", "onPlayerPrepareOK");
        // The check below always passes right after this assignment. So frameReady is raised and
        // loading cleared as soon as the player is prepared, without waiting for a frame.
        prepared = true;
        if (prepared) {
            Log.i("loadSource", "onFrameAvailable");
            frameReady = true;
            prepared = false;
            loading = false;
        }
    }

    /**
     * Synchronized on this renderer. Code 101 with the current source is sent only for a pending
     * load, and loading is cleared first so later errors for that load are ignored.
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

    @Override
    public SourceManager getSourceManager() {
        return sourceManager;
    }

    /**
     * Only forwards to the listener from setOnFrameAvailableListener; frame readiness is set in
     * onPlayerPrepareOK instead.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (frameAvailableListener != null) {
            frameAvailableListener.onFrameAvailable(surfaceTexture);
        }
    }


    @Override
    protected void onRender(long ellapsedRealtime, double deltaTime) {
        super.onRender(ellapsedRealtime, deltaTime);
        // A pending capture request is served on the GL thread after the frame is drawn
        if (captureScreenCallback != null) {
            // Locks on the interned literal shared with captureScreen, so all instances of this
            // class share it. The callback is re-checked after the lock is taken.
            synchronized ("PanoramaRenderer") {
                if (captureScreenCallback != null) {
                    long startTime = System.currentTimeMillis();
                    // Grabs the requested region as ARGB_4444, thinned by captureSampleRate.
                    Bitmap screenShot = ScreenGrab.getPixelsFromBuffer(captureX, captureY, captureWidth, captureHeight, Bitmap.Config.ARGB_4444, captureSampleRate);
                    // The radius is truncated: 3.9 blurs with 3, and any value between 0 and 1
                    // blurs with 0.
                    if (blurRadius > 0) {
                        long sTime = System.currentTimeMillis();
                        screenShot = BlurUtil.fastBlur(mContext, screenShot, (int) blurRadius);
                        Log.i("dev", "fastblur time:" + (System.currentTimeMillis() - sTime));
                    }
                    Log.i("dev", "all time:" + (System.currentTimeMillis() - startTime) + " bitmap:" + screenShot.getWidth() + " h:" + screenShot.getHeight());
                    if (captureScreenCallback != null) {
                        // Cleared after delivery, so each request gets exactly one bitmap.
                        captureScreenCallback.onCapture(screenShot, mLastRender);
                        captureScreenCallback = null;
                    }
                }
            }
        }
    }

    /**
     * Defaults until captureScreen overwrites all of them together with the callback.
     */
    private CaptureScreenCallback captureScreenCallback;
    private int captureX = 0;
    private int captureY = 0;
    private int captureWidth = 0;
    private int captureHeight = 0;
    private float blurRadius = 25;
    private int captureSampleRate = 20;

    @Override
    public void captureScreen(int captureX, int captureY, int captureWidth, int captureHeight, float blurRadius, int sampleRate, CaptureScreenCallback captureScreenCallback) {
        // A newer request before the next frame replaces a pending one, whose callback is then
        // never called.
        synchronized ("PanoramaRenderer") {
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
