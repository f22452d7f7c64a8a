/*
 * Hosts a web page in a WebView with a JavaScript bridge and relays native events into that page.
 * onCreate asks for phone-state and storage permissions, sets up the WebView, loads the link
 * passed in the intent, registers listeners with CallbackHolder and DownloadReceiver, and finally
 * starts a version check. Each native event (login, payment, download state, package names,
 * version info) is forwarded through JsBridge together with the WebView and a WebHandler. The
 * version result and the first page load meet through the shared pageLoaded and updateInfo fields,
 * so whichever finishes second delivers the version info to the page. A newer version opens an
 * UpdateDialog, and its downloaded APK is installed only if its package name and signatures match
 * this app's.
 */
package com.melretec.gamecenter.module.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melretec.gamecenter.App;
import com.melretec.gamecenter.R;
import com.melretec.gamecenter.js.JsBridge;
import com.melretec.gamecenter.callback.DownloadStateListener;
import com.melretec.gamecenter.callback.ResultCallback;
import com.melretec.gamecenter.download.DownloadTasksManager;
import com.melretec.gamecenter.config.GameConfig;
import com.melretec.gamecenter.manager.CallbackHolder;
import com.melretec.gamecenter.module.BaseActivity;
import com.melretec.gamecenter.module.login.LoginResult;
import com.melretec.gamecenter.module.update.UpdateDialog;
import com.melretec.gamecenter.module.update.UpdateResponse;
import com.melretec.gamecenter.network.NetworkUtils;
import com.melretec.gamecenter.network.ResponseCallback;
import com.melretec.gamecenter.network.UserApi;
import com.melretec.gamecenter.receiver.DownloadReceiver;
import com.melretec.gamecenter.utils.AppUtils;
import com.melretec.gamecenter.utils.GsonHolder;
import com.melretec.gamecenter.utils.LoginRecords;
import com.melretec.gamecenter.utils.Logger;
import com.melretec.gamecenter.utils.StatusBarUtils;
import com.melretec.gamecenter.widget.FoyoGameProgress;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    private WebView webView;
    private LinearLayout errorLayout;
    private TextView retryButton;
    /**
     * Link from the intent extra key_web_link; kept so a retry can reload it, and replaced by an
     * empty string when absent.
     */
    private String url = "";
    /**
     * Set true by the first onPageFinished; from then on a version result is pushed to the page as
     * soon as it arrives instead of waiting for the page.
     */
    private boolean pageLoaded = false;
    private Activity activity;
    private FoyoGameProgress loadingProgress;
    private JsBridge jsBridge;
    /**
     * Passed with the WebView to every JsBridge post call; it holds only a weak reference to this
     * activity.
     */
    private WebHandler handler;
    /**
     * Builder of the dialog opened only when a newer version exists; it stays null otherwise, so
     * the download callbacks check it before use.
     */
    private UpdateDialog.Builder updateDialog = null;
    /**
     * Version JSON for the page; empty until the version check answers, and onPageFinished sends
     * it only once it is non-empty.
     */
    private String updateInfo = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_web);

        StatusBarUtils.setStatusBarColor(this, 0, Color.parseColor("#33000000"));
        StatusBarUtils.setSystemBarsStyle(this, true, true);

        // The permission answer arrives later in onRequestPermissionsResult and does not hold up
        // the rest of onCreate.
        requestPermissions();

        // Order matters: loadUrl needs the WebView set up here, registerListeners uses jsBridge,
        // handler and retryButton created here, and checkUpdate runs last so the CallbackHolder
        // callback its result goes through is already registered.
        initWebView();
        loadUrl();
        registerListeners();
        checkUpdate();

    }

    public void checkUpdate() {
        // The literal 2.0 is used as this app's current version throughout the check and is
        // reported to the page as curVersionName.
        UserApi.getInstance().init("2.0", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                handleVersionResponse(response);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // A failed request is reported to the page as being on the latest version, with
                // isLastVersion 1 and curVersionName 2.0.
                Map<String, String> map = new HashMap<>();
                map.put("isLastVersion", "1");
                map.put("curVersionName", "2.0");
                updateInfo = GsonHolder.getGson().toJson(map);
                // updateInfo is never empty at this point, so delivery depends only on pageLoaded;
                // before the first page finishes, onPageFinished sends the stored value instead.
                if (pageLoaded && !"".equals(updateInfo)) {
                    CallbackHolder.getCallback().onVersionInfo(updateInfo);
                }
            }
        });
    }

    /**
     * 处理检查更新的回调数据
     */
    private void handleVersionResponse(String response) {
        // Builds the version JSON for the page: the raw response under data, isLastVersion 0 or 1,
        // and curVersionName; a response without data stops early with the same answer as a failed
        // request.
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString gives an empty string when the key is missing, so a response of {} takes
            // this branch.
            if ("".equals(jsonObject.optString("data"))) {    //data 为null
                map.put("isLastVersion", "1");
                map.put("curVersionName", "2.0");
                updateInfo = GsonHolder.getGson().toJson(map);
                if (pageLoaded && !"".equals(updateInfo)) {
                    CallbackHolder.getCallback().onVersionInfo(updateInfo);
                }
                return;
            }
        } catch (JSONException e) {
            // The recursive call with {} parses and lands in the no-data branch above, so it
            // returns there without recursing again.
            e.printStackTrace();
            // not an answer to read: the page is told as for one without data
            handleVersionResponse("{}");
            return;
        }

        // getData creates an empty UpdateData when the response has none, so only updatetips can
        // be null here, and a missing updatetips counts as the latest version.
        UpdateResponse result = GsonHolder.getGson().fromJson(response, UpdateResponse.class);
        UpdateResponse.UpdateData.UpdateTips update = result.getData().updatetips;
        map.put("data", response);

        // change_ver is compared as a String, character by character: for change_ver 2.1, 2.0
        // compares lower, compareTo is negative and the dialog opens. state is parsed as the
        // dialog type (0 shows cancel and update buttons, 1 the forced-update button), and a
        // non-numeric state throws NumberFormatException. show must come before build, because
        // build writes into the dialog that show creates.
        if (update != null && "2.0".compareTo(update.change_ver) < 0) {
            updateDialog = new UpdateDialog.Builder(this)
                    .setType(Integer.valueOf(update.state))
                    .setTitle(update.title)
                    .setDesc(update.change_log)
                    .setExplain(update.change_ver)
                    .setListener(() -> downloadUpdate(update))
                    .show()
                    .build();
            map.put("isLastVersion", "0");
        } else {
            map.put("isLastVersion", "1");
        }

        map.put("curVersionName", "2.0");
        updateInfo = GsonHolder.getGson().toJson(map);
        if (pageLoaded && !"".equals(updateInfo)) {
            CallbackHolder.getCallback().onVersionInfo(updateInfo);
        }
    }


    private void downloadUpdate(UpdateResponse.UpdateData.UpdateTips updateTips) {
        // Only the last path segment is kept as the file name: change_ver 2.1 gives 2.1.apk, and a
        // value such as a/2.1 also gives 2.1.apk.
        String apkName = new File("" + updateTips.change_ver + ".apk").getName();
        downloadApk(updateTips.url, apkName);
    }

    private void downloadApk(String url, String saveFileName) {
        // The file goes to App.DIR_APK under saveFileName, the same name the install step uses to
        // find it.
        UserApi.getInstance().downloadFile(url, App.DIR_APK, saveFileName, new ResponseCallback() {
            @Override
            public void onProgress(float progress, long total, int errorCode) {
                super.onProgress(progress, total, errorCode);
                if (updateDialog != null) {
                    // Progress is scaled and truncated, so 0.456 shows as 45.
                    updateDialog.setProgress((int) (progress * 100));
                }
            }

            @Override
            public void onFileSuccess(File file) {
                super.onFileSuccess(file);
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
                // The dialog is already closed, so a rejected file simply disappears: an archive
                // whose package name or signatures differ from this app's is deleted and never
                // installed.
                if (!isSignedLikeThisApp(file)) {
                    Logger.debug("apk signature mismatch : " + file.getAbsolutePath());
                    file.delete();
                    return;
                }
                AppUtils.installApkFromAppDir(WebActivity.this, saveFileName);
            }
        });
    }

    /**
     * Compares the downloaded archive with the installed app: the package name must equal this
     * app's and the signature arrays must be equal element by element. Null archive info, missing
     * signatures or a failed lookup of the installed package all yield false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        if (apk == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Both permissions are requested together whenever either one is missing; request code 1000
     * ties the answer to onRequestPermissionsResult.
     */
    public void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, READ_PHONE_STATE, is examined; when it is granted the answer is
        // just logged, whatever the storage result is.
        if (requestCode == 1000) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("grantResults.length ", "grantResults.length  = " + grantResults.length);
            } else if (grantResults.length > 0
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                // asked again only while the system still shows the request: not after a
                // cancelled request (empty results) or "don't ask again"
                requestPermissions();
            }
        }
    }

    /**
     * Looks up the views and configures the WebView with JavaScript, the bridge object, DOM
     * storage, an app cache in the app's cache directory, file access, UTF-8 and cookies, then
     * installs the chrome and view clients defined below.
     */
    private void initWebView() {
        webView = findViewById(R.id.wv_container);
        errorLayout = findViewById(R.id.lin_net_error);
        retryButton = findViewById(R.id.tv_retry);
        loadingProgress = findViewById(R.id.player_progress);

        jsBridge = new JsBridge();
        jsBridge.setActivity(this);
        handler = new WebHandler(this);
        // 启用支持Javascript
        final WebSettings webSettings = webView.getSettings();
        // 开启 javascript 支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The bridge is added before loadUrl runs, so the first page can already call it under
        // JsBridge.interfaceName.
        webView.addJavascriptInterface(jsBridge, JsBridge.interfaceName);
        //开启DOM storage API功能
        webSettings.setDomStorageEnabled(true);
        //设置持久性缓存路径
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        //支持文件访问
        webSettings.setAllowFileAccess(true);
        //开启Application Cache
        webSettings.setAppCacheEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        android.webkit.CookieSyncManager.createInstance(this);  //Create a singleton CookieSyncManager within a context
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance(); // the singleton CookieManager instance
        cookieManager.setAcceptCookie(true);
        android.webkit.CookieSyncManager.getInstance().startSync();  //保存cookie
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);

    }

    /**
     * web chrome client
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        // Custom views, received icons and titles are ignored by these empty overrides.
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public void onHideCustomView() {
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return super.getDefaultVideoPoster();
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        // Each JavaScript dialog is only logged; returning false leaves its handling to the
        // WebView's default behaviour.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Logger.debug("onJsAlert : url = " + url + ",message = " + message + ",result = " + result.toString());
            return false;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Logger.debug("onJsConfirm : url = " + url + ",message = " + message + ",result = " + result.toString());
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Logger.debug("onJsPrompt : url = " + url + ",message = " + message + ",result = " + result.toString());
            return false;
        }
    };

    /**
     * web client
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The progress view is shown at each navigation start and hidden again in
            // onPageFinished.
            loadingProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingProgress.setVisibility(View.GONE);
            // Runs for every finished page, but only the first finish sends updateInfo, and only
            // if the check has already answered; later results go out directly from the version
            // check.
            if (!pageLoaded && !"".equals(updateInfo)) {
                CallbackHolder.getCallback().onVersionInfo(updateInfo);
            }
            pageLoaded = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From Android M the request-based overload below handles errors, and its super call
            // routes main-frame errors back into this method, so returning here keeps the work
            // from running twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failed main page swaps the WebView for the error layout; failures of
            // sub-resources such as images are ignored.
            if (!request.isForMainFrame()) {
                return;
            }
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.debug("onReceivedSslError");
            // 证书无效时不加载页面
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true keeps the system from
            // handing the navigation to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

    };


    /**
     * A missing intent, a missing extra or an empty value all end as an empty string, which is
     * still passed to loadUrl.
     */
    private void loadUrl() {
        final Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("key_web_link");
        }
        if (TextUtils.isEmpty(url) || url == null) {
            url = "";
        }
        Logger.debug("mUrl = " + url);
        webView.loadUrl(url);
    }


    /**
     * Makes this activity the receiver of native events: package names from the CallbackHolder
     * listener or from DownloadReceiver are mapped to a game id through the download database and
     * sent to the page, and each DownloadStateListener event goes to its matching JsBridge post
     * method.
     */
    private void registerListeners() {

        CallbackHolder.setListener(new ResultCallback() {

            @Override
            public void onStatusCode(int status) {

            }

            @Override
            public void onMessage(String packageName) {
                String gameId = DownloadTasksManager.getInstance().getDatabase().queryGameIdByPackage(packageName);
                Logger.debug("安装了setReceiverListener receivePackageName : " + packageName);
                jsBridge.postSyncDownloadBtnState(gameId, handler, webView);
            }
        });

        DownloadReceiver.setPackageListener(packageName -> onPackageInstalled(packageName));
        // checkUpdate, handleVersionResponse, onPageFinished and onActivityResult all reach the
        // page through this callback via CallbackHolder.getCallback().
        CallbackHolder.setCallback(new DownloadStateListener() {

            @Override
            public void onLoginSuccess(String loginJson) {
                // Called from onActivityResult with the current login record serialized by Gson.
                jsBridge.postStartLoginCallback(handler, webView, loginJson);
            }

            @Override
            public void onPayResult(String payResult) {
                jsBridge.postH5PayCallback(handler, webView, payResult);
            }

            @Override
            public void onPause(String gameId) {
                jsBridge.postStopRender(gameId, handler, webView);
            }

            @Override
            public void onComplete(String gameId) {
                jsBridge.postRenderComplete(gameId, handler, webView);
            }

            @Override
            public void onClose() {
                jsBridge.postDispatchDownloadHandler(handler, webView);

            }

            @Override
            public void onRemove(String gameId) {
                jsBridge.postRemoveGame(gameId, handler, webView);
            }

            @Override
            public void onGameStart(String gameId) {
                jsBridge.postApplyRender(gameId, handler, webView);
            }

            // Receives the version JSON built in checkUpdate or handleVersionResponse, or the
            // stored copy sent by onPageFinished.
            @Override
            public void onVersionInfo(String versionInfo) {
                jsBridge.postReceivingVersion(handler, webView, versionInfo);
            }


        });

        retryButton.setOnClickListener(this::onRetryClick);
    }

    /**
     * The page asked for a game's task: FileDownloader's service is bound before the task starts.
     */
    public void onDownloadTaskRequested() {
        DownloadTasksManager.getInstance().bindService(new WeakReference<BaseActivity>(this));
    }

    /**
     * Same mapping as the CallbackHolder listener: the package is looked up for its game id and
     * the page is asked to sync that game's download button.
     */
    private void onPackageInstalled(String packageName) {
        String gameId = DownloadTasksManager.getInstance().getDatabase().queryGameIdByPackage(packageName);
        Logger.debug("安装了setPackageReceiver  receivePackageName : " + packageName + ",gameId = " + gameId);
        jsBridge.postSyncDownloadBtnState(gameId, handler, webView);
    }


    /**
     * 重新加载页面
     */
    private void onRetryClick(View view) {
        // Reloads only when a network is available; otherwise the error layout stays visible and a
        // short toast is shown.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            webView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            webView.loadUrl(url);
        } else {
            Toast.makeText(activity, getString(R.string.foyogame_net_error), Toast.LENGTH_SHORT).show();
        }
    }

    //Touch the back button twice to exit the program.
    private long lastBackTime = 0;

    @Override
    public void onBackPressed() {
        // From KitKat on, when GameConfig.jsBackEnabled is set, two presses within 2000 ms close
        // the activity: a press at 0 ms shows the hint and records the time, one at 1500 ms
        // finishes, one at 2500 ms shows the hint again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (GameConfig.jsBackEnabled) {
                if (System.currentTimeMillis() - lastBackTime > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            } else {
                if (!url.contains("")) {
                    url = "";
                    if (webView != null) {
                        webView.loadUrl(url);
                    }
                }
            }
            // Sent to the page for every back press on this path, after either branch above and
            // even after finish() has been called.
            jsBridge.postGoBack(handler, webView);

        } else {
            // Before KitKat the WebView's own history is used first, so back steps through visited
            // pages before any exit handling.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (url.contains("")) {
                    if (System.currentTimeMillis() - lastBackTime > 2000) {
                        Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        lastBackTime = System.currentTimeMillis();
                    } else {
                        finish();
                    }
                } else {
                    url = "";
                    if (webView != null) {
                        webView.loadUrl(url);
                    }
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        // destroy() is called only after the WebView has been removed from its parent, as that
        // call requires, with loading stopped, JavaScript disabled and history and child views
        // cleared first.
        if (webView != null) {
            //释放WebView
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            //退出时调用此方法，移除绑定的服务
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
        // Resets the shared flag so the next WebActivity starts with GameConfig.jsBackEnabled off
        // until something sets it again.
        GameConfig.jsBackEnabled = false;
        super.onDestroy();
    }


    /**
     * Holds only a weak reference to the activity, so messages queued on it do not keep a finished
     * activity reachable through this handler; it adds no message handling of its own.
     */
    private static class WebHandler extends Handler {
        private WeakReference<WebActivity> activityRef;

        public WebHandler(WebActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Required by BaseActivity; all setup happens in onCreate instead.
     */
    @Override
    public void init() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 with result code 2000 marks a finished login: the current record from
        // LoginRecords is serialized with Gson and sent to the page through the registered
        // callback's onLoginSuccess.
        if (requestCode == 1000 && resultCode == 2000) {
            LoginResult  result= LoginRecords.getCurrentLogin();
            String resultStr = GsonHolder.getGson().toJson(result);
            CallbackHolder.getCallback().onLoginSuccess(resultStr);
        }
    }
}
