package com.vn.fenroren.wifiutils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A speed gauge: a 240 degree arc from 0 to {@link #MAX_VALUE} Mbps, the part up to the target
 * value highlighted, a needle at the target value and, when shown, the range values around it.
 */
public class SpeedView extends View {

    private static final float MAX_VALUE = 100;
    private static final float START_ANGLE = 150;
    private static final float SWEEP_ANGLE = 240;
    private static final int RANGE_STEPS = 5;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean showRangeValues;
    private float targetValue;

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(12 * density);
        needlePaint.setColor(Color.WHITE);
        needlePaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setShowRangeValues(boolean showRangeValues) {
        this.showRangeValues = showRangeValues;
        invalidate();
    }

    /** Moves the needle to the value, kept within 0..max. */
    public void setTargetValue(float targetValue) {
        this.targetValue = Math.max(0, Math.min(MAX_VALUE, targetValue));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - arcPaint.getStrokeWidth() - textPaint.getTextSize() * 2;
        if (radius <= 0) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setColor(Color.DKGRAY);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        float valueSweep = SWEEP_ANGLE * targetValue / MAX_VALUE;
        arcPaint.setColor(Color.CYAN);
        canvas.drawArc(oval, START_ANGLE, valueSweep, false, arcPaint);

        double needle = Math.toRadians(START_ANGLE + valueSweep);
        float length = radius - arcPaint.getStrokeWidth();
        canvas.drawLine(cx, cy, cx + (float) (length * Math.cos(needle)), cy + (float) (length * Math.sin(needle)), needlePaint);
        canvas.drawCircle(cx, cy, needlePaint.getStrokeWidth() * 2, needlePaint);

        if (showRangeValues) {
            float labelRadius = radius + arcPaint.getStrokeWidth() / 2 + textPaint.getTextSize();
            for (int i = 0; i <= RANGE_STEPS; i++) {
                double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / RANGE_STEPS);
                String label = String.valueOf((int) (MAX_VALUE * i / RANGE_STEPS));
                canvas.drawText(label, cx + (float) (labelRadius * Math.cos(angle)),
                        cy + (float) (labelRadius * Math.sin(angle)) + textPaint.getTextSize() / 3, textPaint);
            }
        }
    }
}
