/*
 * Shows a splash screen with a three-second circular countdown and a banner image fetched from the
 * server, then opens WebActivity. onCreate styles the status bar, starts the countdown in
 * initViews and then requests banner data in fetchSplashInfo. The reply fills linkUrl, gid and
 * imageUrl, which onBannerClick reads later. Three paths leave the screen: the countdown reaching
 * 100, a tap on the skip circle, or a banner tap that has a link. The skipped flag stops the
 * countdown from starting WebActivity a second time after either tap.
 */
package com.melretec.gamecenter.module.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melretec.gamecenter.R;
import com.melretec.gamecenter.callback.JsCallback;
import com.melretec.gamecenter.utils.Logger;
import com.melretec.gamecenter.utils.StatusBarUtils;
import com.melretec.gamecenter.module.BaseActivity;
import com.melretec.gamecenter.module.common.WebActivity;
import com.melretec.gamecenter.network.HttpUtils;
import com.melretec.gamecenter.network.ImageLoader;
import com.melretec.gamecenter.widget.CircleProgressbar;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private FrameLayout frameContainer;
    private CircleProgressbar circleProgress;
    private ImageView bannerView;

    /**
     * Set by the skip tap and the banner tap so that the countdown reaching 100 does not call
     * enterMain a second time.
     */
    private boolean skipped = false;

    /**
     * Same object as this; used to build intents and to finish the screen from the callbacks.
     */
    private Activity activity;
    /**
     * Filled from the banner response and null until it arrives; optString stores an empty string
     * for any key the response lacks.
     */
    private String linkUrl, gid, imageUrl, isDownload;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_splash);
        StatusBarUtils.setStatusBarColor(this,
                Color.TRANSPARENT,
                Color.parseColor("#33000000"));
        StatusBarUtils.setSystemBarsStyle(this, true, true);
        initViews();
        // The countdown is already running when this request goes out, so the screen can close
        // before a slow reply shows any banner.
        fetchSplashInfo();
    	//关闭调试
        Logger.setEnabled(false);         
       
    }

    private void initViews() {

        frameContainer = findViewById(R.id.frame_container);

        circleProgress = findViewById(R.id.tv_jump);
        circleProgress.setOutLineColor(Color.TRANSPARENT);
        circleProgress.setInCircleColor(Color.parseColor("#E6261810"));
        circleProgress.setProgressColor(Color.parseColor("#ffffff"));
        circleProgress.setProgressLineWidth(5);
        circleProgress.setProgressType(CircleProgressbar.ProgressType.COUNT);
        circleProgress.setTimeMillis(3000);
        circleProgress.start();
        bannerView = findViewById(R.id.iv_banner);

        // Ticks reach onCountdownTick, which acts only when the reported type is 1 and progress is
        // 100.
        circleProgress.setProgressListener(1, this::onCountdownTick);
        circleProgress.setOnClickListener(this::onSkipClick);
        bannerView.setOnClickListener(this::onBannerClick);
    }

    /**
     * Ends the splash when the countdown completes, unless a tap has already set skipped and
     * started its own activity.
     */
    private void onCountdownTick(int progressType, int progress) {
        if (progressType == 1 && progress == 100 && !skipped) {
            enterMain();
        }
    }

    private void onSkipClick(View view) {
        skipped = true;
        enterMain();
    }

    private void onBannerClick(View view) {
        if (!TextUtils.isEmpty(linkUrl)) {
            skipped = true;
            Intent webIntent = new Intent(activity, WebActivity.class);
            webIntent.putExtra("key_web_link", linkUrl);
            startActivity(webIntent);
            activity.finish();
        } else if (!TextUtils.isEmpty(gid)) {
            skipped = true;
            Intent webIntent = new Intent(activity, WebActivity.class);
            webIntent.putExtra("key_web_link", "http://games.example/?showdetail="+gid);
            startActivity(webIntent);
            activity.finish();
        }
    }

    private void fetchSplashInfo() {
        HttpUtils.getInstance().requestWelcomeBanner(new JsCallback() {
            @Override
            public void sendResult(JSONObject result) {
                // A null result leaves the fields unchanged and loads nothing.
                if (result != null) {
                    imageUrl = result.optString("img");
                    linkUrl = result.optString("url");
                    isDownload = result.optString("is_download");
                    gid = result.optString("gid");
                    loadBanner();
                }
            }

            @Override
            public void sendStatus(int state, String msg) {
                // Status reports also call loadBanner, so the image loader gets whatever imageUrl
                // holds (null if no result came) together with the default banner resource.
                loadBanner();
            }
        });
    }

    private void loadBanner() {
        ImageLoader.getInstance().loadImage(activity, imageUrl, bannerView, R.mipmap.foyogame_default_banner);
    }

    /**
     * Starts WebActivity with no link extra, then finishes the splash so Back does not return to
     * it.
     */
    private void enterMain() {
        Intent intent = new Intent(activity, WebActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        // Detaches the banner from the image loader before the base class tears the activity down.
        ImageLoader.getInstance().clearView(bannerView);
        super.onDestroy();
    }

    @Override
    public void onExtraInit() {

    }
}
