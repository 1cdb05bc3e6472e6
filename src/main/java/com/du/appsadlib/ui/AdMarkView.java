/*
 * A small fixed label that marks content as an ad; its whole look is set in the constructor.
 */
package com.du.appsadlib.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Placeholder art for the ad mark: a yellow square with the word "Ad".
 */
final class AdMarkView
    extends TextView
{
    AdMarkView(Context context)
    {
        super(context);
        setBackgroundColor(0xffffc107);
        setText("Ad");
        // The size is in scaled pixels, the unit setTextSize uses by default.
        setTextSize(12);
        setTextColor(0xff000000);
        setGravity(Gravity.CENTER);
    }
}
