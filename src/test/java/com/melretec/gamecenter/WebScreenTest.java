package com.melretec.gamecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melretec.gamecenter.config.GameConfig;
import com.melretec.gamecenter.js.JsBridge;
import com.melretec.gamecenter.module.common.WebActivity;
import com.melretec.gamecenter.module.update.UpdateDialog;
import com.melretec.gamecenter.server.GameCenterServer;
import com.melretec.gamecenter.utils.CrashHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The web shell, the version check and update, the bridge queries, crashes. */
public class WebScreenTest extends AppTestCase {

    private static JsBridge bridge(WebActivity web) {
        return (JsBridge) shadowOf((WebView) web.findViewById(R.id.wv_container)).getJavascriptInterface(JsBridge.interfaceName);
    }

    private void setNetwork(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void loadsLinkShowsLoadingAndErrorAndRetries() {
        Intent intent = new Intent(app, WebActivity.class).putExtra("key_web_link", "http://games.example/h5");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.wv_container);
        assertEquals("http://games.example/h5", shadowOf(webView).getLastLoadedUrl());
        assertTrue(bridge(web) != null);

        View dots = web.findViewById(R.id.player_progress);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://games.example/h5", null);
        assertEquals(View.VISIBLE, dots.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://games.example/h5");
        assertEquals(View.GONE, dots.getVisibility());

        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        View errorLayout = web.findViewById(R.id.lin_net_error);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request("http://cdn.example/logo.png", false), error);
        assertEquals("a failed image keeps the page", View.VISIBLE, webView.getVisibility());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request("http://games.example/h5", true), error);
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        setNetwork(null);
        web.findViewById(R.id.tv_retry).performClick();
        assertEquals(web.getString(R.string.foyogame_net_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, errorLayout.getVisibility());

        setNetwork(network(ConnectivityManager.TYPE_MOBILE));
        webView.loadUrl("about:blank");
        web.findViewById(R.id.tv_retry).performClick();
        assertEquals(View.GONE, errorLayout.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("http://games.example/h5", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void asksForItsPermissionsAgainOnlyWhileTheSystemStillAsks() {
        String[] both = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        shadowOf(app).denyPermissions(both);
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(web).getLastRequestedPermission();
        assertArrayEquals(both, asked.requestedPermissions);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(both[0], true);
        web.onRequestPermissionsResult(1000, both, denied);
        assertNotSame("denied once: asked again", asked, shadowOf(web).getLastRequestedPermission());
        asked = shadowOf(web).getLastRequestedPermission();
        web.onRequestPermissionsResult(1000, new String[0], new int[0]); // the request was cancelled
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(both[0], false);
        web.onRequestPermissionsResult(1000, both, denied); // "don't ask again"
        assertSame(asked, shadowOf(web).getLastRequestedPermission());
    }

    @Test
    public void backAsksThePageAndTwoQuickBacksExitWhenItIntercepts() throws Exception {
        WebActivity web = startWeb();
        WebView webView = web.findViewById(R.id.wv_container);
        web.onBackPressed();
        assertEquals("javascript:returnAndroid.back()", pageCall(web));
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        web.onBackPressed();
        web.onBackPressed();
        assertFalse("the page handles back itself", web.isFinishing());

        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        web.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void versionCheckTellsThePageThereIsNoUpdate() throws Exception {
        WebActivity web = startWeb();
        pumpUntil(() -> String.valueOf(pageCall(web)).contains("isLastVersion"));
        assertEquals("javascript:returnAndroid.receivingVersion({\"isLastVersion\":\"1\",\"curVersionName\":\"2.0\"})", pageCall(web));

        server.stop(); // a failed check answers the same
        ((WebView) web.findViewById(R.id.wv_container)).evaluateJavascript("", null);
        bridge(web).js_checkVersion();
        pumpUntil(() -> String.valueOf(pageCall(web)).contains("isLastVersion"));
        assertEquals("javascript:returnAndroid.receivingVersion({\"isLastVersion\":\"1\",\"curVersionName\":\"2.0\"})", pageCall(web));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionOffersUpdateAndInstallsOnlyAnApkSignedLikeTheApp() throws Exception {
        byte[] apk = GameCenterServer.apkBytes(21, 64 * 1024);
        server.setUpdate("2.1", "0", "发现新版本", "修复若干问题", apk);
        WebActivity web = startWeb();
        pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rela_button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_force).getVisibility());
        assertEquals("2.1", ((TextView) dialog.findViewById(R.id.tv_update_explain)).getText().toString());
        String call = awaitPageCall(web, "receivingVersion({\"data\"");
        assertTrue(call, call.contains("\"isLastVersion\":\"0\"") && call.contains("\"curVersionName\":\"2.0\"") && call.contains("change_ver"));

        // not signed like the app: deleted, nothing installed
        File saved = new File(App.apkDir, "2.1.apk");
        dialog.findViewById(R.id.btn_update).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.frame_progress).getVisibility());
        pumpUntil(() -> !dialog.isShowing());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progress_download)).getProgress());
        assertFalse(saved.exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        // signed like the app: installed through the FileProvider
        Signature[] signatures = {new Signature("0a0b0c0d")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(saved.getAbsolutePath(), archive);
        server.setUpdate("2.1", "1", "发现新版本", "必须更新", apk);
        bridge(web).js_checkVersion();
        pumpUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        UpdateDialog forced = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.rela_button).getVisibility());
        forced.findViewById(R.id.btn_force).performClick();
        pumpUntil(() -> !forced.isShowing());
        assertTrue(saved.exists());
        assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(saved.toPath())));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.melretec.gamecenter.fileprovider/apk/2.1.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void bridgeAnswersNetworkDeviceIdAndTip() throws Exception {
        WebActivity web = startWeb();
        JsBridge bridge = bridge(web);
        setNetwork(network(ConnectivityManager.TYPE_WIFI));
        assertEquals(2, bridge.js_getNetWorkState(""));
        setNetwork(network(ConnectivityManager.TYPE_MOBILE));
        assertEquals(1, bridge.js_getNetWorkState(""));
        setNetwork(null);
        assertEquals(-1, bridge.js_getNetWorkState(""));

        String id = bridge.js_getDeviceId();
        java.lang.reflect.Field cached = com.melretec.gamecenter.utils.AppUtils.class.getDeclaredField("deviceUuid");
        cached.setAccessible(true);
        cached.set(null, null); // a new run of the app
        assertEquals(id, bridge.js_getDeviceId());

        bridge.js_showNetWorkTip("no-such-game", "25M");
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_network_tip);
        assertEquals(20, tip.getText().toString().indexOf("25M"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("javascript:dispatchDownloadHandler()", pageCall(web));
    }

    @Test
    public void crashWritesTraceThenDefaultHandlerRunsAndLogsAreUploaded() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handled = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handled[0] = ex);
        try {
            CrashHandler.getInstance().init(app);
            RuntimeException crash = new RuntimeException("boom in the game list");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(crash, handled[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        File[] traces = new File(app.getExternalCacheDir(), "foyogame/log").listFiles();
        assertEquals(1, traces.length);
        assertTrue(traces[0].getName().matches("crash\\d{14}\\.trace"));
        String trace = new String(Files.readAllBytes(traces[0].toPath()), "UTF-8");
        assertTrue(trace, trace.contains("App Version: 2.0_20") && trace.contains("boom in the game list"));

        CrashHandler.getInstance().uploadLogs();
        pumpUntil(() -> server.crashLogs().size() == 1);
        assertTrue(server.crashLogs().get(0).contains("boom in the game list"));
    }
}
