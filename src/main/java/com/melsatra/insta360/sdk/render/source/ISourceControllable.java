/*
 * Two dirty flags a renderer exposes so its source manager can ask for rebuilds.
 */
package com.melsatra.insta360.sdk.render.source;

/**
 * The renderer a SourceManager tells when the current source or the model must be rebuilt.
 */
public interface ISourceControllable {

    void setSourceDirty();

    void setModelDirty();
}
