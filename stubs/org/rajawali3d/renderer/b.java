// Stand-in for the Rajawali 3D engine's renderer base under the obfuscated name the SDK calls
// (org.rajawali3d.renderer.b). It draws nothing: it keeps a scene with its camera, sets the scene up
// (initScene) when its surface first reports a size, and while rendering runs a frame (onRender) at
// its frame rate on the main looper. Fields under the engine's names: z the context, A the scene,
// H and I its two resource keepers (H is the texture manager), L the time of the last frame.
package org.rajawali3d.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.math.Quaternion;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class b {

    /** Keeps the context it is given; nothing is uploaded, so there is nothing to reload or free. */
    public static class Keeper {
        protected Context context;

        public void a(Context context) {
            this.context = context;
        }

        /** Reloads what it keeps. */
        public void d() {
        }

        /** Frees a texture or material. */
        public void d(Object resource) {
        }
    }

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

    protected Context z;
    protected org.rajawali3d.scene.RajawaliScene A = new org.rajawali3d.scene.RajawaliScene();
    protected Keeper H = new Keeper();
    protected Keeper I = new Keeper();
    protected long L;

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
            long now = SystemClock.elapsedRealtime();
            double delta = lastFrame == 0 ? 0 : (now - lastFrame) / 1000.0;
            lastFrame = now;
            L = now;
            onRender(now, delta);
            if (rendering) {
                frames.postDelayed(this, (long) (1000 / frameRate));
            }
        }
    };

    public b(Context context) {
        this(context, false);
    }

    public b(Context context, boolean registerForResources) {
        z = context;
        H.a(context);
        I.a(context);
    }

    public Context getContext() {
        return z;
    }

    public org.rajawali3d.scene.RajawaliScene getCurrentScene() {
        return A;
    }

    public Camera getCurrentCamera() {
        return A.getCamera();
    }

    public void setCameraOrientation(Quaternion quaternion) {
        getCurrentCamera().setOrientation(quaternion);
    }

    public Keeper getTextureManager() {
        return H;
    }

    public void removeMaterial(org.rajawali3d.materials.Material material) {
        I.d(material);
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
