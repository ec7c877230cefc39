/*
 * A single process-wide Observable; notifyDataChange marks it changed before notifying, since
 * Observable tells its observers nothing unless setChanged came first.
 */
package com.zenbefen.android.factory.videocache;

import java.util.Observable;

/** Tells the Watchers added to it that a download has changed (progress, state). */
public class DataChanger extends Observable {
    private static final DataChanger INSTANCE = new DataChanger();

    public static DataChanger getInstance() {
        return INSTANCE;
    }

    public void notifyDataChange() {
        setChanged();
        notifyObservers();
    }
}
