/*
 * Draws a panoramic image, bitmap, video or live stream on the inside of a large sphere, on top of
 * the side-by-side base renderer. The constructor registers the source, a head-tracker controller,
 * a gesture controller, the effect strategy and the player. initScene then builds the sphere, its
 * material and its texture. Strategy changes, source switches and camera updates that start
 * outside the render thread only set flags and pending values, and onRender applies them at the
 * start of the next frame. Still images live in the right texture and video frames stream into the
 * left texture, so source switches move the sphere's material between the two.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.IPanoControllable;
import com.melsatra.insta360.sdk.render.controller.IPanoController;
import com.melsatra.insta360.sdk.render.controller.PanoHeadTrackerController;
import com.melsatra.insta360.sdk.render.exception.SourceException;
import com.melsatra.insta360.sdk.render.exception.StopRenderException;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.StrategyAnimator;
import com.melsatra.insta360.sdk.render.source.BitmapSource;
import com.melsatra.insta360.sdk.render.source.ISource;
import com.melsatra.insta360.sdk.render.source.ImageSource;
import com.melsatra.insta360.sdk.render.source.VideoSource;
import com.melsatra.insta360.sdk.render.util.LogUtil;
import com.melsatra.insta360.sdk.statistics.StatisticsManager;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.primitives.Sphere;

public class SphericalRenderer extends PanoramaSideBySideRenderer implements IPanoControllable {

    /**
     * The two controllers are stored under their class simple names, and every lookup in this
     * class uses these constants.
     */
    private static final String TAG_RENDERER = SphericalRenderer.class.getSimpleName();
    private static final String TAG_HEAD_TRACKER = PanoHeadTrackerController.class.getSimpleName();
    private static final String TAG_GESTURE = GestureController.class.getSimpleName();

    private Sphere sphere;
    private Material sphereMaterial;
    private IRenderEffectStrategy renderEffectStrategy;

    /**
     * Controllers are keyed by tag, and addController, removeController and getControllerByTag
     * each lock on this map while touching it.
     */
    private Map<String, IPanoController> controllers = new HashMap<>();

    /**
     * A null source throws before anything is registered. The controllers are added before
     * setStrategy so the gesture controller receives the strategy, and a null strategy falls back
     * to FishEyeStrategy. The factory is called without a check, so it must be non-null.
     */
    public SphericalRenderer(Context context, ISource source, IRenderEffectStrategy strategy, IPlayerFactory factory) throws StopRenderException {
        super(context);
        if (source == null) {
            throw new StopRenderException("unsuporrted source");
        }
        sourceManager.addSource(source);
        setAntiAliasingMode(org.rajawali3d.surface.IRajawaliSurface.ANTI_ALIASING_CONFIG.MULTISAMPLING);
        addController(TAG_HEAD_TRACKER, new PanoHeadTrackerController(context));
        addController(TAG_GESTURE, new GestureController(context));
        // setStrategy only stores the strategy here and leaves the camera alone; initScene later
        // applies its field of view and distance through resetCamera.
        setStrategy(strategy == null ? new FishEyeStrategy() : strategy);
        // The player is built with this renderer as its argument and then handed to the inherited
        // playerDelegate, which the texture and source code below use from then on.
        ISurfacePlayer player = factory.makePlayer(this);
        Log.i("devplayer",  "mPlayerDelegate:" + playerDelegate);
        playerDelegate.setPlayer(player);
        StatisticsManager.getInstance(context).onEvent("use_renderer");
    }


    @Override
    public void onDestroy() {
        Log.i(TAG_RENDERER, "onDestroy");
        super.onDestroy();
         if(getControllerByTag(TAG_HEAD_TRACKER)!=null) {
             getControllerByTag(TAG_HEAD_TRACKER).onDestroy();
         }
        if(getControllerByTag(TAG_GESTURE)!=null) {
            getControllerByTag(TAG_GESTURE).onDestroy();
        }
        strategyAnimator = null;
        sourceManager = null;
        controllers = null;
        sourceListener = null;
        surfaceViewRef = null;
        renderEffectStrategy = null;
    }

    public SphericalRenderer(Context context, ISource source, IRenderEffectStrategy strategy) throws StopRenderException {
        // Uses the default player factory but keeps the given strategy, which may be null and then
        // becomes FishEyeStrategy.
        this(context, source, strategy, new IPlayerFactory.DefaultPlayerFactory());
    }

    public SphericalRenderer(Context context, ISource source) throws StopRenderException {
        // Both the strategy and the player factory are defaults here.
        this(context, source, new FishEyeStrategy(), new IPlayerFactory.DefaultPlayerFactory());
    }

    private void onStrategyConfigure() {
        LogUtil.log(TAG_RENDERER, "onStrategyConfigure");
        // The field of view and camera distance reach the camera only on the next frame, via
        // cameraDirty.
        pendingFov = renderEffectStrategy.getFov(isSingle());
        pendingCameraZ = renderEffectStrategy.getCameraDistance();
        cameraDirty = true;
    }

    /**
     * Unlike onStrategyConfigure, this writes the camera at once, so it is used from initScene,
     * which already runs when the scene is built.
     */
    private void resetCamera() {
        getCurrentCamera().setFieldOfView(renderEffectStrategy.getFov(isSingle()));
        getCurrentCamera().setZ(renderEffectStrategy.getCameraDistance());
    }

    @Override
    public void setRenderEffectStrategy(IRenderEffectStrategy strategy) {
        setStrategy(strategy);
        onStrategyConfigure();
        updateOrientation();
    }

    /**
     * Keeps the gesture controller's strategy in step with the renderer's, whenever that
     * controller is registered.
     */
    private void setStrategy(IRenderEffectStrategy strategy){
        renderEffectStrategy = strategy;
        if(getControllerByTag(TAG_GESTURE)!=null) {
            ((GestureController) getControllerByTag(TAG_GESTURE)).setRenderEffectStrategy(strategy);
        }
    }

    @Override
    public void setRenderEffectStrategyWithAnimation(IRenderEffectStrategy strategy) {
        // The old strategy is read before setStrategy overwrites the field, because only its
        // presence decides between animating and switching at once.
        IRenderEffectStrategy current = renderEffectStrategy;
        setStrategy(strategy);
        if (current != null) {
            // A running animator is cancelled first so that two animators never write pendingFov,
            // pendingCameraZ and the orientation at the same time.
            if (strategyAnimator != null) {
                strategyAnimator.cancel();
                strategyAnimator = null;
            }
            // Gesture state is cleared before the start orientation is read, so the animation
            // begins from the holder's orientation as it stands.
            if(getControllerByTag(TAG_GESTURE)!=null) {
                getControllerByTag(TAG_GESTURE).reset();
            }
            Quaternion from = holder.getOrientation();
            Quaternion to=from;
            // Only in finger mode does the target orientation come from the new strategy.
            // Otherwise to equals from, and only the field of view and the camera distance change
            // during the animation.
            if(isFinger()){
                to = strategy.changeDefaultOrientation(from);
            }
            // The start values come from the holder and the current camera, and the end values
            // from the new strategy.
            strategyAnimator = new StrategyAnimator(playerDelegate, holder.getOrientation(), getCurrentCamera().getFieldOfView(), getCurrentCamera().getZ(),
                    to, strategy.getFov(isSingle()), strategy.getCameraDistance(), new StrategyAnimator.AnimationUpdateListener() {
                        @Override
                        public void onUpdate(double fov, double cameraZ, Quaternion orientation) {
                            // The flag makes the next frame apply them on the render thread, as in
                            // applyCameraChanges.
                            pendingFov = fov;
                            pendingCameraZ = cameraZ;
                            holder.setOrientation(orientation);
                            cameraDirty = true;
                        }
                    }
            );
            strategyAnimator.setAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // While controlsEnabled is false, onRender skips the controller updates and
                    // onTouchEvent ignores touches. Both end and cancel restore it.
                    controlsEnabled = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    controlsEnabled = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    controlsEnabled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            strategyAnimator.start();
        } else {
            // renderEffectStrategy already holds the new strategy here, so this performs the
            // instant switch with it.
            setRenderEffectStrategy(renderEffectStrategy);
        }
    }

    private void updateOrientation() {
        // The strategy maps the holder's current orientation to its own default orientation.
        holder.setOrientation(renderEffectStrategy.changeDefaultOrientation(holder.getOrientation()));
    }

    @Override
    public void initScene() {
        StatisticsManager.getInstance(mContext).onInitScene();
        LogUtil.log(TAG_RENDERER, "initScene");
        resetCamera();
        super.initScene();
        createSphere();
        updateOrientation();
        holder.addChild(sphere);
        try {
            createMaterial();
            prepareVideoSource();
            ISource source = sourceManager.getCurrentSource();
            // Images and bitmaps are already decoded at this point, so they are reported as loaded
            // at once. Video reports later through firstFrameFlag in checkPendingLoad.
            if (source.getType() == ISource.SOURCE_TYPE.IMAGE || source.getType() == ISource.SOURCE_TYPE.BITMAP) {
                notifySourceLoaded(sourceManager.getCurrentSource());
            }
        } catch (SourceException e) {
            onSourceError(e);
            holder.removeChild(sphere);
        }
    }

    @Override
    public void reloadSource() {
        ISource source = sourceManager.getCurrentSource();
        switch (source.getType()) {
            case BITMAP:
            case IMAGE:
                setImageTextureDirty();
                setModelDirty();
                break;
            case LIVE_STREAM:
            case VIDEO:
                updateVideo();
                setModelDirty();
                break;
        }
    }

    protected void createSphere() {
        // The Sphere arguments are the radius (800) and then the width and height segment counts
        // (100 and 50). Scaling X by -1 mirrors the sphere so that its texture reads the right way
        // round when seen from inside.
        Sphere sphere = new Sphere(800.0F, 100, 50);
        sphere.setScaleX(-1);
        sphere.setTransparent(true);
        this.sphere = sphere;
    }

    /**
     * Image and bitmap sources use the right texture, and every other type uses the left. A
     * texture is created only when the slot is empty, so an existing one is reused. A
     * TextureException is only printed, and the material is still assigned.
     */
    protected void createMaterial() throws SourceException {
        ISource source = sourceManager.getCurrentSource();
        Sphere sphere = this.sphere;
        Material material = new Material();
        try {
            if (source.getType() == ISource.SOURCE_TYPE.IMAGE || source.getType() == ISource.SOURCE_TYPE.BITMAP) {
                if (getRightTexture() == null) {
                    createTexture();
                }
                material.addTexture(getRightTexture());
            } else {
                if (getLeftTexture() == null) {
                    createTexture();
                }
                material.addTexture(getLeftTexture());
            }
        } catch (org.rajawali3d.materials.textures.ATexture.TextureException e) {
            e.printStackTrace();
        }
        // With colour influence at zero, the sphere shows only its texture colours.
        material.setColorInfluence(0.0F);
        sphere.setMaterial(material);
        sphereMaterial = material;
    }

    /**
     * These overrides only pass through to the base renderer.
     */
    @Override
    public void setFinger(boolean setFinger) {
        super.setFinger(setFinger);
    }

    @Override
    public void setSingle(boolean setSingle) {
        super.setSingle(setSingle);
    }

    @Override
    public boolean isSingle() {
        return super.isSingle();
    }

    private void prepareVideoSource() throws SourceException {
        ISource currentSource = sourceManager.getCurrentSource();
        if (currentSource.getType() == ISource.SOURCE_TYPE.VIDEO || currentSource.getType() == ISource.SOURCE_TYPE.LIVE_STREAM) {
            if (playerDelegate.isPlaying()) {
                if (!currentSource.getData().toString().toLowerCase().startsWith("usb://") &&
                        !currentSource.getData().toString().toLowerCase().startsWith("rtmp://") &&
                        !currentSource.getData().toString().toLowerCase().startsWith("rtsp://")) {
                    playerDelegate.stop();
                }
            }
            playerDelegate.getPlayer().setDataSource((String) sourceManager.getCurrentSource().getData());
            checkVideoSource(currentSource);
        }
    }

    /**
     * Only VideoSource instances are checked. loadingFlag is raised only when checkExists returns
     * without throwing.
     */
    private void checkVideoSource(ISource source) throws SourceException {
        if (source instanceof VideoSource) {
            ((VideoSource) source).checkExists();
            loadingFlag = true;
        }
    }

    /**
     * Fills the texture slot for the source type: decoded image or bitmap data in the right slot,
     * or a StreamingTexture fed by the player in the left slot. A SourceException from decoding
     * propagates, but an unknown type is caught here and only printed, so the method returns
     * without creating a texture.
     */
    protected void createTexture() throws SourceException {
        try {
            ISource source = sourceManager.getCurrentSource();
            switch (source.getType()) {
                case IMAGE:
                    ImageSource imageSource = (ImageSource) source;
                    Bitmap bitmap = imageSource.getBitmapByUrl(mContext);
                    setRightTexture(new Texture("image", bitmap));
                    break;
                case BITMAP:
                    Bitmap bmp = (Bitmap) source.getData();
                    setRightTexture(new Texture("image", bmp));
                    break;
                case LIVE_STREAM:
                case VIDEO:
                    setLeftTexture(new StreamingTexture("movie", playerDelegate.getPlayer(), this));
                    break;
                default:
                    throw new StopRenderException("unknown source type!");
            }
        } catch (StopRenderException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRender(long ellapsedRealtime, double deltaTime) {
        applyCameraChanges();
        checkSourceDirty();
        updateImageTexture();
        onRenderIdle();
        checkPendingLoad();
        if (controlsEnabled) {
            // Outside finger mode, gesture state is reset and the head tracker drives the view. In
            // finger mode the head tracker is reset instead, and movement comes from the touches
            // sent on in onTouchEvent.
            if(!isFinger()) {
                if(getControllerByTag(TAG_GESTURE)!=null) {
                    getControllerByTag(TAG_GESTURE).reset();
                }
               if(getControllerByTag(TAG_HEAD_TRACKER)!=null) {
                   getControllerByTag(TAG_HEAD_TRACKER).update();
               }
            } else {
                if(getControllerByTag(TAG_HEAD_TRACKER)!=null) {
                    getControllerByTag(TAG_HEAD_TRACKER).reset();
                }
            }
        }
        // Pulls the latest video frame into the left texture, and does so only while the player
        // reports playing.
        if (playerDelegate != null && playerDelegate.isPlaying()) {
            getLeftTexture().update();
        }
        super.onRender(ellapsedRealtime, deltaTime);
    }

    private void checkSourceDirty() {
        // setSourceDirty only raises sourceDirty, so the switch happens here on the render
        // thread. The flag is cleared before the switch, so each request is tried once, even after
        // an error, and one made while the switch runs is kept for the next frame.
        if (sourceDirty) {
            sourceDirty = false;
            try {
                updateSource();
            } catch (SourceException e) {
                onSourceError(e);
            }
        }
    }

    /**
     * firstFrameFlag is raised outside this class, and clearing it before notifying makes each
     * raise produce one loaded callback.
     */
    private void checkPendingLoad() {
        if (firstFrameFlag) {
            firstFrameFlag = false;
            notifySourceLoaded(sourceManager.getCurrentSource());
        }
    }



    /**
     * Both values are written and the flag is cleared in one step on the render thread.
     */
    private void applyCameraChanges() {
        if (cameraDirty) {
            getCurrentCamera().setZ(pendingCameraZ);
            getCurrentCamera().setFieldOfView(pendingFov);
            cameraDirty = false;
        }
    }

    private void onRenderIdle() {

    }

    /**
     * Uses the same monitor as updateSource. It runs only when imageTextureDirty is set and the
     * source is an image or bitmap. A failed decode reports an error, and the flag is still
     * cleared, so the load is not retried every frame.
     */
    private synchronized void updateImageTexture() {
        boolean loadError = false;
        Bitmap bitmap = null;
        ISource source = sourceManager.getCurrentSource();
        if (imageTextureDirty && ((source.getType() == ISource.SOURCE_TYPE.IMAGE || source.getType() == ISource.SOURCE_TYPE.BITMAP) && !source.getData().equals(""))) {
            if (source instanceof BitmapSource) {
                bitmap = ((BitmapSource) source).getData();
            } else {
                try {
                    bitmap = ((ImageSource) source).getBitmapByUrl(mContext);
                } catch (SourceException e) {
                    loadError = true;
                    onSourceError(e);
                }
            }
            // When the texture or the bitmap is missing, the texture is left unchanged but the
            // flag is still cleared below.
            if (getRightTexture() != null && bitmap != null) {
                // When the size matches, the bitmap is swapped in place. For example, a 4096×2048
                // texture given a 4096×2048 bitmap is replaced, while a 2048×1024 bitmap takes the
                // rebuild path below.
                if (bitmap.getWidth() == getRightTexture().getWidth() && bitmap.getHeight() == getRightTexture().getHeight()) {
                    Bitmap lastBitmap = getRightTexture().getBitmap();
                    getRightTexture().setBitmap(bitmap);
                    try {
                        getRightTexture().replace();
                    } catch (org.rajawali3d.materials.textures.ATexture.TextureException e) {
                        e.printStackTrace();

                    }
                    if (lastBitmap != null) {
                        Log.i("", "lastBitmap.w:" + lastBitmap.getWidth() + " lastBitmap.h:" + lastBitmap.getHeight());
                        // The previous bitmap is recycled only when it is a different object,
                        // because the same object is now backing the texture.
                        if (!bitmap.equals(lastBitmap) && !lastBitmap.isRecycled()) {
                            Log.i("devtrace", "updateImageTexture recycle");
                            lastBitmap.recycle();
                        }
                    }
                } else {
                    // When the size differs from getWidth() and getHeight(), the old texture is
                    // detached and handed to the texture manager, its bitmap is recycled, and a new
                    // "image" texture is built around the new bitmap.
                    sphereMaterial.removeTexture(getRightTexture());
                    getTextureManager().removeTexture(getRightTexture());
                    if (getRightTexture().getBitmap() != null) {
                        if (!getRightTexture().getBitmap().isRecycled()) {
                            getRightTexture().getBitmap().recycle();
                        }
                        getRightTexture().setBitmap((Bitmap) null);
                    }
                    setRightTexture(new Texture("image", bitmap));
                    try {
                        sphereMaterial.addTexture(getRightTexture());
                    } catch (Exception e) {
                    }
                }
            }
            this.imageTextureDirty = false;
            // Listeners hear about a load only when decoding did not fail, and onSourceError has
            // already reported the failure otherwise.
            if (!loadError) {
                notifySourceLoaded(source);
            }
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        System.out.println("on touch");
            if (controlsEnabled) {
                if(isFinger()) {
                    if(getControllerByTag(TAG_GESTURE)!=null) {
                        getControllerByTag(TAG_GESTURE).onTouch(event, true);
                    }
                } else {
                    if(getControllerByTag(TAG_GESTURE)!=null) {
                        getControllerByTag(TAG_GESTURE).onTouch(event, false);
                    }
                }
            }

    }

    @Override
    public void onRenderSurfaceSizeChanged(final GL10 gl, final int width, final int height) {
            stopRendering();
            super.onRenderSurfaceSizeChanged(gl, width, height);
            Log.i(TAG_RENDERER, "onRenderSurfaceSizeChanged width:" + width + " height:" + height + "  code:" + gl.hashCode());
            setModelDirty();
    }


    @Override
    public void onPause() {
        Log.i(TAG_RENDERER, "onPause");
        if(getControllerByTag(TAG_HEAD_TRACKER)!=null) {
            getControllerByTag(TAG_HEAD_TRACKER).onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(TAG_RENDERER, "onResume");
        if(getControllerByTag(TAG_HEAD_TRACKER)!=null) {
            getControllerByTag(TAG_HEAD_TRACKER).onResume();
        }
    }


    @Override
    public void resume() {
        Log.i(TAG_RENDERER, "resume");
        surfaceViewRef.get().onResume();
    }

    @Override
    public void pause() {
        Log.i(TAG_RENDERER, "pause");
        surfaceViewRef.get().onPause();
    }

    @Override
    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }

    /**
     * A null or unknown tag is ignored. Otherwise the controller's renderer link is cleared before
     * it leaves the map.
     */
    @Override
    public void removeController(String tag) {
        if (tag == null || controllers.get(tag) == null) return;
        synchronized (controllers) {
            controllers.get(tag).setRenderer(null);
            controllers.remove(tag);
        }

    }

    @Override
    public void addController(String tag, IPanoController controller) {
        if (tag == null || controller == null) return;
        synchronized (controllers) {
            controllers.put(tag, controller);
            controller.setRenderer(this);
        }
    }

    @Override
    public IPanoController getControllerByTag(String tag) {
        if (tag != null) {
            IPanoController controller;
            synchronized (controllers) {
                controller = controllers.get(tag);
            }
            return controller;
        }
        return null;
    }

    @Override
    public boolean isFinger() {
        return super.isFinger();
    }

    @Override
    public void setSourceDirty() {
        sourceDirty=true;
    }

    /**
     * Compares the previous and current source types. Switching from video to an image destroys
     * the player, drops the left texture and rebuilds the material. Switching from an image to
     * video drops the right texture, rebuilds the material and starts the video. Switching between
     * two video sources only refreshes the player. When there is no previous source, no teardown
     * happens.
     */
    protected synchronized void updateSource() throws SourceException {
        ISource lastSource = sourceManager.getLastSource();
        ISource source = sourceManager.getCurrentSource();  //当前的素材
        switch (source.getType()) {
            case IMAGE:
            case BITMAP:
                if (lastSource != null && (lastSource.getType() == ISource.SOURCE_TYPE.VIDEO || lastSource.getType() == ISource.SOURCE_TYPE.LIVE_STREAM)) {//同一种素材类型不会进这里
                    Log.i("devtrace", "视频切换成图片");
                    if (playerDelegate.getPlayer() != null) {
                        playerDelegate.getPlayer().destroy();
                    }
                    if (getLeftTexture() != null) {
                        sphereMaterial.removeTexture(getLeftTexture());
                        getTextureManager().removeTexture(getLeftTexture());
                        setLeftTexture(null);
                    }

                    if(getRightTexture() == null) {
                        try {
                            // Because this ensures that a right texture exists, createMaterial
                            // reuses it instead of decoding through createTexture. The real image
                            // then replaces it through imageTextureDirty.
                            Bitmap errorBitmap = BitmapFactory.decodeResource(mContext.getResources() , R.raw.black);
                            setRightTexture(new Texture("image", errorBitmap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (sphereMaterial != null) {
                        removeMaterial(sphereMaterial);
                    }
                    createMaterial();
                }
                // This is reached for every image switch, so updateImageTexture loads the new
                // bitmap in the same frame.
                this.setImageTextureDirty();
                setModelDirty();
                break;
            case LIVE_STREAM:
            case VIDEO:
                if (lastSource != null && (lastSource.getType() != ISource.SOURCE_TYPE.VIDEO && lastSource.getType() != ISource.SOURCE_TYPE.LIVE_STREAM)) {
                    Log.i("devtrace", "图片切换成视频");
                    if (getRightTexture() != null) {
                        sphereMaterial.removeTexture(getRightTexture());
                        getTextureManager().removeTexture(getRightTexture());
                        setRightTexture(null);
                    }
                    if (sphereMaterial != null) {
                        removeMaterial(sphereMaterial);
                    }
                    createMaterial();
                    updateVideo();
                } else {
                    updateVideo();
                }
                setModelDirty();
                break;
        }
    }



    /**
     * Initialises the player, makes sure the left texture exists, hands the player its surface,
     * registers this renderer for frame callbacks, and sets and checks the data source. A failed
     * check goes to the listener instead of being thrown.
     */
    protected void updateVideo(){
        Log.i("devtrace", "updateVideo");
        ISource source = sourceManager.getCurrentSource();
        if (source.getType() == ISource.SOURCE_TYPE.VIDEO || source.getType() == ISource.SOURCE_TYPE.LIVE_STREAM) {

            playerDelegate.getPlayer().initPlayer();
            Surface surface1 = null;
            if(getLeftTexture() == null) {
                setLeftTexture(new StreamingTexture("movie", playerDelegate.getPlayer() ,this));
            }
            // surface1 is always null here, so a Surface is built only when
            // getLeftTexture().getSurfaceTexture() exists. Otherwise the player receives null and the
            // texture manager reloads below.
            if(surface1 == null && getLeftTexture().getSurfaceTexture() != null) {
                surface1 = new Surface(getLeftTexture().getSurfaceTexture());
            }

            playerDelegate.getPlayer().setSurface(surface1);

            // report a player that was left without a surface
            if (playerDelegate.getPlayer().getSurface() == null){
                mTextureManager.taskReload();
            }

            getLeftTexture().setOnFrameAvailableListener(this); //设置surfaceTexture的frameListener
            playerDelegate.getPlayer().setDataSource((String) source.getData());
            try {
                checkVideoSource(source);
            } catch (SourceException e) {
                onSourceError(e);
            }
        }
    }

    /**
     * Listeners are told first. Statistics are recorded only when the data is a String, so bitmap
     * sources are not counted, and the duration is taken from playerDelegate.
     */
    private void notifySourceLoaded(ISource source) {
        if (sourceListener != null) {
            sourceListener.loadSourceFinish(source);
        }
        if (source.getData() instanceof String) {
            StatisticsManager.getInstance(mContext).onSourceLoaded((String) source.getData(), playerDelegate.getDuration());
        }

    }

    /**
     * Without a listener the error is dropped.
     */
    private void onSourceError(SourceException e) {
        if (sourceListener != null) {
            sourceListener.loadSourceError(e);
        }
    }


}
