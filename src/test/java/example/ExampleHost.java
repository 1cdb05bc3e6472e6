/*
 * Drives each kind of ad the way a host app would and prints what ends up on screen. It covers a
 * floating banner and a floating card through FloatingAdManager, an auto-display BannerAdView
 * whose offer request is answered at once, an ad screen through ProxyActivity, and a plain GET
 * through HttpTaskManager against a local server. Views are read back as lists of visible text,
 * and floating windows are found through Robolectric's shadow of the activity's window manager.
 * Nothing is asserted: the printed lines, ending with the notifications AdsManagerInterface
 * recorded, are the result.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.du.appsadlib.ui.AdStatsView;
import com.du.appsadlib.ui.AdViewFactory;
import com.du.appsadlib.ui.BannerAdView;
import com.du.appsadlib.ui.FloatingAdManager;
import com.du.appsadlib.ui.ProxyActivity;
import com.mobovee.ads.MvOfferInfo;
import com.mobovee.appsalib.adsinterface.AdsManagerInterface;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ads.plugin.ErrorType;
import ads.plugin.HttpMethod;
import ads.plugin.HttpTask;
import ads.plugin.HttpTaskManager;
import ads.plugin.TaskCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * An example host app: shows each kind of ad through the library and prints what it shows. Run it
 * with: mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * Collects the text of each visible TextView depth-first into found; only the view's own
     * visibility is checked, not its parents'.
     */
    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printWindows(String what, Activity activity) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // Skips the activity's own window, so only the added ad windows print.
            if (view != activity.getWindow().getDecorView()) {
                System.out.println(what + ": " + view.getClass().getSimpleName() + " " + texts(view, new ArrayList<String>()));
            }
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File icon = new File(activity.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            // A 48 x 48 PNG icon for the offer to point at.
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MvOfferInfo offer = new MvOfferInfo(7, "com.example.game", "Space Game", "A game to try",
                icon.getPath(), "http://127.0.0.1/game.apk", 90, 12000);

        FloatingAdManager banner = new FloatingAdManager(activity, new AdViewFactory(true));
        banner.show(offer, false, true);
        // The window is added by a posted task, so idle runs before printing; dismiss is also
        // followed by idle so the next show starts with nothing on screen.
        idle();
        printWindows("floating banner", activity);
        banner.dismiss();
        idle();

        AdViewFactory cardFactory = new AdViewFactory(false);
        // Position 5 is passed to the card factory as a host would choose it.
        cardFactory.setPosition(5);
        FloatingAdManager card = new FloatingAdManager(activity, cardFactory);
        card.show(offer, false, true);
        idle();
        printWindows("floating card", activity);
        card.dismiss();
        idle();

        // The host answers the banner's request for offers at once.
        BannerAdView autoBanner = new BannerAdView(activity, 30, listener -> listener.getOfferResult(0, List.of(offer)));
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(autoBanner);
        activity.setContentView(layout);
        autoBanner.buildLayout(new AdStatsView(activity), 0);
        idle();
        System.out.println("auto-display banner: " + texts(autoBanner, new ArrayList<String>()));

        ProxyActivity.startScreen(activity, offer, 1001, 0, false);
        Intent screenIntent = shadowOf(activity.getApplication()).getNextStartedActivity();
        ProxyActivity screen = Robolectric.buildActivity(ProxyActivity.class, screenIntent).setup().get();
        // Reads the screen's content view, which leaves out the window decor.
        System.out.println("ad screen: " + texts(screen.findViewById(android.R.id.content), new ArrayList<String>()));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/offers", exchange -> {
            byte[] body = "[{\"offerId\":7}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Counted down on finish or on error, so the wait ends either way.
        CountDownLatch done = new CountDownLatch(1);
        // The manager has to be initialised before submit.
        HttpTaskManager.getInstance().init(activity);
        HttpTaskManager.getInstance().submit(new HttpTask(1, null, "http://127.0.0.1:" + server.getAddress().getPort() + "/offers",
                HttpMethod.METHOD_GET, new TaskCallback() {
                    public void onStart(int id, Object tag) { }
                    // An error is written into the same buffer, so it shows up in the printed
                    // line.
                    public void onError(int id, ErrorType errorType, Object tag) { received.writeBytes(("error " + errorType).getBytes()); done.countDown(); }
                    public void onFinish(int id, Object tag) { done.countDown(); }
                    public void onData(byte[] data, int size) { received.write(data, 0, size); }
                }));
        // Waits at most ten seconds; the result is ignored, so a timeout still prints whatever
        // arrived.
        done.await(10, TimeUnit.SECONDS);
        server.stop(0);
        System.out.println("HttpTaskManager fetched: " + received.toString(StandardCharsets.UTF_8));

        System.out.println("AdsManagerInterface recorded: " + AdsManagerInterface.getAdsManagerInterface(activity).notifications);
    }
}
