/*
 * Stand-in for MaterialPlayPauseDrawable, which no registry here serves: a play triangle or two
 * pause bars, drawn plainly for its state.
 */
package me.zhanghai.android.materialplaypausedrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialPlayPauseDrawable extends Drawable {

    public enum State { Play, Pause }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private State state = State.Play;

    public MaterialPlayPauseDrawable() {
        paint.setColor(Color.rgb(52, 73, 85));
    }

    public State getPlayPauseState() {
        return state;
    }

    public void setPlayPauseState(State state) {
        this.state = state;
        // The new shape is drawn at once, with no morph between play and pause as in the library.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width() / 4f, h = b.height() / 4f;
        if (state == State.Play) {
            triangle.reset();
            triangle.moveTo(b.left + w, b.top + h);
            triangle.lineTo(b.right - w, b.exactCenterY());
            triangle.lineTo(b.left + w, b.bottom - h);
            triangle.close();
            canvas.drawPath(triangle, paint);
        } else {
            canvas.drawRect(b.left + w, b.top + h, b.left + w * 1.7f, b.bottom - h, paint);
            canvas.drawRect(b.right - w * 1.7f, b.top + h, b.right - w, b.bottom - h, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
