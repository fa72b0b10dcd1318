/*
 * A FrameLayout that claims every hover event before its children can see it, while touch events
 * are intercepted just as in a plain FrameLayout.
 */
package com.elrezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class LockScreenContentView extends FrameLayout {
    public LockScreenContentView(Context context) {
        super(context);
    }
    public LockScreenContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public LockScreenContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public LockScreenContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * The superclass runs for its side effects, but its result is discarded; returning true sends
     * hover events to this view instead of to its children.
     */
    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        super.onInterceptHoverEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
