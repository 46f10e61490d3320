package com.altarel.drumkit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a recording's waveform as one bar a value (0..1), centred vertically, its height in
 * proportion to the value.
 */
public class WaveformView extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] data;
    private float barWidthRatio = 1f;

    public WaveformView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        barPaint.setColor(Color.parseColor("#2DA9E0"));
    }

    // null draws no bars.
    public void setWaveformData(float[] data) {
        this.data = data;
        invalidate();
    }

    // The share of each bar's slot that the bar fills.
    public void setBarWidthRatio(float ratio) {
        barWidthRatio = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.length == 0) return;
        float slot = (float) getWidth() / data.length;
        float barWidth = slot * barWidthRatio;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < data.length; i++) {
            float half = data[i] * getHeight() / 2f;
            float left = i * slot + (slot - barWidth) / 2f;
            canvas.drawRect(left, centerY - half, left + barWidth, centerY + half, barPaint);
        }
    }
}
