/*
 * Draws one image, bitmap, video or live-stream source onto two fish-eye spheres, one in each
 * content holder, with each sphere's lens and blend width taken from the source's texture data.
 * Most requests only set flags: cameraDirty, singleDirty, imageTextureDirty, modelDirty and
 * frameReady. onRender then applies them in a fixed order on the render thread. The effect
 * strategy supplies the field of view, the camera distance and the default orientation, and can be
 * swapped instantly or through an animation. Switching between video and image sources tears down
 * and rebuilds the textures and sphere materials. Gesture and head-tracker controllers are
 * registered by tag and driven from onRender and onTouchEvent.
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
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeSphere;
import com.melsatra.insta360.sdk.render.ext3d.shaders.FragmentShaderProgram;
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
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.surface.ISurface;

/**
 * Renderer for two spheres whose controllers are stored by tag; the class implements
 * IPanoControllable so those controllers can call back into it.
 */
public class SphericalParallaxRenderer extends PanoramaDoubleSideRenderer implements IPanoControllable {
    private static final String rendererTag = SphericalParallaxRenderer.class.getSimpleName();
    /**
     * The two tags are the controllers' simple class names. They are only keys into the
     * controllers map, so any other controller added under one of them replaces the built-in one.
     */
    private static final String headTrackerTag = PanoHeadTrackerController.class.getSimpleName();
    private static final String gestureTag = GestureController.class.getSimpleName();
    /**
     * Every access in addController, removeController and getControllerByTag synchronizes on this
     * map. onDestroy sets it to null.
     */
    private Map<String, IPanoController> controllers = new HashMap<>();
    /**
     * One material per sphere, in sphere order, built by createMaterials. restoreMaterials puts
     * them back after onSourceChanged has swapped in a blank material.
     */
    private Material[] sphereMaterials;

    /**
     * Rejects a null source with StopRenderException and uses FishEyeStrategy when the strategy is
     * null. playerFactory must not be null, because makePlayer is called on it.
     */
    public SphericalParallaxRenderer(Context context, ISource source, IRenderEffectStrategy strategy
            , IPlayerFactory playerFactory) throws StopRenderException {
        super(context);
        if (source == null) {
            throw new StopRenderException("unsuporrted source");
        }
        sourceManager.addSource(source);
        // No gesture controller is registered yet at this point, so setStrategy only stores the
        // strategy here.
        setStrategy(strategy == null ? new FishEyeStrategy() : strategy);
        this.setAntiAliasingMode(ISurface.ANTI_ALIASING_CONFIG.MULTISAMPLING);
        // Both controllers are registered before the player is made, and addController gives each
        // of them this renderer.
        addController(headTrackerTag, new PanoHeadTrackerController(context));
        addController(gestureTag, new GestureController(context));
        ISurfacePlayer player = playerFactory.makePlayer(this);
        playerDelegate.setPlayer(player);
        StatisticsManager.getInstance(context).recordEvent("use_renderer");
    }

    public SphericalParallaxRenderer(Context context, ISource source, IRenderEffectStrategy strategy) throws StopRenderException {
        this(context, source, strategy, new IPlayerFactory.DefaultPlayerFactory());
    }

    /**
     * Unlike the three-argument form, this always passes a new FishEyeStrategy and the default
     * player factory.
     */
    public SphericalParallaxRenderer(Context context, ISource source) throws StopRenderException {
        this(context, source, new FishEyeStrategy(), new IPlayerFactory.DefaultPlayerFactory());
    }

    /**
     * cameraDirty makes applyCameraChange copy both to the camera inside the next onRender.
     */
    private void configureStrategy() {
        LogUtil.log(rendererTag, "onStrategyConfigure");
        // The field of view depends on isSingle(), so the same strategy can give different angles
        // for single and double views.
        this.pendingFov = renderStrategy.getFov(isSingle());
        this.pendingCameraZ = renderStrategy.getCameraDistance();
        this.cameraDirty = true;
    }

    /**
     * Sets the camera directly instead of through the pending fields. initScene calls it before
     * super.initScene, when no frame is being drawn yet.
     */
    private void syncCameraWithStrategy() {
        getCurrentCamera().setFieldOfView(renderStrategy.getFov(isSingle()));
        getCurrentCamera().setZ(renderStrategy.getCameraDistance());
    }

    /**
     * Stores the strategy and queues its camera values for the next frame. The holders are rotated
     * to the strategy's default orientation at once, not deferred.
     */
    @Override
    public void setRenderEffectStrategy(IRenderEffectStrategy renderEffectStrategy) {
        setStrategy(renderEffectStrategy);
        configureStrategy();
        applyDefaultOrientation();
    }

    private IRenderEffectStrategy renderStrategy;

    /**
     * Forwards the new strategy to the gesture controller whenever one is registered under
     * gestureTag.
     */
    private void setStrategy(IRenderEffectStrategy renderEffectStrategy) {
        this.renderStrategy = renderEffectStrategy;
        if (getControllerByTag(gestureTag) != null) {
            ((GestureController) getControllerByTag(gestureTag))
                    .setRenderEffectStrategy(renderEffectStrategy);
        }
    }

    /**
     * Animates from the current orientation, field of view and camera distance to those of the new
     * strategy. When no strategy was set before, it falls back to the instant
     * setRenderEffectStrategy path; by then renderStrategy already holds the new strategy.
     */
    @Override
    public void setRenderEffectStrategyWithAnimation(IRenderEffectStrategy renderEffectStrategy) {
        IRenderEffectStrategy lastRenderEffectStrategy = renderStrategy;
        setStrategy(renderEffectStrategy);
        if (lastRenderEffectStrategy != null) {
            // Cancelling an earlier animation fires its onAnimationCancel, which sets enabled back
            // to true before the new animation starts.
            if (strategyAnimator != null) {
                strategyAnimator.cancel();
                strategyAnimator = null;
            }
            if (getControllerByTag(gestureTag) != null) {
                // Clears any gesture offset so the animation starts from the holder orientation
                // alone.
                getControllerByTag(gestureTag).reset();
            }
            Quaternion startOrientation = holders[0].getOrientation();
            // isFinger() as written here returns false, so the target orientation equals the start
            // orientation, and only the field of view and camera distance actually change.
            Quaternion targetOrientation = !isFinger() ? startOrientation : renderStrategy.changeDefaultOrientation(startOrientation);
            strategyAnimator = new StrategyAnimator(playerDelegate, holders[0].getOrientation(), getCurrentCamera().getFieldOfView(),
                    getCurrentCamera().getZ(), targetOrientation, renderStrategy.getFov(isSingle()), renderStrategy.getCameraDistance(),
                    new StrategyAnimator.AnimationUpdateListener() {
                        @Override
                        public void onUpdate(double fov, double cameraDistance, Quaternion orientation) {
                            // Frames go through the same pending fields and cameraDirty path as
                            // configureStrategy, so the camera changes only inside onRender.
                            pendingFov = fov;
                            // Orientation is written straight to both holders, while the camera
                            // values wait for applyCameraChange in the next onRender.
                            pendingCameraZ = cameraDistance;
                            holders[0].setOrientation(orientation);
                            holders[1].setOrientation(orientation);

                            cameraDirty = true;
                        }
                    });
            strategyAnimator.setAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // While enabled is false, onRender skips all controller updates and
                    // onTouchEvent drops touches, so user input cannot fight the animation.
                    enabled = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    enabled = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    enabled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            strategyAnimator.start();
        } else {
            setRenderEffectStrategy(renderStrategy);
        }
    }

    /**
     * Each holder is turned from its own current orientation, so calling this twice applies the
     * strategy's change twice.
     */
    private void applyDefaultOrientation() {
        holders[0].setOrientation(renderStrategy.changeDefaultOrientation(holders[0].getOrientation()));
        holders[1].setOrientation(renderStrategy.changeDefaultOrientation(holders[1].getOrientation()));
    }

    /**
     * Order matters: createSpheres must run before applyDefaultOrientation and createMaterials,
     * which use spheres. Image and bitmap sources are reported as loaded right away; video sources
     * are not reported here.
     */
    @Override
    public void initScene() {
        StatisticsManager.getInstance(mContext).onRenderInit();
        LogUtil.log(rendererTag, "initScene");
        this.syncCameraWithStrategy();
        super.initScene();
        this.createSpheres();
        this.applyDefaultOrientation();
        try {
            createMaterials();
            preparePlayer();
            ISource currentSource = sourceManager.getCurrentSource();
            if (currentSource.getType() == SOURCE_TYPE.IMAGE
                    || currentSource.getType() == SOURCE_TYPE.BITMAP) {
                notifySourceLoaded(sourceManager.getCurrentSource());
            }
        } catch (SourceException e) {
            reportSourceError(e);
            //failed to play source, hide spheres
            contentHolders[0].removeChild(spheres[0]);
            // On a source failure the spheres are detached so nothing is drawn from them; the logo
            // planes stay in place.
            contentHolders[1].removeChild(spheres[1]);
        }
    }

    private void preparePlayer() throws SourceException {
        ISource currentSource = sourceManager.getCurrentSource();
        if (currentSource.getType() == SOURCE_TYPE.VIDEO
                || currentSource.getType() == SOURCE_TYPE.LIVE_STREAM) {
            if (playerDelegate.isPlaying() && !currentSource.getData().toString().toLowerCase()
                    .startsWith("usb://") && !currentSource.getData().toString().toLowerCase()
                    .startsWith("rtmp://") && !currentSource.getData().toString().toLowerCase()
                    .startsWith("rtsp://")) {
                playerDelegate.stop();
            }
            playerDelegate.getPlayer().setDataSource((String) sourceManager.getCurrentSource().getData());
            verifyVideoSource(currentSource);
        }
    }

    /**
     * Only VideoSource instances are checked. checkExists may throw before loading is set, so
     * loading becomes true only for sources that pass the check. Sources of other classes leave
     * loading unchanged.
     */
    private void verifyVideoSource(ISource currentSource) throws SourceException {
        if (currentSource instanceof VideoSource) {
            ((VideoSource) currentSource).checkExists();
            loading = true;
        }
    }

    /**
     * Video and live sources fill the primary texture with a StreamingTexture tied to the player,
     * while images and bitmaps fill the second texture. An unknown type throws
     * StopRenderException, which is caught and printed here, so both textures stay as they were. A
     * SourceException from loading an image URL still reaches the caller.
     */
    protected void loadTexture() throws SourceException {
        try {
            ISource currentSource = sourceManager.getCurrentSource();
            switch (currentSource.getType()) {
                case VIDEO:
                case LIVE_STREAM:
                    setTexture(new StreamingTexture("movie", playerDelegate.getPlayer(), this));
                    getTexture().setWrapType(ATexture.WrapType.CLAMP);
                    break;
                case IMAGE:
                    Bitmap bitmap = ((ImageSource) currentSource).getBitmapByUrl(mContext);
                    setSecondTexture(new Texture("image", bitmap));
                    getSecondTexture().setWrapType(ATexture.WrapType.CLAMP);
                    break;
                case BITMAP:
                    bitmap = (Bitmap) currentSource.getData();
                    setSecondTexture(new Texture("image", bitmap));
                    getSecondTexture().setWrapType(ATexture.WrapType.CLAMP);
                    break;
                default:
                    throw new StopRenderException("unknown source type!");
            }
        } catch (StopRenderException e) {
            e.printStackTrace();
        }
    }

    /**
     * For video sources updateVideo runs at once on the calling thread. For images only flags are
     * set, and the reload happens in the next onRender.
     */
    @Override
    public void reloadSource() {
        ISource currentSource = sourceManager.getCurrentSource();
        switch (currentSource.getType()) {
            case VIDEO:
            case LIVE_STREAM:
                updateVideo();
                setModelDirty();
                break;
            case IMAGE:
            case BITMAP:
                setImageTextureDirty();
                setModelDirty();
                break;
        }
    }

    /**
     * Builds a square plane of size by size with 4 by 4 segments, visible from both sides and
     * turned rotY degrees about the Y axis.
     */
    private Plane createPlane(float size, float x, float y,
                              float z, Material material, float rotY) {
        Plane plane = new Plane(size, size, 4, 4);
        plane.setDoubleSided(true);
        plane.setRotY(rotY);
        plane.setX(x);
        plane.setY(y);
        plane.setZ(z);
        plane.setTransparent(true);
        plane.setMaterial(material);
        return plane;
    }

    private FishEyeSphere[] spheres;

    /**
     * Sphere 0 uses lens 0 and sphere 1 uses lens 1, requested directly, whereas createMaterials
     * wraps the lens index with the lens count.
     */
    protected void createSpheres() {

        spheres = new FishEyeSphere[2];
        FishEyeSphere sphere = new FishEyeSphere(maxSize, 100, 50
                , sourceManager.getCurrentSource()
                .getTextureVO().getLens(0), true);
        sphere.setTransparent(true);
        spheres[0] = sphere;
        contentHolders[0].addChild(spheres[0]);

        Texture texture = new Texture("image", R.raw.logo2);
        Material logoMaterial = new Material();
        // Any exception while adding the logo texture is ignored, so the planes still get the
        // material, just without that texture.
        logoMaterial.a(0);
        try {
            logoMaterial.addTexture(texture);
        } catch (Exception e) {
        }

        // Two 440-unit logo planes sit at x = -maxSize and x = +maxSize, y = 15, z = 165, turned
        // -90 and +90 degrees. The same logo material is shared by all four planes in both
        // holders.
        contentHolders[0].addChild(createPlane(440, -maxSize, 15, 30 + 135, logoMaterial, -90));
        contentHolders[0].addChild(createPlane(440, maxSize, 15, 30 + 135, logoMaterial, 90));

        FishEyeSphere sphere2 = new FishEyeSphere(maxSize, 100, 50,
                sourceManager.getCurrentSource().getTextureVO().getLens(1), true);
        sphere2.setTransparent(true);
        spheres[1] = sphere2;

        contentHolders[1].addChild(spheres[1]);
        contentHolders[1].addChild(createPlane(440, -maxSize, 15, 30 + 135, logoMaterial, -90));
        contentHolders[1].addChild(createPlane(440, maxSize, 15, 30 + 135, logoMaterial, 90));
    }

    /**
     * Needs spheres to exist already, so it must run after createSpheres. It builds one material
     * per sphere, with the image shader for image or bitmap sources and the video shader
     * otherwise, and loads the matching texture on first use.
     */
    protected void createMaterials() throws SourceException {
        ISource currentSource = sourceManager.getCurrentSource();
        sphereMaterials = new Material[spheres.length];
        for (int i = 0; i < spheres.length; i++) {
            FishEyeSphere sphere = spheres[i];
            // The modulo lets one lens serve both spheres. With a lens count of 1, i = 1 gives 1 %
            // 1 = 0; with two lenses, sphere 1 gets lens 1.
            IFishEyeLens lens = currentSource.getTextureVO().getLens(i % currentSource.getTextureVO().getLensCount());
            VertexShader vShader = new VertexShader(R.raw.simple_vertex_shader);
            FragmentShaderProgram fShader;
            if (currentSource.getType() == SOURCE_TYPE.IMAGE
                    || currentSource.getType() == SOURCE_TYPE.BITMAP) {
                fShader = new FragmentShaderProgram(R.raw.stitch_3d_image_fragment_shader);
            } else {
                fShader = new FragmentShaderProgram(R.raw.stitch_3d_video_fragment_shader);
                Log.i("TAG", "kokia");
            }
            vShader.a(false);
            fShader.a(false);
            Log.i("fa", "lens" + lens.toString());
            fShader.a("uBlendAngle", lens.getBlendWidth());
            // Sphere 0 gets isLeft = 1.0 and sphere 1 gets 0.0, so the shader can tell the two
            // eyes apart.
            fShader.a("isLeft", i == 0 ? 1.0f : 0.0f);
            final Material material = new Material(vShader, fShader);
            try {
                if (currentSource.getType() == SOURCE_TYPE.IMAGE
                        || currentSource.getType() == SOURCE_TYPE.BITMAP) {
                    if (getSecondTexture() == null) {
                        loadTexture();
                    }
                    // If loadTexture could not make a texture, a TextureException from addTexture
                    // is only printed, and the sphere still gets a material without a texture.
                    material.addTexture(getSecondTexture());
                } else {
                    if (getTexture() == null) {
                        loadTexture();
                    }
                    material.addTexture(getTexture());
                }
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            Log.i("TAG", "init material");
            // A color influence of 0 leaves the sphere's color to the texture and shader alone.
            material.setColorInfluence(0.0f);
            sphere.setMaterial(material);
            sphereMaterials[i] = material;
        }
    }

    /**
     * Order matters: processSourceChange can set imageTextureDirty and modelDirty, and
     * updateImageTexture and updateLenses then consume those flags in the same frame.
     * applyPendingRefresh comes last, so restored materials already carry the new texture.
     */
    @Override
    public void onRender(final long elapseRealtime, final double deltaTime) {
        this.applyCameraChange();
        this.processSourceChange();
        this.updateImageTexture();
        this.updateLenses();
        this.applyPendingRefresh();

        if (enabled) {
            // Outside finger mode the gesture offset is reset and the head tracker drives
            // orientation on every frame; in finger mode the head tracker is reset instead.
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

        // Pulls the newest decoded video frame into the streaming texture, but only while the
        // player is playing.
        if (playerDelegate != null && playerDelegate.isPlaying() && getTexture() != null) {
            getTexture().update();
        }
        super.onRender(elapseRealtime, deltaTime);
    }

    /**
     * Swaps the sphere materials back in place of the blank material set by onSourceChanged, then
     * reports the source as loaded. It runs once for each time frameReady is set.
     */
    private void applyPendingRefresh() {
        if (frameReady) {
            this.restoreMaterials();
            frameReady = false;
            notifySourceLoaded(sourceManager.getCurrentSource());
        }
    }

    /**
     * The flag is cleared even when the change fails, so a failing source is reported once instead
     * of on every frame.
     */
    private void processSourceChange() {
        if (singleDirty) {
            try {
                onSourceChanged();
            } catch (SourceException e) {
                reportSourceError(e);
            }
            singleDirty = false;
        }
    }

    private void applyCameraChange() {
        if (cameraDirty) {
            getCurrentCamera().setZ(pendingCameraZ);
            getCurrentCamera().setFieldOfView(pendingFov);
            cameraDirty = false;
        }
    }

    /**
     * Pushes lens i to sphere i when modelDirty is set. If the texture data is null, the flag
     * stays set and the push is retried on later frames.
     */
    private void updateLenses() {
        ISource currentSource = sourceManager.getCurrentSource();
        if (modelDirty && currentSource.getTextureVO() != null) {
            for (int i = 0; i < spheres.length; i++) {
                spheres[i].updateLens(currentSource.getTextureVO().getLens(i));
            }
            modelDirty = false;
        }
    }

    /**
     * Replaces the image texture when imageTextureDirty is set for an image or bitmap source. The
     * flag is cleared whether or not a bitmap was found, and the listener is notified unless
     * loading the URL threw.
     */
    private synchronized void updateImageTexture() {
        boolean hasError = false;
        ISource currentSource = sourceManager.getCurrentSource();
        //image source changed
        if (imageTextureDirty && (
                currentSource.getType() == SOURCE_TYPE.IMAGE
                || currentSource.getType() == SOURCE_TYPE.BITMAP
        )
                && !currentSource.getData().equals("")) {
            Bitmap bitmap = null;
            if (currentSource instanceof BitmapSource) {
                bitmap = ((BitmapSource) currentSource).getData();
            } else {
                try {
                    bitmap = ((ImageSource) currentSource).getBitmapByUrl(mContext);
                } catch (SourceException e) {
                    hasError = true;
                    reportSourceError(e);
                }
            }
            if (getSecondTexture() != null && bitmap != null) {
                // When the new bitmap's width and height equal getWidth() and getHeight(), the
                // existing texture is reused. Otherwise a new Texture is built around the bitmap and
                // given to every sphere material.
                if (bitmap.getWidth() == getSecondTexture().getWidth() && bitmap.getHeight() == getSecondTexture().getHeight()) {
                    // The old bitmap is saved before setBitmap so it can be recycled after the
                    // upload. It is skipped if it is the same object as the new bitmap or already
                    // recycled. For example, a 2048 by 1024 bitmap replacing another 2048 by 1024
                    // one keeps the texture, while a 1024 by 512 one takes the rebuild branch.
                    Bitmap lastBitmap = getSecondTexture().getBitmap();
                    getSecondTexture().setBitmap(bitmap);
                    try {
                        getSecondTexture().replace();
                    } catch (ATexture.TextureException e) {
                        e.printStackTrace();
                    }
                    if (lastBitmap != null) {
                        Log.i("", "lastBitmap.w:" + lastBitmap.getWidth() + " lastBitmap.h:" + lastBitmap.getHeight());
                        if (!bitmap.equals(lastBitmap)
                                && !lastBitmap.isRecycled()) {
                            Log.i("changex", "updateImageTexture recycle");
                            lastBitmap.recycle();
                        }
                    }
                } else {
                    //reconstruct material
                    for (Material material : sphereMaterials) {
                        // The old texture is detached from every material and from the texture
                        // manager before its bitmap is recycled, so no material keeps pointing at
                        // a freed bitmap.
                        material.removeTexture(getSecondTexture());
                    }
                    getTextureManager().removeTexture(getSecondTexture());
                    if (getSecondTexture().getBitmap() != null) {
                        if (!getSecondTexture().getBitmap().isRecycled()) {
                            getSecondTexture().getBitmap().recycle();
                        }
                        getSecondTexture().setBitmap((Bitmap) null);
                    }
                    // Exceptions from addTexture are ignored for each material, so a material that
                    // fails simply lacks the new texture.
                    setSecondTexture(new Texture("image", bitmap));
                    getSecondTexture().setWrapType(ATexture.WrapType.CLAMP);
                    for (Material material : sphereMaterials) {
                        try {
                            material.addTexture(getSecondTexture());
                        } catch (Exception e) {

                        }
                    }
                }
            }
            imageTextureDirty = false;
            if (!hasError) {
                notifySourceLoaded(currentSource);
            }
        }
    }


    /**
     * Touches are dropped while enabled is false. Otherwise they go to the gesture controller with
     * a flag that says whether finger mode is on.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        System.out.println("on touch");
        if (enabled) {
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
     * Rendering is stopped before the superclass handles the new size. Setting modelDirty makes
     * the next onRender push each sphere's lens again.
     */
    @Override
    public void onRenderSurfaceSizeChanged(final GL10 gl, final int width, final int height) {
        stopRendering();
        super.onRenderSurfaceSizeChanged(gl, width, height);
        Log.i(rendererTag, "onRenderSurfaceSizeChanged width:" + width + " height:" + height + "  code:" + gl.hashCode());
        setModelDirty();
    }

    /**
     * The head tracker is paused before the superclass pause.
     */
    @Override
    public void onPause() {
        Log.i(rendererTag, "onPause");
        if (getControllerByTag(headTrackerTag) != null) {
            getControllerByTag(headTrackerTag).onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(rendererTag, "onResume");
        if (getControllerByTag(headTrackerTag) != null) {
            getControllerByTag(headTrackerTag).onResume();
        }
    }

    /**
     * resume and pause pass straight to the surface view's own onResume and onPause.
     */
    @Override
    public void resume() {
        Log.i(rendererTag, "resume");
        surfaceView.get().onResume();
    }

    @Override
    public void pause() {
        Log.i(rendererTag, "pause");
        surfaceView.get().onPause();
    }

    /**
     * After this the source manager, controllers, listener, surface view and strategy are null.
     * Any later call that uses them, getControllerByTag included, throws NullPointerException, so
     * nothing else may be called on this renderer.
     */
    @Override
    public void onDestroy() {
        Log.i(rendererTag, "onDestroy");
        super.onDestroy();
        if (getControllerByTag(headTrackerTag) != null) {
            getControllerByTag(headTrackerTag).onDestroy();
        }
        strategyAnimator = null;
        this.sourceManager = null;
        this.controllers = null;
        this.loadSourceListener = null;
        this.surfaceView = null;
        this.renderStrategy = null;
    }

    @Override
    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }

    /**
     * Null or unknown tags are ignored. A removed controller is first detached by
     * setRenderer(null).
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
     * Null tags or controllers are ignored. Adding under an existing tag replaces the map entry,
     * and the new controller is bound to this renderer.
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
     * Fixed to false here, so onRender always updates the head tracker and onTouchEvent always
     * passes false to the gesture controller.
     */
    @Override
    public boolean isFinger() {
        return false;
    }

    /**
     * Only marks the change. processSourceChange handles it inside the next onRender on the render
     * thread.
     */
    @Override
    public void setSourceDirty() {
        singleDirty = true;
    }

    /**
     * Compares the current source with the last one. Only a switch between the video group (video,
     * live stream) and the image group (image, bitmap) rebuilds textures and materials; a change
     * within a group reuses them. A null last source counts as no switch.
     */
    protected synchronized void onSourceChanged() throws SourceException {
        ISource lastSource = sourceManager.getLastSource();
        ISource currentSource = sourceManager.getCurrentSource();
        switch (currentSource.getType()) {
            case VIDEO:
            case LIVE_STREAM:
                if (lastSource != null && lastSource.getType() != SOURCE_TYPE.VIDEO
                        && lastSource.getType() != SOURCE_TYPE.LIVE_STREAM) {
                    // Image to video: the image texture is detached and dropped and the old
                    // materials are removed. createMaterials then builds video-shader materials,
                    // creating the streaming texture through loadTexture, before updateVideo
                    // attaches the player.
                    Log.i("changex", "图片切换成视频");
                    if (getSecondTexture() != null) {
                        for (Material material : sphereMaterials) {
                            material.removeTexture(getSecondTexture());
                        }
                        getTextureManager().removeTexture(getSecondTexture());
                        setSecondTexture(null);
                    }
                    if (sphereMaterials != null) {
                        for (Material material : sphereMaterials) {
                            removeMaterial(material);
                        }
                    }
                    createMaterials();
                    this.updateVideo();
                } else {
                    this.updateVideo();
                }
                //blank material until the sphere materials are restored
                if (material == null) {
                    // The blank material is made once and reused, and its a(0) call is made only
                    // when it is created.
                    this.material = new Material();
                    material.a(0);
                }
                for (int i = 0; i < spheres.length; i++) {
                    spheres[i].setMaterial(material);
                }
                setModelDirty();
                break;
            case IMAGE:
            case BITMAP:
                if (lastSource != null
                        && (lastSource.getType() == SOURCE_TYPE.VIDEO
                        || lastSource.getType() == SOURCE_TYPE.LIVE_STREAM)) {
                    // Video to image: the player is destroyed and the streaming texture removed.
                    // If no image texture exists, the placeholder decoded from R.raw.black fills
                    // it, so createMaterials has a texture to bind before the real bitmap arrives.
                    Log.i("changex", "视频切换成图片");
                    if (playerDelegate.getPlayer() != null) {
                        playerDelegate.getPlayer().destroy();
                    }
                    if (getTexture() != null) {
                        for (Material material : sphereMaterials) {
                            material.removeTexture(getTexture());
                        }
                        getTextureManager().removeTexture(getTexture());
                        setTexture(null);
                    }
                    //添加黑色纹理
                    if (getSecondTexture() == null) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.raw.black);
                            setSecondTexture(new Texture("image", bitmap));
                            getSecondTexture().setWrapType(ATexture.WrapType.CLAMP);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (sphereMaterials != null) {
                        for (Material material : sphereMaterials) {
                            removeMaterial(material);
                        }
                    }
                    createMaterials();
                }
                // imageTextureDirty makes updateImageTexture, later in the same onRender, load the
                // real bitmap and rebuild the texture if its size differs from the placeholder's.
                setImageTextureDirty();
                setModelDirty();
                break;
        }
    }

    /**
     * Needs sphereMaterials to hold one material per sphere, so createMaterials must have run
     * first.
     */
    protected void restoreMaterials() {
        for (int i = 0; i < spheres.length; i++) {
            spheres[i].setMaterial(sphereMaterials[i]);
        }
    }


    /**
     * Only acts on video and live sources. Errors from verifyVideoSource are reported to the
     * listener instead of thrown.
     */
    protected void updateVideo() {
        Log.i("changex", "updateVideo");
        ISource currentSource = sourceManager.getCurrentSource();

        if (currentSource.getType() == SOURCE_TYPE.VIDEO
                || currentSource.getType() == SOURCE_TYPE.LIVE_STREAM) {
            // The player is initialised before it gets a surface and a data source; the streaming
            // texture is created here if it does not exist yet.
            playerDelegate.getPlayer().initPlayer();
            Surface surface = null;
            if (getTexture() == null) {
                setTexture(new StreamingTexture("movie", playerDelegate.getPlayer(), this));
                getTexture().setWrapType(ATexture.WrapType.CLAMP);
            }
            if (surface == null && getTexture().getSurfaceTexture() != null) {
                // A Surface is made only when the streaming texture already has a SurfaceTexture.
                // If the player still has no surface after setSurface, a texture reload task is
                // queued.
                surface = new Surface(getTexture().getSurfaceTexture());
            }
            playerDelegate.getPlayer().setSurface(surface);
            if (playerDelegate.getPlayer().getSurface() == null) {
                mTextureManager.taskReload();
            }
            // This renderer listens for new frames on the texture.
            getTexture().setOnFrameAvailableListener(this);
            playerDelegate.getPlayer().setDataSource((String) currentSource.getData());
            try {
                verifyVideoSource(currentSource);
            } catch (SourceException e) {
                reportSourceError(e);
            }
        }

    }


    /**
     * The listener is optional. Statistics are recorded only for sources whose data is a String,
     * together with the player's duration.
     */
    private void notifySourceLoaded(ISource source) {
        if (loadSourceListener != null) {
            loadSourceListener.loadSourceFinish(source);
        }
        if (source.getData() instanceof String) {
            StatisticsManager.getInstance(mContext).recordSource((String) source.getData(), playerDelegate.getDuration());
        }
    }

    /**
     * Errors are dropped silently when no listener is set.
     */
    private void reportSourceError(SourceException e) {
        if (loadSourceListener != null) {
            loadSourceListener.loadSourceError(e);
        }
    }
}
