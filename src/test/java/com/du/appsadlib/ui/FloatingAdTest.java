/*
 * Tests the floating ad windows that FloatingAdManager adds through the window manager: full-width
 * banners and draggable cards built by AdViewFactory. The shown view is kept in the static
 * bannerView, so a manager acts on whatever view was shown last, even one that another manager put
 * up. Timing is driven by advancing Robolectric's main looper with idle. The static helpers offer,
 * find, assertShowsOffer and idle are also imported by the other ui tests.
 */
package com.du.appsadlib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.mobovee.ads.MvOfferInfo;
import com.mobovee.appsalib.adsinterface.AdsManagerInterface;
import com.mobovee.utils.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import ads.plugin.AdsConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatingAdTest {

    private Activity activity;
    private List<String> notifications;

    /** An offer with an 8 x 8 icon file, as a host would build it. */
    static MvOfferInfo offer(Context context, String name) throws Exception {
        // The same cache file is rewritten on each call, so every offer built here points at an 8
        // x 8 PNG icon.
        File icon = new File(context.getCacheDir(), "icon.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(icon)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // assertShowsOffer expects a banner's stats line to read "4.5/5  12000 downloads" for the
        // 90 and 12000 given here.
        return new MvOfferInfo(7, "com.example.game", name, "A game to try", icon.getPath(),
                "http://127.0.0.1/game.apk", 90, 12000);
    }

    /**
     * Depth-first search that checks the view itself first, then each child in order, and returns
     * the first match or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void assertShowsOffer(AdBaseView view, String name) {
        assertEquals(name, view.titleView.getText().toString());
        // A width of 8 shows the icon was decoded from the offer's file.
        assertEquals(8, ((BitmapDrawable) view.iconView.getDrawable()).getBitmap().getWidth());
        // Only banners are checked for description, stats, close icon and ad mark; a card is
        // checked for title and icon alone.
        if (view instanceof BannerAdView) {
            assertEquals("A game to try", view.descriptionView.getText().toString());
            assertEquals("4.5/5  12000 downloads", find(view, AdStatsView.class).getText().toString());
            assertEquals(View.VISIBLE, find(view, CloseIconView.class).getVisibility());
            assertEquals("Ad", find(view, AdMarkView.class).getText().toString());
        }
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due; idle(0)
        // runs only what is already posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Static state on FloatingAdManager, cleared so nothing from an earlier test's activity
        // carries into this one.
        FloatingAdManager.windowManager = null;
        notifications = AdsManagerInterface.getAdsManagerInterface(activity).notifications;
        notifications.clear();
    }

    private AdBaseView show(AdViewFactory factory, boolean autoHide, boolean allowClick) throws Exception {
        FloatingAdManager manager = new FloatingAdManager(activity, factory);
        // Three seconds is the display time that the auto-hide checks measure against.
        manager.setDisplayDuration(3);
        manager.show(offer(activity, "Space Game"), autoHide, allowClick);
        // The window is added by a posted task, so the looper must run before the view is
        // attached.
        idle(0);
        // Read from the static field, which holds whatever view the latest show put up.
        return FloatingAdManager.bannerView;
    }

    @Test
    public void floatingBannerShowsTheOfferAndHandlesClickAndClose() throws Exception {
        AdBaseView banner = show(new AdViewFactory(true), false, true);

        assertTrue(banner.isAttachedToWindow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) banner.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        // A banner spans the full width and is 60 dp tall.
        assertEquals(DisplayUtils.dpToPx(activity, 60), params.height);
        assertShowsOffer(banner, "Space Game");
        assertEquals(List.of("show 7 com.example.game"), notifications);

        // A click records the click notification and removes the window once the looper runs.
        banner.performClick();
        idle(0);
        assertFalse(banner.isAttachedToWindow());
        assertEquals(List.of("show 7 com.example.game", "click 7 com.example.game"), notifications);

        banner = show(new AdViewFactory(true), false, true);
        find(banner, CloseIconView.class).performClick();
        idle(0);
        assertFalse(banner.isAttachedToWindow());
        assertEquals(3, notifications.size());
    }

    @Test
    public void floatingBannerHidesReplacesAndAutoHides() throws Exception {
        AdViewFactory factory = new AdViewFactory(true);
        FloatingAdManager manager = new FloatingAdManager(activity, factory);
        AdBaseView first = show(factory, false, true);
        // This manager never showed anything, yet hiding it hides the first banner: visibility
        // acts on the shared static view.
        manager.setHidden(true);
        assertEquals(View.GONE, first.getVisibility());
        manager.setHidden(false);
        assertEquals(View.VISIBLE, first.getVisibility());

        // A new show replaces the view on screen and detaches the old one.
        AdBaseView second = show(factory, true, true);
        assertNotSame(first, second);
        assertFalse(first.isAttachedToWindow());
        // Still attached at 2.9 s of the 3 s duration, and gone by 3.1 s with bannerView cleared.
        idle(2900);
        assertTrue(second.isAttachedToWindow());
        idle(200);
        assertFalse(second.isAttachedToWindow());
        assertNull(FloatingAdManager.bannerView);

        // Shown again before it hides, the ad stays its full time from the second show.
        manager.setDisplayDuration(3);
        manager.show(offer(activity, "Space Game"), true, true);
        idle(2000);
        // The second show at 2 s restarts the timer: at 3.1 s after the first show the ad is still
        // up, and it is gone by 5.1 s, past 2 + 3 s.
        manager.show(offer(activity, "Space Game"), true, true);
        idle(1100);
        assertTrue(FloatingAdManager.bannerView.isAttachedToWindow());
        idle(2000);
        assertNull(FloatingAdManager.bannerView);
    }

    @Test
    public void bannerPositions() throws Exception {
        AdViewFactory factory = new AdViewFactory(true);
        factory.setPosition(1);
        show(factory, false, true);
        // Position 1 anchors at top centre with x of 30 dp, 2 centres it with x of 0, and 9 ends
        // at bottom centre; layoutParams holds the values from the latest show.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, factory.layoutParams.gravity);
        assertEquals(DisplayUtils.dpToPx(activity, 30), factory.layoutParams.x);
        factory.setPosition(2);
        show(factory, false, true);
        assertEquals(Gravity.CENTER, factory.layoutParams.gravity);
        assertEquals(0, factory.layoutParams.x);
        factory.setPosition(9);
        show(factory, false, true);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, factory.layoutParams.gravity);
    }

    @Test
    public void floatingCardShowsScrollsDragsAndTaps() throws Exception {
        AdViewFactory factory = new AdViewFactory(false);
        factory.setPosition(2);
        // Long enough to overflow the card, so AdIconLayout has to scroll it.
        String title = "A title far wider than the card it stands on, which has to scroll back and forth to be read in full";
        FloatingAdManager manager = new FloatingAdManager(activity, factory);
        manager.show(offer(activity, title), false, true);
        idle(0);
        AdBaseView card = FloatingAdManager.bannerView;

        assertTrue(card instanceof AdCardView);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) card.getLayoutParams();
        // A card is a fixed 88 x 108 dp window, and position 2 puts it at y 0.
        assertEquals(DisplayUtils.dpToPx(activity, 88), params.width);
        assertEquals(DisplayUtils.dpToPx(activity, 108), params.height);
        assertEquals(0, params.y);
        assertShowsOffer(card, title);

        // The title scrolls to its end, back to its start, and on again.
        AdIconLayout layout = find(card, AdIconLayout.class);
        int turns = 0;
        boolean back = false;
        // Steps the clock 50 ms at a time, up to 20000 steps, counting each change of
        // scrollingBack: to the end, back to the start and on again make three turns.
        for (int i = 0; i < 20000 && turns < 3; i++) {
            idle(50);
            if (layout.scrollingBack != back) {
                back = layout.scrollingBack;
                turns++;
            }
        }
        assertEquals(3, turns);

        // A drag moves the window; a tap is a click, which dismisses the card.
        int x = params.x;
        // Down at (10, 10) then move to (60, 50) is a drag of (50, 40), so the window moves by
        // that much: x by 50 and y from 0 to 40, with the card still up.
        touch(card, MotionEvent.ACTION_DOWN, 10, 10);
        touch(card, MotionEvent.ACTION_MOVE, 60, 50);
        touch(card, MotionEvent.ACTION_UP, 60, 50);
        assertEquals(x + 50, ((WindowManager.LayoutParams) card.getLayoutParams()).x);
        assertEquals(40, ((WindowManager.LayoutParams) card.getLayoutParams()).y);
        assertTrue(card.isAttachedToWindow());
        // Down and up at the same point is a tap, taken as a click, which dismisses the card once
        // the looper runs.
        touch(card, MotionEvent.ACTION_DOWN, 10, 10);
        touch(card, MotionEvent.ACTION_UP, 10, 10);
        idle(0);
        assertFalse(card.isAttachedToWindow());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, with no meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void cardRules() throws Exception {
        // Positions 1 to 5 pick an anchor: 1 is the left edge, half way down.
        AdViewFactory factory = new AdViewFactory(false);
        factory.setPosition(1);
        AdBaseView card = show(factory, false, false);
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(0, factory.layoutParams.x);
        // Position 1 puts the card at x 0 and its y at half the screen height less 40 dp, for
        // example 800 px less 40 dp on a 1600 px screen.
        assertEquals(screenHeight / 2 - DisplayUtils.dpToPx(activity, 40), factory.layoutParams.y);

        // A title narrower than the card keeps its full width.
        TextView title = find(card, AdIconLayout.class).getTitleView();
        // A title that fits is only as wide as its measured text.
        assertEquals((int) title.getPaint().measureText("Space Game"), title.getWidth());

        // With allowClick off, the outside-click switch decides; switched off, the card takes no clicks.
        assertTrue(card.hasOnClickListeners());
        // AdsConfig.config is shared, so the switch is put back in the finally block.
        AdsConfig.config.outsideClickEnabled = false;
        try {
            assertFalse(show(factory, false, false).hasOnClickListeners());
        } finally {
            AdsConfig.config.outsideClickEnabled = true;
        }
    }
}
