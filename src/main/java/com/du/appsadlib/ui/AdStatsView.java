/*
 * Keeps the last rating and download count and redraws the whole line after either one changes, so
 * the setters can be called in any order.
 */
package com.du.appsadlib.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * One line with the offer's rating out of five and its download count.
 */
public final class AdStatsView
    extends TextView
{
    private float rating = 0;
    private int downloads = 0;

    public AdStatsView(Context context)
    {
        super(context);
        setTextSize(10);
        setTextColor(0xffffcc33);
        setSingleLine(true);
    }

    public final void setRating(float rating)
    {
        this.rating = rating;
        showStats();
    }

    public final void setDownloads(int downloads)
    {
        this.downloads = downloads;
        showStats();
    }

    private void showStats()
    {
        // After setRating(4.5f) alone this shows "4.5/5  0 downloads"; until either setter runs,
        // the view has no text.
        setText(rating + "/5  " + downloads + " downloads");
    }
}
