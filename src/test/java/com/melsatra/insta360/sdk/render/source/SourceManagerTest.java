/*
 * Robolectric tests of SourceManager's list and cursor over ImageSources created from paths alone.
 * They cover next and previous switching with wraparound, the last source kept, the fallback when
 * there is no current source, removal by equal data, and which source becomes current after
 * clearing. A counting ISourceControllable stands in for the renderer, so the number of
 * setSourceDirty calls can be checked.
 */
package com.melsatra.insta360.sdk.render.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SourceManagerTest {
    private int dirty;
    private final ISourceControllable renderer = new ISourceControllable() {
        @Override public void setSourceDirty() { dirty++; }
        @Override public void setModelDirty() { }
    };
    private final ImageSource a = new ImageSource("/a.jpg"), b = new ImageSource("/b.jpg"), c = new ImageSource("/c.jpg");

    @Test
    public void switchesNextAndPreviousAndWrapsAround() {
        SourceManager manager = new SourceManager(renderer);
        manager.addSource(Arrays.asList(a, b, c));
        assertSame(a, manager.getCurrentSource());
        manager.switchNextSource();
        manager.switchNextSource();
        assertSame(c, manager.getCurrentSource());
        manager.switchNextSource();
        assertSame(a, manager.getCurrentSource());
        // The last source is the one current before the switch, c, which wrapped around to a.
        assertSame(c, manager.getLastSource());
        manager.switchPrevSource();
        assertSame(c, manager.getCurrentSource());
        manager.switchPrevSource();
        assertSame(b, manager.getCurrentSource());
        // Five switch calls give five dirty marks, so adding the list marked none.
        assertEquals(5, dirty);
    }

    @Test
    public void nextFromNoCurrentSourceTakesTheFirst() {
        SourceManager manager = new SourceManager(renderer);
        manager.addSource(Arrays.asList(a, b));
        manager.setCurrentSource(null);
        // With no current source, next starts at index 0 instead of failing.
        manager.switchNextSource();
        assertSame(a, manager.getCurrentSource());
    }

    @Test
    public void removingASourceDropsTheOneWithItsData() {
        SourceManager manager = new SourceManager(renderer);
        manager.addSource(Arrays.asList(a, b, c));
        // A separate ImageSource with b's path removes b, so removal matches equal data rather
        // than the same object.
        manager.removeSource(new ImageSource("/b.jpg"));
        assertEquals(2, manager.getSourceSize());
        // Removing b shifts c from index 2 to index 1.
        assertEquals(1, manager.findSource(c));
    }

    @Test
    public void afterClearingTheFirstSourceAddedBecomesCurrent() {
        SourceManager manager = new SourceManager(renderer);
        manager.addSource(Arrays.asList(a, b));
        manager.removeAllSource();
        manager.addSource(c);
        // After clearing, the next source added becomes current on its own.
        assertSame(c, manager.getCurrentSource());
    }
}
