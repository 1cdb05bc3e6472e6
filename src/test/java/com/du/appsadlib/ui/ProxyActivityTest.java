/*
 * Tests ProxyActivity, the screen a host starts with ProxyActivity.startScreen for an offer and an
 * ad type. Each test starts the screen from a host activity, then pops the intent Android would
 * launch from the application's shadow and builds the activity from it. It then checks the view or
 * dialog shown, the notifications on the host's AdsManagerInterface and any further activity
 * started. A click leads on to a second ProxyActivity with proxy_type 2000, which fetches the
 * offer's file and opens it for viewing.
 */
package com.du.appsadlib.ui;

import static com.du.appsadlib.ui.FloatingAdTest.find;
import static com.du.appsadlib.ui.FloatingAdTest.idle;
import static com.du.appsadlib.ui.FloatingAdTest.offer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.mobovee.ads.MvOfferInfo;
import com.mobovee.appsalib.adsinterface.AdsManagerInterface;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest {

    private Activity host;
    private List<String> notifications;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        notifications = AdsManagerInterface.getAdsManagerInterface(host).notifications;
        // Shared list, cleared so the indexes in later assertions count only this test's events.
        notifications.clear();
    }

    private static Intent nextStarted() {
        // Pops the next intent started on the application, or null if none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen as a host does and launches the intent as Android would. */
    private ProxyActivity launch(int type, int suitType) throws Exception {
        ProxyActivity.startScreen(host, offer(host, "Space Game"), type, suitType, false);
        Intent intent = nextStarted();
        // setup runs create, start and resume, so the screen has built its views and recorded its
        // show notification.
        return Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
    }

    private void assertInstallerStarted(Activity screen) {
        Intent installer = nextStarted();
        assertEquals(ProxyActivity.class.getName(), installer.getComponent().getClassName());
        // The click started another ProxyActivity as installer, given the offer's URL under
        // apppath.
        assertEquals(2000, installer.getIntExtra("proxy_type", 0));
        assertEquals("http://127.0.0.1/game.apk", installer.getStringExtra("apppath"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void overlayShowsTheOfferAndHandlesInstallAndClose() throws Exception {
        ProxyActivity screen = launch(1001, 0);
        assertEquals(List.of("show 7 com.example.game"), notifications);
        BannerAdView banner = find(screen.getWindow().getDecorView(), BannerAdView.class);
        FloatingAdTest.assertShowsOffer(banner, "Space Game");

        banner.performClick();
        // Index 1, right after the show recorded at launch.
        assertEquals("click 7 com.example.game", notifications.get(1));
        assertInstallerStarted(screen);

        screen = launch(1013, 0);
        find(screen.getWindow().getDecorView(), CloseIconView.class).performClick();
        // Index 3: the first screen's show and click, then this screen's show, come before the
        // close.
        assertEquals("close 7 com.example.game", notifications.get(3));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dialogsCloseByThemselvesOrStay() throws Exception {
        ProxyActivity closing = launch(1002, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Space Game", shadowOf(dialog).getTitle().toString());
        assertEquals("A game to try", shadowOf(dialog).getMessage().toString());
        // Type 1002 finishes by itself at 5 s: not yet at 4.9 s, finished at 5.0 s.
        idle(4900);
        assertFalse(closing.isFinishing());
        idle(100);
        assertTrue(closing.isFinishing());

        ProxyActivity staying = launch(1003, 0);
        // Type 1003 is still open after 10 s and finishes only through a button.
        idle(10000);
        assertFalse(staying.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Index 2: the shows from both launches come first.
        assertEquals("click 7 com.example.game", notifications.get(2));
        assertInstallerStarted(staying);

        launch(1009, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Index 4: the 1009 launch added its show at index 3, and the negative button records the
        // close.
        assertEquals("close 7 com.example.game", notifications.get(4));
    }

    @Test
    public void dispatchRules() throws Exception {
        // The suit type wins over the ad type.
        ShadowAlertDialog.reset();
        // Type 1001 alone shows the overlay banner, but with suit type 10004 it shows a dialog
        // that does not close by itself.
        ProxyActivity dialog = launch(1001, 10004);
        assertEquals("Space Game", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        idle(10000);
        assertFalse(dialog.isFinishing());

        // 9001 loads the offer's page; back goes back in it first.
        ProxyActivity web = launch(9001, 0);
        WebView webView = find(web.getWindow().getDecorView(), WebView.class);
        assertEquals("http://127.0.0.1/game.apk", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).setCanGoBack(true);
        // Back is consumed while the page can go back: goBack is called once and the screen stays
        // open.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(web.isFinishing());

        // Type 1005 has finished by the end of setup.
        assertTrue(launch(1005, 0).isFinishing());

        ProxyActivity.startScreen(host, null, 1001, 0, false);
        // A null offer starts no activity.
        assertNull(nextStarted());
    }

    private static void awaitFinishing(Activity activity) throws InterruptedException {
        // The fetch completes outside the looper and reports back through it, so each round runs
        // posted tasks and sleeps 5 ms, for about ten seconds at most.
        for (int i = 0; i < 2000 && !activity.isFinishing(); i++) {
            idle(0);
            Thread.sleep(5);
        }
        assertTrue(activity.isFinishing());
    }

    private ProxyActivity install(String url) {
        Intent intent = new Intent(host, ProxyActivity.class);
        intent.putExtra("proxy_type", 2000);
        // The offer is stored with ad type 1001; its URL is where the installer fetches from.
        ProxyActivity.putOfferExtras(new MvOfferInfo(7, "com.example.game", "Space Game", "", null, url, 90, 1), intent, 1001);
        return Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
    }

    @Test
    public void installerFetchesTheAppAndOpensIt() throws Exception {
        byte[] apk = "PK fake apk bytes".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            // Only /game.apk has a context; any other path gets HttpServer's 404.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ProxyActivity screen = install(base + "/game.apk");
            awaitFinishing(screen);
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/vnd.android.package-archive", view.getType());
            // The file opened for viewing holds exactly the bytes the server sent.
            assertArrayEquals(apk, Files.readAllBytes(new File(view.getData().getPath()).toPath()));

            // A failed fetch finishes without opening anything.
            awaitFinishing(install(base + "/missing.apk"));
            // No view intent follows a failed fetch.
            assertNull(nextStarted());
        } finally {
            server.stop(0);
        }
    }
}
