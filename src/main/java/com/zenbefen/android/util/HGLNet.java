/*
 * Holds only two callback types, one per outcome; a request calls one of them with its response
 * text or its error text.
 */
package com.zenbefen.android.util;

/**
 * The listener types of a network request: the response text on success, the error text on a
 * failure. DataRequestUtil delivers both on the main thread.
 */
public class HGLNet {

    public interface SuccessResponseListener {
        void successResponse(String response);
    }

    public interface ErrorResponseListener {
        void errorResponse(String error);
    }
}
