/*
 * Renders a fisheye photo or video as a panorama: each lens gets its own sphere mesh, textured
 * either by a still-image texture (the right texture) or by a streaming texture (the left texture)
 * that the player draws into. The constructor registers the source, strategy, head-tracker and
 * gesture controllers and the player. initScene builds the camera, spheres and materials. After
 * that, each onRender pass applies work that other methods only flag: cameraDirty, sourceDirty,
 * imageTextureDirty, modelDirty and firstFrameFlag. A strategy change is applied either at once or
 * through a StrategyAnimator, which writes pending camera values that the render pass copies onto
 * the camera. Switching between image and video sources tears down and rebuilds the textures and
 * materials.
 */
package com.melsatra.insta360.sdk.render.renderer;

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
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.surface.IRajawaliSurface;

public class SphericalStitchRenderer extends PanoramaSideBySideRenderer implements IPanoControllable {
    private static final String TAG = SphericalStitchRenderer.class.getSimpleName();
    /**
     * Controller map keys are the controller classes' simple names, and every lookup of the
     * built-in head tracker and gesture controllers goes through these two constants.
     */
    private static final String headTrackerTag = PanoHeadTrackerController.class.getSimpleName();
    private static final String gestureTag = GestureController.class.getSimpleName();

    /**
     * Holds one sphere per lens, indexed like the lenses of the source's TextureVO and like
     * lensMaterials; restoreSphereMaterials and updateLenses rely on these lengths matching.
     */
    private FishEyeSphere[] fishEyeSpheres;
    private Material[] lensMaterials;

    ////global effect
    private IRenderEffectStrategy renderStrategy;
    /**
     * Every add, remove and lookup locks on this map itself; onDestroy sets it to null.
     */
    private Map<String, IPanoController> controllers = new HashMap<>();

    //video gyro
    private IVideoGyroController videoGyroController = new BVideoGyroController();

    /**
     * A null source throws StopRenderException before anything else is set up, and a null strategy
     * falls back to FishEyeStrategy; playerFactory must be non-null because makePlayer is called
     * on it, with this renderer as argument.
     */
    public SphericalStitchRenderer(Context context, ISource source, IRenderEffectStrategy strategy, IPlayerFactory playerFactory) throws StopRenderException {
        super(context);

        if (source != null) {
            sourceManager.addSource(source);
        } else {
            throw new StopRenderException("unsuporrted source");
        }
        // setStrategy runs before the gesture controller is registered, so its forwarding step
        // finds no gesture controller at this point.
        setStrategy(strategy == null ? new FishEyeStrategy() : strategy);
        setAntiAliasingMode(IRajawaliSurface.ANTI_ALIASING_CONFIG.MULTISAMPLING);
        addController(headTrackerTag, new PanoHeadTrackerController(context));
        addController(gestureTag, new GestureController(context));
        ISurfacePlayer player = playerFactory.makePlayer(this);
        playerDelegate.setPlayer(player);
        StatisticsManager.getInstance(context).logEvent("use_renderer");
    }

    public SphericalStitchRenderer(Context context, ISource source, IRenderEffectStrategy strategy) throws StopRenderException {
        this(context, source, strategy, new IPlayerFactory.DefaultPlayerFactory());
    }

    public SphericalStitchRenderer(Context context, ISource source) throws StopRenderException {
        // Passes an explicit FishEyeStrategy, the same fallback the main constructor uses for a
        // null strategy.
        this(context, source, new FishEyeStrategy(), new IPlayerFactory.DefaultPlayerFactory());
    }

    private void applyStrategyConfig() {
        LogUtil.log(TAG, "onStrategyConfigure");
        // Same hand-off as the animator: cameraDirty makes the next onRender apply them once.
        pendingFov = renderStrategy.getFov(isSingle());
        pendingCameraZ = renderStrategy.getCameraDistance();
        cameraDirty = true;
    }

    /**
     * Writes the strategy's values straight onto the camera instead of going through the pending
     * fields; initScene calls it before super.initScene.
     */
    private void applyCameraConfig() {
        getCurrentCamera().setFieldOfView(renderStrategy.getFov(isSingle()));
        getCurrentCamera().setZ(renderStrategy.getCameraDistance());
    }

    /**
     * Applies a strategy with no animation: the camera values land on the next render pass, while
     * the orientation changes at once, starting from the holder's current orientation.
     */
    @Override
    public void setRenderEffectStrategy(IRenderEffectStrategy strategy) {
        setStrategy(strategy);
        applyStrategyConfig();
        applyDefaultOrientation();
    }

    /**
     * Forwarding assumes the gestureTag entry is a GestureController; any other controller type
     * under that tag would fail the cast.
     */
    private void setStrategy(IRenderEffectStrategy strategy) {
        renderStrategy = strategy;
        if (getControllerByTag(gestureTag) != null) {
            ((GestureController) getControllerByTag(gestureTag)).setRenderEffectStrategy(strategy);
        }
    }

    /**
     * With no previous strategy there is nothing to animate from, so the else branch applies the
     * new strategy, already stored by setStrategy, through the immediate path.
     */
    @Override
    public void setRenderEffectStrategyWithAnimation(IRenderEffectStrategy strategy) {
        IRenderEffectStrategy lastStrategy = renderStrategy;
        setStrategy(strategy);

        if (lastStrategy != null) {
            // Cancelling the running animator fires its own cancel callback, which re-enables
            // controls; the new animator's start callback then disables them again.
            if (strategyAnimator != null) {
                strategyAnimator.cancel();
                strategyAnimator = null;
            }
            if (getControllerByTag(gestureTag) != null) {
                getControllerByTag(gestureTag).reset();
            }

            // The target orientation equals the current one unless finger mode is on, so outside
            // finger mode only the field of view and camera distance animate.
            Quaternion finalOrientation = holder.getOrientation();
            if (isFinger()) {
                finalOrientation = strategy.changeDefaultOrientation(finalOrientation);
            }

            // Start values are read from the holder and camera now, so a cancelled earlier
            // animation hands over from wherever it stopped.
            strategyAnimator = new StrategyAnimator(playerDelegate,
                    holder.getOrientation(),// 当前的方向
                    getCurrentCamera().getFieldOfView(),//当前姿态上的视野范围
                    getCurrentCamera().getZ(), // 当前姿态上的摄像机距离
                    finalOrientation,// 目标的方向
                    strategy.getFov(isSingle()), // 目标的视野
                    strategy.getCameraDistance(), //目标摄像机距离
                    new StrategyAnimator.AnimationUpdateListener() {
                        @Override
                        public void onUpdate(double fov, double cameraDistance, Quaternion orientation) {
                            // Setting cameraDirty makes applyCameraState copy both
                            // onto the camera on the next render pass, so each animation step
                            // reaches the camera on the render thread.
                            pendingFov = fov;
                            pendingCameraZ = cameraDistance;
                            holder.setOrientation(orientation);
                            cameraDirty = true;
                        }
                    });

            // Controls stay disabled for exactly the lifetime of this animator, through end or
            // cancel.
            strategyAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // While controlsEnabled is false, onRender skips the controller updates and
                    // onTouchEvent ignores input, so gestures and head tracking cannot fight the
                    // animation.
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
            // renderStrategy already holds the new strategy here, because setStrategy ran above.
            setRenderEffectStrategy(renderStrategy);
        }
    }

    /**
     * The strategy derives the new orientation from the holder's current orientation, not from a
     * fixed starting pose.
     */
    private void applyDefaultOrientation() {
        holder.setOrientation(
                renderStrategy.changeDefaultOrientation(holder.getOrientation()));
    }

    /**
     * Order matters here: the spheres must exist before createMaterials, which indexes
     * fishEyeSpheres by lens. Image and bitmap sources report loaded right away, while video
     * sources report through applyPendingSource once firstFrameFlag is raised.
     */
    @Override
    public void initScene()
    {
        StatisticsManager.getInstance(mContext).onInitScene();
        LogUtil.log(TAG, "initScene");

        applyCameraConfig();
        super.initScene();

        createSpheres();
        applyDefaultOrientation();// 改变 orientation

        for (int i = 0; i < fishEyeSpheres.length; i++) {
            modelHolder.addChild(fishEyeSpheres[i]);
        }//addchild 每个 mesh 对象

        try {
            createMaterials();// 文件的名字  声明 活着 解析 shader 文件
            prepareVideoPlayer();
            ISource src = sourceManager.getCurrentSource();
            if (src.getType() == ISource.SOURCE_TYPE.IMAGE || src.getType() == ISource.SOURCE_TYPE.BITMAP) {
                onSourceLoaded(sourceManager.getCurrentSource());//回调开发者 去了
            }
        } catch (SourceException e) {
            // On failure the listener is told and the spheres are taken out of the scene again, so
            // no half-textured meshes are drawn.
            onSourceError(e);
            for (int i = 0; i < fishEyeSpheres.length; i++) {
                modelHolder.removeChild(fishEyeSpheres[i]);
            }
        }
    }

    /**
     * Image sources are redecoded on the next render pass through the texture flag, while video
     * sources rebind the player immediately; types not listed fall through unchanged.
     */
    @Override
    public void reloadSource() {
        ISource originSource = sourceManager.getCurrentSource();
        switch (originSource.getType()) {
            case IMAGE:
            case BITMAP:
                setImageTextureDirty();
                setModelDirty();
                break;

            case VIDEO:
            case LIVE_STREAM:
                updateVideoSource();
                setModelDirty();
                break;
        }
    }

    /**
     * The sphere count comes from the current source's lens count; for example, two lenses give
     * two spheres, at 0 and 180 degrees of Y rotation.
     */
    protected void createSpheres() {
        ISource currentSource = sourceManager.getCurrentSource();
        fishEyeSpheres = new FishEyeSphere[currentSource.getTextureVO().getLensCount()];
        for (int i = 0; i < fishEyeSpheres.length; i++) {
            IFishEyeLens lens = currentSource.getTextureVO().getLens(i);
            FishEyeSphere sphere = new FishEyeSphere(800, 100, 50, lens);
            sphere.setScaleX(-1);
            sphere.setTransparent(true);
            // With three lenses the third sphere would sit at 360 degrees, the same heading as the
            // first.
            sphere.setRotY(i * 180);// 每个镜头的球面依次旋转 180 度
            fishEyeSpheres[i] = sphere;
        }
    }

    /**
     * Precondition: createSpheres has run for the same lens count, or fishEyeSpheres[i] goes out
     * of range. The fragment shader is picked by source type, and the needed texture is created
     * lazily through loadSourceTexture.
     */
    protected void createMaterials() throws SourceException {
        ISource source = sourceManager.getCurrentSource();//拿原片 信息
        lensMaterials = new Material[source.getTextureVO().getLensCount()];
        for (int i = 0; i < lensMaterials.length; i++)//将材质 和 mesh 关联上
        {
            FishEyeSphere sphere = fishEyeSpheres[i];// 拿到 mesh 数据
            IFishEyeLens lens = source.getTextureVO().getLens(i % source.getTextureVO().getLensCount());

            //加载 shader 文件
            VertexShader vSProgram = new VertexShader(R.raw.simple_vertex_shader);
            FragmentShaderProgram fSProgram;
            if (source.getType() == ISource.SOURCE_TYPE.IMAGE || source.getType() == ISource.SOURCE_TYPE.BITMAP) {
                fSProgram = new FragmentShaderProgram(R.raw.stitch_sphere_image_fragment_shader);//加载 shader
            } else {
                fSProgram = new FragmentShaderProgram(R.raw.stitch_sphere_video_fragment_shader);//加载 shader
            }
            vSProgram.a(false);
            fSProgram.a(false);

            Material material;
            Log.i("fa", "lens" + lens.toString());
            // The blend uniform is set on every lens's program, though only lens index 1 builds
            // its material from that program.
            fSProgram.setUniform("uBlendAngle", lens.getBlendWidth());
            // 只有第二个镜头使用拼接 shader，其余使用默认材质
            if (i == 1) {
                material = new Material(vSProgram, fSProgram);
            } else {
                material = new Material();
            }

            try {
                // Image sources bind the right texture and video sources the left streaming
                // texture; which of the two exists decides whether loadSourceTexture is called
                // first.
                if (source.getType() == ISource.SOURCE_TYPE.IMAGE || source.getType() == ISource.SOURCE_TYPE.BITMAP) {
                    if (getRightTexture() == null) {
                        loadSourceTexture();
                    }
                    material.addTexture(getRightTexture());
                } else {
                    if (getLeftTexture() == null) {
                        loadSourceTexture();
                    }
                    material.addTexture(getLeftTexture());
                }
            } catch (ATexture.TextureException aRE) {
                aRE.printStackTrace();
            }
            // Zero color influence keeps the material's own color from tinting the texture.
            material.setColorInfluence(0.0F);
            sphere.setMaterial(material);
            lensMaterials[i] = material;
        }
    }

    @Override
    public void setFinger(boolean isFinger) {
        super.setFinger(isFinger);
    }

    @Override
    public void setSingle(boolean isSingle) {
        super.setSingle(isSingle);
    }

    @Override
    public boolean isSingle() {
        return super.isSingle();
    }

    /**
     * Before a new data source is set, a playing player is stopped for ordinary files, but not for
     * usb, rtmp or rtsp URIs. For example, a local file path stops it, while an RTSP stream keeps
     * playing. The data must be a String for the cast to work.
     */
    private void prepareVideoPlayer() throws SourceException {
        ISource src = sourceManager.getCurrentSource();
        if (src.getType() == ISource.SOURCE_TYPE.VIDEO || src.getType() == ISource.SOURCE_TYPE.LIVE_STREAM) {
            // The scheme check runs on the lowercased string, so upper-case prefixes match as
            // well.
            if (playerDelegate.isPlaying() && !src.getData().toString().toLowerCase().startsWith("usb://") && !src.getData().toString().toLowerCase().startsWith("rtmp://") && !src.getData().toString().toLowerCase().startsWith("rtsp://")) {
                playerDelegate.stop();
            }
            playerDelegate.getPlayer().setDataSource((String) sourceManager.getCurrentSource().getData());//拿到数据源实例，将其保存到 player 实例里面
            checkVideoExists(src);
        }
    }

    /**
     * Only VideoSource instances are checked; other video-like sources pass through without a
     * check.
     */
    private void checkVideoExists(ISource src) throws SourceException {
        if (src instanceof VideoSource) {
            ((VideoSource) src).checkExists();
            // loadingFlag is raised only after checkExists returns without throwing.
            loadingFlag = true;
        }
    }


    /**
     * Unknown source types throw StopRenderException, which is caught here, so callers see no
     * exception and no texture is set. A SourceException from decoding an image URL does
     * propagate.
     */
    protected void loadSourceTexture() throws SourceException {
        try {
            ISource src = sourceManager.getCurrentSource();
            switch (src.getType()) {
                case BITMAP:
                    Bitmap bitmap = (Bitmap) src.getData();
                    setRightTexture(new Texture("image", bitmap));
                    break;

                case IMAGE:
                    bitmap = ((ImageSource) src).getBitmapByUrl(mContext);
                    setRightTexture(new Texture("image", bitmap));
                    break;

                case VIDEO:
                case LIVE_STREAM:
                    setLeftTexture(new StreamingTexture("movie", playerDelegate.getPlayer(), this));
                    break;

                // This exception is caught just below, so the only effect of an unknown type is a
                // printed stack trace.
                default:
                    throw new StopRenderException("unknown source type!");
            }
        } catch (StopRenderException e) {
            e.printStackTrace();
        }
    }


    /**
     * switchSourceType calls setImageTextureDirty and setModelDirty, and the texture and lens
     * steps run after it in this same pass. super.onRender runs last, so it draws with the updated
     * state.
     */
    @Override
    public void onRender(long ellapsedRealtime, double deltaTime) {
        applyCameraState();
        handleSourceDirty();//判断是否 切换完图 片，是否要初始化
        updateImageTexture();//纹理更新
        updateLenses();

        applyPendingSource();

        // Outside finger mode the head tracker drives the view and the gesture state is reset each
        // frame; in finger mode the head tracker is reset instead, and gestures arrive through
        // onTouchEvent.
        if (controlsEnabled) {
            if (!isFinger()) {
                if (getControllerByTag(gestureTag) != null) {
                    getControllerByTag(gestureTag).reset();
                }
                if (getControllerByTag(headTrackerTag) != null) {
                    getControllerByTag(headTrackerTag).update();
                }
            } else {
                if (getControllerByTag(headTrackerTag) != null) {
                    getControllerByTag(headTrackerTag).reset();
                }
            }
        }


        // The streaming texture is pulled only while the player is playing and a left texture
        // exists.
        if (null != playerDelegate && playerDelegate.isPlaying() && null != getLeftTexture()) {
            getLeftTexture().update();
        }
        super.onRender(ellapsedRealtime, deltaTime);
    }

    /**
     * When firstFrameFlag is set, the shared placeholder material that switchSourceType put on
     * every sphere is swapped back for the per-lens materials, and then the load is reported once.
     */
    private void applyPendingSource() {
        if (firstFrameFlag) {
            restoreSphereMaterials();
            firstFrameFlag = false;
            onSourceLoaded(sourceManager.getCurrentSource());
        }
    }

    /**
     * The middle holder is reset to identity, where frame gyro updates are written, so a rotation
     * from the previous video is not carried over.
     */
    private void handleSourceDirty() {
        if (sourceDirty) {
            middleHolder.setOrientation(new Quaternion());
            try {
                switchSourceType();
            } catch (SourceException e) {
                onSourceError(e);
            }
            // The flag is cleared even after an error, so a failed switch is not retried on every
            // frame.
            sourceDirty = false;
        }
    }

    /**
     * The renderer's other methods only set the pending values, and the camera changes just here,
     * on the render pass.
     */
    private void applyCameraState() {
        if (cameraDirty) {
            getCurrentCamera().setZ(pendingCameraZ);
            getCurrentCamera().setFieldOfView(pendingFov);
            cameraDirty = false;
        }
    }

    /**
     * Each sphere is rebuilt from the lens with the same index, so the TextureVO must have at
     * least as many lenses as there are spheres.
     */
    private void updateLenses() {
        ISource source = sourceManager.getCurrentSource();
        if (modelDirty && source.getTextureVO() != null) {
            for (int i = 0; i < fishEyeSpheres.length; i++) {
                fishEyeSpheres[i].updateLens(source.getTextureVO().getLens(i));
            }
            // When TextureVO is null the flag stays set and the update is tried again on the next
            // pass.
            modelDirty = false;
        }
    }

    /**
     * Three cases. A bitmap with the same size as the current texture is swapped in place. A
     * different size detaches, recycles and rebuilds the texture on every material. With no
     * texture yet, a new one is created and attached. For example, replacing 3840x1920 with
     * 3840x1920 takes the in-place path, while 5760x2880 takes the rebuild path.
     */
    private synchronized void updateImageTexture() {
        Bitmap bitmap = null;
        int whRightFlag = 0;

        ISource source = sourceManager.getCurrentSource();
        // Only runs for image or bitmap sources while imageTextureDirty is set.
        if (imageTextureDirty && (source.getType() == ISource.SOURCE_TYPE.IMAGE || source.getType() == ISource.SOURCE_TYPE.BITMAP) && !source.getData().equals("")) {
            if (source instanceof BitmapSource) {
                bitmap = ((BitmapSource) source).getData();
            } else {
                try {
                    bitmap = ((ImageSource) source).getBitmapByUrl(mContext);
                } catch (SourceException e) {
                    whRightFlag = 1;
                    onSourceError(e);
                }
            }

            // A null bitmap, as after a decode error, skips both size paths and lands in the last
            // branch.
            if (getRightTexture() != null && bitmap != null) {
                if (bitmap.getWidth() == getRightTexture().getWidth() && bitmap.getHeight() == getRightTexture().getHeight()) {
                    final Bitmap temp = getRightTexture().getBitmap();//把当前的右半屏的bitmap 取出来
                    getRightTexture().setBitmap(bitmap);//传入新的 bitMap
                    try {
                        getRightTexture().replace();
                    } catch (ATexture.TextureException aRE) {
                        aRE.printStackTrace();
                    }
                    if (temp != null) {
                        Log.i("", "lastBitmap.w:" + temp.getWidth() + " lastBitmap.h:" + temp.getHeight());
                        // The old bitmap is recycled only when it is a different object and not
                        // already recycled; recycling the bitmap now in use would break the
                        // texture.
                        if (!bitmap.equals(temp) && !temp.isRecycled()) {
                            temp.recycle();
                        }
                    }

                } else {
                    // The old texture is detached from every material and from the texture manager
                    // before its bitmap is recycled, so nothing still references it.
                    for (Material material : lensMaterials) {
                        material.removeTexture(getRightTexture());
                    }

                    getTextureManager().removeTexture(getRightTexture());
                    if (getRightTexture().getBitmap() != null) {
                        if (!getRightTexture().getBitmap().isRecycled()) {
                            getRightTexture().getBitmap().recycle();
                        }
                        getRightTexture().setBitmap(null);
                    }
                    setRightTexture(new Texture("image", bitmap));
                    for (Material material : lensMaterials) {
                        try {
                            material.addTexture(getRightTexture());
                        } catch (Exception e) {

                        }
                    }
                }
            } else {
                // Also reached when the bitmap is null, in which case a texture is built from that
                // null bitmap.
                Log.i("changex", "getImageTexture == null");
                try {
                    setRightTexture(new Texture("image", bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (Material material : lensMaterials) {
                    try {
                        material.addTexture(getRightTexture());
                    } catch (Exception e) {

                    }
                }
            }
            // The flag is cleared even after a decode error, and whRightFlag then stops
            // onSourceLoaded, so an error is reported once and never followed by a load report.
            imageTextureDirty = false;
            if (whRightFlag == 0) {
                onSourceLoaded(source);
            }

        }
    }

    /**
     * Touches go to the gesture controller with the finger-mode flag as its second argument, and
     * are dropped while controls are disabled during a strategy animation.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        System.out.println("on touch");
        if (controlsEnabled) {
            if (isFinger()) {
                if (getControllerByTag(gestureTag) != null) {
                    getControllerByTag(gestureTag).onTouch(event, true);
                }
            } else {
                if (getControllerByTag(gestureTag) != null) {
                    getControllerByTag(gestureTag).onTouch(event, false);
                }
            }
        }
    }

    /**
     * Rendering is stopped before the base class handles the new size, and the lenses are marked
     * for rebuild on a later render pass.
     */
    @Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        stopRendering();
        super.onRenderSurfaceSizeChanged(gl, width, height);
        Log.i(TAG, "onRenderSurfaceSizeChanged width:" + width + " height:" + height + "  code:" + gl.hashCode());
        setModelDirty();
    }

    /**
     * The head tracker is paused before the base class; onResume resumes only the head tracker.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        if (getControllerByTag(headTrackerTag) != null) {
            getControllerByTag(headTrackerTag).onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        if (getControllerByTag(headTrackerTag) != null) {
            getControllerByTag(headTrackerTag).onResume();
        }
    }

    /**
     * resume and pause forward to the surface view, whose reference must still be set; onDestroy
     * clears it.
     */
    @Override
    public void resume() {
        Log.i(TAG, "resume");
        surfaceViewRef.get().onResume();
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause");
        surfaceViewRef.get().onPause();
    }

    /**
     * After the base class and the head tracker are shut down, the renderer drops its references;
     * later calls that reach these fields find them null.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        if (getControllerByTag(headTrackerTag) != null) {
            getControllerByTag(headTrackerTag).onDestroy();
        }
        strategyAnimator = null;
        sourceManager = null;
        controllers = null;
        sourceListener = null;
        surfaceViewRef = null;
        renderStrategy = null;
    }

    @Override
    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }

    /**
     * The controller is detached from this renderer before it is removed from the map.
     */
    @Override
    public void removeController(String tag) {
        if (tag != null && controllers.get(tag) != null) {
            synchronized (controllers) {
                controllers.get(tag).setRenderer(null);
                controllers.remove(tag);
            }
        }
    }

    /**
     * Null tags or controllers are ignored; a tag that is already used is overwritten without
     * detaching the controller that held it.
     */
    @Override
    public void addController(String tag, IPanoController controller) {
        if (tag != null && controller != null) {
            synchronized (controllers) {
                controllers.put(tag, controller);
                controller.setRenderer(this);
            }
        }
    }

    @Override
    public IPanoController getControllerByTag(String tag) {
        IPanoController controller = null;
        if (tag != null) {
            synchronized (controllers) {
                controller = controllers.get(tag);
            }
        }
        return controller;
    }

    @Override
    public boolean isFinger() {
        return super.isFinger();
    }

    /**
     * Only raises the flag; the switch itself happens in handleSourceDirty on the next render
     * pass.
     */
    @Override
    public void setSourceDirty() {
        sourceDirty = true;
    }

    /**
     * Compares the new source's type with the previous one. Crossing between image and video tears
     * down the old texture and rebuilds the materials. Staying within video only rebinds the
     * player. Then every sphere gets one shared placeholder material until applyPendingSource
     * restores the per-lens ones. A null last source takes the same-kind path.
     */
    protected synchronized void switchSourceType() throws SourceException {
        ISource lastSource = sourceManager.getLastSource();
        ISource currentSource = sourceManager.getCurrentSource();
        switch (currentSource.getType()) {
            case BITMAP:
            case IMAGE: {
                // Video to image: the player is destroyed and the streaming texture is removed,
                // before the image texture and materials are rebuilt.
                if (lastSource != null && (lastSource.getType() == ISource.SOURCE_TYPE.VIDEO || lastSource.getType() == ISource.SOURCE_TYPE.LIVE_STREAM)) {
                    Log.i("changex", "视频切换成图片");
                    if (playerDelegate.getPlayer() != null) {
                        Log.i("changex", "getPlayer destroy");
                        playerDelegate.getPlayer().destroy();
                    }

                    if (getLeftTexture() != null) {
                        Log.i("changex", "getStreamingTexture removeTexture");
                        for (Material material : lensMaterials) {
                            material.removeTexture(getLeftTexture());
                        }
                        getTextureManager().removeTexture(getLeftTexture());
                        setLeftTexture(null);
                    }

                    // If no image texture exists yet, one is made from a bundled resource, so
                    // createMaterials has a texture to bind.
                    if (getRightTexture() == null) {
                        try {
                            Log.i("changex", "setImageTexture decodeResource");
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.raw.black);
                            setRightTexture(new Texture("image", bitmap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Old materials are removed from the renderer before createMaterials replaces
                    // the lensMaterials array.
                    if (lensMaterials != null) {
                        for (Material mat : lensMaterials) {
                            Log.i("changex", "removeMaterial");
                            removeMaterial(mat);
                        }
                    }
                    Log.i("changex", "initMaterials");
                    createMaterials();
                }

                setImageTextureDirty();
                setModelDirty();
                break;
            }

            // Image to video: the image texture is dropped and the materials are rebuilt; because
            // the left texture is then null, createMaterials creates the streaming texture through
            // loadSourceTexture.
            case VIDEO:
            case LIVE_STREAM:
                // This branch runs only when the previous source was neither video nor live
                // stream.
                if (lastSource != null && (lastSource.getType() != ISource.SOURCE_TYPE.VIDEO && lastSource.getType() != ISource.SOURCE_TYPE.LIVE_STREAM)) {
                    Log.i("changex", "图片切换成视频");
                    if (getRightTexture() != null) {
                        for (Material material : lensMaterials) {
                            material.removeTexture(getRightTexture());
                        }
                        getTextureManager().removeTexture(getRightTexture());
                        setRightTexture(null);
                    }

                    if (lensMaterials != null) {
                        for (Material material : lensMaterials) {
                            removeMaterial(material);
                        }
                    }

                    createMaterials();


                    updateVideoSource();
                } else {
                    updateVideoSource();
                }
                // The placeholder material is created once and reused by later switches.
                if (material == null) {
                    material = new Material();
                    material.a(0);
                }
                // Each sphere shows this shared material until firstFrameFlag brings back the lens
                // materials.
                for (int i = 0; i < fishEyeSpheres.length; i++) {
                    fishEyeSpheres[i].setMaterial(material);
                }
                setModelDirty();
                break;
        }
    }

    /**
     * lensMaterials must have at least one entry per sphere.
     */
    protected void restoreSphereMaterials() {
        for (int i = 0; i < fishEyeSpheres.length; i++) {
            fishEyeSpheres[i].setMaterial(lensMaterials[i]);
        }
    }

    /**
     * Reuses an existing streaming texture, or creates one, and then binds the player's surface,
     * frame listener and data source; errors from the existence check are reported to the
     * listener, not thrown.
     */
    protected void updateVideoSource() {
        Log.i("changex", "updateVideo");
        ISource source = sourceManager.getCurrentSource();
        if (source.getType() == ISource.SOURCE_TYPE.VIDEO || source.getType() == ISource.SOURCE_TYPE.LIVE_STREAM) {
            // initPlayer is called on every update, before the surface and data source are set.
            playerDelegate.getPlayer().initPlayer();
            Surface surface = null;

            StreamingTexture texture = getLeftTexture();
            if (texture == null) {
                texture = new StreamingTexture("movie", playerDelegate.getPlayer(), this);
                setLeftTexture(texture);
            }

            // A Surface is made only once the streaming texture has its SurfaceTexture; with none,
            // the player gets null and the texture manager reloads.
            if (surface == null && texture.getSurfaceTexture() != null) {
                surface = new Surface(texture.getSurfaceTexture());
                Log.w("changex", "new Surface");
            }
            // If the player ends up with no surface, a texture manager reload task is queued.
            playerDelegate.getPlayer().setSurface(surface);
            if (playerDelegate.getPlayer().getSurface() == null) {
                mTextureManager.taskReload();
            }

            // Registering this renderer as the frame listener lets onFrameAvailable apply the gyro
            // data for each frame.
            getLeftTexture().setOnFrameAvailableListener(this);
            playerDelegate.getPlayer().setDataSource((String) source.getData());
            try {
                checkVideoExists(source);
            } catch (SourceException e) {
                onSourceError(e);
            }
        }
    }

    /**
     * Passing null turns off the per-frame gyro updates.
     */
    public void setVideoGyroController(IVideoGyroController videoGyroController) {
        this.videoGyroController = videoGyroController;
    }

    public IVideoGyroController getVideoGyroController() {
        return videoGyroController;
    }

    /**
     * The gyro string read from the player is applied to the middle holder for each available
     * frame, but only while playback is running.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        super.onFrameAvailable(surfaceTexture);
        if (getPlayerDelegate() != null && getPlayerDelegate().isPlaying()) {
            String gyro = getPlayerDelegate().getGyro();
            if (videoGyroController != null) {
                videoGyroController.onUpdate(gyro, middleHolder);
            }
        }
    }

    /**
     * Load statistics are logged only when the source data is a String, so bitmap sources notify
     * the listener but log nothing.
     */
    private void onSourceLoaded(ISource src) {
        if (sourceListener != null) sourceListener.loadSourceFinish(src);
        if (src.getData() instanceof String) {
            StatisticsManager.getInstance(mContext).logSourceLoaded((String) src.getData(), playerDelegate.getDuration());
        }
    }

    private void onSourceError(SourceException e) {
        if (sourceListener != null) sourceListener.loadSourceError(e);
    }

}
