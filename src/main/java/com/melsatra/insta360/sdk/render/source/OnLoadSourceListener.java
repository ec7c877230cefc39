/*
 * Reports the result of a source load: the loaded source or its SourceException.
 */
package com.melsatra.insta360.sdk.render.source;

import com.melsatra.insta360.sdk.render.exception.SourceException;

public interface OnLoadSourceListener {
    void loadSourceFinish(ISource data);
    void loadSourceError(SourceException error);
}
