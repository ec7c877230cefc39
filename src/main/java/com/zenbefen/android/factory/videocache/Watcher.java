/*
 * Turns Observer's callback into one hook with no arguments; a subclass added to DataChanger runs
 * it on the notifying thread, which is the main thread for DownLoadUtil's reports.
 */
package com.zenbefen.android.factory.videocache;

import java.util.Observable;
import java.util.Observer;

/** Hears of every change to the downloads (DataChanger), on the main thread. */
public abstract class Watcher implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        notifyDownloadDataChange();
    }

    public abstract void notifyDownloadDataChange();
}
