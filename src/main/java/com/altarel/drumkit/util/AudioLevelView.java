/*
 * Custom View that paints a timeline scale over a background band and, when showLevels is set, a
 * row of vertical level bars with a cursor line after them. initPaints builds the paints and tick
 * spacing when the view is attached, and onSizeChanged derives the layout from the new size and
 * that spacing. onDraw draws the scale first and the bars on top. Sizes given in
 * density-independent units go through toPixels.
 */
package com.altarel.drumkit.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AudioLevelView extends View {

    private final Context context;
    private Paint backgroundPaint;
    private int width, height;
    private Paint cursorPaint, waveformPaint;
    private Rect bounds;

    // measure stuff
    private float viewWidth;
    private float strokeWidth;
    private Paint majorTickPaint;
    private Paint minorTickPaint;
    private int barCount;
    private float startX;
    private float endX;
    private Path envelopePath;
    private Paint envelopePaint;
    private int majorTickStep;
    private Paint labelPaint;
    private float tickSpacing;
    private int startSeconds;
    private int baseSeconds;
    private float topMargin;
    private float centerY;
    /**
     * Raw list whose elements are cast to Float in drawLevels; anything else added here throws at
     * draw time.
     */
    private List levels = new ArrayList();
    private boolean showLevels;

    /**
     * Converts dp to pixels rounded to nearest, e.g. 12 dp at density 2.0 gives 24.5, truncated to
     * 24.
     */
    private int toPixels(float p) {
        return (int) (p * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public AudioLevelView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initPaints();
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawScale(canvas);
        if (showLevels) {
            drawLevels(canvas);
        }
    }

    private void drawLevels(Canvas canvas) {
        float x = 0;
        for (Object i : levels) {
            // Values are treated as 16-bit peaks, so 32767 maps to a full bar; 16384 gives about
            // 0.5.
            float scaleY = (Float) i / 32767.0F;
            // Half the bar height is at most 55% of centerY, e.g. 0.5 with centerY 300 gives about
            // 82 px above and below the center.
            float diff = (float) (scaleY * centerY * 0.55);
            // Bars sit two stroke widths apart, starting one step in from the left edge.
            x = x + strokeWidth * 2;
            canvas.drawLine(
                    x,
                    centerY + diff,
                    x,
                    centerY - diff,
                    waveformPaint
            );
        }
        // cursor line after the last level
        if (levels.size() > 0) {
            // The cursor goes one more step right of the last bar and spans from below the label
            // area to the bottom.
            x = x + strokeWidth * 2;
            canvas.drawLine(
                    x,
                    topMargin,
                    x,
                    height,
                    cursorPaint
            );
        }
    }

    private void drawScale(Canvas canvas) {
        // draw background color
        canvas.drawRect(
                bounds,
                backgroundPaint
        );

        float x = startX;
        int coords = 0;
        while (x < endX) {
            // Every fifth tick is a major tick, and only major ticks get a time label.
            if (coords % 5 == 0) {
                canvas.drawLine(
                        x,
                        topMargin,
                        x,
                        height / 5,
                        majorTickPaint
                );
                // draw label
                int labelSeconds = startSeconds + (coords / 5 * majorTickStep);
                // The label at the first tick is drawn only when startSeconds is past baseSeconds.
                if (coords > 0 || startSeconds > baseSeconds) {
                    canvas.drawText(
                            formatTime(labelSeconds),
                            x,
                            topMargin - toPixels(4.0F),
                            labelPaint
                    );
                }
            } else {
                canvas.drawLine(
                        x,
                        topMargin,
                        x,
                        height / 7,
                        minorTickPaint
                );
            }
            x += tickSpacing;
            coords += 1;
        }
        envelopePath.moveTo(
                0.0F,
                centerY
        ); // base line
        // Start and end share centerY, so this quadratic curve draws a flat dashed line across the
        // width.
        envelopePath.quadTo(
                width / 2,
                centerY,
                width,
                centerY
        );
        canvas.drawPath(
                envelopePath,
                envelopePaint
        );
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Replaces the level list on every size change, so earlier levels are discarded.
        levels = new ArrayList((int) (this.width / strokeWidth * 2));
        this.width = width;
        this.height = height;
        topMargin = toPixels(12.0F);
        this.viewWidth = this.width;
        centerY = this.height * 0.6F;
        // Depends on tickSpacing from initPaints. With 1000 px and 50 px spacing, barCount is 5
        // and endX is 2000, so ticks are laid out past the visible width.
        barCount = (int) (this.viewWidth / (tickSpacing * 4.0F));
        endX = barCount * (tickSpacing * 4.0F) * 2;
        // The background starts below topMargin, leaving the strip above it for tick labels.
        bounds = new Rect(
                0,
                (int) topMargin,
                this.width,
                this.height
        );
    }

    private void initPaints() {
        float density = getResources().getDisplayMetrics().density;
        // Alpha is zero, so every paint given this color draws nothing visible.
        int transparentColor = Color.argb(
                0,
                1,
                1,
                1
        );
        // level bars
        strokeWidth = toPixels(1.0F);
        this.waveformPaint = new Paint();
        waveformPaint.setColor(Color.parseColor("#2DA9E0"));
        waveformPaint.setStrokeWidth(strokeWidth);
        // cursor line
        this.cursorPaint = new Paint();
        cursorPaint.setColor(transparentColor);
        cursorPaint.setStrokeWidth(strokeWidth);
        // background color
        this.backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#4B505BE4"));
        backgroundPaint.setStyle(Paint.Style.FILL);
        // scale stuff
        startX = 0.0F;
        tickSpacing = toPixels(25.0F);
        this.majorTickPaint = new Paint();
        majorTickPaint.setColor(Color.parseColor("#999999"));
        majorTickPaint.setStrokeWidth(strokeWidth);
        this.minorTickPaint = new Paint();
        minorTickPaint.setColor(Color.parseColor("#666666"));
        minorTickPaint.setStrokeWidth(strokeWidth);

        envelopePath = new Path();
        this.envelopePaint = new Paint();
        envelopePaint.setColor(transparentColor);
        envelopePaint.setStrokeWidth(strokeWidth);
        envelopePaint.setStyle(Paint.Style.STROKE);
        envelopePaint.setPathEffect(new DashPathEffect(
                new float[]{ 10.0F, 20.0F },
                0.0F
        ));
        // Seconds added per major tick when labelling the scale.
        majorTickStep = 5;
        this.labelPaint = new Paint();
        labelPaint.setTextSize(density * 8.0F);
        labelPaint.setColor(transparentColor);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    // formats a number of seconds as mm:ss or hh:mm:ss
    private static String formatTime(long seconds) {
        // Hours appear only when there is at least one, e.g. 3725 gives 01:02:05 and 65 gives
        // 01:05.
        return TimeUnit.SECONDS.toHours(seconds) > 0L ? String.format(
                Locale.getDefault(),
                "%02d:%02d:%02d",
                TimeUnit.SECONDS.toHours(seconds),
                TimeUnit.SECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1L),
                TimeUnit.SECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1L)
        ) : String.format(
                Locale.getDefault(),
                "%02d:%02d",
                TimeUnit.SECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1L),
                TimeUnit.SECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1L)
        );
    }
}
