/*
 * Exposes native methods to the game center's web pages and pushes events back into them. Page
 * script calls the @JavascriptInterface methods, and most of them first look up a
 * DownloadTaskModel by game id in the DownloadTasksManager database, then read progress, pause or
 * restart a download, check install state or open screens through the bound Activity. Native code
 * calls the post* methods, each of which posts a Runnable on the given Handler that runs a page
 * function in the WebView with the caller's argument spliced into the script text. setActivity
 * must be called before any page method that uses the activity, since the field starts out null.
 */
package com.melretec.gamecenter.js;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melretec.gamecenter.callback.DoneCallback;
import com.melretec.gamecenter.config.GameConfig;
import com.melretec.gamecenter.download.DownloadTasksManager;
import com.melretec.gamecenter.download.model.DownloadTaskModel;
import com.melretec.gamecenter.manager.CallbackHolder;
import com.melretec.gamecenter.module.common.WebActivity;
import com.melretec.gamecenter.module.downCenter.DownLoadActivity;
import com.melretec.gamecenter.module.login.PwdLoginActivity;
import com.melretec.gamecenter.module.pay.PayActivity;
import com.melretec.gamecenter.network.HttpUtils;
import com.melretec.gamecenter.network.NetworkUtils;
import com.melretec.gamecenter.utils.AppUtils;
import com.melretec.gamecenter.utils.Logger;
import com.melretec.gamecenter.utils.NetworkTipDialog;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JsBridge {

    public static String interfaceName = "FoyoGameJs";
    /**
     * Null until setActivity runs; js_startDownloadActivity, js_startLogin and js_startPay
     * dereference it directly, while js_checkVersion tests it first.
     */
    private Activity activity = null;

    public JsBridge() {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Gives -1 when no network is available, otherwise whatever type code
     * NetworkUtils.getNetworkType reports for the bound activity.
     */
    @JavascriptInterface
    public int js_getNetWorkState(String param) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            return -1;
        } else {
            return NetworkUtils.getNetworkType(activity);
        }
    }

    @JavascriptInterface
    public void js_showNetWorkTip(String gameId, String tip) {
        DownloadTaskModel model = DownloadTasksManager.getInstance().getDatabase().queryByGameId(gameId);
        if (model != null) {
            int taskId = model.getId();
            // The same variable first holds the bytes downloaded so far and then the bytes still
            // to fetch.
            long remaining = DownloadTasksManager.getInstance().getSoFar(taskId);
            // For example, a total of 50,000,000 and 20,000,000 so far leave 30,000,000, which
            // formatFileSize turns into readable text for the dialog.
            remaining = DownloadTasksManager.getInstance().getTotal(taskId) - remaining;
            NetworkTipDialog.createNetworkTipDialog(this.activity, AppUtils.formatFileSize(remaining), new DoneCallback() {
                @Override
                public void onDone() {
                    // Dismissing the dialog calls onClose on whatever callback CallbackHolder
                    // holds at that moment.
                    CallbackHolder.getCallback().onClose();
                }
            }).show();
        } else {
            // Without a stored task, the page-supplied tip text is shown in place of a size.
            NetworkTipDialog.createNetworkTipDialog(this.activity, tip, new DoneCallback() {
                @Override
                public void onDone() {
                    CallbackHolder.getCallback().onClose();
                }
            }).show();
            Log.e("FoyoGame", "js_showNetWorkTip query model is null!");
        }

    }

    @JavascriptInterface
    public void js_startDownloadActivity() {
        Intent intent = new Intent(this.activity, DownLoadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
    }

    /**
     * Reads live progress from the download manager, not from the stored model.
     */
    @JavascriptInterface
    public String js_getPercent(String gameId) {
        DownloadTaskModel model = DownloadTasksManager.getInstance().getDatabase().queryByGameId(gameId);
        long total = 0L;
        long soFar = 0L;
        if (model != null) {
            soFar = DownloadTasksManager.getInstance().getSoFar(model.getId());
            total = DownloadTasksManager.getInstance().getTotal(model.getId());
        }

        // Result is "soFar=total", e.g. "1024=4096"; an unknown game id yields "0=0", so the page
        // must split on '=' itself.
        return soFar + "=" + total;
    }

    /**
     * 获取未下载完的游戏总数
     */
    @JavascriptInterface
    public String js_getDownloadingSize() {
        // Counts every stored task whose live status is anything other than
        // FileDownloadStatus.completed, so paused, failed and running tasks all count; the count
        // goes back as a decimal string, "0" for a null or empty list.
        List<DownloadTaskModel> downloadList = DownloadTasksManager.getInstance().getDatabase().queryAll();
        if (downloadList == null) {
            return "0";
        }
        int size = downloadList.size();
        if (size == 0) {
            return "0";
        }
        int count = 0;
        for (int i = 0; i < size; i++) {
            DownloadTaskModel downloadTaskModel = downloadList.get(i);
            int status = DownloadTasksManager.getInstance().getStatus(downloadTaskModel.getId(), downloadTaskModel.getPath());
            if (status != FileDownloadStatus.completed) {
                ++count;
            }
        }
        return String.valueOf(count);
    }

    @JavascriptInterface
    public void js_downloadPause(String gameId) {
        DownloadTaskModel model = DownloadTasksManager.getInstance().getDatabase().queryByGameId(gameId);
        if (model != null) {
            // An unknown game id is ignored silently.
            DownloadTasksManager.getInstance().pauseTask(model.getId());
        }

    }

    @JavascriptInterface
    public String js_hasDownloadList(String gameId) {
        DownloadTaskModel model = DownloadTasksManager.getInstance().getDatabase().queryByGameId(gameId);
        // Answers with the strings "true" or "false" rather than a boolean, as several methods
        // here do.
        return model != null ? "true" : "false";
    }

    @JavascriptInterface
    public void js_downloadStart(String gameId) {
        DownloadTaskModel model = DownloadTasksManager.getInstance().getDatabase().queryByGameId(gameId);
        if (model != null) {
            // Restarts from the stored url and path; an unknown game id does nothing.
            DownloadTasksManager.getInstance().startDownload(model.getUrl(), model.getPath());
        }
    }

    @JavascriptInterface
    public String js_getDeviceId() {
        return AppUtils.getDeviceId(this.activity);
    }

    @JavascriptInterface
    public String js_downloadCompleteList() {
        List<DownloadTaskModel> downloadTaskModelList = DownloadTasksManager.getInstance().getAllTasks();
        int size = downloadTaskModelList.size();
        if (size == 0) {
            return "";
        }
        List completedIds = new ArrayList();

        for (int i = 0; i < size; ++i) {
            DownloadTaskModel model = downloadTaskModelList.get(i);
            // Selection uses the stored game state field, equal to 4, not the live downloader
            // status that js_getDownloadingSize and js_getGameState read.
            if (model.getGamestate() == 4) {
                completedIds.add(model.getGameId());
            }
        }
        // List.toString gives bracketed, comma-separated ids such as "[12, 34]"; when tasks exist
        // but none match the result is "[]", whereas no tasks at all returned an empty string
        // above.
        String result = completedIds.toString();
        Logger.info("获取下载完的游戏id list为：" + result);
        return result;
    }

    @JavascriptInterface
    public int js_getGameState(String gameId) {
        DownloadTaskModel model = DownloadTasksManager.getInstance().getDatabase().queryByGameId(gameId);
        // -7 is returned as is when no task is stored for the id; otherwise the live status comes
        // from getStatus using the task id and file path.
        int status = -7;
        if (model != null) {
            status = DownloadTasksManager.getInstance().getStatus(model.getId(), model.getPath());
        }
        return status;
    }

    @JavascriptInterface
    public String js_isInstalled(String gameId) {
        DownloadTaskModel model = DownloadTasksManager.getInstance().getDatabase().queryByGameId(gameId);
        if (model == null) {
            return "false";
        } else {
            String packageName = model.getPackagename();
            // Installation is judged by the package name stored with the task, so a game never
            // recorded reads as "false" even if installed.
            return AppUtils.isPackageInstalled(this.activity, packageName) ? "true" : "false";
        }
    }

    @JavascriptInterface
    public void js_installAPK(String gameName) {
        Logger.debug("js_installAPK gameName = " + gameName);
        // For example, "mygame" becomes "mygame.apk", which must pass isPlainFileName before
        // anything is installed.
        String apkName = gameName + ".apk";
        if (!isPlainFileName(apkName)) {
            Logger.error("js_installAPK invalid gameName !");
            return;
        }
        AppUtils.installApkFromStorage(activity, apkName);
    }

    /**
     * 启动应用
     */
    @JavascriptInterface
    public void js_openAPK(String gameId) {
        DownloadTaskModel model = DownloadTasksManager.getInstance().getDatabase().queryByGameId(gameId);
        if (model != null) {
            String packageName = model.getPackagename();
            // Launches by the package name stored with the task; an unknown game id is only
            // logged.
            AppUtils.launchPackage(this.activity, packageName);
        } else {
            Logger.error("js_openAPK fail !");
        }
    }

    @JavascriptInterface
    public void js_getDownloadTaskId(String gameId) {
        Log.d("FoyoGame", "js_getDownloadTaskId gameId = " + gameId);
        // An empty id is logged and returns before any activity callback or HTTP request.
        if (TextUtils.isEmpty(gameId)) {
            Log.e("FoyoGame", "获取gameid 失败");
            return;
        }
        if (activity instanceof WebActivity) {
            WebActivity webActivity = (WebActivity) activity;
            // Only a WebActivity is told about the request, and it is told before the HTTP request
            // is sent.
            webActivity.onDownloadTaskRequested();
        }
        Log.i("FoyoGame", "gameId = " + gameId);
        HttpUtils.getInstance().requestDownloadTask(gameId);
    }

    @JavascriptInterface
    public String js_getGameFileExists(String taskId) {
        // Empty input or the literal text "null", in any letter case, answers "false" without
        // touching the file system.
        if (TextUtils.isEmpty(taskId) || "null".equalsIgnoreCase(taskId)) {
            return "false";
        }
        String apkName = taskId + ".apk";
        if (!isPlainFileName(apkName)) {
            return "false";
        }
        // The file is looked up directly under GameConfig.cacheDir, named after the task id.
        File file = new File(GameConfig.cacheDir, apkName);
        if (file.exists()) {  // 检查文件路径
            return "true";
        }
        return "false";
    }

    private static boolean isPlainFileName(String name) {
        // Accepts a name only if it has no NUL character and equals its own last path component;
        // "../x.apk" yields "x.apk" from getName and is rejected, as is "a/x.apk".
        return name.indexOf('\0') < 0 && new File(name).getName().equals(name);
    }


    /**
     * 启动登录界面
     */
    @JavascriptInterface
    public void js_startLogin() {
        Intent intent = new Intent(activity, PwdLoginActivity.class);
        // Uses request code 1000, the same code js_startPay uses.
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * javascript 手动检查版本更新
     */
    @JavascriptInterface
    public void js_checkVersion() {
        // Only a WebActivity can run the update check; with any other activity, or none, the call
        // does nothing.
        if (activity != null && activity instanceof WebActivity) {
            ((WebActivity) activity).checkUpdate();
        }
    }

    /**
     * 启动支付界面
     */
    @JavascriptInterface
    public void js_startPay(String params) {
        Intent intent = new Intent(activity, PayActivity.class);
        // The page's params string is passed unchanged as the "params" extra.
        intent.putExtra("params", params);
        activity.startActivityForResult(intent, 1000);
    }


    public void postSyncDownloadBtnState(final String param, Handler handler, WebView webView) {
        // Posting moves the script call onto the handler's thread, since WebView methods must run
        // on the thread that owns the WebView, while page-called methods run on a background
        // thread.
        handler.post(() -> evalSyncDownloadBtnState(webView, param));
    }

    private static void evalSyncDownloadBtnState(WebView webView, String param) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // param is spliced into the source text as is, so it must already be a valid
            // JavaScript expression such as a number, a JSON object or a quoted string.
            webView.evaluateJavascript("javascript:returnAndroid.syncDownloadBtnState(" + param
                    + ")", value -> onSyncDownloadBtnResult(value));
        } else {
            Logger.error("Android 版本小于19");
            // Below API 19 evaluateJavascript does not exist; loading a javascript: URL runs the
            // same call but returns no value.
            webView.loadUrl("javascript:returnAndroid.syncDownloadBtnState(" + param + ")");
        }
    }

    private static void onSyncDownloadBtnResult(String value) {
    }

    public void postApplyRender(String param, Handler handler, WebView webView) {
        handler.post(() -> evalApplyRender(webView, param));
    }

    private static void evalApplyRender(WebView webView, String param) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:returnAndroid.applyRender(" + param
                    + ")", value -> onApplyRenderResult(value));
        } else {
            Logger.error("Android 版本小于19");
            webView.loadUrl("javascript:returnAndroid.applyRender(" + param + ")");
        }
    }

    private static void onApplyRenderResult(String value) {
    }

    public void postStopRender(String param, Handler handler, WebView webView) {
        handler.post(() -> evalStopRender(webView, param));
    }

    private static void evalStopRender(WebView webView, String param) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:returnAndroid.stopRender(" + param
                    + ")", value -> onStopRenderResult(value));
        } else {
            Logger.error("Android 版本小于19");
            webView.loadUrl("javascript:returnAndroid.stopRender(" + param + ")");
        }
    }

    private static void onStopRenderResult(String value) {
    }

    public void postRenderComplete(String param, Handler handler, WebView webView) {
        handler.post(() -> evalRenderComplete(webView, param));
    }

    private static void evalRenderComplete(WebView webView, String param) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Unlike the other render calls, this one targets dispatchRenderComplete on
            // returnAndroid.
            webView.evaluateJavascript("javascript:returnAndroid.dispatchRenderComplete("
                    + param + ")", value -> onRenderCompleteResult(value));
        } else {
            Logger.error("Android 版本小于19");
            webView.loadUrl("javascript:returnAndroid.dispatchRenderComplete(" + param + ")");
        }
    }

    private static void onRenderCompleteResult(String value) {
    }

    public void postDispatchDownloadHandler(Handler handler, WebView webView) {
        handler.post(() -> evalDispatchDownloadHandler(webView));
    }

    /**
     * 处理下载中心功能
     */
    private static void evalDispatchDownloadHandler(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Calls a global function rather than one on returnAndroid, and passes no arguments.
            webView.evaluateJavascript("javascript:dispatchDownloadHandler()",
                    value -> onDispatchDownloadResult(value));
        } else {
            Logger.error("Android 版本小于19");
            webView.loadUrl("javascript:dispatchDownloadHandler()");
        }
    }

    private static void onDispatchDownloadResult(String value) {
    }

    public void postRemoveGame(String param, Handler handler, WebView webView) {
        handler.post(() -> evalRemoveGame(webView, param));
    }

    private static void evalRemoveGame(WebView webView, String param) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // As with the other splices, the game identifier in param must arrive already quoted
            // if it is a string.
            webView.evaluateJavascript("javascript:returnAndroid.removeGame(" + param + ")",
                    value -> onRemoveGameResult(value));
        } else {
            Logger.error("Android 版本小于19");
            webView.loadUrl("javascript:returnAndroid.removeGame(" + param + ")");
        }
    }

    private static void onRemoveGameResult(String value) {
    }

    public void postGoBack(Handler handler, WebView webView) {
        handler.post(() -> evalGoBack(webView));
    }

    private static void evalGoBack(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The page's back handler decides whether it consumed the back key, and its answer is
            // read in onKeyBackResult.
            webView.evaluateJavascript("javascript:returnAndroid.back()",
                    value -> onKeyBackResult(value));
        } else {
            Logger.error("Android 版本小于19");
            // On this path no result comes back, so GameConfig.jsBackEnabled keeps its previous
            // value.
            webView.loadUrl("javascript:returnAndroid.back()");
        }
    }

    private static void onKeyBackResult(String value) {
        Logger.debug("callJsKeyBack : value = " + value);
        // evaluateJavascript delivers the result JSON-encoded: a JavaScript true arrives as "true"
        // and sets the flag, but a returned string "true" arrives with quotes and clears it.
        if ("true".equals(value)) {
            // The flag is shared static state in GameConfig, read elsewhere to decide back-key
            // handling.
            GameConfig.jsBackEnabled = true;
            Log.i(">>>>>>>>>", "callJsKeyBack : value = " + value);
        } else {
            GameConfig.jsBackEnabled = false;
        }
    }

    public void postStartLoginCallback(Handler handler, WebView webView, String param) {
        handler.post(() -> evalStartLoginCallback(webView, param));
    }

    private static void evalStartLoginCallback(WebView webView, String param) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The callback only logs the original param next to the page's returned value.
            webView.evaluateJavascript("javascript:returnAndroid.startLoginCallback(" + param
                    + ")", value -> logStartLoginCallback(param, value));
        } else {
            webView.loadUrl("javascript:returnAndroid.startLoginCallback(" + param + ")");
            Log.i(">>>>", "javascript:returnAndroid.startLoginCallback(  " + param + ")");
        }
    }

    private static void logStartLoginCallback(String param, String value) {
        Log.i(">>>>", "javascript:returnAndroid.startLoginCallback(    value = "
                + value + "   param = " + param);
    }

    public void postH5PayCallback(Handler handler, WebView webView, String param) {
        handler.post(() -> evalH5PayCallback(webView, param));
    }

    private static void evalH5PayCallback(WebView webView, String param) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // param is inserted into the script unchanged, so it must already be a valid
            // JavaScript expression, such as a JSON object or a quoted string.
            webView.evaluateJavascript("javascript:returnAndroid.h5payCallback(" + param
                    + ")", value -> logH5PayCallback(param, value));
        } else {
            webView.loadUrl("javascript:returnAndroid.h5payCallback(" + param + ")");
            Log.i(">>>>", "javascript:returnAndroid.h5payCallback\n(  " + param + ")");
        }
    }

    private static void logH5PayCallback(String param, String value) {
        Log.i(">>>>", "javascript:returnAndroid.h5payCallback(    value = "
                + value + "   param = " + param);
    }

    public void postReceivingVersion(Handler handler, WebView webView, String version) {
        handler.post(() -> evalReceivingVersion(webView, version));
    }


    private static void evalReceivingVersion(WebView webView, String version) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // version is also spliced raw, so a version string must be passed already quoted, e.g.
            // "\"1.2.0\"", or the script will not parse.
            webView.evaluateJavascript("javascript:returnAndroid.receivingVersion("
                    + version + ")", value -> logReceivingVersion(version, value));
        } else {
            webView.loadUrl("javascript:returnAndroid.receivingVersion(" + version + ")");
            Log.i(">>>>", "javascript:returnAndroid.receivingVersion(  " + version + ")");
        }
    }

    private static void logReceivingVersion(String version, String value) {
        Log.i(">>>>", "javascript:returnAndroid.receivingVersion(    value = "
                + value + "   param = " + version);
    }
}
