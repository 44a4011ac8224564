/*
 * Draws a radar disc sized to the view's shorter side: optional range rings, a sweep line from the
 * centre, and dots laid on a spiral. Setters only store state and invalidate, so onDraw always
 * paints from the current fields. While animating, a Runnable that posts itself again turns the
 * sweep.
 */
package bririza.gpscoordinates.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A radar: range circles, a sweep that turns round the centre while animating, and one dot per
 * satellite in view.
 */
public class RadarView extends View {
    private static final int CIRCLE_COLOR = Color.rgb(0x2E, 0x7D, 0x32);
    private static final int SWEEP_COLOR = Color.rgb(0x66, 0xBB, 0x6A);
    private static final int DOT_COLOR = Color.rgb(0xF5, 0x7C, 0x00);
    private static final int CIRCLE_COUNT = 3;
    // The sweep turns SWEEP_STEP degrees every FRAME_MILLIS.
    private static final int FRAME_MILLIS = 50;
    /**
     * 6° every 50 ms is one full turn in 3 seconds.
     */
    private static final float SWEEP_STEP = 6f;
    // Dots follow a sunflower spiral, so any number of them spreads evenly over the disc.
    private static final double GOLDEN_ANGLE = Math.PI * (3 - Math.sqrt(5));

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showCircles = false;
    private boolean animating = false;
    private float sweepAngle = 0f;
    private int dotCount = 0;

    /**
     * Posts itself again every frame until stopAnimation removes the pending post.
     */
    private final Runnable sweep = new Runnable() {
        @Override
        public void run() {
            // Wraps the angle into 0 to 360: 354 + 6 gives 0.
            sweepAngle = (sweepAngle + SWEEP_STEP) % 360f;
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2f);
        circlePaint.setColor(CIRCLE_COLOR);
        sweepPaint.setStyle(Paint.Style.STROKE);
        sweepPaint.setStrokeWidth(4f);
        sweepPaint.setColor(SWEEP_COLOR);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(DOT_COLOR);
    }

    public void setShowCircles(boolean showCircles) {
        this.showCircles = showCircles;
        invalidate();
    }

    public void startAnimation() {
        // The guard stops a second call from posting a second loop, which would double the turning
        // speed.
        if (!animating) {
            animating = true;
            post(sweep);
        }
    }

    public void stopAnimation() {
        animating = false;
        removeCallbacks(sweep);
    }

    public void showDots(int count) {
        dotCount = count;
        invalidate();
    }

    public void clearDots() {
        showDots(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Subtracting the stroke keeps the outer ring inside the view: 200 by 200 gives centre
        // (100, 100) and radius 98.
        float radius = Math.min(centerX, centerY) - circlePaint.getStrokeWidth();
        // A view not yet laid out is 0 by 0, which gives a negative radius.
        if (radius <= 0) {
            return;
        }
        if (showCircles) {
            for (int i = 1; i <= CIRCLE_COUNT; i++) {
                canvas.drawCircle(centerX, centerY, radius * i / CIRCLE_COUNT, circlePaint);
            }
        }
        double sweepRadians = Math.toRadians(sweepAngle);
        // Angle 0 points up and angles grow clockwise, as screen y grows downward.
        canvas.drawLine(centerX, centerY, centerX + radius * (float) Math.sin(sweepRadians),
                centerY - radius * (float) Math.cos(sweepRadians), sweepPaint);
        // Never below 3 pixels: radius 98 gives 4.9.
        float dotRadius = Math.max(3f, radius / 20);
        for (int i = 0; i < dotCount; i++) {
            // The square root spaces the dots by equal area, and radius - dotRadius keeps each dot
            // inside the disc; a count of zero or less skips the loop, so nothing divides by zero.
            double distance = (radius - dotRadius) * Math.sqrt((i + 0.5) / dotCount);
            double angle = i * GOLDEN_ANGLE;
            canvas.drawCircle(centerX + (float) (distance * Math.sin(angle)),
                    centerY - (float) (distance * Math.cos(angle)), dotRadius, dotPaint);
        }
    }
}
