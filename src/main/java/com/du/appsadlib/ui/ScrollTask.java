/*
 * Moves a long title by one pixel per run, in the direction scrollingBack sets, then asks for a
 * new layout.
 */
package com.du.appsadlib.ui;

/**
 * One 1 px step of a title wider than the card, then a new layout pass, which schedules the next.
 */
final class ScrollTask implements Runnable
{
    final AdIconLayout layout;

    ScrollTask(AdIconLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public final void run()
    {
        if (layout.scrollingBack)
        {
            layout.scrollOffset++;
        }
        else
        {
            layout.scrollOffset--;
        }
        // Cleared before requestLayout, so the next layout pass sees no step pending and can post
        // the next one.
        layout.scrollScheduled = false;
        layout.container.requestLayout();
    }
}
