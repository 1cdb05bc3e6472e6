/*
 * Builds the view for an ad offer and fills one shared WindowManager.LayoutParams for it, in one
 * of two modes fixed at construction. Floating mode makes a full-width banner 60 dp high, placed
 * at top, centre or bottom by position. Card mode makes an 88 by 108 dp card placed at one of five
 * screen points. getLayoutParams returns the same object that createAdView changes in place, so it
 * describes the view from the last call. The factory's own click listeners report back through
 * callback, which setCallback must set before a dismiss click.
 */
package com.du.appsadlib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.mobovee.ads.MvOfferInfo;
import com.mobovee.utils.DisplayUtils;

import ads.plugin.AdsConfig;
import plugin.ImageLoader;

import java.util.ArrayList;

public final class AdViewFactory
{
    private boolean isFloating = false;
    private AdBaseView currentView = null;
    AdCallback callback = null;
    /**
     * Slot from setPosition, -1 when unset. Floating: 1 is top, 2 is centre, anything else is
     * bottom. Card: 1 to 5 pick a point, anything else picks one at random.
     */
    private int position = -1;
    private int bannerHeight = 0;
    /**
     * Five top-left points for card mode, built on the first card from the screen size at that
     * moment and reused after that.
     */
    private ArrayList<Point> positions = new ArrayList<Point>();
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private View.OnClickListener dismissClickListener = new DismissClickListener(this);
    private View.OnClickListener adClickListener = new FactoryClickListener(this);

    public AdViewFactory(boolean isFloating)
    {
        this.isFloating = isFloating;
    }

    /**
     * 60 dp in pixels, also stored in bannerHeight.
     */
    private int computeHeight(Context context)
    {
        bannerHeight = DisplayUtils.dpToPx(context, 60);
        return bannerHeight;
    }

    public final View createBanner(Context context, MvOfferInfo offerInfo, final View.OnClickListener onClickListener, final View.OnClickListener onCloseListener)
    {
        // Uses the caller's listeners and leaves layoutParams untouched; the close listener goes
        // before the click listener in BannerBuilder's arguments.
        currentView = BannerBuilder.build(context, offerInfo, onCloseListener, onClickListener, computeHeight(context));
        return currentView;
    }

    public final WindowManager.LayoutParams getLayoutParams()
    {
        return layoutParams;
    }

    public final AdBaseView createAdView(Context context, MvOfferInfo offerInfo, boolean outside)
    {
        if (isFloating)
        {
            int height = computeHeight(context);
            // Floating banners use the factory's listeners, so a dismiss click calls
            // callback.onAdClosed.
            currentView = BannerBuilder.build(context, offerInfo, dismissClickListener, adClickListener, height);
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
            if (isFloating && layoutParams != null)
            {
                layoutParams.x = 0;
                if (position == 1)
                {
                    // Top slot is centred horizontally and then shifted by 30 dp on x.
                    int offsetX = DisplayUtils.dpToPx(context, 30);
                    layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    layoutParams.x = offsetX;
                }
                else if (position == 2)
                {
                    layoutParams.gravity = Gravity.CENTER;
                }
                else
                {
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                }
            }
        }
        else
        {
            // Card mode starts from the dismiss listener; the config checks below may replace it
            // with null, giving a card without that listener.
            View.OnClickListener onClickListener = dismissClickListener;
            String title = offerInfo.getAppName();
            Bitmap bitmap = ImageLoader.loadBitmap(offerInfo.getAppIconPath());
            String packageName = offerInfo.getPackageName();
            AdCardView adView = new AdCardView(context);

            // With outside set, the listener is kept only if AdsConfig.isInsideClickEnabled();
            // otherwise only if isOutsideClickEnabled().
            if (outside)
            {
                if (!AdsConfig.isInsideClickEnabled()) {
                    onClickListener = null;
                }
            }
            else if (!AdsConfig.isOutsideClickEnabled()) {
                onClickListener = null;
            }

            adView.bind(context, packageName, bitmap, title, onClickListener);
            currentView = adView;
        }

        if (currentView != null)
        {
            if (!isFloating)
            {
                // Card windows are 88 by 108 dp, whatever the card measures.
                int width = DisplayUtils.dpToPx(context, 88);
                int height = DisplayUtils.dpToPx(context, 108);
                layoutParams.width = width;
                layoutParams.height = height;
                currentView.setOnTouchListener(new CardTouchListener(this));
                if (positions.size() == 0)
                {
                    Point point = new Point();
                    try
                    {
                        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                        // Display.getSize exists from API 13; older releases use the deprecated
                        // getWidth and getHeight.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
                        {
                            manager.getDefaultDisplay().getSize(point);
                        }
                        else
                        {
                            point.x = manager.getDefaultDisplay().getWidth();
                            point.y = manager.getDefaultDisplay().getHeight();
                        }
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                        // fall back to a default screen size
                        point.x = 480;
                        point.y = 800;
                    }
                    int centerX = (int)(point.x / 2F);
                    int centerY = (int)(point.y / 2F);
                    int itemWidth = DisplayUtils.dpToPx(context, 80);
                    int itemHeight = DisplayUtils.dpToPx(context, 80);
                    int halfItemWidth = (int)(itemWidth / 2F);
                    int halfItemHeight = (int)(itemHeight / 2F);
                    // For an 80 dp square, the points are: left edge middle, top centre, right
                    // edge middle (5 px in), bottom centre (5 px up) and screen centre. At 480 by
                    // 800 with 1 px per dp they come to (0,360), (200,0), (395,360), (200,715) and
                    // (200,360).
                    positions.add(new Point(0, centerY - halfItemHeight));
                    positions.add(new Point(centerX - halfItemWidth, 0));
                    positions.add(new Point(point.x - itemWidth - 5, centerY - halfItemHeight));
                    positions.add(new Point(centerX - halfItemWidth, point.y - itemHeight - 5));
                    positions.add(new Point(centerX - halfItemWidth, centerY - halfItemHeight));
                }
                // Position 1 to 5 maps to index 0 to 4.
                int index = position - 1;
                if (index < 0 || index > 4) {
                    // Math.random()*10+1 lies in [1,11), so the remainder mod 5 truncates to 0 to
                    // 4; e.g. 7.3 % 5 = 2.3 gives index 2.
                    index = (int) ((Math.random() * 10D + 1D) % 5);
                }
                Point pos = positions.get(index);
                layoutParams.x = pos.x;
                layoutParams.y = pos.y;
                // TOP|START makes x and y offsets from the top-left corner.
                layoutParams.gravity = Gravity.TOP | Gravity.START;
            }
        }
        return currentView;
    }

    /**
     * Takes effect on the next createAdView; the current view is not moved.
     */
    public final void setPosition(int position)
    {
        this.position = position;
    }

    public final void setCallback(AdCallback callback)
    {
        this.callback = callback;
    }
}
