/*
 * Renders a panorama source onto two textured spheres, one per content holder, and steers the view
 * through a map of tagged controllers (head tracker and gesture) plus a render-effect strategy
 * that supplies field of view, camera distance and default orientation. Source, strategy and
 * camera changes are recorded as flags (cameraDirty, singleDirty, imageTextureDirty, frameReady)
 * and pending values, and onRender applies them in a fixed order before delegating to the
 * superclass. initScene builds the geometries before the materials, because createMaterials sizes
 * its array from geometries and loads the texture lazily. Switching between image and video
 * sources removes the old texture and materials and rebuilds them; for video, a shared
 * singleMaterial covers both spheres until frameReady restores the per-sphere materials.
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
import com.melsatra.insta360.sdk.render.ext3d.geometry.SphereGeometry;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.StrategyAnimator;
import com.melsatra.insta360.sdk.render.source.BitmapSource;
import com.melsatra.insta360.sdk.render.source.ISource;
import com.melsatra.insta360.sdk.render.source.ISource.SOURCE_TYPE;
import com.melsatra.insta360.sdk.render.source.ImageSource;
import com.melsatra.insta360.sdk.render.source.VideoSource;
import com.melsatra.insta360.sdk.render.util.LogUtil;
import com.melsatra.insta360.sdk.statistics.StatisticsManager;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Quaternion;

/**
 * 视差渲染器
 */
public class SphericalPanoParallaxRenderer extends PanoramaDoubleSideRenderer implements IPanoControllable {

    private static final String TAG = SphericalPanoParallaxRenderer.class.getSimpleName();//日志

    /* 控制器Map */
    private Map<String, IPanoController> controllers = new HashMap<String, IPanoController>();

    // 两个场景
    private SphereGeometry[] geometries;

    /**
     * Parallel to geometries: materials[i] belongs to geometries[i], which restoreMaterials relies
     * on when putting them back after a video switch.
     */
    private Material[] materials;


	/* 常量 */

    // 控制器的ID
    private static final String HEAD_TRACKER_TAG = PanoHeadTrackerController.class.getSimpleName();//陀螺
    /**
     * Controller keys are simple class names, so registering another controller under one of these
     * tags replaces the entry in the map.
     */
    private static final String GESTURE_TAG = GestureController.class.getSimpleName();


    /* 渲染效果 */
    // 渲染姿态
    private IRenderEffectStrategy renderStrategy;


    /**
     * A null source is rejected before anything else is set up, and a null effect falls back to
     * FishEyeStrategy. Because setStrategy runs before the controllers are registered, its gesture
     * lookup finds nothing here, so the gesture controller receives a strategy through setStrategy
     * only on a later call.
     */
    public SphericalPanoParallaxRenderer(Context context, ISource source, IRenderEffectStrategy effect,
                                         IPlayerFactory playerFactory) throws StopRenderException {
        super(context);

        if (source == null) {
            throw new StopRenderException("unsuporrted source");
        }
        sourceManager.addSource(source);

        setStrategy(effect == null ? new FishEyeStrategy() : effect);

        setAntiAliasingMode(org.rajawali3d.surface.IRajawaliSurface.ANTI_ALIASING_CONFIG.MULTISAMPLING);
        // addController also hands each controller this renderer through setRenderer.
        addController(HEAD_TRACKER_TAG, new PanoHeadTrackerController(context));
        addController(GESTURE_TAG, new GestureController(context));

        // 初始化播放器
        ISurfacePlayer player = playerFactory.makePlayer(this);
        // The factory receives this renderer; the returned player is what the StreamingTexture
        // built in loadSourceTexture and updateVideoTexture draws its frames from.
        playerDelegate.setPlayer(player);

        // Each construction is counted as one use_renderer event.
        StatisticsManager.getInstance(context).recordEvent("use_renderer");
    }

    public SphericalPanoParallaxRenderer(Context context, ISource source, IRenderEffectStrategy effect) throws StopRenderException {
        this(context, source, effect, new IPlayerFactory.DefaultPlayerFactory());
    }

    /**
     * Fixes the effect to FishEyeStrategy and the player factory to the default one.
     */
    public SphericalPanoParallaxRenderer(Context context, ISource source) throws StopRenderException {
        this(context, source, new FishEyeStrategy(), new IPlayerFactory.DefaultPlayerFactory());
    }



    // 策略选择后更新相应的参数
    private void onStrategyConfigure() {
        LogUtil.log(TAG, "onStrategyConfigure");
        // They reach the camera on the next frame in applyCameraUpdate, which runs only while
        // cameraDirty is set.
        pendingFov = renderStrategy.getFov(isSingle());
        // The strategy is read at call time, so a later change of isSingle() reaches the camera
        // only when the strategy is configured again.
        pendingCameraZ = renderStrategy.getCameraDistance();
        cameraDirty = true;
    }

    // 同步相机参数
    private void applyCameraParams() {
        // Unlike onStrategyConfigure, this writes to the camera at once instead of staging values
        // for the next frame; initScene calls it before super.initScene.
        getCurrentCamera().setFieldOfView(renderStrategy.getFov(isSingle()));
        getCurrentCamera().setZ(renderStrategy.getCameraDistance());
    }

    // 设置渲染姿态
    @Override
    public void setRenderEffectStrategy(IRenderEffectStrategy effect) {
        // Order matters: setStrategy must store the effect before onStrategyConfigure and
        // applyDefaultOrientation read renderStrategy. The orientation changes on both holders
        // immediately, while the camera values wait for the next onRender.
        setStrategy(effect);
        onStrategyConfigure();

        applyDefaultOrientation();
    }

    // 设置渲染姿态
    private void setStrategy(IRenderEffectStrategy strategy) {
        // Stores the strategy and passes it on to the gesture controller when one is registered.
        this.renderStrategy = strategy;

        if (getControllerByTag(GESTURE_TAG) != null) {
            ((GestureController) getControllerByTag(GESTURE_TAG)).setRenderEffectStrategy(strategy);
        }
    }

    @Override
    public void setRenderEffectStrategyWithAnimation(IRenderEffectStrategy effect) {
        // lastStrategy is captured before setStrategy overwrites the field; a null previous
        // strategy means there is nothing to animate from, so the else branch applies the effect
        // directly.
        IRenderEffectStrategy lastStrategy = this.renderStrategy;
        setStrategy(effect);

        if (lastStrategy != null) {
            // A running transition is cancelled and dropped, so only one animator at a time writes
            // the staged camera values and the orientations.
            if (strategyAnimator != null) {
                strategyAnimator.cancel();
                strategyAnimator = null;
            }

            //手势重置
            if (getControllerByTag(GESTURE_TAG) != null) {
                getControllerByTag(GESTURE_TAG).reset();
            }

            //取出目前状态
            Quaternion startOrientation = holders[0].getOrientation();
            Quaternion endOrientation;
            // In finger mode the target is the new strategy's default orientation, derived from
            // the current one. In sensor mode the target equals the start, so only field of view
            // and camera distance move.
            if (isFinger()) {
                endOrientation = effect.changeDefaultOrientation(startOrientation);
            } else {
                endOrientation = startOrientation;
            }

            //传感器和点击都归纳到四元数的动画上
            strategyAnimator = new StrategyAnimator(playerDelegate, holders[0].getOrientation(),
                    getCurrentCamera().getFieldOfView(), getCurrentCamera().getZ(),
                    endOrientation, effect.getFov(isSingle()), effect.getCameraDistance(),
                    new StrategyAnimator.AnimationUpdateListener() {
                        @Override
                        public void onUpdate(double fov, double z, Quaternion qua) {
                            // Camera values are only staged and cameraDirty raised, so
                            // applyCameraUpdate copies the latest pair to the camera on the next
                            // frame. Orientation is written to both holders directly, which keeps
                            // the two spheres aligned.
                            pendingFov = fov;
                            pendingCameraZ = z;
                            holders[0].setOrientation(qua);
                            holders[1].setOrientation(qua);
                            cameraDirty = true;
                        }
                    });

            strategyAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                    // While enabled is false, the controller block in onRender and touch handling
                    // are skipped, so sensors and gestures do not act against the animation; both
                    // end and cancel set it back to true.
                    enabled = false;
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    enabled = true;
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                    enabled = true;
                }
            });

            strategyAnimator.start();
        } else {
            // At this point renderStrategy already holds the new effect, so this applies it
            // without animation.
            setRenderEffectStrategy(renderStrategy);
        }
    }


    /**
     * Each holder's current orientation is passed through the strategy, so the result depends on
     * what the holder held before the call.
     */
    private void applyDefaultOrientation() {
        holders[0].setOrientation(renderStrategy.changeDefaultOrientation(holders[0].getOrientation()));
        holders[1].setOrientation(renderStrategy.changeDefaultOrientation(holders[1].getOrientation()));
    }


    // 初始化场景
    @Override
    public void initScene() {
        // Camera parameters are applied before super.initScene. Geometries must exist before
        // createMaterials, which sizes materials from geometries.length and attaches one to each
        // sphere.
        StatisticsManager.getInstance(mContext).startSession();

        LogUtil.log(TAG, "initScene");

        // 应用相机参数
        applyCameraParams();

        super.initScene();

        // 创建几何体对象
        createGeometries();

        // 初始化场景默认渲染姿态
        applyDefaultOrientation();

        // 初始化场景默认渲染姿态
        applyDefaultOrientation();

        // 创建材质
        try {
            createMaterials();
            //准备视频资源
            prepareVideoSource();

            // Image and bitmap sources are complete once their texture is built, so listeners are
            // told now; video sources report later, when frameReady is handled in
            // applyPendingSourceSwitch.
            ISource source = sourceManager.getCurrentSource();
            //图片直接回调
            if (source.getType() == SOURCE_TYPE.IMAGE || source.getType() == SOURCE_TYPE.BITMAP) {
                notifySourceLoaded(sourceManager.getCurrentSource());
            }
        } catch (SourceException e) {
            // A source failure goes to the listener, and both spheres are detached from their
            // holders by the same indices used in createGeometries.
            reportSourceError(e);
            contentHolders[0].removeChild(geometries[0]);
            contentHolders[1].removeChild(geometries[1]);
        }
    }

    /**
     * 准备视频资源
     *
     * @throws SourceException
     */
    private void prepareVideoSource() throws SourceException {
        ISource source = sourceManager.getCurrentSource();
        //判断视频资源
        if (source.getType() == SOURCE_TYPE.VIDEO || source.getType() == SOURCE_TYPE.LIVE_STREAM) {
            //停止正在播放的非流媒体资源
            if (playerDelegate.isPlaying() && !source.getData().toString().toLowerCase().startsWith("usb://") &&
                    !source.getData().toString().toLowerCase().startsWith("rtmp://") &&
                    !source.getData().toString().toLowerCase().startsWith("rtsp://")) {
                playerDelegate.stop();
            }
            playerDelegate.getPlayer().setDataSource((String) sourceManager.getCurrentSource().getData());
            checkVideoSource(source);
        }
    }

    // 检查视频资源
    private void checkVideoSource(ISource source) throws SourceException {
        // Only VideoSource instances are checked; loading becomes true only after checkExists
        // returns without throwing. Other video or live-stream sources leave loading untouched.
        if (source instanceof VideoSource) {
            ((VideoSource) source).checkExists();
            loading = true;
        }
    }

    // 载入纹理
    protected void loadSourceTexture() throws SourceException {
        // Video and live sources fill the primary texture with a StreamingTexture fed by the
        // player, while images and bitmaps fill the second texture; createMaterials reads
        // whichever slot matches the source type. An unknown type throws StopRenderException,
        // which is caught here and leaves both slots as they were.
        try {
            ISource source = sourceManager.getCurrentSource();
            switch (source.getType()) {
                case VIDEO:
                case LIVE_STREAM:
                    setTexture(new StreamingTexture("movie", playerDelegate.getPlayer(), this));
                    getTexture().setWrapType(ATexture.WrapType.CLAMP);
                    break;
                case BITMAP: {
                    Bitmap bm = (Bitmap) source.getData();

                    setSecondTexture(new Texture("image", bm));
                    getSecondTexture().setWrapType(ATexture.WrapType.CLAMP);
                    break;
                }
                case IMAGE: {
                    // A SourceException from loading the bitmap by URL propagates to the caller.
                    Bitmap bm = ((ImageSource) source).getBitmapByUrl(mContext);
                    setSecondTexture(new Texture("image", bm));
                    getSecondTexture().setWrapType(ATexture.WrapType.CLAMP);
                    break;
                }
                default:
                    throw new StopRenderException("unknown source type!");
            }
        } catch (StopRenderException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void reloadSource() {
        // Keeps the existing materials: images only raise flags, so updateImageTexture re-reads
        // them on the next frame, while video restarts the player and texture at once through
        // updateVideoTexture.
        ISource source = sourceManager.getCurrentSource();
        switch (source.getType()) {

            case BITMAP:
            case IMAGE: {

                setImageTextureDirty();
                setModelDirty();
                break;
            }
            case VIDEO:
            case LIVE_STREAM: {

                updateVideoTexture();
                setModelDirty();
                break;
            }
            default:

                break;

        }
    }

    // 创建几何体对象
    protected void createGeometries() {
        // Both spheres use radius 800 and 100 by 50 segments and differ only in the boolean fourth
        // argument; transparency is enabled on both.
        geometries = new SphereGeometry[2];

        SphereGeometry left=geometries[0] = new SphereGeometry(800.0f, 100, 50, true);
        left.setTransparent(true);
        SphereGeometry right=geometries[1] = new SphereGeometry(800.0f, 100, 50, false);
        right.setTransparent(true);

        contentHolders[0].addChild(geometries[0]);
        contentHolders[1].addChild(geometries[1]);
    }

    // 创建材质
    protected void createMaterials() throws SourceException {

        // There is one material per geometry. The texture is loaded only while its slot is empty,
        // so the first pass of the loop loads it and the second reuses it, leaving both materials
        // with the same texture object.
        ISource source = sourceManager.getCurrentSource();

        materials = new Material[geometries.length];

        for (int i = 0; i < geometries.length; i++) {

            SphereGeometry g = geometries[i];

            Material mat = new Material();

            // 创建纹理
            try {
                if (source.getType() == SOURCE_TYPE.IMAGE || source.getType() == SOURCE_TYPE.BITMAP) {
                    if (getSecondTexture() == null) {
                        loadSourceTexture();
                    }

                    mat.addTexture(getSecondTexture());
                } else {
                    if (getTexture() == null) {
                        loadSourceTexture();
                    }

                    mat.addTexture(getTexture());
                }
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }

            Log.i("TAG", "init material");

            // A colour influence of 0 leaves the texture as the only source of the surface colour.
            mat.setColorInfluence(0.0f);
            g.setMaterial(mat);

            materials[i] = mat;


        }
    }

    // 渲染场景
    @Override
    public void onRender(final long ellapsedRealtime, final double deltaTime) {

        // 尝试更新相机参数
        applyCameraUpdate();

        // 尝试切换纹理
        reloadPendingSource();

        //尝试更新图片纹理 切换
        updateImageTexture();


        // 每帧调用
        onFrameIdle();

        //判断切换完毕了图片切换视频
        applyPendingSourceSwitch();

        // 统一控制器
        if (enabled) {
            // Sensor mode resets the gesture controller and advances the head tracker each frame.
            // Finger mode only resets the head tracker, because gestures arrive through
            // onTouchEvent.
            if (!isFinger()) { // 传感器
                if (getControllerByTag(GESTURE_TAG) != null) {
                    getControllerByTag(GESTURE_TAG).reset();
                }
                if (getControllerByTag(HEAD_TRACKER_TAG) != null) {
                    getControllerByTag(HEAD_TRACKER_TAG).update();
                }

            } else { // 手势
                if (getControllerByTag(HEAD_TRACKER_TAG) != null) {
                    getControllerByTag(HEAD_TRACKER_TAG).reset();
                }
            }
        }

        // 更新视频纹理
        if (playerDelegate != null && playerDelegate.isPlaying()) {
            // The streaming texture is pulled only while playing; getTexture can be null after a
            // switch from video to image.
            if (getTexture() != null) {
                getTexture().update();
            }
        }

        // The superclass renders last, so it draws with the camera, texture and material changes
        // made above.
        super.onRender(ellapsedRealtime, deltaTime);

    }

    //判断切换完毕了图片切换视频
    private void applyPendingSourceSwitch() {
        // 尝试切换回纹理
        if (frameReady) {
            // frameReady is consumed once per raise: the per-sphere materials go back on, the flag
            // clears, and the load listener is notified.
            restoreMaterials();
            frameReady = false;
            notifySourceLoaded(sourceManager.getCurrentSource());
        }
    }

    private void reloadPendingSource() {
        // setSourceDirty only raises singleDirty, and the switch itself runs here inside onRender.
        // The flag clears even when switchSource fails, so a failing source is not retried every
        // frame.
        if (singleDirty) {

            try {
                this.switchSource();
            } catch (SourceException e) {
                reportSourceError(e);
            }

            singleDirty = false;
        }
    }

    private void applyCameraUpdate() {
        // Staged values are applied at most once per raise. Several animation updates between
        // frames overwrite each other, so only the latest pair reaches the camera.
        if (cameraDirty) {

            getCurrentCamera().setZ(pendingCameraZ);
            getCurrentCamera().setFieldOfView(pendingFov);

            cameraDirty = false;
        }
    }

    private void onFrameIdle() {
    }

    /**
     * Synchronized on the renderer, as switchSource is, so the two do not interleave. It acts only
     * when imageTextureDirty is set, the source is an image or bitmap, and its data is non-empty.
     */
    private synchronized void updateImageTexture() {
        Bitmap bm = null;
        int error = 0;
        ISource source = sourceManager.getCurrentSource();

        if (imageTextureDirty && (source.getType() == SOURCE_TYPE.IMAGE || source.getType() == SOURCE_TYPE.BITMAP) && !source.getData().equals("")) {

            if (source instanceof BitmapSource) {
                bm = ((BitmapSource) source).getData();
            } else {

                try {
                    bm = ((ImageSource) source).getBitmapByUrl(mContext);
                } catch (SourceException e) {
                    error = 1;
                    reportSourceError(e);
                }
            }
            // If the new bitmap matches the current texture size, its pixels are swapped in with
            // replace(); otherwise the old texture is removed from every material and from the
            // texture manager, and a new one is built. Example: a 4096x2048 texture receiving a
            // 4096x2048 bitmap is replaced in place, while a 2048x1024 bitmap forces a new
            // texture.
            if (getSecondTexture() != null && bm != null) {
                if (bm.getWidth() == getSecondTexture().getWidth() && bm.getHeight() == getSecondTexture().getHeight()) {
                    final Bitmap tempBm = getSecondTexture().getBitmap();
                    getSecondTexture().setBitmap(bm);
                    try {
                        getSecondTexture().replace();
                    } catch (ATexture.TextureException e) {
                        e.printStackTrace();
                    }
                    if (tempBm != null) {
                        Log.i("",
                                "lastBitmap.w:" + tempBm.getWidth() + " lastBitmap.h:"
                                        + tempBm.getHeight());
                        // The previous bitmap is recycled only if it is a different object that is
                        // not already recycled, because recycling the same object would discard
                        // the image just uploaded.
                        if (!bm.equals(tempBm) && !tempBm.isRecycled()) {
                            Log.i("changex", "updateImageTexture recycle");
                            tempBm.recycle();
                        }
                    }
                } else {
                    // The old bitmap is recycled and detached before the new texture is created,
                    // so the removed texture no longer holds it.
                    for (Material m : materials) {
                        m.removeTexture(getSecondTexture());
                    }
                    getTextureManager().removeTexture(getSecondTexture());
                    if (getSecondTexture().getBitmap() != null) {
                        if (!getSecondTexture().getBitmap().isRecycled()) {
                            getSecondTexture().getBitmap().recycle();
                        }
                        getSecondTexture().setBitmap((Bitmap) null);
                    }

                    setSecondTexture(new Texture("image", bm));
                    getSecondTexture().setWrapType(ATexture.WrapType.CLAMP);
                    for (Material m : materials) {
                        try {
                            m.addTexture(getSecondTexture());
                        } catch (Exception e) {

                        }
                    }
                }
            }

            // The flag clears even when loading failed or bm was null; only reads without an error
            // notify listeners.
            imageTextureDirty = false;
            if (error==0) {
                notifySourceLoaded(source);
            }
        }
    }


	/* 交互逻辑处理 */

    /**
     * 处理屏幕触摸事件
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        System.out.println("on touch");
        // The gesture controller receives events in both modes, with true in finger mode and false
        // in sensor mode, and receives nothing while an animation has cleared enabled.
        if (enabled) {
            if (isFinger()) {
                if (getControllerByTag(GESTURE_TAG) != null) {
                    getControllerByTag(GESTURE_TAG).onTouch(event, true);
                }
            } else {
                if (getControllerByTag(GESTURE_TAG) != null) {
                    getControllerByTag(GESTURE_TAG).onTouch(event, false);
                }
            }
        }
    }


	/* 生命周期 */

    @Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        // stopRendering is called before the superclass handles the new size, and setModelDirty
        // follows the resize.
        this.stopRendering();
        super.onRenderSurfaceSizeChanged(gl, width, height);

        Log.i(TAG, "onRenderSurfaceSizeChanged width:" + width + " height:" + height + "  code:" + gl.hashCode());
        setModelDirty();
    }

    @Override
    public void onPause() {

        Log.i(TAG, "onPause");

        // The head tracker is paused before the superclass pause runs.
        if (getControllerByTag(HEAD_TRACKER_TAG) != null) {
            getControllerByTag(HEAD_TRACKER_TAG).onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // Resumes the head tracker that onPause paused.
        if (getControllerByTag(HEAD_TRACKER_TAG) != null) {
            getControllerByTag(HEAD_TRACKER_TAG).onResume();
        }
    }


    @Override
    public void resume() {
        Log.i(TAG, "resume");
        // Forwards to the surface view held in surfaceView; onDestroy sets that field to null.
        surfaceView.get().onResume();
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause");
        surfaceView.get().onPause();
    }


    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // No other method should run after this, since onRender, addController and
        // getControllerByTag dereference fields set to null here. The superclass is torn down
        // first, then the head tracker.
        super.onDestroy();

        if (getControllerByTag(HEAD_TRACKER_TAG) != null) {
            getControllerByTag(HEAD_TRACKER_TAG).onDestroy();
        }

        strategyAnimator = null;
        sourceManager = null;
        controllers = null;
        loadSourceListener = null;
        surfaceView = null;

        renderStrategy = null;
    }

    /**
     * 获取播放器代理
     */
    @Override
    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }


	/* 控制器 */

    /**
     * 移除控制器
     */
    @Override
    public void removeController(String tag) {
        // The controller's renderer reference is cleared before its entry is removed from the map.
        if (tag != null && controllers.get(tag) != null) {
            synchronized (controllers) {
                controllers.get(tag).setRenderer(null);
                controllers.remove(tag);
            }
        }
    }

    /**
     * 添加控制器
     */
    @Override
    public void addController(String tag, IPanoController controller) {
        // A controller put under an existing tag replaces the old one in the map; the replaced
        // controller keeps its renderer reference.
        if (tag != null && controller != null) {
            synchronized (controllers) {
                controllers.put(tag, controller);
                controller.setRenderer(this);
            }
        }
    }

    /**
     * 获取控制器
     */
    @Override
    public IPanoController getControllerByTag(String tag) {
        // A null tag or an unknown tag yields null, so every caller checks the result.
        if (tag != null) {
            synchronized (controllers) {
                return controllers.get(tag);
            }
        }
        return null;
    }

    @Override
    public void setSourceDirty() {

        // The source manager's current source should already be updated, since switchSource reads
        // it when reloadPendingSource handles this flag on the next frame.
        singleDirty = true;
    }

    /**
     * Branches on the new source type and, for changes between image and video, on the previous
     * type from getLastSource. A change of kind destroys or frees the old resources, removes the
     * old texture from every material and from the texture manager, discards the materials and
     * builds new ones.
     */
    protected synchronized void switchSource() throws SourceException {

        ISource lastSource = sourceManager.getLastSource();
        ISource source = sourceManager.getCurrentSource();


        switch (source.getType()) {

            case BITMAP:
            case IMAGE: {
                if (lastSource != null && (lastSource.getType() == SOURCE_TYPE.VIDEO || lastSource.getType() == SOURCE_TYPE.LIVE_STREAM)) {
                    Log.i("changex", "视频切换成图片");
                    // Leaving video destroys the player before its streaming texture is removed.
                    if (playerDelegate.getPlayer() != null) {
                        playerDelegate.getPlayer().destroy();
                    }

                    if (getTexture() != null) {
                        for (Material m : materials) {
                            m.removeTexture(getTexture());
                        }

                        getTextureManager().removeTexture(getTexture());
                        setTexture(null);
                    }
                    // If no image texture exists yet, one is built from the bundled R.raw.black
                    // resource so createMaterials has a texture to attach; updateImageTexture
                    // swaps in the real image because imageTextureDirty is raised below.
                    if (getSecondTexture() == null) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                    R.raw.black);
                            setSecondTexture(new Texture("image", bitmap));
                            getSecondTexture().setWrapType(ATexture.WrapType.CLAMP);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (materials != null) {
                        for (Material m : materials) {
                            removeMaterial(m);
                        }
                    }
                    createMaterials();
                }
                setImageTextureDirty();
                setModelDirty();
                break;
            }
            case VIDEO:
            case LIVE_STREAM: {
                // A null previous source counts as a first load and takes the same path as a
                // switch from video to video.
                if (lastSource == null || lastSource.getType() == SOURCE_TYPE.VIDEO || lastSource.getType() == SOURCE_TYPE.LIVE_STREAM) {
                    //视频切换成视频或首次加载
                    updateVideoTexture();
                } else {
                    Log.i("changex", "图片切换成视频");
                    if (getSecondTexture() != null) {
                        for (Material m : materials) {
                            m.removeTexture(getSecondTexture());
                        }

                        getTextureManager().removeTexture(getSecondTexture());
                        setSecondTexture(null);
                    }

                    if (materials != null) {
                        for (Material m : materials) {
                            removeMaterial(m);
                        }
                    }

                    createMaterials();

                    updateVideoTexture();
                }
                // The shared singleMaterial is created once and put on both spheres; the
                // per-sphere materials stay in materials until applyPendingSourceSwitch restores
                // them.
                if (singleMaterial == null) {
                    singleMaterial = new Material();
                    singleMaterial.a(0);
                }
                for (int i = 0; i < geometries.length; i++) {
                    geometries[i].setMaterial(singleMaterial);
                }
                setModelDirty();
                break;
            }

            default:

                break;

        }
    }

    protected void restoreMaterials() {
        // Depends on materials and geometries having equal length and matching order, as
        // createMaterials builds them.
        for (int i = 0; i < geometries.length; i++) {
            geometries[i].setMaterial(materials[i]);
        }

    }

    protected void updateVideoTexture() {
        Log.i("changex", "updateVideo");
        ISource source = sourceManager.getCurrentSource();
        if (source.getType() == SOURCE_TYPE.VIDEO || source.getType() == SOURCE_TYPE.LIVE_STREAM) {

            // Initialises the player and creates the streaming texture if it is absent. The player
            // then gets a Surface that wraps the texture's SurfaceTexture; if none exists yet, a
            // null surface is passed and a texture reload task is queued.
            playerDelegate.getPlayer().initPlayer();
            Surface s = null;
            if (getTexture() == null) {
                setTexture(new StreamingTexture("movie", playerDelegate.getPlayer(), this));
                getTexture().setWrapType(ATexture.WrapType.CLAMP);
            }
            if (s == null && getTexture().getSurfaceTexture() != null) {
                s = new Surface(getTexture().getSurfaceTexture());
            }
            playerDelegate.getPlayer().setSurface(s);


            if (playerDelegate.getPlayer().getSurface() == null) {
                mTextureManager.taskReload();
            }

            // This renderer is registered for new video frames, and then the data source is set.
            getTexture().setOnFrameAvailableListener(this);
            playerDelegate.getPlayer().setDataSource((String) source.getData());

            try {
                // A failed check is reported to the listener here instead of being thrown to the
                // caller.
                checkVideoSource(source);
            } catch (SourceException e) {

                reportSourceError(e);
            }
        }
    }
    private void notifySourceLoaded(ISource source) {
        // The listener gets the source first. Only String data is recorded in statistics, together
        // with the player's duration, so bitmap sources are not recorded.
        if (loadSourceListener != null) {
            loadSourceListener.loadSourceFinish(source);
        }

        if (source.getData() instanceof String) {
            String path = (String) source.getData();
            StatisticsManager.getInstance(mContext).recordSource(path, playerDelegate.getDuration());
        }

    }

    private void reportSourceError(SourceException e) {
        // Errors are only forwarded; without a listener they are dropped.
        if (loadSourceListener != null) {
            loadSourceListener.loadSourceError(e);
        }
    }


}
