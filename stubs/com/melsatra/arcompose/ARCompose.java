// Stand-in for the SDK maker's native stitching/composing library. It stitches nothing: it needs a
// non-empty offset, then a still is written scaled to the asked height (by the Thumbnail stand-in)
// and a video is copied through unchanged; progress, completion and errors go to the listeners.
package com.melsatra.arcompose;

import android.text.TextUtils;

import com.melsatra.arthumbnail.Thumbnail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ARCompose {

    public interface OnCompleteListener {
        void onComplete();
    }

    public interface OnErrorListener {
        void onError(int errorCode);
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    private OnCompleteListener onCompleteListener;
    private OnErrorListener onErrorListener;
    private OnProgressListener onProgressListener;

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
    }

    /** Returns 0 on success, -3 without an offset, else the Thumbnail code. */
    public int generateThumbnail(String src, String offset, String out, int height) {
        progress(0);
        int code = TextUtils.isEmpty(offset) ? -3 : Thumbnail.convert(src, out, height);
        if (code == 0) progress(100);
        return finish(code);
    }

    /** Returns 0 on success, -3 without an offset, -4 when the copy fails. */
    public int compose(String src, String offset, String out, int height, int encodeType) {
        progress(0);
        if (TextUtils.isEmpty(offset)) return finish(-3);
        File source = new File(src);
        long total = Math.max(1, source.length()), done = 0;
        try (FileInputStream in = new FileInputStream(source); FileOutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                os.write(buffer, 0, n);
                done += n;
                progress((int) (done * 100 / total));
            }
        } catch (IOException e) {
            return finish(-4);
        }
        return finish(0);
    }

    private void progress(int progress) {
        if (onProgressListener != null) onProgressListener.onProgress(progress);
    }

    private int finish(int code) {
        if (code == 0) {
            if (onCompleteListener != null) onCompleteListener.onComplete();
        } else if (onErrorListener != null) {
            onErrorListener.onError(code);
        }
        return code;
    }
}
