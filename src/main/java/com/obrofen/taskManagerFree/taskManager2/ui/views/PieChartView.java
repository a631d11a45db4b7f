/*
 * Draws filled wedges in onDraw from the arrays given at construction. The values are summed on
 * every draw, and each wedge sweeps its value's share of 360 degrees.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A pie chart of the given values: slice i takes its share of the sum of the values and is drawn
 * in colors[i], starting at the top and going clockwise.
 */
public class PieChartView extends View {

    private final double[] values;
    /**
     * One color per value, so it must be at least as long as values.
     */
    private final int[] colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChartView(Context context, double[] values, int[] colors) {
        super(context);
        this.values = values;
        this.colors = colors;
    }

    public View getView() {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double sum = 0;
        for (double value : values)
            sum += value;

        // The largest circle that fits inside the padding.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller side keeps the oval a circle, anchored at the top-left of the padded area.
        int size = Math.min(width, height);
        oval.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + size, getPaddingTop() + size);

        float startAngle = -90;
        for (int i = 0; i < values.length; i++) {
            // Example: values 1, 1 and 2 give sweeps of 90, 90 and 180 degrees, starting at -90, 0
            // and 90.
            float sweepAngle = (float) (values[i] * 360 / sum);
            paint.setColor(colors[i]);
            // useCenter true closes each arc through the center, which makes it a wedge.
            canvas.drawArc(oval, startAngle, sweepAngle, true, paint);
            startAngle += sweepAngle;
        }
    }
}
