/*
 * Moves the floating card by editing the factory's shared layoutParams and asking the callback to
 * apply them, so the window follows the finger. It consumes every event, so a click reaches the
 * card only through performClick.
 */
package com.du.appsadlib.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Drags the card's window with the finger. A touch that never moves past the touch slop is a
 * click.
 */
final class CardTouchListener implements View.OnTouchListener
{
    final AdViewFactory factory;
    private float downX = 0;
    private float downY = 0;
    private int startX = 0;
    private int startY = 0;
    private boolean dragging = false;

    CardTouchListener(AdViewFactory factory)
    {
        this.factory = factory;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates rather than view-relative ones, because the view itself
                // moves under the finger during the drag.
                downX = event.getRawX();
                downY = event.getRawY();
                // The window's position when the touch began. Each move sets an offset from this
                // point instead of adding up small steps.
                startX = factory.layoutParams.x;
                startY = factory.layoutParams.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                // With a slop of, say, 8 px, a finger that moves 5 px and lifts counts as a click.
                // Once the finger passes 8 px, the gesture stays a drag even if it comes back.
                if (Math.abs(dx) > slop || Math.abs(dy) > slop)
                {
                    dragging = true;
                }
                if (dragging)
                {
                    // The cast truncates toward zero, so a dx of 12.7 moves the window 12 px.
                    factory.layoutParams.x = startX + (int) dx;
                    factory.layoutParams.y = startY + (int) dy;
                    factory.callback.updateLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging)
                {
                    // onTouch always returns true, so the view's own click handling never sees the
                    // touch; the click is raised here instead.
                    v.performClick();
                }
                break;
        }
        return true;
    }
}
