/*
 * Callback for a check's outcome; isNext is true when the user may go on.
 */
package com.zenbefen.android.factory.interfaces;

/**
 * Told whether a check lets the user go on.
 */
public interface IGoNextListener {
    void goNext(boolean isNext);
}
