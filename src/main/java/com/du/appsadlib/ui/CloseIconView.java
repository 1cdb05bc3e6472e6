/*
 * A red text button face that turns darker while pressed.
 */
package com.du.appsadlib.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Placeholder art for the close button: a red square with a word, darker while pressed.
 */
final class CloseIconView
    extends TextView
{
    CloseIconView(Context context)
    {
        super(context);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xff7f1010));
        // StateListDrawable uses the first state that matches, and an empty state set matches
        // every state, so this fallback has to be added after the pressed state.
        background.addState(new int[0], new ColorDrawable(0xffd03030));
        setBackground(background);
        setText("Close");
        setTextSize(5);
        setTextColor(0xffffffff);
        setGravity(Gravity.CENTER);
    }
}
