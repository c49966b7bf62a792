/*
 * Stand-in for the FluidSlider view (com.ramotion.fluidslider), which no registry here serves: a
 * bar, filled up to the position, with a bubble at the position that shows the bubble text. A
 * touch or drag sets the position from x / width and tells the position listener; setPosition
 * does not tell it.
 */
package com.ramotion.fluidslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class FluidSlider extends View {
    private static final int BAR = Color.rgb(97, 104, 231), TRACK = Color.rgb(214, 216, 240);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position;
    private String bubbleText = "";
    private Function1<Float, Unit> positionListener;

    public FluidSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Clamps to 0..1. */
    public void setPosition(float position) {
        this.position = Math.max(0f, Math.min(1f, position));
        invalidate();
    }

    public void setBubbleText(String text) {
        bubbleText = text;
        invalidate();
    }

    public void setPositionListener(Function1<Float, Unit> listener) {
        positionListener = listener;
    }

    /**
     * No start and end texts are drawn here, unlike FluidSlider, which shows them at the two ends
     * of the bar.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), radius = h / 2, x = radius + position * (getWidth() - h);
        paint.setColor(TRACK);
        canvas.drawRect(0, h * 0.35f, getWidth(), h * 0.65f, paint);
        paint.setColor(BAR);
        canvas.drawRect(0, h * 0.35f, x, h * 0.65f, paint);
        canvas.drawCircle(x, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(h * 0.3f);
        canvas.drawText(bubbleText, x, radius + h * 0.1f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
            setPosition(event.getX() / getWidth());
            if (positionListener != null) {
                positionListener.invoke(position);
            }
        }
        return action != MotionEvent.ACTION_CANCEL;
    }
}
