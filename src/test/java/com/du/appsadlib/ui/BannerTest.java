/*
 * Tests BannerAdView in two ways. First, as a view built by AdViewFactory that calls the host's
 * own click and close listeners. Second, as an auto-display banner that asks the host for offers
 * on a timer, through a listener this test captures in requests. Each test reads the notifications
 * list of the activity's AdsManagerInterface, cleared first, to see which show, click and close
 * events the banner reported.
 */
package com.du.appsadlib.ui;

import static com.du.appsadlib.ui.FloatingAdTest.find;
import static com.du.appsadlib.ui.FloatingAdTest.idle;
import static com.du.appsadlib.ui.FloatingAdTest.offer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.mobovee.ads.MvAdListener;
import com.mobovee.ads.MvOfferInfo;
import com.mobovee.appsalib.adsinterface.AdsManagerInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private Activity activity;
    private List<String> notifications;
    /**
     * Every listener the banner hands to the host's request callback, in order; its size counts
     * the requests made so far.
     */
    private final List<MvAdListener> requests = new ArrayList<MvAdListener>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        notifications = AdsManagerInterface.getAdsManagerInterface(activity).notifications;
        // The list belongs to AdsManagerInterface rather than to this test, so entries left by
        // earlier tests are cleared here.
        notifications.clear();
    }

    @Test
    public void createBannerCallsTheHostsListeners() throws Exception {
        List<String> calls = new ArrayList<String>();
        View view = new AdViewFactory(true).createBanner(activity, offer(activity, "Space Game"),
                v -> calls.add("click"), v -> calls.add("close"));

        FloatingAdTest.assertShowsOffer((BannerAdView) view, "Space Game");
        view.performClick();
        find(view, CloseIconView.class).performClick();
        // Clicking the banner body and then its close icon calls the two host listeners in that
        // order.
        assertEquals(List.of("click", "close"), calls);
    }

    /** A host's layout holding an auto-display banner that asks every refreshSeconds. */
    private BannerAdView autoBanner(long refreshSeconds) {
        // The banner sits in the activity's content layout so that its removal from the parent
        // after a click or close can be checked.
        BannerAdView banner = new BannerAdView(activity, refreshSeconds, requests::add);
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(banner);
        activity.setContentView(layout);
        banner.buildLayout(new AdStatsView(activity), 60);
        return banner;
    }

    @Test
    public void autoDisplayBannerAsksForOffersAndShowsTheFirst() throws Exception {
        BannerAdView banner = autoBanner(30);
        assertEquals(View.GONE, banner.getVisibility());
        // idle(0) runs the first request at once; the next one comes only when the 30 second
        // refresh has passed.
        idle(0);
        assertEquals(1, requests.size());
        // The request carries the banner's own adListener, so answering it feeds the offer
        // straight back into this banner.
        assertSame(banner.adListener, requests.get(0));
        idle(30000);
        assertEquals(2, requests.size());

        requests.get(0).getOfferResult(0, List.of(offer(activity, "Space Game")));
        assertEquals(View.VISIBLE, banner.getVisibility());
        FloatingAdTest.assertShowsOffer(banner, "Space Game");
        assertEquals(List.of("show 7 com.example.game"), notifications);

        banner.performClick();
        // A click records the click notification as the second entry and takes the banner out of
        // its layout.
        assertNull(banner.getParent());
        assertEquals("click 7 com.example.game", notifications.get(1));
    }

    @Test
    public void autoDisplayBannerRules() throws Exception {
        // Ten seconds or less keeps the 60 second refresh.
        BannerAdView banner = autoBanner(10);
        // With 10 seconds asked for, nothing more is requested in the first 59 seconds, and the
        // second request comes at 60.
        idle(59000);
        assertEquals(1, requests.size());
        idle(1000);
        assertEquals(2, requests.size());

        // No offer changes nothing.
        banner.getOfferResult(0, null);
        // A null result and an empty list alike leave the banner hidden and report no show.
        banner.getOfferResult(0, new ArrayList<MvOfferInfo>());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(List.of(), notifications);

        // Close hides and removes the banner.
        banner.getOfferResult(0, List.of(offer(activity, "Space Game")));
        find(banner, CloseIconView.class).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(banner.getParent());
        assertEquals(List.of("show 7 com.example.game", "close 7 com.example.game"), notifications);
    }
}
