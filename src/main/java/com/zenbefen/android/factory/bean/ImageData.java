/*
 * Holds a picture's url and size; width and height stay 0 when the source gives no size.
 */
package com.zenbefen.android.factory.bean;

/**
 * A picture given by the server or the settings: its url and, when known, its size in pixels.
 */
public class ImageData {
    private String url;
    /**
     * 0 means unknown, so a height computed as width times height over width must check for 0
     * first, or integer division throws ArithmeticException.
     */
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
