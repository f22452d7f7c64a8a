/*
 * Base for the app's Robolectric tests. Before each test it sets up the device state: granted
 * permissions, mounted external storage and a fixed ANDROID_ID. It also clears FileProvider's
 * static root cache and starts a GameCenterServer with port 0, whose base URL replaces
 * GameConfig.serverUrl; after the test it stops that server. Subclasses drive screens through the
 * static helpers: pump and pumpUntil move the main looper forward, startWeb walks from the launch
 * intent to a ready WebActivity, and next, pageCall, awaitPageCall and returnResult follow intents
 * and page scripts between activities.
 */
package com.melretec.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.melretec.gamecenter.config.GameConfig;
import com.melretec.gamecenter.module.common.WebActivity;
import com.melretec.gamecenter.module.splash.SplashActivity;
import com.melretec.gamecenter.server.GameCenterServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh server stand-in, and drives screens the way the device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * A new instance is made for every test, so banner or file settings made in one test never
     * reach the next.
     */
    protected GameCenterServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Fetched again per test because Robolectric gives each test a fresh Application.
        app = RuntimeEnvironment.getApplication();
        // the user has granted what WebActivity asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's own id, and its mounted storage, where it was in the app's earlier runs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is rooted at the parent of GameConfig.cacheDir, so the cache directory
        // sits directly under the storage root.
        ShadowEnvironment.setExternalStorageDirectory(new File(GameConfig.cacheDir).getParentFile().toPath());
        // each test is a new run of the app: the FileProvider learns its roots afresh
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static; without clearing it, roots resolved in an earlier test of
        // the same JVM would be reused against this test's storage.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A fixed ANDROID_ID gives code that reads the device id the same value in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d7e1f20a3b4c6d8");
        server = new GameCenterServer(0);
        // The app reads its server address from GameConfig.serverUrl, so this must be set before
        // any activity is built.
        GameConfig.serverUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        // This also runs after tests that stopped the server themselves, such as
        // failedBannerRequestShowsTheDefaultBanner, so stop is called twice there.
        server.stop();
    }

    /** Runs main-looper work (answers come from other threads) until done; fails after 30 s. */
    protected static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        // The 30 s deadline is wall-clock, not looper time. Each pass moves the looper 10 ms
        // forward, then sleeps 5 ms of real time so worker threads such as the server and
        // downloader can post their answers. The condition is checked before the first pass, so
        // one that is already true returns at once.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    protected static void pump(long millis) {
        // Moves the main looper clock forward by millis and runs every task due within that span,
        // with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The app started from its launcher, the splash skipped: the web screen, its page loaded and told the version. */
    protected WebActivity startWeb() throws InterruptedException {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
        // Skip is clicked so no countdown has to pass.
        splash.findViewById(R.id.tv_jump).performClick();
        WebActivity web = next(splash, WebActivity.class);
        WebView webView = web.findViewById(R.id.wv_container);
        // Robolectric's WebView loads nothing, so the client's page-started and page-finished
        // callbacks are called by hand, with an empty URL, to set off what the app does once its
        // page is ready.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "", null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
        // Returns only after the version has been sent, so tests begin from a page that has had
        // its first call.
        awaitPageCall(web, "receivingVersion({");
        return web;
    }

    /** The last script the app ran in the page. */
    protected static String pageCall(Activity web) {
        // The 10 ms pump lets posted script work run before the last script is read; the result
        // may be null if nothing has run yet.
        pump(10);
        return shadowOf((WebView) web.findViewById(R.id.wv_container)).getLastEvaluatedJavascript();
    }

    /** Waits until the app runs a script in the page that starts with returnAndroid.call. */
    protected static String awaitPageCall(Activity web, String call) throws InterruptedException {
        // String.valueOf turns a null result into "null" so startsWith cannot throw; only the most
        // recent script is compared on each pass.
        pumpUntil(() -> String.valueOf(pageCall(web)).startsWith("javascript:returnAndroid." + call));
        return pageCall(web);
    }

    /** Starts the activity that from opened last, which must be of type. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the next started intent, so calling next twice for one start fails with "no
        // activity started".
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished child's result back to the activity that started it for a result. */
    protected static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // The child's own intent is passed as the request, so the parent's shadow can match it to
        // its startActivityForResult call and deliver onActivityResult with the child's result
        // code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
