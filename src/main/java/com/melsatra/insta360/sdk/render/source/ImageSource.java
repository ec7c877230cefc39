package com.melsatra.insta360.sdk.render.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.melsatra.insta360.sdk.cache.CacheFileNamer;
import com.melsatra.insta360.sdk.render.exception.SourceException;
import com.melsatra.insta360.sdk.render.util.OffsetUtils;
import com.melsatra.insta360.sdk.render.vo.FishEyeMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 准备图片类
 */
public class ImageSource extends Source<String> {
    /**
     * A soft reference lets the decoded bitmap be reclaimed under memory pressure; getBitmapByUrl
     * reloads it when it has been cleared or recycled.
     */
    private SoftReference<Bitmap> bitmapCache = null;

    /**
     * 使用File方式创建
     */
    public ImageSource(File file) {
        // Stored as an absolute path, so it takes the local-file branch in readOffset and
        // getBitmapByUrl.
        this.data = file.getAbsolutePath();
    }

    /**
     * 使用文件路径方式创建
     */
    public ImageSource(String filePath) {
        this.data = filePath;
    }

    @Override
    public FishEyeMode getTextureVO() {
        // Resolved only once; later calls return the cached value, including the default after a
        // failed read.
        if (textureVO == null) {
            String offset = readOffset(data);
            // applyOffset sets textureVO only for a non-empty offset, so a missing offset, or a
            // parse that yields null, leads to the default without marking the offset applied.
            applyOffset(offset);
            if (textureVO == null) {
                textureVO = getDefaultTextureVO();
            } else {
                offsetApplied = true;
            }
        }
        return textureVO;
    }

    @Override
    public boolean hasOffset() {
        if (textureVO == null) {
            // Forces the lazy lookup so that offsetApplied reflects the image's metadata rather
            // than its initial false.
            getTextureVO();
        }
        return offsetApplied;
    }

    /**
     * 读取图片的offset元数据
     */
    private String readOffset(String filePath) {
        String offset = null;
        Log.i("bitmap", "filePath:" + filePath);
        // Metadata is read only for the three supported prefixes; any other string leaves offset
        // null.
        if (data.toLowerCase().startsWith("/")) {
            offset = OffsetUtils.getImageMetadata(filePath);
        } else if (data.toLowerCase().startsWith("file://")) {
            offset = OffsetUtils.getImageMetadata(Uri.parse(filePath).getPath());
        }  else if (data.toLowerCase().startsWith(("http://"))) {
            // Remote metadata is read from its own HTTP stream, separate from the download made
            // when the bitmap is loaded.
            InputStream is = openHttpStream(data);
            if (is != null) {
                offset = OffsetUtils.getImageMetadata(is);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i("bitmap", "offset:" + offset);

        if (!TextUtils.isEmpty(offset)) {
            // Accepted forms are text made only of digits, '_', '.' and '-', as in DEFAULT_OFFSET,
            // or Base64 that decodes to such text; anything else returns null, so the default
            // offset applies.
            if (isOffsetData(offset)) {
                Log.w("offset", "是offset数据:" + offset);
            } else if (isBase64Data(offset)) {
                try {
                    // Android's Base64.decode throws IllegalArgumentException on malformed input,
                    // which the catch below turns into a null offset.
                    offset = new String(Base64.decode(offset, Base64.DEFAULT));
                    // An empty decoding is kept here and later ignored by applyOffset, so the
                    // default still applies.
                    if (!TextUtils.isEmpty(offset) && !isOffsetData(offset)) {
                        Log.w("offset", "不是offset数据:" + offset);
                        offset = null; // 解析失败
                    } else {
                        Log.w("offset", "是offset数据:" + offset);
                    }
                } catch (Throwable t) {
                    Log.w("offset", "不是BASE64数据:" + offset);
                    offset = null; // 解析失败
                }
            } else {
                Log.w("offset", "不是BASE64数据:" + offset);
                offset = null; // 解析失败
            }
        } else {
            Log.w("offset", "offset is null!!!!:");
        }
        return offset;
    }

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.IMAGE;
    }

    private Bitmap decodeLocalFile(File file) throws SourceException {
        // A missing file fails with code 101 before any decode is tried.
        if (!file.exists()) {
            throw new SourceException(101, this);
        }
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1; // 默认不采样
        // Up to three attempts, at sample size 1, then 2, then 4 after each OutOfMemoryError. A
        // 4000x3000 image is thus tried at full size, then 2000x1500, then 1000x750; a null result
        // without an error retries at the same size.
        for (int retry = 1; retry < 4; retry++) {
            try {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (bitmap != null) {
                    Log.i("dbg", "getBitmapByLocalFile MB:" + (bitmap.getByteCount() / 1024 / 1024) + " " +
                            "W:" + bitmap.getWidth() + " " +
                            "H:" + bitmap.getHeight());
                    break;
                }
            } catch (OutOfMemoryError e) {
                options.inSampleSize = (int) Math.pow(2, retry); // 内存不足时加大采样倍数
            }
        }
        // Code 102 means every attempt failed or returned null.
        if (bitmap == null) {
            throw new SourceException(102, this);
        }
        return bitmap;
    }

    private InputStream openHttpStream(String urlString) {
        try {
            URL url = new URL(urlString);
            // Only a 2xx response returns its stream; any other status disconnects and, like any
            // exception, returns null.
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            // A 10 s connect and 15 s read limit make a stalled server fail instead of blocking
            // the loading thread indefinitely.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);

            int status = urlConnection.getResponseCode();
            if (status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE) {
                return urlConnection.getInputStream();
            }
            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private File downloadToCacheFile(Context context, String fileUrl) {
        // The cache file name is derived from the URL, so a file already present for the same URL
        // is reused without a new download.
        String filename = new CacheFileNamer().generateName(fileUrl);
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable; null is then
        // returned and the caller fails with code 102.
        if (dir == null) return null;
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File destFile = new File(dir, filename);
        if (!destFile.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = openHttpStream(fileUrl);
                // A failed copy, including one where openHttpStream returned null, deletes the
                // partial file so a truncated image is never reused, and null is returned.
                if (!write2SDFromInput(destFile, inputStream)) {
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    destFile = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            destFile.lastModified();
        }

        return destFile;
    }

    public boolean write2SDFromInput(File destFile, InputStream inputStream) {
        boolean result = true;
        OutputStream output = null;
        try {
            // Opening the output creates or truncates destFile before any byte is read.
            output = new FileOutputStream(destFile);
            byte buffer[] = new byte[4 * 1024];
            int temp;
            // Copies in 4 KB chunks until read returns -1; any exception returns false and leaves
            // the partial file for the caller to delete.
            while ((temp = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, temp);
            }
            output.flush();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private Bitmap loadBitmapFromUri(Context context) throws SourceException {
        Bitmap bitmap = null;
        try {
            Uri uri = Uri.parse(data);
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            if (bitmap == null) {
                throw new SourceException(102, this);
            }
        } catch (Exception e) {
            Log.e("[Android]", e.getMessage());
            e.printStackTrace();
            throw new SourceException(101, this);
        }

        return bitmap;
    }

    public Bitmap getBitmapByUrl(Context context) throws SourceException {
        Bitmap bitmap = null;

        // Reloads only when nothing is cached or the cached bitmap was collected or recycled;
        // otherwise the same Bitmap instance is returned.
        if (bitmapCache == null || bitmapCache.get() == null || bitmapCache.get().isRecycled()) {
            Bitmap tempBitmap = null;
            if (data.toLowerCase().startsWith("/")) {
                Log.i("bitmap", "getBitmapByLocalFile");
                tempBitmap = decodeLocalFile(new File(data));
                Log.i("bitmap", "bitmap:" + tempBitmap.getWidth() + " " + tempBitmap.getHeight());
            } else if (data.toLowerCase().startsWith("file://")) {
                Log.i("bitmap", "getBitmapFromUri");
                tempBitmap = loadBitmapFromUri(context);
                Log.i("bitmap", "bitmap:" + tempBitmap.getWidth() + " " + tempBitmap.getHeight());
            } else if (data.toLowerCase().startsWith("http://")) {
                Log.i("bitmap", "getBitmapByNetwork");
                // Remote images pass through a temporary cache file that is deleted right after
                // decoding, even when decoding throws.
                File file = downloadToCacheFile(context, data);
                if (file != null && file.exists()) {
                    try {
                        Log.i("bitmap", "downloadFileFromNetwork succeed");
                        tempBitmap = decodeLocalFile(file);
                    } finally {
                        Log.i("bitmap", "decode network cache file " + file.getAbsolutePath());
                        file.delete();
                    }
                } else {
                    throw new SourceException(102, this);
                }
                Log.i("bitmap", "bitmap:" + tempBitmap.getWidth() + " " + tempBitmap.getHeight());
            } else {
                throw new SourceException(103, this);
            }


            if (tempBitmap != null) {
                // scaleBitmap is an overridable hook; the base version returns the bitmap
                // unchanged.
                bitmap = scaleBitmap(tempBitmap);
            }

            // Every branch above either throws or yields a bitmap, so only a scaleBitmap override
            // that returns null reaches this; nothing is cached and the next call loads again.
            if (bitmap == null) {
                return bitmap;
            }
            bitmapCache = new SoftReference<>(bitmap);
        }


        return bitmapCache.get();
    }
}
