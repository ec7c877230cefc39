/*
 * Renders fisheye images or video as a flat strip of stitched planes: one plane per lens plus one
 * extra that repeats the first lens, set side by side so that neighbours overlap by an amount set
 * by each lens's blend width. The constructor registers the source and player and sizes the plane
 * array. initScene then lays out the planes, builds one shader material per plane and loads the
 * texture. Source changes are only flagged from outside; onRender carries them out at the start of
 * the next frame on the render thread, then applies any pending bitmap swap and the
 * first-video-frame hand-off, and only then lets the superclass draw. Touch events go through a
 * GestureDetector to an optional outside listener.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.exception.SourceException;
import com.melsatra.insta360.sdk.render.exception.StopRenderException;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeStitchPlane;
import com.melsatra.insta360.sdk.render.ext3d.shaders.FragmentShaderProgram;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.source.BitmapSource;
import com.melsatra.insta360.sdk.render.source.ISource;
import com.melsatra.insta360.sdk.render.source.ImageSource;
import com.melsatra.insta360.sdk.render.source.VideoSource;
import com.melsatra.insta360.sdk.render.util.LogUtil;
import com.melsatra.insta360.sdk.render.vo.FishEyeMode;
import com.melsatra.insta360.sdk.render.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.statistics.StatisticsManager;

import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.surface.IRajawaliSurface;

public class PlanarStitchRenderer extends PanoramaRenderer implements GestureDetector.OnGestureListener {

    private static final String TAG = PlanarStitchRenderer.class.getSimpleName();

    /**
     * One plane per lens plus one more. layoutPlanes fills it, and the length is fixed by the lens
     * count of the source given to the constructor.
     */
    private FishEyeStitchPlane[] planes;
    /**
     * Parallel to planes: materials[i] is the stitching material for planes[i], and
     * restoreMaterials relies on that pairing.
     */
    private Material[] materials;
    private GestureDetector gestureDetector;
    /**
     * Optional receiver for the gestures that gestureDetector reports back to this renderer; it is
     * null until setOnGestureListener is called.
     */
    private GestureDetector.OnGestureListener gestureListener;

    /**
     * Same as the three-argument constructor, using the default player factory.
     */
    public PlanarStitchRenderer(Context context, ISource source) throws StopRenderException {
        this(context, source, new IPlayerFactory.DefaultPlayerFactory());
    }

    /**
     * A null source is rejected with StopRenderException before any state is set up. The player is
     * built with this renderer passed in, and the plane array is sized from the lens count of the
     * added source.
     */
    public PlanarStitchRenderer(Context context, ISource source, IPlayerFactory playerFactory) throws StopRenderException {
        super(context);
        if (source == null) {
            throw new StopRenderException("unsuporrted file");
        }
        this.setAntiAliasingMode(IRajawaliSurface.ANTI_ALIASING_CONFIG.MULTISAMPLING);
        this.sourceManager.addSource(source);
        ISurfacePlayer player = playerFactory.makePlayer(this);
        this.playerDelegate.setPlayer(player);
        // The extra slot holds a repeat of lens 0; layoutPlanes chooses lenses with i % lensCount,
        // so with 2 lenses the planes use lenses 0, 1, 0.
        this.planes = new FishEyeStitchPlane[this.sourceManager.getCurrentSource().getTextureVO().getLensCount() + 1];

        StatisticsManager.getInstance(context).recordEvent("use_renderer");

        this.gestureDetector = new GestureDetector(context, this);
    }

    /**
     * This renderer does not use finger state: the setter ignores its argument, and isFinger and
     * isSingle below always return false.
     */
    @Override
    public void setFinger(boolean hasFinger) {
        //no use
    }

    @Override
    public boolean isFinger() {
        return false;
    }

    @Override
    public boolean isSingle() {
        return false;
    }

    @Override
    public void initScene() {
        StatisticsManager.getInstance(this.mContext).begin();
        LogUtil.d(TAG, "initScene");
        super.initScene();
        // Planes must be built before they are added to holder and before createMaterials, which
        // reads planes[i].
        this.layoutPlanes();
        int planesLength = this.planes.length;

        for (int i = 0; i < planesLength; i++) {
            holder.addChild(this.planes[i]);
        }
        try {
            createMaterials();
            prepareVideoSource();

            // Image and bitmap sources count as loaded at this point. Video sources are reported
            // later by reloadVideoVo, once a frame is ready.
            ISource source = this.sourceManager.getCurrentSource();
            if (source.getType() == ISource.SOURCE_TYPE.IMAGE || source.getType() == ISource.SOURCE_TYPE.BITMAP) {
                notifySourceLoaded(this.sourceManager.getCurrentSource());
            }
        } catch (SourceException e) {
            // On a load error the planes are taken back out of holder, so no untextured strip is
            // drawn; the error is reported to the listener and not thrown.
            onLoadError(e);
            for (int i = 0; i < planesLength; i++) {
                holder.removeChild(this.planes[i]);
            }
        }
    }

    /**
     * Each plane after the first sits W*180/(180+B) to the right of the previous one, where W is
     * its width and B is its lens blend width, so neighbours overlap by W*B/(180+B). Example: W=2,
     * B=20 gives a step of 1.8 and an overlap of 0.2; with three planes they end up at x = -1.8, 0
     * and 1.8.
     */
    protected void layoutPlanes() {
        double startPos = 0;
        FishEyeMode fishEyeMode = this.sourceManager.getCurrentSource().getTextureVO();
        double x = 0, totalx = 0;
        for (int i = 0; i < this.planes.length; i++) {
            // Wraps around the lenses, so the last plane reuses lens 0.
            IFishEyeLens fishEyeLens = fishEyeMode.getLens(i % fishEyeMode.getLensCount());
            FishEyeStitchPlane plane = new FishEyeStitchPlane(fishEyeLens, projectionSegments, 100, 50);
            System.out.println("plane:" + plane.getWidth() + ";" + plane.getHeight());
            if (i == 0) {
                // Initial offset based on lens 0. For the usual two or more planes it cancels out,
                // because plane 1 is moved to 0 below and every plane moves with it.
                startPos = -plane.getWidth() * (180f + fishEyeLens.getBlendWidth() - 90f) / (180f + fishEyeLens.getBlendWidth()) - projectionSegments + plane.getWidth() / 2f;
            }
            x = i * plane.getWidth() * 180f / (180f + fishEyeLens.getBlendWidth()) + startPos;
            // Shifts the whole strip so that plane 1 sits at x = 0. Plane 0 was already placed, so
            // its x is adjusted here, and every later plane gets the same totalx added.
            if (i == 1 && x != 0) {
                totalx = 0 - x;
                planes[0].setX(planes[0].getX() + totalx);
                System.out.println("0 : new offsetx:" + planes[0].getX());
            }
            x += totalx;
            System.out.println(i + " : offsetx:" + x);
            plane.setX(x);
            plane.setTransparent(true);
            this.planes[i] = plane;
        }
    }

    /**
     * Builds one material per plane, in the same order as planes, so layoutPlanes must have run
     * first. Every material shares a single texture: secondTexture for image and bitmap sources,
     * texture for video and live streams.
     */
    protected void createMaterials() throws SourceException {
        ISource source = this.sourceManager.getCurrentSource();
        this.materials = new Material[source.getTextureVO().getLensCount() + 1];
        for (int i = 0; i < this.materials.length; i++) {
            FishEyeStitchPlane plane = this.planes[i];
            IFishEyeLens lens = source.getTextureVO().getLens(i % source.getTextureVO().getLensCount());
            VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);


            FragmentShaderProgram fragmentShader;

            // Images and video use different fragment shaders; after a change between the two
            // kinds, switchSource calls this method again to rebuild the materials.
            if (source.getType() == ISource.SOURCE_TYPE.IMAGE || source.getType() == ISource.SOURCE_TYPE.BITMAP) {
                fragmentShader = new FragmentShaderProgram(R.raw.stitch_plane_image_fragment_shader);
            } else {
                fragmentShader = new FragmentShaderProgram(R.raw.stitch_plane_video_fragment_shader);
            }
            vertexShader.a(false);
            fragmentShader.a(false);
            // Gives the shader each plane's width and its lens blend angle, the same values
            // layoutPlanes used to set the overlap.
            fragmentShader.a("uWidth", plane.getWidth());
            fragmentShader.a("uBlendAngle", lens.getBlendWidth());
            Material material = new Material(vertexShader, fragmentShader);

            try {
                // The texture is created only on first use and then reused by every later material
                // in this loop.
                if (source.getType() == ISource.SOURCE_TYPE.IMAGE || source.getType() == ISource.SOURCE_TYPE.BITMAP) {
                    if (getSecondTexture() == null) {
                        loadTexture();
                    }
                    material.addTexture(getSecondTexture());
                } else {
                    if (this.getTexture() == null) {
                        loadTexture();
                    }
                    material.addTexture(this.getTexture());
                }
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            // Colour influence 0 leaves the texture alone to set the output colour.
            material.setColorInfluence(0.0f);
            plane.setMaterial(material);
            this.materials[i] = material;
        }
    }

    /**
     * Only video and live stream sources are handled; other types pass through without any effect.
     */
    private void prepareVideoSource() throws SourceException {
        ISource source = this.sourceManager.getCurrentSource();
        if (source.getType() == ISource.SOURCE_TYPE.VIDEO ||
                source.getType() == ISource.SOURCE_TYPE.LIVE_STREAM) {
            if (playerDelegate.isPlaying() && !source.getData().toString().toLowerCase().startsWith("usb://")
                    && !source.getData().toString().toLowerCase().startsWith("rtmp://")
                    && !source.getData().toString().toLowerCase().startsWith("rtsp://")) {
                playerDelegate.stop();
            }
            this.playerDelegate.getPlayer().setDataSource((String) this.sourceManager.getCurrentSource().getData());
            checkVideoSource(source);
        }
    }

    /**
     * Only VideoSource instances are checked. checkExists may throw SourceException, and in that
     * case loading stays unchanged.
     */
    private void checkVideoSource(ISource source) throws SourceException {
        if (source instanceof VideoSource) {
            ((VideoSource) source).checkExists();
            this.loading = true;
        }
    }

    /**
     * Builds the texture for the current source type. For images, a SourceException from
     * getBitmapByUrl is passed on to the caller.
     */
    protected void loadTexture() throws SourceException {
        try {
            ISource source = this.sourceManager.getCurrentSource();
            switch (source.getType()) {
                case IMAGE: {
                    Bitmap bitmap = ((ImageSource) source).getBitmapByUrl(mContext);
                    setSecondTexture(new Texture("image", bitmap));
                    break;
                }
                case BITMAP: {
                    Bitmap imageSourceBitmap = ((Bitmap) source.getData());
                    setSecondTexture(new Texture("image", imageSourceBitmap));
                    break;
                }
                case VIDEO:
                case LIVE_STREAM: {
                    setTexture(new StreamingTexture("movie", this.playerDelegate.getPlayer(), this));
                    break;
                }
                // For any other type, the StopRenderException thrown here is caught below and only
                // printed, so callers see no exception and no texture is set.
                default:
                    throw new StopRenderException("unknown source type!");
            }

        } catch (StopRenderException e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: a source switch can set imageTextureDirty, and updateBitmapTexture then
     * uploads the new bitmap in the same frame. The streaming texture is updated only while
     * playing and before the superclass draws.
     */
    @Override
    public void onRender(long ellapsedTime, double deltaTime) {
        applyPendingSource();
        updateBitmapTexture();
        reloadVideoVo();
        if (playerDelegate != null && playerDelegate.isPlaying() && getTexture() != null) {
            getTexture().update();
        }
        super.onRender(ellapsedTime, deltaTime);
    }

    /**
     * When frameReady is set, the video is drawing: the per-plane stitching materials replace the
     * shared material that switchSource put on every plane, and listeners are told the source has
     * loaded.
     */
    private void reloadVideoVo() {
        if (frameReady) {
            restoreMaterials();
            frameReady = false;
            Log.i("loadSource", "updateVideoVo");
            notifySourceLoaded(this.sourceManager.getCurrentSource());
        }
    }

    /**
     * Runs the switch requested by setSourceDirty on the render thread. Failures go to the load
     * listener instead of out of onRender.
     */
    private void applyPendingSource() {
        if (this.sourceDirty) {
            // Cleared before the switch, so a request made while it runs is kept for the next
            // frame, and even when the switch fails, so a failing source is not retried on every
            // frame.
            this.sourceDirty = false;
            try {
                switchSource();
            } catch (SourceException e) {
                onLoadError(e);
            }
        }
    }


    /**
     * Swaps a new image or bitmap into secondTexture when imageTextureDirty is set.
     */
    private synchronized void updateBitmapTexture() {
        boolean hasError = false;
        ISource source = this.sourceManager.getCurrentSource();
        // Skipped when data equals the empty string.
        if (imageTextureDirty && (source.getType() == ISource.SOURCE_TYPE.IMAGE || source.getType() == ISource.SOURCE_TYPE.BITMAP) && !source.getData().equals("")) {
            Bitmap bitmap = null;
            if (source instanceof BitmapSource) {
                bitmap = ((BitmapSource) source).getData();
            } else {
                try {
                    bitmap = ((ImageSource) source).getBitmapByUrl(mContext);
                } catch (SourceException e) {
                    hasError = true;
                    onLoadError(e);
                }
            }
            // Nothing is swapped if there is no texture yet or no bitmap was obtained; the flag is
            // still cleared below.
            if (getSecondTexture() != null && bitmap != null) {
                // A bitmap of the same size, for example 1920x960 replacing 1920x960, is uploaded
                // into the existing texture. Any other size, for example 3840x1920, goes to the
                // else branch and gets a new Texture.
                if (bitmap.getWidth() == getSecondTexture().getWidth() && bitmap.getHeight() == getSecondTexture().getHeight()) {
                    Bitmap lastBitmap = getSecondTexture().getBitmap();
                    getSecondTexture().setBitmap(bitmap);
                    try {
                        getSecondTexture().replace();
                    } catch (ATexture.TextureException e) {
                        e.printStackTrace();
                    }
                    // The replaced bitmap is recycled here unless it is the new one, so callers
                    // must not reuse a bitmap once another has taken its place.
                    if (lastBitmap != null) {
                        Log.i("changexu", "lastBitmap.w:" + lastBitmap.getWidth() + " lastBitmap.h:" + lastBitmap.getHeight());
                        if (!bitmap.equals(lastBitmap) && !lastBitmap.isRecycled()) {
                            lastBitmap.recycle();
                        }
                    }
                } else {
                    // A new size needs a new texture: the old one is detached from every material
                    // and from the texture manager, and its bitmap is recycled, before the new one
                    // is attached. Errors while attaching are ignored.
                    for (Material material : materials) {
                        material.removeTexture(getSecondTexture());
                    }
                    getTextureManager().removeTexture(getSecondTexture());
                    if (getSecondTexture().getBitmap() != null) {
                        if (!getSecondTexture().getBitmap().isRecycled()) {
                            getSecondTexture().getBitmap().recycle();
                        }
                        getSecondTexture().setBitmap((Bitmap) null);
                    }
                    setSecondTexture(new Texture("image", bitmap));
                    for (Material material : materials) {
                        try {
                            material.addTexture(getSecondTexture());
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // Cleared even after an error, so a failing image is not fetched again on every frame.
            // Only the ImageSource path can set hasError.
            this.imageTextureDirty = false;
            if (!hasError) {
                notifySourceLoaded(source);
            }
        }
    }


    @Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        this.stopRendering();
        super.onRenderSurfaceSizeChanged(gl, width, height);
        Log.i(TAG, "onRenderSurfaceSizeChanged");
        this.setModelDirty();
    }

    /**
     * Passing null makes every gesture callback below do nothing, and the boolean ones return
     * false.
     */
    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        this.gestureListener = listener;
    }

    /**
     * Passes touch events to the gesture detector, which forwards them to the gesture listener.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        Log.i(TAG, "onTouchEvent");
        if (this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Runs the superclass teardown first, then drops these references. After this, onRender,
     * resume, pause and any source call would read null fields, so none of them may run.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        this.sourceManager = null;
        this.loadSourceListener = null;
        this.surfaceView = null;
        this.gestureListener = null;
    }

    @Override
    public PlayerDelegate getPlayerDelegate() {
        return this.playerDelegate;
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    /**
     * Only logs; unlike onPause, it does not call the superclass.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
    }

    /**
     * Resumes the surface view held in surfaceView. resume and pause need that field, which
     * onDestroy sets to null.
     */
    @Override
    public void resume() {
        Log.i(TAG, "resume");
        surfaceView.get().onResume();
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause");
        surfaceView.get().onPause();
    }

    /**
     * Only sets the flag. The switch runs in applyPendingSource at the start of the next onRender.
     */
    @Override
    public void setSourceDirty() {
        this.sourceDirty = true;
    }

    /**
     * Moves the renderer to the current source, taking the kind of the previous source into
     * account. Synchronized, like updateBitmapTexture.
     */
    protected synchronized void switchSource() throws SourceException {
        ISource lastSource = this.sourceManager.getLastSource();
        ISource source = this.sourceManager.getCurrentSource();
        switch (source.getType()) {
            case BITMAP:
            case IMAGE:
                // Video to image: the player is destroyed, and the streaming texture is detached
                // from every material and from the texture manager, before materials with the
                // image shader are built.
                if (lastSource != null && (lastSource.getType() == ISource.SOURCE_TYPE.VIDEO ||
                        lastSource.getType() == ISource.SOURCE_TYPE.LIVE_STREAM)) {
                    Log.i("changex", "视频切换成图片");
                    if(playerDelegate.getPlayer()!=null)
                        playerDelegate.getPlayer().destroy();
                    if (getTexture() != null) {
                        for (Material material : materials) {
                            material.removeTexture(getTexture());
                        }
                        getTextureManager().removeTexture(getTexture());
                        setTexture(null);
                    }
                    // Gives createMaterials a texture decoded from the R.raw.black resource.
                    // updateBitmapTexture swaps in the real bitmap, since imageTextureDirty is set
                    // below.
                    if (getSecondTexture() == null) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.raw.black);
                            setSecondTexture(new Texture("image", bitmap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (materials != null) {
                        for (Material material : materials) {
                            removeMaterial(material);
                        }
                    }
                    createMaterials();
                } else {
                    // From an image source, or with no previous source, the existing image
                    // materials are kept and only put back on the planes.
                    restoreMaterials();
                    Log.i("changex", "图片切换成图片");
                }
                // updateBitmapTexture runs later in the same onRender and loads the new bitmap.
                setImageTextureDirty();
                this.setModelDirty();
                break;
            case VIDEO:
            case LIVE_STREAM:
                // Image to video: the image texture is detached and the materials rebuilt with the
                // video shader. createMaterials already creates the StreamingTexture through
                // loadTexture, so prepareVideoTexture reuses it.
                if (lastSource != null && lastSource.getType() != ISource.SOURCE_TYPE.VIDEO &&
                        lastSource.getType() != ISource.SOURCE_TYPE.LIVE_STREAM) {

                    Log.i("changex", "图片切换成视频");
                    if (getSecondTexture() != null) {
                        for (Material material : materials) {
                            material.removeTexture(getSecondTexture());
                        }
                        getTextureManager().removeTexture(getSecondTexture());
                        setSecondTexture(null);
                    }

                    if (materials != null) {
                        for (Material material : materials) {
                            removeMaterial(material);
                        }
                    }

                    createMaterials();
                    prepareVideoTexture();
                } else {
                    Log.i("changex", "视频切换成视频");
                    prepareVideoTexture();
                }
                // Every plane shows this single shared material until reloadVideoVo sees
                // frameReady and restores the stitching materials.
                if (material == null) {
                    material = new Material();
                    material.a(0);
                }
                for (int i = 0; i < planes.length; i++) {
                    planes[i].setMaterial(material);
                }
                this.setModelDirty();
                break;
        }
    }

    /**
     * Gives planes[i] the material createMaterials built for it; materials must have at least as
     * many entries as planes.
     */
    protected void restoreMaterials() {
        for (int i = 0; i < planes.length; i++) {
            planes[i].setMaterial(materials[i]);
        }
    }

    /**
     * Reloads the current source without a switch: images through the dirty flag on the next
     * frame, video by setting up the player again right away.
     */
    @Override
    public void reloadSource() {
        ISource source = this.sourceManager.getCurrentSource();
        switch (source.getType()) {
            case BITMAP:
            case IMAGE:
                setImageTextureDirty();
                this.setModelDirty();
                break;
            case VIDEO:
            case LIVE_STREAM:
                prepareVideoTexture();
                this.setModelDirty();
                break;
        }
    }

    /**
     * Sets up the player and streaming texture for a video or live source; other types are
     * ignored. Errors from the existence check go to the load listener instead of being thrown.
     */
    protected void prepareVideoTexture() {
        Log.i("changex", "updateVideo");
        ISource source = this.sourceManager.getCurrentSource();
        if (source.getType() == ISource.SOURCE_TYPE.VIDEO ||
                source.getType() == ISource.SOURCE_TYPE.LIVE_STREAM) {
            this.playerDelegate.getPlayer().initPlayer();
            Surface surface = null;
            // The StreamingTexture is created only if none exists, so one made by createMaterials
            // is reused.
            if (getTexture() == null) {
                Log.i("changex", "new StramingTexture");
                setTexture(new StreamingTexture("movie", this.playerDelegate.getPlayer(), this));
            }

            // A Surface is made only when the texture already has a SurfaceTexture; otherwise null
            // is passed to the player.
            if (surface == null && getTexture().getSurfaceTexture() != null) {
                Log.i("changex", "new Surface");
                surface = new Surface(this.getTexture().getSurfaceTexture());
            }
            this.playerDelegate.getPlayer().setSurface(surface);
            // When the player ends up without a surface, the texture manager is asked to reload
            // its textures.
            if (this.playerDelegate.getPlayer().getSurface() == null) {
                Log.i("changex", "taskReload");
                mTextureManager.taskReload();
            }
            // This renderer gets the frame-available callbacks; reloadVideoVo acts on frameReady.
            getTexture().setOnFrameAvailableListener(this);
            this.playerDelegate.getPlayer().setDataSource((String) source.getData());
            try {
                checkVideoSource(source);
            } catch (SourceException e) {
                onLoadError(e);
            }
        }
    }

    /**
     * Notifies the load listener, then records statistics for sources whose data is a String,
     * together with the player duration. Bitmap data is not recorded.
     */
    private void notifySourceLoaded(ISource sourceVo) {
        if (this.loadSourceListener != null) {
            this.loadSourceListener.loadSourceFinish(sourceVo);
        }
        if (sourceVo.getData() instanceof String) {
            StatisticsManager.getInstance(this.mContext).recordSource((String) sourceVo.getData(), this.playerDelegate.getDuration());
        }
    }


    /**
     * Errors are only reported, never thrown; with no listener set they are dropped.
     */
    private void onLoadError(SourceException e) {
        if (this.loadSourceListener != null) {
            this.loadSourceListener.loadSourceError(e);
        }
    }

    /**
     * Each gesture callback from here on forwards to gestureListener when one is set; without one,
     * the boolean callbacks return false and the others do nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return this.gestureListener != null ? this.gestureListener.onDown(e) : false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        if (this.gestureListener != null) {
            this.gestureListener.onShowPress(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return this.gestureListener != null ? this.gestureListener.onSingleTapUp(e) : false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return this.gestureListener != null ? this.gestureListener.onScroll(e1, e2, distanceX, distanceY) : false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (this.gestureListener != null) {
            this.gestureListener.onLongPress(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return this.gestureListener != null ? this.gestureListener.onFling(e1, e2, velocityX, velocityY) : false;
    }
}
