/*
 * A canvas that records the circles and lines a view draws, as float arrays the test reads back.
 */
package bririza.gpscoordinates.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A Canvas that keeps the circles, filled and stroked, and the lines a view draws on it. */
public class RecordingCanvas extends Canvas {
    public final List<float[]> filledCircles = new ArrayList<>();
    public final List<float[]> strokedCircles = new ArrayList<>();
    public final List<float[]> lines = new ArrayList<>();

    /**
     * Each call draws the whole view afresh onto a new canvas, so records never carry over between
     * calls.
     */
    public static RecordingCanvas drawn(View view) {
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        return canvas;
    }

    /**
     * FILL paint goes to filledCircles; every other style, stroke included, goes to
     * strokedCircles.
     */
    @Override
    public void drawCircle(float cx, float cy, float radius, Paint paint) {
        (paint.getStyle() == Paint.Style.FILL ? filledCircles : strokedCircles).add(new float[]{cx, cy, radius});
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        lines.add(new float[]{startX, startY, stopX, stopY});
    }
}
