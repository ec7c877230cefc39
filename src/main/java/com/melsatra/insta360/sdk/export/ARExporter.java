/*
 * Exports a source file in one of three ways, chosen by genType: a stitched thumbnail, a "little
 * star" image, or a composed video. Each start overload leads to the full start method, which runs
 * under a lock on the class, so concurrent start calls run one after another. Listeners go to a
 * single shared ExportComposer and stay set across calls. The little-star path goes through a
 * temporary thumbnail in the external cache: it is written, handed to LittleStarRenderer at twice
 * its height in width, and then deleted.
 */
package com.melsatra.insta360.sdk.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.arcompose.ARCompose;
import com.melsatra.arthumbnail.Thumbnail;
import com.melsatra.insta360.sdk.arengine3d.renderer.LittleStarRenderer;

import java.io.File;

public class ARExporter {
    /**
     * 导出拼接后的图片
     */
    public static final int TYPE_THUMBNAIL_STITCH = 100;

    /**
     * 导出小星星图片
     */
    public static final int TYPE_THUMBNAIL_LITTLESTAR = 101;

    /**
     * 导出拼接视频
     */
    public static final int TYPE_COMPOSER = 102;

    /**
     * Created lazily by getInstance, which checks twice with a class lock between the checks; the
     * context from the first call is the one kept.
     */
    private static ARExporter instance = null;
    private Context context;
    /**
     * One composer serves every call, so listeners set by an earlier call remain in place until
     * replaced.
     */
    private ExportComposer composer = new ExportComposer();

    private ARExporter(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the existing instance and ignore the context they pass.
     */
    public static ARExporter getInstance(Context context) {
        if (instance == null) {
            synchronized (ARExporter.class) {
                if (instance == null) {
                    instance = new ARExporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * Registers no listeners and passes through to the overload that fixes encodeType at -1.
     */
    public int start(String srcPath, String outputPath, String offset, int height, int genType) {
        return start(srcPath, outputPath, offset, height, genType, null, null, null);
    }

    public int start(String srcPath, String outputPath, String offset, int height, int genType, ARCompose.OnCompleteListener listener, ARCompose.OnErrorListener error, ARCompose.OnProgressListener progress) {
        return start(srcPath, outputPath, offset, height, -1, genType, listener, error, progress);
    }

    /**
     * 开始生成
     *
     * @param srcPath     源文件地址
     * @param offset      offset文件地址
     * @param outputPath  输出地址
     * @param height      高度
     * @param encodeType  编码类型
     * @param genType     生成类型
     * @param completelistener  完成回调
     * @param errorListener     错误回调
     * @param progresslistener  进度回调
     * @return 结果码，0 表示成功
     */
    public int start(String srcPath, String outputPath, String offset, int height, int encodeType, int genType, ARCompose.OnCompleteListener completelistener, ARCompose.OnErrorListener errorListener, ARCompose.OnProgressListener progresslistener) {
        // Negative heights become 0; in the little-star branch 0 means the height is read from the
        // generated thumbnail instead.
        if (height < 0) height = 0;
        synchronized (ARExporter.class) {

            // Result code: 0 on success, -999 when the little-star render returns no bitmap, -998
            // for a video request without an offset; other values come from Thumbnail.convert or
            // generateThumbnail. An unknown genType returns 0.
            int mCode = 0;

            switch (genType) {
                case TYPE_THUMBNAIL_STITCH:
                    Log.i("xym", "start set listener");
                    // A null listener leaves whatever the composer already holds, so callbacks
                    // registered by a previous call can still fire.
                    if (completelistener != null)
                        composer.setOnCompleteListener(completelistener);
                    if (errorListener != null)
                        composer.setOnErrorListener(errorListener);
                    if (progresslistener != null)
                        composer.setOnProgressListener(progresslistener);
                    // Without an offset file, Thumbnail.convert does the conversion and receives
                    // none of the listeners.
                    if (TextUtils.isEmpty(offset)) {
                        mCode = Thumbnail.convert(srcPath, outputPath, height);
                    }else{
                        Log.i("xym", "start  generateThumbnail");
                        mCode = composer.generateThumbnail(srcPath, offset, outputPath, height);
                    }
                    break;

                case TYPE_THUMBNAIL_LITTLESTAR:
                    if (completelistener != null)
                        composer.setOnCompleteListener(completelistener);
                    if (errorListener != null)
                        composer.setOnErrorListener(errorListener);
                    if (progresslistener != null)
                        composer.setOnProgressListener(progresslistener);
                    String mLittleStarThumbPath = context.getExternalCacheDir() + File.separator + "temp.jpg";
                    if (TextUtils.isEmpty(offset)) {
                        mCode = Thumbnail.convert(srcPath, mLittleStarThumbPath, height);
                    } else {
                        mCode = composer.generateThumbnail(srcPath, offset, mLittleStarThumbPath, height);
                    }
                    if (mCode == 0) {
                        // inJustDecodeBounds reads only the image dimensions without allocating
                        // pixels.
                        if (height == 0) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(mLittleStarThumbPath, options);
                            height = options.outHeight;
                        }

                        // The output is twice as wide as it is tall; for example, height 512 gives
                        // a 1024×512 render.
                        LittleStarRenderer littleStarRenderer = new LittleStarRenderer(context, mLittleStarThumbPath, height * 2, height, outputPath);
                        // The returned bitmap serves here only as a success check and is recycled
                        // immediately to release its pixels.
                        Bitmap result = littleStarRenderer.renderToBitmap();
                        if (result != null) {
                            result.recycle();
                        } else {
                            mCode = -999;
                        }
                    }

                    // The temporary file is removed whether rendering succeeded or failed; its
                    // fixed name means each run overwrites the last.
                    if (new File(mLittleStarThumbPath).exists()) {
                        new File(mLittleStarThumbPath).delete();
                    }
                    break;

                case TYPE_COMPOSER:
                    if (!TextUtils.isEmpty(offset)) {
                        // Listeners go straight into compose rather than through the setters, and
                        // its return value is not kept, so mCode stays 0.
                        composer.compose(srcPath, offset, outputPath, height, encodeType, completelistener, errorListener, progresslistener);
                    } else {
                        Log.e("arexporter", "要导出视频，OFFSET不能为空！！！");
                        mCode = -998;
                    }
                    break;

                default:
                    break;
            }

            return mCode;
        }
    }


}
