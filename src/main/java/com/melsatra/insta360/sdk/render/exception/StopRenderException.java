/*
 * Checked error a renderer raises to stop rendering, carrying only a message.
 */
package com.melsatra.insta360.sdk.render.exception;

/**
 * Thrown when a renderer cannot show what it is given, e.g. no source.
 */
public class StopRenderException extends Exception {

    public StopRenderException(String message) {
        super(message);
    }
}
