/*
 * Renders a sphere-mapped panorama preview from an image, bitmap, video or live-stream source. It
 * builds one FishEyeSphere per lens reported by the source's texture VO, gives each sphere a
 * material, and adds the spheres under modelHolder. The constructor registers the source, binds an
 * effect strategy, adds head-tracker and gesture controllers and installs a player; initScene then
 * builds the camera, spheres, materials and player data source. Callers outside the render loop
 * only raise flags (cameraDirty, sourceDirty, modelDirty, image-texture dirty) and set pending
 * values. onRender consumes them in a fixed order before delegating to the superclass.
 */
package com.melsatra.insta360.sdk.render.renderer;

import static com.melsatra.insta360.sdk.render.source.ISource.SOURCE_TYPE.BITMAP;
import static com.melsatra.insta360.sdk.render.source.ISource.SOURCE_TYPE.IMAGE;
import static com.melsatra.insta360.sdk.render.source.ISource.SOURCE_TYPE.LIVE_STREAM;
import static com.melsatra.insta360.sdk.render.source.ISource.SOURCE_TYPE.VIDEO;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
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
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeSphere;
import com.melsatra.insta360.sdk.render.ext3d.shaders.FragmentShaderProgram;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.gyro.BVideoGyroController;
import com.melsatra.insta360.sdk.render.renderer.gyro.IVideoGyroController;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.StrategyAnimator;
import com.melsatra.insta360.sdk.render.source.BitmapSource;
import com.melsatra.insta360.sdk.render.source.ISource;
import com.melsatra.insta360.sdk.render.source.ImageSource;
import com.melsatra.insta360.sdk.render.source.VideoSource;
import com.melsatra.insta360.sdk.render.util.LogUtil;
import com.melsatra.insta360.sdk.render.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.statistics.StatisticsManager;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Quaternion;

/**
 * Description: 双鱼眼拼接渲染器
 */
public class SphericalThumbnailRenderer extends PanoramaThumbnailRenderer implements IPanoControllable {

    /**
     * Logging tag taken from SphericalStitchRenderer's simple name, so this renderer's log lines
     * appear under that class name rather than its own.
     */
    private static final String stitchTag = SphericalStitchRenderer.class.getSimpleName();

    /**
     * Map keys for the two controllers registered in the constructor; onRender, onTouchEvent and
     * the lifecycle callbacks look controllers up only by these strings, so a controller added
     * under another tag is never driven by them.
     */
    private static final String headTrackerTag = PanoHeadTrackerController.class.getSimpleName();

    private static final String gestureTag = GestureController.class.getSimpleName();

    /**
     * One sphere and one material per lens, indexed in parallel: createSpheres and createMaterials
     * both size their arrays from getLensCount(), and material i is attached to spheres[i].
     */
    private FishEyeSphere[] spheres;
    private IRenderEffectStrategy strategy;
    private Material[] materials;
    /**
     * Tag-to-controller registry; add, remove and get each synchronize on this map instance, and
     * every added controller receives setRenderer(this).
     */
    private Map<String, IPanoController> controllers = new HashMap<String, IPanoController>();
    /**
     * Receives the player's gyro string on each available frame while playing and applies it to
     * middleHolder; it can be replaced through setVideoGyroController, and null disables it.
     */
    private IVideoGyroController gyroController = new BVideoGyroController();

    /**
     * A null source stops construction with StopRenderException, and factory is dereferenced, so
     * it must be non-null. When bindStrategy runs here no gesture controller is registered yet, so
     * the strategy is only stored at this point. The source must be in sourceManager before
     * initScene reads getCurrentSource.
     */
    public SphericalThumbnailRenderer(Context context, ISource source, IRenderEffectStrategy strategy, IPlayerFactory factory) throws StopRenderException {
        super(context);
        if (source == null) {
            throw new StopRenderException("unsuporrted source");
        }
        sourceManager.addSource(source);
        bindStrategy(strategy == null ? new FishEyeStrategy() : strategy);
        setAntiAliasingMode(org.rajawali3d.surface.IRajawaliSurface.ANTI_ALIASING_CONFIG.MULTISAMPLING);
        addController(headTrackerTag, new PanoHeadTrackerController(context));
        addController(gestureTag, new GestureController(context));
        ISurfacePlayer player = factory.makePlayer(this);
        playerDelegate.setPlayer(player);
        StatisticsManager.getInstance(context).recordEvent("use_renderer");
    }

    /**
     * Uses the default player factory; a null strategy still falls back to FishEyeStrategy in the
     * main constructor.
     */
    public SphericalThumbnailRenderer(Context context, ISource source, IRenderEffectStrategy strategy)
            throws StopRenderException {
        this(context, source, strategy, new IPlayerFactory.DefaultPlayerFactory());
    }

    /**
     * Always starts with FishEyeStrategy and the default player factory.
     */
    public SphericalThumbnailRenderer(Context context, ISource source) throws StopRenderException {
        this(context, source, new FishEyeStrategy(), new IPlayerFactory.DefaultPlayerFactory());
    }

    /**
     * getFov is asked with isSingle(), so the published FOV depends on the single-lens state at
     * the moment of the call, not at the frame that applies it.
     */
    private void applyStrategy() {
        LogUtil.debug(stitchTag, "onStrategyConfigure");
        // applyPendingCamera reads them back on the render thread. cameraDirty is set last so
        // that frame picks up both values.
        pendingFov = strategy.getFov(isSingle());
        pendingCameraZ = strategy.getCameraDistance();
        cameraDirty = true;
    }

    /**
     * Sets the camera at once rather than through the pending values; initScene calls it before
     * super.initScene().
     */
    private void updateCameraFromStrategy() {
        getCurrentCamera().setFieldOfView(strategy.getFov(isSingle()));
        getCurrentCamera().setZ(strategy.getCameraDistance());
    }

    /**
     * Switches strategy without animation: the camera change waits for the next onRender, while
     * the orientation change is written to holder immediately.
     */
    @Override
    public void setRenderEffectStrategy(IRenderEffectStrategy strategy) {
        bindStrategy(strategy);
        applyStrategy();
        applyDefaultOrientation();// 将新策略中的方向参数应用上
    }

    /**
     * Stores the strategy and forwards it to the gesture controller when one is registered, so
     * gesture handling follows the same strategy as the camera.
     */
    private void bindStrategy(IRenderEffectStrategy strategy) {
        this.strategy = strategy;
        if(getControllerByTag(gestureTag)!=null) {
            ((GestureController)getControllerByTag(gestureTag)).setRenderEffectStrategy(strategy);
        }

    }

    /**
     * 设置新的渲染效果，允许呈现新旧Strategy的过渡动画效果。
     */
    @Override
    public void setRenderEffectStrategyWithAnimation(IRenderEffectStrategy strategy) {
        // Captured before bindStrategy overwrites this.strategy; with no previous strategy there
        // is nothing to animate from.
        IRenderEffectStrategy oldStrategy = this.strategy;
        bindStrategy(strategy);
        if (oldStrategy != null) {
            // 先取消当前正在进行的Animation。
            if (strategyAnimator!= null) {
                // A running animator is cancelled first, so two animators never write the pending camera values
                // at the same time.
                strategyAnimator.cancel();
                strategyAnimator= null;
            }
            // The gesture controller is reset before the start and target orientations are read
            // from holder.
            if (getControllerByTag(gestureTag) != null) {
                getControllerByTag(gestureTag).reset();
            }
            // The target starts as the current orientation and passes through
            // changeDefaultOrientation only in finger mode, so in non-finger mode the animation
            // changes FOV and distance but keeps the orientation.
            Quaternion targetOrientation = holder.getOrientation() ;
            if (isFinger()) {
                targetOrientation= strategy.changeDefaultOrientation(targetOrientation);
            }
            // Interpolates from the camera's current FOV and Z and the holder's orientation to the
            // new strategy's FOV, distance and target orientation.
            strategyAnimator = new StrategyAnimator(playerDelegate, holder.getOrientation(), getCurrentCamera().getFieldOfView(),getCurrentCamera().getZ(),
                    targetOrientation, strategy.getFov(isSingle()), strategy.getCameraDistance(),
                    new StrategyAnimator.AnimationUpdateListener() {
                        @Override
                        public void onUpdate(double fov, double cameraZ, Quaternion orientation) {
                            // Updates go through the same pending-camera path, and cameraDirty
                            // makes the next frame apply them.
                            pendingFov = fov;
                            pendingCameraZ = cameraZ;
                            holder.setOrientation(orientation);
                            cameraDirty =true;
                        }
                    });
            strategyAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // While controlsEnabled is false, onTouchEvent and the controller block in
                    // onRender are skipped. Both end and cancel restore it, so a cancelled
                    // animation does not leave input blocked.
                    controlsEnabled = false; // 开始就不可以触摸嘛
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
            // Started only after the lifecycle listener is attached, so onAnimationStart is seen
            // and controls stay disabled for the whole run.
            strategyAnimator.start();
        }else {
            // No previous strategy: the new one, already stored by bindStrategy, is applied
            // directly and bound a second time.
            setRenderEffectStrategy(this.strategy);
        }
    }

    /**
     * The strategy derives the default orientation from holder's current one; initScene and
     * setRenderEffectStrategy both call this.
     */
    private void applyDefaultOrientation() {
        holder.setOrientation(strategy.changeDefaultOrientation(holder.getOrientation()));
    }

    /**
     * Order: camera from strategy, superclass setup, spheres, default orientation, then spheres
     * attached to modelHolder before materials and the player are set up. A SourceException from
     * materials or player setup is reported and the spheres are detached again, leaving an empty
     * model.
     */
    @Override
    public void initScene() {
        StatisticsManager.getInstance(mContext).recordStart();
        LogUtil.debug(stitchTag, "initScene");
        updateCameraFromStrategy();
        super.initScene();
        createSpheres();
        applyDefaultOrientation();
        for (int i = 0; i < spheres.length; i++) {
            modelHolder.addChild(spheres[i]);
        }

        try {
            createMaterials();
            setupPlayerSource();
            ISource source = sourceManager.getCurrentSource();
            // Image and bitmap sources are reported as loaded here; video and live-stream sources
            // are not reported at this point.
            if (source.getType() == IMAGE || source.getType() == BITMAP) {
                notifySourceLoaded(sourceManager.getCurrentSource());
            }
        } catch (SourceException e) {
            notifyLoadError(e);
            for (int i = 0; i < spheres.length; i++) {
                modelHolder.removeChild(spheres[i]);
            }
        }
    }

    @Override
    public Quaternion getHolderOrientation() {
        return getHolder().getOrientation();
    }

    /**
     * Only raises flags for images and bitmaps; updateImageTexture and updateLenses do the work on
     * the next onRender. For video and live streams, updateVideo runs immediately on the calling
     * thread. Any other type matches no case and nothing happens.
     */
    @Override
    public void reloadSource() {
        ISource source = sourceManager.getCurrentSource();
        switch (source.getType()) {
            case BITMAP:
            case IMAGE:
                setImageTextureDirty();
                setModelDirty();
                break;
            case VIDEO:
            case LIVE_STREAM:
                updateVideo();
                setModelDirty();
                break;
        }
    }

    /**
     * Builds one sphere per lens of the current texture VO. Each sphere is rotated by i * 180
     * degrees about Y, so with two lenses sphere 0 sits at 0 and sphere 1 at 180, back to back.
     * setScaleX(-1) mirrors each sphere along X.
     */
    protected void createSpheres() {
        ISource source = sourceManager.getCurrentSource();
        spheres = new FishEyeSphere[source.getTextureVO().getLensCount()];
        for (int i = 0; i < spheres.length; i++) {
            IFishEyeLens lens = source.getTextureVO().getLens(i);
            FishEyeSphere sphere = new FishEyeSphere(800, 100, 50, lens);
            sphere.setScaleX(-1);
            sphere.setTransparent(true);
            sphere.setRotY(i * 180);
            spheres[i] = sphere;
        }
    }

    /**
     * Precondition: spheres holds at least getLensCount() entries built for the same source, since
     * material i is attached to spheres[i].
     */
    protected void createMaterials() throws SourceException {
        ISource source = sourceManager.getCurrentSource();
        materials = new Material[source.getTextureVO().getLensCount()];
        for (int i = 0; i < materials.length; i++) {
            FishEyeSphere sphere = spheres[i];
            // Because i stays below the lens count, i % lensCount equals i, so material i uses
            // lens i.
            IFishEyeLens lens = source.getTextureVO().getLens(i % source.getTextureVO().getLensCount());
            VertexShader vs = new VertexShader(R.raw.simple_vertex_shader);
            FragmentShaderProgram fs = (source.getType() == IMAGE || source.getType() == BITMAP) ?
                    new FragmentShaderProgram(R.raw.stitch_sphere_image_fragment_shader) :
                    new FragmentShaderProgram(R.raw.stitch_sphere_video_fragment_shader);
            vs.a(false);
            fs.a(false);
            Log.i("fa","lens"+lens.toString());
            // The lens blend width is set as the uBlendAngle uniform of the fragment program.
            fs.setUniform("uBlendAngle", lens.getBlendWidth());
            Material material;
            // Only index 1 gets the vertex and fragment shader pair; every other index gets a
            // default Material, so the uniform set above reaches a material only for that index.
            if (i == 1) {
                material = new Material(vs, fs);
            } else {
                material = new Material();
            }
            try {
                // Images and bitmaps use the right texture, while video and live streams use the
                // left streaming texture. Either texture is created on first need by
                // createSourceTexture and shared by all materials. A TextureException from
                // addTexture is printed and the material is still assigned.
                if (source.getType() == IMAGE || source.getType() == BITMAP) {
                    if (getRightTexture() == null) {
                        createSourceTexture();
                    }
                    material.addTexture(getRightTexture());
                } else {
                    if (getLeftTexture() == null) {
                        createSourceTexture();
                    }
                    material.addTexture(getLeftTexture());
                }
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            // With colour influence 0 the material's own colour does not contribute to the output.
            material.setColorInfluence(0.0F);
            sphere.setMaterial(material);
            materials[i] = material;
        }
    }

    private void setupPlayerSource() throws SourceException {
        ISource source = sourceManager.getCurrentSource();
        if (source.getType() == VIDEO || source.getType() == LIVE_STREAM) {
            if(playerDelegate.isPlaying() && !source.getData().toString().toLowerCase().startsWith("usb://" )&& !source.getData().toString().toLowerCase().startsWith("rtmp://" ) && !source.getData().toString().toLowerCase().startsWith("rtsp://" )) {
                playerDelegate.stop();
            }
            playerDelegate.getPlayer().setDataSource(
                    (String) sourceManager.getCurrentSource().getData());
            checkVideoSource(source);
        }
    }

    /**
     * Only VideoSource instances are checked; if checkExists throws SourceException, loadingFlag
     * is left unchanged and the exception reaches the caller.
     */
    private void checkVideoSource(ISource source) throws SourceException {
        if (source instanceof  VideoSource) {
            ((VideoSource)source).checkExists();
            loadingFlag = true;
        }
    }

    /**
     * Image sources are decoded with getBitmapByUrl into the right texture, bitmaps wrap their
     * data directly, and video or live streams get a StreamingTexture on the player.
     * StopRenderException for an unknown type is caught and printed, so the caller gets no texture
     * rather than an exception; SourceException from decoding still propagates.
     */
    protected void createSourceTexture() throws SourceException {
        try {
            ISource source = sourceManager.getCurrentSource();
            switch (source.getType()) {
                case IMAGE:
                    Bitmap bitmap = ((ImageSource) source).getBitmapByUrl(mContext);
                    setRightTexture(new Texture("image", bitmap));
                    break;
                case VIDEO:
                case LIVE_STREAM:
                    setLeftTexture( new StreamingTexture("movie", playerDelegate.getPlayer(),
                            this));
                    break;
                case BITMAP:
                    Bitmap bit = (Bitmap) source.getData();
                    setRightTexture(new Texture("image", bit));
                    break;
                default:
                    throw new StopRenderException("unknown source type!");
            }
        } catch (StopRenderException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each frame first drains pending state in order: camera, source switch, image texture, lens
     * geometry, then materials. A source switched in this frame therefore has its texture and
     * materials in place before super.onRender draws. Controllers are driven only while
     * controlsEnabled: in non-finger mode the gesture controller is reset and the head tracker
     * updated, and in finger mode the head tracker is reset.
     */
    @Override
    public void onRender(long ellapsedRealtime, double deltaTime) {
        applyPendingCamera();// 用于修改来自另一线程的相机姿态属性(FOV,Z)
        handleSourceDirty();// 切换素材
        updateImageTexture();// 更换ImageTexture
        updateLenses();// 更换界面显示元素
        applyPendingMaterials();// 布置材质
        if (controlsEnabled) {
            if (!isFinger()) { // 如果使用的是手机触屏 不要进行HeadTracker反馈
                if (getControllerByTag(gestureTag) != null) {
                    getControllerByTag(gestureTag).reset();
                }
                if (getControllerByTag(headTrackerTag) != null) {
                    getControllerByTag(headTrackerTag).update();
                }
            } else {
                if (getControllerByTag(headTrackerTag)!= null) {
                    getControllerByTag(headTrackerTag).reset();
                }
            }
        }

        // The streaming texture is updated only while the player is playing and a left texture
        // exists.
        if(playerDelegate!=null&&playerDelegate.isPlaying()&& getLeftTexture()!=null)
        getLeftTexture().update();

        super.onRender(ellapsedRealtime, deltaTime);
    }

    /**
     * The first frame after firstFrameFlag is raised puts the per-lens materials back on the
     * spheres, replacing materialOverride if switchSource set it, and reports the source as
     * loaded.
     */
    private void applyPendingMaterials() {
        if (firstFrameFlag) {
            applyImageMaterials();
            firstFrameFlag = false;
            notifySourceLoaded(sourceManager.getCurrentSource());
        }
    }

    /**
     * sourceDirty is cleared even when switchSource throws, so a failed switch is reported once
     * and not retried every frame.
     */
    private void handleSourceDirty() {
        if (sourceDirty) {
            // 将中间层的滚动旋转复位
            middleHolder.setOrientation(new Quaternion());
            try {
                switchSource();
            } catch (SourceException e) {
                notifyLoadError(e);
            }
            sourceDirty = false;
        }
    }

    /**
     * This runs once per raise of cameraDirty, so values set from another thread are applied
     * on the render thread.
     */
    private void applyPendingCamera() {
        if (cameraDirty) {
            getCurrentCamera().setZ(pendingCameraZ);
            getCurrentCamera().setFieldOfView(pendingFov);
            cameraDirty = false;
        }
    }

    /**
     * Pushes each lens of the current texture VO into its sphere. spheres.length bounds the loop,
     * so lenses beyond the sphere count are ignored. A null texture VO keeps modelDirty set for a
     * later frame.
     */
    private void updateLenses() {
        ISource source = sourceManager.getCurrentSource();
        if (modelDirty && source.getTextureVO() != null) {
            for (int i = 0; i < spheres.length; i++) {
                spheres[i].updateLens(source.getTextureVO().getLens(i));
            }
            modelDirty = false;
        }
    }

    /**
     * Synchronized on the renderer like switchSource, so the two never interleave. It runs only
     * while imageTextureDirty is set, for image or bitmap sources with data not equal to "". A
     * bitmap source supplies its bitmap directly and an image source is decoded; a decode failure
     * is reported and suppresses the loaded notification.
     */
    private synchronized void updateImageTexture() {
        ISource source = sourceManager.getCurrentSource();
        Bitmap bitmap = null;
        boolean loadError = false;
        if (imageTextureDirty && (source.getType() == IMAGE || source.getType() == BITMAP) && !source.getData().equals("")) {
            if (source instanceof BitmapSource) {
                bitmap = ((BitmapSource) source).getData();
            } else {
                try {
                    bitmap = ((ImageSource) source).getBitmapByUrl(mContext);
                } catch (SourceException e) {
                    loadError = true;
                    notifyLoadError(e);
                }
            }

            if (getRightTexture() != null && bitmap != null) {
                // If the size matches getWidth() and getHeight(), the bitmap is swapped into the
                // existing texture. Otherwise the texture is detached from every material, removed,
                // its bitmap recycled, and a new one attached.
                if (bitmap.getWidth() == getRightTexture().getWidth()
                        && bitmap.getHeight() == getRightTexture().getHeight()) {
                    // The previous bitmap is recycled only when it is a different object from the
                    // new one, so reloading the same bitmap does not recycle the one now bound.
                    Bitmap lastBitmap = getRightTexture().getBitmap();
                    getRightTexture().setBitmap(bitmap);
                    try {
                        getRightTexture().replace();
                    } catch (ATexture.TextureException e) {
                        e.printStackTrace();
                    }
                    if (lastBitmap != null) {
                    	Log.i("","lastBitmap.w:"+lastBitmap.getWidth()+" lastBitmap.h:"+lastBitmap.getHeight());
                        if (!bitmap.equals(lastBitmap)) if (!lastBitmap.isRecycled()) lastBitmap.recycle();
                    }
                } else {

                    for (Material material : materials) {
                        material.removeTexture(getRightTexture());
                    }
                    getTextureManager().removeTexture(getRightTexture());
                    if (getRightTexture().getBitmap() != null) {
                        if(!getRightTexture().getBitmap().isRecycled()){
                            getRightTexture().getBitmap().recycle();
                        }
                        getRightTexture().setBitmap((Bitmap) null);

                    }
                    // Example: a 1920x960 texture receiving a 3840x1920 bitmap takes this path and
                    // gets a fresh Texture that every material then receives.
                    setRightTexture(new Texture("image", bitmap));
                    for (Material material : materials) {
                        try {
                            material.addTexture(getRightTexture());
                        } catch (Exception e) {
                        }
                    }
                }

            } else {
                // Reached when there is no right texture yet or bitmap is null. An exception from
                // the Texture constructor is printed, and each material's addTexture failure is
                // ignored individually.
                try {
                    setRightTexture(new Texture("image", bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (Material material : materials) {
                    try {
                        material.addTexture(getRightTexture());
                    } catch (Exception e) {
                    }
                }
            }
            // The flag is cleared on both success and failure, so a failed load waits for the next
            // setImageTextureDirty.
            imageTextureDirty = false;
            if (!loadError) {
                notifySourceLoaded(source);
            }
        }
    }

    /**
     * Touches reach the gesture controller only while controlsEnabled; the second argument to
     * onTouch is isFinger(), so both modes share the one controller.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        System.out.println("on touch");
        if (controlsEnabled) {
            if (isFinger()) {
                if(getControllerByTag(gestureTag)!=null)
                getControllerByTag(gestureTag).onTouch(event, true);
            } else {
                if(getControllerByTag(gestureTag)!=null)
                getControllerByTag(gestureTag).onTouch(event, false);
            }
        }
    }

    /**
     * stopRendering is called first; after the superclass handles the new size, modelDirty makes
     * the next onRender push every lens into its sphere again.
     */
    @Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        stopRendering();
        super.onRenderSurfaceSizeChanged(gl, width, height);
        Log.i(stitchTag, "onRenderSurfaceSizeChanged width:" + width + " height:" + height + "  code:" + gl.hashCode());
        setModelDirty();
    }

    /**
     * Forwards to the head tracker, then to the superclass; onResume below forwards only to the
     * head tracker.
     */
    @Override
    public void onPause() {
        Log.i(stitchTag, "onPause");
        if(getControllerByTag(headTrackerTag)!=null)
            getControllerByTag(headTrackerTag).onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(stitchTag, "onResume");
        if(getControllerByTag(headTrackerTag)!=null)
            getControllerByTag(headTrackerTag).onResume();
    }

    /**
     * resume and pause drive the surface view held in surfaceViewRef rather than the renderer
     * callbacks, so surfaceViewRef must still be set, which onDestroy ends.
     */
    @Override
    public void resume() {
        Log.i(stitchTag, "resume");
        surfaceViewRef.get().onResume();
    }

    @Override
    public void pause() {
        Log.i(stitchTag, "pause");
        surfaceViewRef.get().onPause();
    }

    /**
     * After superclass teardown and head-tracker shutdown, references are set to null, so code
     * reading sourceManager, controllers, surfaceViewRef or strategy later finds null.
     */
    @Override
    public void onDestroy() {
        Log.i(stitchTag, "onDestroy");
        super.onDestroy();
        if(getControllerByTag(headTrackerTag)!=null)
            getControllerByTag(headTrackerTag).onDestroy();
        strategyAnimator= null;
        sourceManager= null;
        controllers= null;
        sourceListener= null;
        surfaceViewRef= null;
        strategy= null;
    }

    @Override
    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }

    /**
     * A null or unknown tag is ignored; the removed controller has its renderer set to null before
     * it leaves the map.
     */
    @Override
    public void removeController(String tag) {
        if (tag == null || controllers.get(tag) == null) {
            return;
        }
        synchronized (controllers) {
            controllers.get(tag).setRenderer(null);
            controllers.remove(tag);
        }
    }

    /**
     * A null tag or controller is ignored; an entry already under the same tag is replaced, and
     * the new controller is bound to this renderer.
     */
    @Override
    public void addController(String tag, IPanoController controller) {
        if (tag == null || controller == null) {
            return;
        }
        synchronized (controllers) {
            controllers.put(tag, controller);
            controller.setRenderer(this);
        }
    }

    @Override
    public IPanoController getControllerByTag(String tag) {
        if (tag == null) {
            return null;
        }
        synchronized (controllers) {
            return controllers.get(tag);
        }
    }

    /**
     * Only raises the flag; handleSourceDirty performs the switch on the next frame.
     */
    @Override
    public void setSourceDirty() {
        sourceDirty = true;
    }

    /**
     * Going from video or live stream to an image or bitmap destroys the player, detaches the
     * streaming texture, loads R.raw.black into the right texture if none exists, and rebuilds the
     * materials. Going from image to image only raises the dirty flags. Going from image to video
     * drops the right texture and rebuilds materials before updateVideo, and video to video only
     * calls updateVideo. For video, every sphere then shows materialOverride until
     * applyPendingMaterials restores the per-lens materials.
     */
    protected synchronized void switchSource() throws SourceException {
        ISource lastSource = sourceManager.getLastSource();
        ISource currentSource = sourceManager.getCurrentSource();
        switch (currentSource.getType()) {
            case IMAGE:
            case BITMAP: {
                if (lastSource != null ) {
                    if(lastSource.getType() == VIDEO || lastSource.getType() == LIVE_STREAM){

                    Log.i("changex","视频切换成图片");
                    Bitmap bitmap;
                        if(playerDelegate.getPlayer()!=null){
                            Log.i("changex", "getPlayer destroy");
                            playerDelegate.getPlayer().destroy();
                        }

                        if (getLeftTexture() != null) {
                            Log.i("changex", "getStreamingTexture removeTexture");
                            // 关闭原视频贴图的引用
                            for (Material material : materials) {
                                material.removeTexture(getLeftTexture());
                            }
                            getTextureManager().removeTexture(getLeftTexture());
                            setLeftTexture(null);
                        }
                        if (getRightTexture() == null) {
                            try {
                                Log.i("changex", "setImageTexture decodeResource");
                                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.raw.black);
                                setRightTexture(new Texture("image", bitmap));
                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }
                        }
                        if (materials != null) {
                            // 关闭原视频材料的引用
                            for (Material material : materials) {
                                Log.i("changex", "removeMaterial");
                                removeMaterial(material);  // 关闭原材料的所有引用
                            }
                        }
                        Log.i("changex", "initMaterials" );
                        createMaterials();
                    }
                }
                setImageTextureDirty();
                setModelDirty();
                break;
            }
            case LIVE_STREAM:
            case VIDEO: {
                // A null lastSource fails this test and goes to the else branch, so a first video
                // source only calls updateVideo.
                if(lastSource!=null && (lastSource.getType()!=VIDEO&&lastSource.getType()!= LIVE_STREAM)) {
                    Log.i("changex","图片切换成视频");
                    if(getRightTexture()!=null){
                        for (Material material : materials) {
                            material.removeTexture(getRightTexture());
                        }
                        getTextureManager().removeTexture(getRightTexture());
                        setRightTexture(null);

                    }
                    if (materials != null) {
                        // 关闭原材料的引用
                        for (Material material : materials) {
                            removeMaterial(material); // 关闭原材料的所有引用
                        }

                    }
                    createMaterials();
                    updateVideo();
                }else{
                    updateVideo();
                }


                // materialOverride is created once and reused on later switches to video.
                if (materialOverride == null) {
                    materialOverride = new Material();
                    materialOverride.a(0x000000);
                }
                for (int i = 0; i < spheres.length; i++) {
                    spheres[i].setMaterial(materialOverride);
                }
                setModelDirty();
                break;
            }
        }
    }
    /**
     * Expects materials to hold an entry for every sphere index.
     */
    protected void applyImageMaterials() {
        for (int i = 0; i < spheres.length; i++) {
            spheres[i].setMaterial(materials[i]);
        }
    }

    /**
     * Does nothing unless the current source is video or a live stream. Otherwise it initialises
     * the player, creates the streaming texture if missing, and gives the player a Surface when
     * the texture has a SurfaceTexture. It then registers this renderer for frame callbacks and
     * sets the data source. A missing video file is reported through notifyLoadError instead of
     * thrown.
     */
    protected void updateVideo() {
        Log.i("changex", "updateVideo");
        ISource source = sourceManager.getCurrentSource();
        if (source.getType() == VIDEO || source.getType() == LIVE_STREAM) {
            playerDelegate.getPlayer().initPlayer();
            Surface surface = null;
            StreamingTexture surfaceTexture= getLeftTexture();
            if (surfaceTexture  == null) {
                surfaceTexture = new StreamingTexture("movie", playerDelegate.getPlayer(), this);
                setLeftTexture(surfaceTexture);
            }
            // surface is still null here, so a Surface is made only when getSurfaceTexture() is non-null.
            if (surface == null && surfaceTexture.getSurfaceTexture() != null) {
                surface = new Surface(surfaceTexture.getSurfaceTexture());
                Log.w("changex", "new Surface" );
            }
            playerDelegate.getPlayer().setSurface(surface);
            // Surface 仍未生成时交给 mTextureManager 处理
            if (playerDelegate.getPlayer().getSurface() == null) {
                // If the player still has no surface, mTextureManager.taskReload() is called.
                mTextureManager.taskReload();
            }
            getLeftTexture().setOnFrameAvailableListener(this);
            playerDelegate.getPlayer().setDataSource((String) source.getData());
            try {
                checkVideoSource(source);
            } catch (SourceException e) {
                notifyLoadError(e);
            }
        }
    }

    /**
     * A replaced or null controller takes effect from the next onFrameAvailable call.
     */
    public void setVideoGyroController(IVideoGyroController gyroController) {
        this.gyroController = gyroController;
    }

    public IVideoGyroController getVideoGyroController() {
        return gyroController;
    }

    /**
     * Runs the superclass handling first; gyro data is fetched and applied to middleHolder only
     * while playing, and handleSourceDirty resets middleHolder on each source switch.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        super.onFrameAvailable(surfaceTexture);
        if (getPlayerDelegate() != null && getPlayerDelegate().isPlaying()) {
            String gyroData = getPlayerDelegate().getGyro();
            if (gyroController != null) {
                gyroController.onUpdate(gyroData, middleHolder);
            }
        }

    }

    /**
     * Notifies the listener if one is set, then records a load statistic with the player duration
     * only when the source data is a String; bitmap sources skip the statistic.
     */
    private void notifySourceLoaded(ISource source) {
        if (sourceListener != null) {
            sourceListener.loadSourceFinish(source);
        }
        if (source.getData() instanceof String) {
            StatisticsManager.getInstance(mContext).recordLoad((String)source.getData(), playerDelegate.getDuration());
        }
    }

    /**
     * With no listener set, the error is dropped.
     */
    private void notifyLoadError(SourceException e) {
        if (sourceListener != null) {
            sourceListener.loadSourceError(e);
        }
    }

}
