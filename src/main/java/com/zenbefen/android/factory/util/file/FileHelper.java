/*
 * Tells whether a name is packaged in the app's assets by opening it through the application
 * instance and closing it at once; any IOException from open, such as for a missing name, gives
 * false.
 */
package com.zenbefen.android.factory.util.file;

import com.zenbefen.android.factory.base.BaseApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Files packaged with the app.
 */
public class FileHelper {

    public static boolean isAssetsExists(String name) {
        try {
            InputStream in = BaseApplication.getInstance().getAssets().open(name);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
