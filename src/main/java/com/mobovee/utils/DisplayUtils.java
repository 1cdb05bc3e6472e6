/*
 * Converts density-independent sizes to whole pixels.
 */
package com.mobovee.utils;

import android.content.Context;

public final class DisplayUtils
{
    /**
     * Whole pixels for dp at the display's density.
     */
    public static int dpToPx(Context context, int dp)
    {
        // At density 2.75, 60 dp gives 165 px, and 5 dp gives 13.75, which rounds to 14.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
