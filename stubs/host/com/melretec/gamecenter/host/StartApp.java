/*
 * The start command's host part (Robolectric stands in for the device here): starts the server
 * stand-in on GameConfig's address, then the manifest's launcher activity, runs its countdown
 * through to the web screen and prints what each screen shows. Run by the README's start command.
 */
package com.melretec.gamecenter.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melretec.gamecenter.R;
import com.melretec.gamecenter.config.GameConfig;
import com.melretec.gamecenter.server.GameCenterServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameCenterServer server = new GameCenterServer(URI.create(GameConfig.serverUrl).getPort());
        try {
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            Intent main = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
            Class<? extends Activity> launcher = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
            Activity splash = Robolectric.buildActivity(launcher, main).setup().get();
            run(500);
            show("launcher " + launcher.getSimpleName(), splash);
            run(3500);
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("countdown over: splash finishing=" + splash.isFinishing() + ", opens " + next.getComponent().getClassName());
            Activity web = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            run(500);
            WebView webView = web.findViewById(R.id.wv_container);
            String link = shadowOf(webView).getLastLoadedUrl();
            shadowOf(webView).getWebViewClient().onPageStarted(webView, link, null);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, link);
            run(500);
            show(web.getClass().getSimpleName(), web);
            System.out.println("  page link: \"" + link + "\"");
            System.out.println("  bridge: " + shadowOf(webView).getJavascriptInterface("FoyoGameJs").getClass().getSimpleName());
            System.out.println("  last script to the page: " + shadowOf(webView).getLastEvaluatedJavascript());
        } finally {
            server.stop();
        }
    }

    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private static void show(String title, Activity activity) {
        System.out.println("== " + title);
        print(activity.getWindow().getDecorView(), activity, "  ");
    }

    private static void print(View view, Activity activity, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? activity.getResources().getResourceEntryName(view.getId()) : null;
        if (id != null || view instanceof TextView) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "") + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity, indent + "  ");
            }
        }
    }
}
