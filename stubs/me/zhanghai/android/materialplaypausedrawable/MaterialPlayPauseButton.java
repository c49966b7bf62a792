/*
 * Stand-in for MaterialPlayPauseButton, which no registry here serves: an image button that shows
 * a MaterialPlayPauseDrawable for its state.
 */
package me.zhanghai.android.materialplaypausedrawable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MaterialPlayPauseButton extends ImageButton {
    private final MaterialPlayPauseDrawable drawable = new MaterialPlayPauseDrawable();

    public MaterialPlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageDrawable(drawable);
    }

    public MaterialPlayPauseDrawable.State getState() {
        return drawable.getPlayPauseState();
    }

    public void setState(MaterialPlayPauseDrawable.State state) {
        // The state switches at once, while the library's setState animates the change.
        drawable.setPlayPauseState(state);
    }
}
