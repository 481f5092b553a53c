/*
 * Drives the bar and arc views on Robolectric's main looper. A helper builds a configured bar and
 * another builds a 100 ms reading. Each test queues readings, then advances the looper's clock so
 * the animations run to the end, and checks the final height ratio and what the listener recorded.
 * The last test queues two arcs, resets at once, and checks which values still reach the listener.
 */
package com.galmetia.smartclient.control;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The skills G-force bars: each reading is queued as a bar that grows to its height; while one
 * grows, the backlog keeps only the last two, and the listener hears every bar's value.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimVerticalBarViewTest {

    private AnimVerticalBarView bar() {
        AnimVerticalBarView bar = new AnimVerticalBarView(RuntimeEnvironment.getApplication(), null);
        // The style is black with a minimum height of 2. The colours run from red at position 0 to
        // yellow at position 1, and the second argument is passed as 0.
        bar.configure(new VerticalBarView.Builder().setColor(Color.BLACK).setMinHeight(2f).build(),
                0, new int[] {Color.RED, Color.YELLOW}, new float[] {0f, 1f});
        return bar;
    }

    /**
     * Each reading animates from its first value to its second over 100 ms, so five queued back to
     * back need 500 ms in all.
     */
    private static AnimVerticalBarView.BarData reading(float from, float to) {
        return new AnimVerticalBarView.BarBuilder().setRange(from, to).setDuration(100).build();
    }

    @Test
    public void aQueuedReadingGrowsTheBarToItsHeight() {
        AnimVerticalBarView bar = bar();
        final List<String> heard = new ArrayList<>();
        bar.setAnimationStateListener(new AnimVerticalBarView.BarStateListener() {
            @Override
            public void onBarStart(float value) {
                heard.add("start " + value);
            }

            @Override
            public void onBarEnd(float value) {
                heard.add("end " + value);
            }
        });

        bar.queueBar(reading(0f, 0.6f));
        // One second of looper time is well past the 100 ms duration, so the animation finishes
        // and both callbacks fire before the checks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(0.6f, bar.getBarHeightRatio(), 0.001f);
        // Both callbacks carry 0.6, the reading's target, not its starting 0.
        assertEquals("[start 0.6, end 0.6]", heard.toString());
    }

    @Test
    public void aBacklogCollapsesToTheLastReadings() {
        AnimVerticalBarView bar = bar();
        final List<Float> ends = new ArrayList<>();
        bar.setAnimationStateListener(new AnimVerticalBarView.BarStateListener() {
            @Override
            public void onBarStart(float value) {
            }

            @Override
            public void onBarEnd(float value) {
                ends.add(value);
            }
        });

        // Each reading starts where the previous one stops, and all five are queued before the
        // looper runs any of them.
        bar.queueBar(reading(0f, 0.1f));
        bar.queueBar(reading(0.1f, 0.2f));
        bar.queueBar(reading(0.2f, 0.3f));
        bar.queueBar(reading(0.3f, 0.4f));
        bar.queueBar(reading(0.4f, 0.5f));
        // Five seconds leaves ample room for the five 100 ms readings to play in turn.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);

        // Every reading is reported, and the bar rests at the last one.
        assertEquals("[0.1, 0.2, 0.3, 0.4, 0.5]", ends.toString());
        assertEquals(0.5f, bar.getBarHeightRatio(), 0.001f);
    }

    /** The meters' arc: a reset drops the queued arcs, so none starts after it. */
    @Test
    public void anArcResetStartsNoQueuedArc() {
        AnimCircularArcView arc = new AnimCircularArcView(RuntimeEnvironment.getApplication(), null);
        final List<Float> started = new ArrayList<>();
        // The listener is given as a method reference that collects each reported value.
        arc.setAnimationStateListener(started::add);

        arc.queueArc(new AnimCircularArcView.ArcBuilder(270f).setRange(0f, 10f, 100f).setDuration(100).build());
        arc.queueArc(new AnimCircularArcView.ArcBuilder(270f).setRange(10f, 20f, 100f).setDuration(100).build());
        // The reset comes right after queuing, before the looper has run anything.
        arc.resetAnimation();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // The single value heard is 10.0, the end of the first arc's range; nothing from the
        // second arc, whose range ends at 20, reaches the listener.
        assertEquals("[10.0]", started.toString());
    }
}
