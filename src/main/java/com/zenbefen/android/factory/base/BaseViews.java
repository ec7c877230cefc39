/*
 * Static helpers for the loading and failure layers: find returns a layer, reusing the one in the
 * layout or the one already held before inflating a new one, and show makes exactly one of the
 * given views visible, optionally fading it in. Callers pass the views they keep, so the two
 * methods share no state of their own.
 */
package com.zenbefen.android.factory.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

/**
 * The loading and failure layers the base screens share: the loading layer (request_layout) and
 * the failure layer (loading_failure_layout) over the content.
 */
final class BaseViews {

    /**
     * Private so the class holds only static helpers and is never created.
     */
    private BaseViews() {
    }

    /** The layer of id inside root; else current; else one of layout added to root. */
    static View find(LayoutInflater inflater, View root, int id, View current, int layout) {
        // A layer declared in the layout wins over the one in current.
        View found = root.findViewById(id);
        if (found != null) {
            return found;
        }
        // Reusing current stops repeated calls from adding a second copy when the inflated layer's
        // id is not id, since root.findViewById would never find it.
        if (current != null) {
            return current;
        }
        // Inflating with root as parent but not attached gives the layer layout params of root's
        // type; root must be a ViewGroup or the cast fails, and addView appends it last so it
        // draws over the content.
        View added = inflater.inflate(layout, (ViewGroup) root, false);
        ((ViewGroup) root).addView(added);
        return added;
    }

    /** Shows one of request, failure or content and hides the other two. */
    static void show(View shown, boolean anim, View... views) {
        // For show(failure, true, request, failure, content) request and content become GONE and
        // failure VISIBLE with a fade from 0 to 1 over 300 ms; GONE also frees their layout space,
        // and null entries are skipped.
        for (View v : views) {
            if (v != null && v != shown) {
                v.setVisibility(View.GONE);
            }
        }
        // A null shown hides every view given.
        if (shown != null) {
            shown.setVisibility(View.VISIBLE);
            // With anim false the switch is instant.
            if (anim) {
                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(300);
                shown.startAnimation(fade);
            }
        }
    }
}
