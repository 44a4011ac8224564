/*
 * Checks RadarView on its own in a bare Activity: dot placement and clearing, rings only on
 * request, and a sweep that turns only while animating. Each check redraws the view on a
 * RecordingCanvas and reads what it recorded.
 */
package bririza.gpscoordinates.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RadarViewTest {
    private RadarView radar;

    @Before
    public void attachRadar() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        radar = new RadarView(activity, null);
        // A 200 by 200 view puts the centre at (100, 100), with radius 98.
        activity.setContentView(radar, new ViewGroup.LayoutParams(200, 200));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawsOneDotPerSatelliteInsideTheRadarUntilCleared() {
        radar.showDots(7);
        RecordingCanvas canvas = RecordingCanvas.drawn(radar);
        assertEquals(7, canvas.filledCircles.size());
        Set<String> places = new HashSet<>();
        for (float[] dot : canvas.filledCircles) {
            // Each dot's distance from the centre plus its radius stays within 100, so no dot
            // spills past the view's edge.
            assertTrue(Math.hypot(dot[0] - 100, dot[1] - 100) + dot[2] <= 100);
            places.add(Math.round(dot[0]) + "," + Math.round(dot[1]));
        }
        // Seven distinct rounded positions mean that no two dots land on the same spot.
        assertEquals(7, places.size());

        radar.clearDots();
        assertEquals(0, RecordingCanvas.drawn(radar).filledCircles.size());
    }

    @Test
    public void drawsCirclesOnlyWhenAsked() {
        assertEquals(0, RecordingCanvas.drawn(radar).strokedCircles.size());
        radar.setShowCircles(true);
        assertFalse(RecordingCanvas.drawn(radar).strokedCircles.isEmpty());
    }

    @Test
    public void sweepTurnsOnlyWhileAnimating() {
        float[] resting = sweep();
        idle();
        // Without startAnimation, passing time leaves the line unchanged.
        assertArrayEquals(resting, sweep(), 0f);

        radar.startAnimation();
        // The sweep runs at once and then at 50, 100 and 150 ms: four 6° steps, 24° in all, within
        // 170 ms.
        idle();
        float[] turned = sweep();
        // Only the end point is compared, as the start is always the centre.
        assertFalse(resting[2] == turned[2] && resting[3] == turned[3]);

        radar.stopAnimation();
        float[] stopped = sweep();
        idle();
        assertArrayEquals(stopped, sweep(), 0f);
    }

    private float[] sweep() {
        return RecordingCanvas.drawn(radar).lines.get(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(170));
    }
}
