/*
 * Base for renderable sources: it holds the raw data, the parsed texture mode, the offset string
 * and string extras. The texture mode starts null and is filled lazily from DEFAULT_OFFSET unless
 * applyOffset or updateOffset supplies a parsed offset. Here only updateOffset marks the offset as
 * applied; subclasses such as ImageSource set offsetApplied after applyOffset succeeds.
 */
package com.melsatra.insta360.sdk.render.source;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melsatra.insta360.sdk.render.vo.FishEyeMode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 需要渲染的原始数据
 */
public abstract class Source<T> implements ISource<T>, Serializable {
    /**
     * Fallback offset parsed by getDefaultTextureVO whenever no usable offset is known.
     */
    public static final String DEFAULT_OFFSET = "2_676.50_717.25_714.00_0.00_0.00_0.36_674.55_2160.15_724.35_0.00_0.00_0.00_2880_1440";
    protected T data = null;
    protected FishEyeMode textureVO = null;
    protected HashMap<String, String> extras = new HashMap<>();
    protected String offset;
    /**
     * True once a real offset, not the default, drives textureVO.
     */
    protected boolean offsetApplied = false;

    @Override
    public SOURCE_TYPE getType() {
        return null;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public FishEyeMode getTextureVO() {
        if (textureVO == null) {
            textureVO = getDefaultTextureVO();
        }
        return textureVO;
    }

    @Override
    public boolean hasOffset() {
        return offsetApplied;
    }

    @Override
    public String getOffset() {
        return offset;
    }

    @Override
    public void updateOffset(String offset) {
        // Null or empty input is ignored, keeping the previous offset and texture.
        if (!TextUtils.isEmpty(offset)) {
            this.offset = offset;
            this.textureVO = FishEyeMode.parseOffset(offset);
            this.offsetApplied = true;
        }
    }

    /**
     * 用于初始化Offset参数
     */
    protected void applyOffset(String offset) {
        if (!TextUtils.isEmpty(offset)) {
            this.offset = offset;
            this.textureVO = FishEyeMode.parseOffset(offset);
        }
    }

    /**
     * 默认的Offset
     */
    public FishEyeMode getDefaultTextureVO() {
        return FishEyeMode.parseOffset(DEFAULT_OFFSET);
    }

    public static boolean isOffsetData(String str) {
        // Accepts only digits, '_', '.' and '-', at least one character; it checks the characters
        // used, not the number of fields.
        Pattern pattern = Pattern.compile("^[0-9_.-]+$");
        return pattern.matcher(str).matches();
    }

    /**
     * This check allows only the standard Base64 alphabet (letters, digits, "+" and "/") and "=".
     */
    public static boolean isBase64Data(String str) {
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z+/=]+$");
        return pattern.matcher(str).matches();
    }

    /**
     * Hook for subclasses to resize a freshly loaded bitmap; it returns the bitmap unchanged here.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        return bitmap;
    }

    @Override
    public String getString(String key) {
        return extras.get(key);
    }

    @Override
    public void putString(String key, String value) {
        extras.put(key, value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " +
                "type:" + getType() + " " +
                "data:" + getData() + " " +
                "texture:" + getTextureVO();
    }
}
