/*
 * Shows an ad card: a square icon over a one-line title, with the title centred when it fits and
 * moved sideways when it is wider than the space. The constructor builds three children: a
 * background view, the icon and the title. It also measures the title width once and writes the
 * package name into the owning card. onLayout reads and updates the scroll fields scrollOffset and
 * scrollingBack, and posts scrollTask once while scrollScheduled is false. Those fields are
 * package-visible so the task built from this layout can reach them.
 */
package com.du.appsadlib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobovee.utils.DisplayUtils;

import plugin.ImageLoader;

final class AdIconLayout
    extends FrameLayout
{
    private Bitmap iconBitmap = null;
    private String titleText = "";
    private int textWidth = 0;
    /**
     * Left x of the title in pixels when the title overflows; starts at textMargin.
     */
    int scrollOffset = 0;
    /**
     * Set once the title's right edge has been pinned to the right margin; while set, onLayout
     * snaps back to the left margin as soon as the offset reaches textMargin or more.
     */
    boolean scrollingBack = false;
    /**
     * onLayout posts scrollTask only while this is false and sets it to true at once, so repeated
     * layouts do not stack posts.
     */
    boolean scrollScheduled = false;
    private AdBackgroundView contentView = null;
    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView sizeView = null;
    final int iconPadding = DisplayUtils.dpToPx(getContext(), 5);
    final int textMargin = DisplayUtils.dpToPx(getContext(), 2);
    ViewGroup container = null;
    Handler handler = new Handler();
    Runnable scrollTask = new ScrollTask(this);
    final AdCardView owner;

    public AdIconLayout(AdCardView owner, Context context, String packageName, Bitmap icon, String title)
    {
        super(context);

        this.owner = owner;
        iconBitmap = icon;
        titleText = title;
        container = this;

        // Side effect on the owner: the card's package name comes from this constructor.
        owner.packageName = packageName;

        contentView = new AdBackgroundView(this, context);
        addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        iconView = new ImageView(context);
        titleView = new TextView(context);
        // The title height is a fixed 30 pixels, not dp.
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 30);

        addView(iconView);
        ImageLoader.showIcon(context, iconView, icon);

        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(13);
        titleView.setText(title);
        titleView.setSingleLine(true);
        titleParams.leftMargin = (textMargin + 1);
        titleParams.rightMargin = (textMargin + 1);
        addView(titleView, titleParams);
        // Measured once in pixels from the constructor's title; onLayout compares it with the room
        // between the margins.
        textWidth = ((int)titleView.getPaint().measureText(title));
        scrollOffset = textMargin;
    }

    public final ImageView getIconView()
    {
        return iconView;
    }

    public final TextView getTitleView()
    {
        return titleView;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Side of the square icon, which is also the y where the title starts; e.g. width 200 and
        // iconPadding 10 give a 180 px icon from y 10 to 190, and the title top at 192.
        int iconTop = width - iconPadding * 2;
        int textWidth = width - textMargin * 2;
        int offset = scrollOffset;
        int textRight = this.textWidth + offset;

        if (this.textWidth < textWidth)
        {
            // The title fits, so it is centred: width 200, textMargin 4, title 100 gives room 192,
            // offset 4 + 46 = 50, right edge 150.
            offset = textMargin + (textWidth - this.textWidth) / 2;
            textRight = offset + this.textWidth;
        }
        else
        {
            if (!scrollingBack)
            {
                // Moving left: once the right edge passes inside the right margin, pin it there
                // and reverse direction.
                if (textRight < (width - textMargin))
                {
                    int x = width - textMargin;
                    scrollOffset = (x - this.textWidth);
                    textRight = x;
                    offset = scrollOffset;
                    scrollingBack = true;
                }
            }
            else
            {
                // Moving back: the offset is kept while it is still left of textMargin; at
                // textMargin or beyond it snaps to the left margin and the direction flips again.
                if (offset < textMargin)
                {
                }
                else
                {
                    offset = textMargin;
                    scrollOffset = textMargin;
                    textRight = textMargin + this.textWidth;
                    scrollingBack = false;
                }
            }

            if (!scrollScheduled)
            {
                scrollScheduled = true;
                // Next step comes 50 ms later on this view's handler.
                handler.postDelayed(scrollTask, 50);
            }
        }

        iconView.layout(iconPadding, iconPadding, width - iconPadding, iconPadding + iconTop);
        titleView.layout(offset, iconTop + (iconPadding + 2), textRight, height);
        // The background always spans the whole view.
        contentView.layout(0, 0, right - left, bottom - top);
    }

    @Override
    protected final void onMeasure(int widthSpec, int heightSpec)
    {
        // super.onMeasure sets this view's own size; the loop below only sizes children.
        super.onMeasure(widthSpec, heightSpec);
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        int count = getChildCount();

        for (int i = 0; i < count; i++)
        {
            View view = getChildAt(i);
            LayoutParams params = (LayoutParams)view.getLayoutParams();

            // A child added without params gets them here: the icon a width-by-width square,
            // anything else wrap-content by 30 px.
            if (params == null) {
                if (iconView == view) {
                    params = new LayoutParams(width, width);
                } else {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, 30);
                }
                view.setLayoutParams(params);
            }

            // The background child is forced to the exact size of the incoming specs.
            if (view == contentView)
            {
                params.height = height;
                params.width = width;
            }

            measureChild(view, widthSpec, heightSpec);
        }

    }
}
