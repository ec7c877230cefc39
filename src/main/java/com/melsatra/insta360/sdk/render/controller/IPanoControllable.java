/*
 * A renderer's registry of view controllers, each added, removed and looked up by its string tag.
 */
package com.melsatra.insta360.sdk.render.controller;

/**
 * A renderer that keeps controllers under tags.
 */
public interface IPanoControllable {

    void addController(String tag, IPanoController controller);

    void removeController(String tag);

    IPanoController getControllerByTag(String tag);
}
