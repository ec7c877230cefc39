// Stand-in for the Rajawali 3D engine's renderer base (RajawaliRenderer), as in the SDK's modified
// Rajawali build. It draws nothing: it keeps a scene with its camera, sets the scene up (initScene)
// when its surface first reports a size, and while rendering runs a frame (onRender) at its frame
// rate on the main looper. mLastRender is the time of the last frame.
package org.rajawali3d.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.MaterialManager;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.math.Quaternion;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class RajawaliRenderer {

    /** No GL runs here: a GL10 whose calls do nothing stands for the surface's GL. */
    private static final GL10 NO_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    case "toString": return "GL10 (draws nothing)";
                    default: return method.getReturnType() == int.class ? (Object) 0 : method.getReturnType() == boolean.class ? (Object) false : null;
                }
            });

    protected Context mContext;
    protected org.rajawali3d.scene.RajawaliScene mCurrentScene = new org.rajawali3d.scene.RajawaliScene();
    protected TextureManager mTextureManager = new TextureManager();
    protected MaterialManager mMaterialManager = new MaterialManager();
    protected long mLastRender;

    private final Handler frames = new Handler(Looper.getMainLooper());
    private double frameRate = 60;
    private boolean rendering;
    private boolean sceneInitialized;
    private long lastFrame;
    protected org.rajawali3d.surface.IRajawaliSurface.ANTI_ALIASING_CONFIG antiAliasing;
    protected int viewportWidth;
    protected int viewportHeight;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Unlike Rajawali, which runs frames on the GL thread and passes nanoseconds since
            // rendering started, this stub runs them on the main looper and passes
            // SystemClock.elapsedRealtime milliseconds, which mLastRender also holds; the first
            // frame after startRendering gets a delta of 0.
            long now = SystemClock.elapsedRealtime();
            double delta = lastFrame == 0 ? 0 : (now - lastFrame) / 1000.0;
            lastFrame = now;
            mLastRender = now;
            onRender(now, delta);
            if (rendering) {
                frames.postDelayed(this, (long) (1000 / frameRate));
            }
        }
    };

    public RajawaliRenderer(Context context) {
        this(context, false);
    }

    public RajawaliRenderer(Context context, boolean registerForResources) {
        mContext = context;
        mTextureManager.setContext(context);
        mMaterialManager.setContext(context);
    }

    public Context getContext() {
        return mContext;
    }

    public org.rajawali3d.scene.RajawaliScene getCurrentScene() {
        return mCurrentScene;
    }

    public Camera getCurrentCamera() {
        return mCurrentScene.getCamera();
    }

    public void setCameraOrientation(Quaternion quaternion) {
        getCurrentCamera().setOrientation(quaternion);
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public void removeMaterial(org.rajawali3d.materials.Material material) {
        mMaterialManager.removeMaterial(material);
    }

    public void setAntiAliasingMode(org.rajawali3d.surface.IRajawaliSurface.ANTI_ALIASING_CONFIG mode) {
        antiAliasing = mode;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    /** Called once, when the surface first reports its size. */
    protected void initScene() {
    }

    /** One frame; nothing is drawn. */
    protected void onRender(long ellapsedRealtime, double deltaTime) {
    }

    /** The surface the renderer draws into has this size (as after a GL surface change). */
    public void setSurfaceSize(int width, int height) {
        onRenderSurfaceSizeChanged(NO_GL, width, height);
    }

    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        if (!sceneInitialized) {
            sceneInitialized = true;
            initScene();
        }
        startRendering();
    }

    public void onRenderSurfaceDestroyed(SurfaceTexture surface) {
        stopRendering();
    }

    public void startRendering() {
        if (!rendering) {
            rendering = true;
            lastFrame = 0;
            frames.post(frame);
        }
    }

    public void stopRendering() {
        rendering = false;
        frames.removeCallbacks(frame);
    }

    public void onPause() {
        stopRendering();
    }

    /** Rendering starts again when the surface reports its size after the resume. */
    public void onResume() {
    }
}
