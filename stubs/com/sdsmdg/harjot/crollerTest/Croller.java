/*
 * Stand-in for the Croller dial view, which no registry here serves: a back circle, a main circle,
 * a progress arc and an indicator in the colours it is given, with the progress as its label.
 * The arc starts startOffset degrees clockwise from the bottom and ends as far short of it (a
 * continuous dial runs the whole circle); dragging round the centre sets the progress 0..max.
 */
package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Croller extends View {

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float indicatorWidth = 7, labelSize = 14;
    private int backCircleColor = Color.LTGRAY, mainCircleColor = Color.WHITE, labelColor = Color.BLACK,
            progressPrimaryColor = Color.BLUE, progressSecondaryColor = Color.GRAY, indicatorColor = Color.BLUE;
    private int max = 100, startOffset = 30, progress;
    private boolean isContinuous;
    private onProgressChangedListener listener;

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorWidth(float indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
        invalidate();
    }

    public void setBackCircleColor(int color) {
        backCircleColor = color;
        invalidate();
    }

    public void setMainCircleColor(int color) {
        mainCircleColor = color;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        invalidate();
    }

    public void setIsContinuous(boolean isContinuous) {
        this.isContinuous = isContinuous;
        invalidate();
    }

    public void setLabelColor(int color) {
        labelColor = color;
        invalidate();
    }

    public void setLabelSize(float labelSize) {
        this.labelSize = labelSize;
        invalidate();
    }

    public void setProgressPrimaryColor(int color) {
        progressPrimaryColor = color;
        invalidate();
    }

    public void setProgressSecondaryColor(int color) {
        progressSecondaryColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(progress);
        }
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    private float startAngle() {
        return isContinuous ? 0 : startOffset;
    }

    private float sweep() {
        return 360 - 2 * startAngle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backCircleColor);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(mainCircleColor);
        canvas.drawCircle(cx, cy, r * 0.7f, paint);
        paint.setColor(labelColor);
        paint.setTextSize(labelSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The progress number is drawn as the label, while Croller draws the label text it is
        // given instead.
        canvas.drawText(String.valueOf(progress), cx, cy, paint);

        // Android measures arc angles clockwise from three o'clock; the dial starts from six.
        float start = 90 + startAngle(), done = sweep() * progress / max;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r * 0.12f);
        arc.set(cx - r * 0.85f, cy - r * 0.85f, cx + r * 0.85f, cy + r * 0.85f);
        paint.setColor(progressSecondaryColor);
        canvas.drawArc(arc, start, sweep(), false, paint);
        paint.setColor(progressPrimaryColor);
        canvas.drawArc(arc, start, done, false, paint);

        double angle = Math.toRadians(start + done);
        paint.setColor(indicatorColor);
        paint.setStrokeWidth(indicatorWidth);
        canvas.drawLine(cx + (float) Math.cos(angle) * r * 0.3f, cy + (float) Math.sin(angle) * r * 0.3f,
                cx + (float) Math.cos(angle) * r * 0.65f, cy + (float) Math.sin(angle) * r * 0.65f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Degrees clockwise from the bottom of the dial.
            double angle = Math.toDegrees(Math.atan2(getWidth() / 2f - event.getX(), event.getY() - getHeight() / 2f));
            if (angle < 0) {
                angle += 360;
            }
            double share = Math.max(0, Math.min(1, (angle - startAngle()) / sweep()));
            setProgress((int) Math.round(share * max));
        }
        return action != MotionEvent.ACTION_CANCEL;
    }
}
