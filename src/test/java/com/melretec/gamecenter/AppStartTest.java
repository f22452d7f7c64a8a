/*
 * Checks that the launcher's entry activity always hands over to WebActivity, and only once,
 * whether the countdown runs out, the skip button is pressed or the banner is tapped. It also
 * checks that the banner image comes from the server that AppTestCase starts. Each test builds the
 * splash through startSplash, then moves the main looper forward with pump or pumpUntil, because
 * the countdown and the banner answer both arrive as main-thread work. bannerTapLink runs twice
 * within one test, each time with its own banner setting and a fresh splash.
 */
package com.melretec.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.melretec.gamecenter.module.common.WebActivity;
import com.melretec.gamecenter.module.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** The launcher's splash hands over to the web screen. */
public class AppStartTest extends AppTestCase {

    /**
     * Resolves the launch intent the way the launcher would and asserts it names SplashActivity,
     * so a manifest change that makes another activity the entry point fails here; setup() takes
     * the splash through create, start and resume before it is returned.
     */
    private SplashActivity startSplash() {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, main).setup().get();
    }

    @Test
    public void countdownOpensWebScreen() {
        SplashActivity splash = startSplash();
        // 2900 ms of looper time passes without a start, and another 300 ms (3200 in all) starts
        // one, so the countdown must fire between 2.9 s and 3.2 s.
        pump(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        pump(300);
        WebActivity web = next(splash, WebActivity.class);
        assertTrue(splash.isFinishing());
        // A countdown start carries no banner link, and the page the web screen reports last
        // loading is the empty string.
        assertEquals("", shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_container)).getLastLoadedUrl());
    }

    @Test
    public void skipOpensWebScreenOnce() {
        SplashActivity splash = startSplash();
        splash.findViewById(R.id.tv_jump).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // 4000 ms covers any remaining countdown; because getNextStartedActivity consumed the
        // skip's intent, a null here proves the skip stopped the countdown from starting a second
        // web screen.
        pump(4000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Taps the banner once it has arrived; returns the link the web screen is opened with, once. */
    private String bannerTapLink(String url, String gid) throws Exception {
        server.setBanner(url, gid, null);
        SplashActivity splash = startSplash();
        // The tap is retried on every looper slice until one finishes the splash, so the test
        // never has to know when the banner answer was handled.
        pumpUntil(() -> {
            splash.findViewById(R.id.iv_banner).performClick();
            return splash.isFinishing();
        });
        // Reading the intent consumes it, so the null check after the 4000 ms pump sees only
        // starts made after the tap.
        String link = shadowOf(splash).getNextStartedActivity().getStringExtra("key_web_link");
        pump(4000);
        assertNull("the countdown opens no second web screen", shadowOf(splash).getNextStartedActivity());
        return link;
    }

    @Test
    public void bannerTapOpensItsLinkOrTheGameDetail() throws Exception {
        assertEquals("http://games.example/event", bannerTapLink("http://games.example/event", "1001"));
        assertEquals("http://games.example/?showdetail=1001", bannerTapLink("", "1001"));
    }

    @Test
    public void servedBannerIsShown() throws Exception {
        // A solid 64x32 PNG is drawn in memory so the server hands Glide real image bytes to
        // decode.
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 64, 32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.setBanner("", "", png.toByteArray());
        ImageView banner = startSplash().findViewById(R.id.iv_banner);
        // the default shows while loading and on failure; the served image fades in over it
        pumpUntil(() -> banner.getDrawable() instanceof TransitionDrawable);
        // Layer 1 is the drawable being faded in, so it must be Glide's bitmap built from the PNG
        // served above.
        assertTrue(((TransitionDrawable) banner.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
    }

    @Test
    public void failedBannerRequestShowsTheDefaultBanner() throws Exception {
        // With the server stopped before the splash starts, the banner request fails; the test
        // passes once any drawable is set, and otherwise fails on pumpUntil's 30 s timeout.
        server.stop();
        SplashActivity splash = startSplash();
        android.widget.ImageView banner = splash.findViewById(R.id.iv_banner);
        pumpUntil(() -> banner.getDrawable() != null);
    }
}
