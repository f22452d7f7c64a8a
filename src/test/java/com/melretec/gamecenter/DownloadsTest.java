/*
 * Drives game downloads end to end through JsBridge, the object the page reaches as a JavaScript
 * interface, against the apk files the test server serves. It covers requests, progress, pause and
 * resume, failure, install and launch, then the DownLoadActivity list and the DownloadDatabase and
 * AppUtils rules beneath them. Each test starts from an empty download table with no leftover
 * files, a cache directory reporting 1<<20 total, free and available StatFs blocks, and a
 * WebActivity reached through startWeb. Each ends by pausing every FileDownloader task and
 * unbinding its service. Results arrive asynchronously, so tests poll bridge state with pumpUntil
 * and read the page's last script with pageCall or awaitPageCall.
 */
package com.melretec.gamecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.melretec.gamecenter.callback.DownloadStateListener;
import com.melretec.gamecenter.config.GameConfig;
import com.melretec.gamecenter.download.DownloadDatabase;
import com.melretec.gamecenter.download.DownloadTasksManager;
import com.melretec.gamecenter.download.model.DownloadTaskModel;
import com.melretec.gamecenter.js.JsBridge;
import com.melretec.gamecenter.manager.CallbackHolder;
import com.melretec.gamecenter.module.common.WebActivity;
import com.melretec.gamecenter.module.downCenter.DownLoadActivity;
import com.melretec.gamecenter.server.GameCenterServer;
import com.melretec.gamecenter.utils.AppUtils;
import com.melretec.gamecenter.widget.FoyoCircleProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Game downloads from the page, the download center, the broadcasts. */
public class DownloadsTest extends AppTestCase {
    private WebActivity web;
    /**
     * The JsBridge registered on the web screen's WebView; calling its js_ methods does what the
     * page itself would call.
     */
    private JsBridge bridge;

    @Before
    public void emptyTableAndRoom() throws Exception {
        // Rows outlive tests in the database, so every stored task and its file are removed first;
        // the whole table is read, then each row is deleted by its id.
        for (DownloadTaskModel model : DownloadTasksManager.getInstance().getDatabase().queryAll()) {
            DownloadTasksManager.getInstance().getDatabase().deleteTask("" + model.getId());
            new File(model.getPath()).delete();
        }
        new File(GameConfig.cacheDir).mkdirs();
        // The StatFs figures are registered for cacheDir's exact path, so the app finds room there
        // when it checks before writing.
        ShadowStatFs.registerStats(GameConfig.cacheDir, 1 << 20, 1 << 20, 1 << 20);
        // FileDownloader converted its file names in the app's first run, and each test is a new
        // process: it learns that afresh (its finished tasks are then found by their files)
        FileDownloadUtils.markConverted(app);
        Field converted = FileDownloadUtils.class.getDeclaredField("filenameConverted");
        converted.setAccessible(true);
        // Setting the private static filenameConverted back to null makes FileDownloadUtils read
        // the marker written by markConverted again, instead of a value cached from an earlier
        // test.
        converted.set(null, null);
        web = startWeb();
        // The object is looked up on the WebView's shadow by JsBridge.interfaceName, the same name
        // the app registers it under.
        bridge = (JsBridge) shadowOf((WebView) web.findViewById(R.id.wv_container)).getJavascriptInterface(JsBridge.interfaceName);
    }

    @After
    public void stopDownloader() {
        // pauseAll halts transfers still running, the 100 ms pump lets their callbacks run, and
        // unbinding comes last so the next test binds afresh and requestGame starts the service
        // again.
        FileDownloader.getImpl().pauseAll();
        pump(100);
        FileDownloader.getImpl().unBindService();
    }

    /**
     * The system's part of a package broadcast: Robolectric reads the manifest receiver's
     * scheme-only data filter so that sendBroadcast never matches a package: URI, so the intent
     * is handed to the receivers it registered from the manifest.
     */
    private void deliver(Intent intent) {
        for (android.content.BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
        // Receivers may post calls to the page; the pump runs them before the caller reads
        // pageCall.
        pump(10);
    }

    /** The page asks for a game; the host starts the FileDownloader service the app binds. */
    private void requestGame(String gameId) {
        bridge.js_getDownloadTaskId(gameId);
        // Robolectric records the service start but does not run it, so on the first request the
        // test builds SharedMainProcessService from the recorded intent and runs its create and
        // start command itself; later requests in the same test find it connected and skip this.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            Intent started = shadowOf(app).getNextStartedService();
            assertNotNull("the app binds FileDownloader's service", started);
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, started).create().startCommand(0, 1);
        }
    }

    private int id(String gameId) {
        return DownloadTasksManager.getInstance().getDatabase().queryByGameId(gameId).getId();
    }

    /** Starts game 1002 slowly and pauses it part way. */
    private void pausedGame() throws Exception {
        server.setSlowFiles(true);
        requestGame("1002");
        // js_getPercent answers "done=total", so once it no longer starts with "0=" some bytes
        // have arrived and the pause hits a partial file.
        pumpUntil(() -> !bridge.js_getPercent("1002").startsWith("0="));
        bridge.js_downloadPause("1002");
        // The pause is over only when the state reads -2 and the page has also been sent
        // stopRender, so callers start from a page that has heard of it.
        pumpUntil(() -> bridge.js_getGameState("1002") == -2);
        awaitPageCall(web, "stopRender(1002)");
    }

    @Test
    public void gameDownloadsFromThePageAndInstalls() throws Exception {
        requestGame("1001");
        // dispatchRenderComplete marks the download's end, after which the file must hold exactly
        // the 300*1024 = 307200 bytes served for game 1001.
        awaitPageCall(web, "dispatchRenderComplete(1001)");
        File apk = new File(GameConfig.cacheDir, "StarRacer.apk");
        assertArrayEquals(GameCenterServer.apkBytes(1001, 300 * 1024), Files.readAllBytes(apk.toPath()));
        // A finished download also starts the installer: ACTION_VIEW on the FileProvider URI of
        // the apk under the games root.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.melretec.gamecenter.fileprovider/games/StarRacer.apk", install.getData().toString());
        DownloadTaskModel row = DownloadTasksManager.getInstance().getDatabase().queryByGameId("1001");
        // The table stores state 4 and 100 percent, yet the bridge reports this finished game as
        // -3; a game with no row reports -7.
        assertEquals(4, row.getGamestate());
        assertEquals(100, row.getDownloadpercent());

        assertEquals(-3, bridge.js_getGameState("1001"));
        assertEquals(-7, bridge.js_getGameState("9999"));
        assertEquals("true", bridge.js_hasDownloadList("1001"));
        assertEquals("false", bridge.js_hasDownloadList("9999"));
        // Only a finished task is stored, so the downloading count is "0", against "1" for the
        // paused task in the next test.
        assertEquals("0", bridge.js_getDownloadingSize());
        assertEquals("[1001]", bridge.js_downloadCompleteList());
        // Files are looked up by name without .apk; a name that climbs out of the directory and
        // the literal "null" both count as missing.
        assertEquals("true", bridge.js_getGameFileExists("StarRacer"));
        assertEquals("false", bridge.js_getGameFileExists("../foyogame/StarRacer"));
        assertEquals("false", bridge.js_getGameFileExists("null"));
        // Installing by name starts the same content URI as the automatic install did.
        bridge.js_installAPK("StarRacer");
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());

        assertEquals("false", bridge.js_isInstalled("1001"));
        // js_isInstalled turns true only once com.example.starracer is installed with a
        // MAIN/LAUNCHER activity, which is also what js_openAPK then starts.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.starracer";
        shadowOf(app.getPackageManager()).installPackage(game);
        ComponentName main = new ComponentName("com.example.starracer", "com.example.starracer.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertEquals("true", bridge.js_isInstalled("1001"));
        bridge.js_openAPK("1001");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

        // the package's install broadcast reaches the page
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.starracer")));
        assertEquals("javascript:returnAndroid.syncDownloadBtnState(1001)", pageCall(web));
    }

    @Test
    public void pausedGameTellsBytesLeftAndResumesToTheEnd() throws Exception {
        pausedGame();
        // A paused task still counts as downloading and not as complete.
        assertEquals("1", bridge.js_getDownloadingSize());
        assertEquals("[]", bridge.js_downloadCompleteList());
        String[] percent = bridge.js_getPercent("1002").split("=");
        // The total after "=" is the full 200*1024 = 204800 bytes; bytes left are total minus
        // done, formatted as the tip shows them.
        assertEquals(200 * 1024, Long.parseLong(percent[1]));
        String left = AppUtils.formatFileSize(Long.parseLong(percent[1]) - Long.parseLong(percent[0]));

        bridge.js_showNetWorkTip("1002", "ignored");
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_network_tip);
        // The formatted bytes left must start at character 20 of the tip text.
        assertEquals(20, tip.getText().toString().indexOf(left));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Confirming tells the page dispatchDownloadHandler, a call made without the returnAndroid
        // prefix.
        assertEquals("javascript:dispatchDownloadHandler()", pageCall(web));

        // Files are served at full speed again, so the resumed task runs to its end and the saved
        // apk must match all 204800 bytes.
        server.setSlowFiles(false);
        bridge.js_downloadStart("1002");
        awaitPageCall(web, "dispatchRenderComplete(1002)");
        assertArrayEquals(GameCenterServer.apkBytes(1002, 200 * 1024),
                Files.readAllBytes(new File(GameConfig.cacheDir, "PuzzleLand.apk").toPath()));
    }

    @Test
    public void failedDownloadStopsThePage() throws Exception {
        server.setSlowFiles(true);
        requestGame("1002");
        pumpUntil(() -> !bridge.js_getPercent("1002").startsWith("0="));
        // Stopping the server mid-transfer fails the download; the page gets stopRender and the
        // state becomes -1, unlike the -2 of a pause.
        server.stop();
        awaitPageCall(web, "stopRender(1002)");
        assertEquals(-1, bridge.js_getGameState("1002"));
    }

    @Test
    public void downloadCenterListsControlsAndDeletesTasks() throws Exception {
        pausedGame();
        // The bridge starts DownLoadActivity from the web screen, and next builds it from that
        // intent.
        bridge.js_startDownloadActivity();
        DownLoadActivity center = next(web, DownLoadActivity.class);
        TextView toggle = center.findViewById(R.id.tv_all_pause);
        // The header counts the one paused task, and with nothing running the toggle offers
        // start-all.
        assertEquals("下载中( 1 )", ((TextView) center.findViewById(R.id.tv_downloading_size)).getText().toString());
        assertEquals(center.getString(R.string.foyogame_all_start), toggle.getText().toString());
        RecyclerView list = center.findViewById(R.id.rv_downlist);
        // RecyclerView lays out its rows in a later looper pass, so the pump must come before the
        // children are counted.
        pump(10);
        assertEquals(1, list.getChildCount());
        TextView name = list.getChildAt(0).findViewById(R.id.tv_game_name);
        assertEquals("PuzzleLand", name.getText().toString());
        assertEquals(center.getString(R.string.foyogame_download_paused),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_game_desc)).getText().toString());
        FoyoCircleProgressBar state = list.getChildAt(0).findViewById(R.id.iv_download_state);
        // A paused row shows the start icon in the middle of its progress circle.
        assertEquals(R.mipmap.foyogame_download_start, state.getMiddleDrawableId());

        // start all, off Wi-Fi: asked first
        toggle.performClick();
        assertEquals(center.getString(R.string.foyogame_not_wifi_network_reminder),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_network_tip)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Confirming resumes game 1002 and tells the page applyRender(1002); state 3 is the
        // running state polled for next.
        assertEquals("javascript:returnAndroid.applyRender(1002)", pageCall(web));
        assertEquals(center.getString(R.string.foyogame_all_pause), toggle.getText().toString());
        pumpUntil(() -> bridge.js_getGameState("1002") == 3);
        toggle.performClick(); // pause all
        assertEquals(center.getString(R.string.foyogame_all_start), toggle.getText().toString());
        // Pause-all gives the task state -2 and sends the page stopRender, just as a single pause
        // does.
        pumpUntil(() -> bridge.js_getGameState("1002") == -2);
        awaitPageCall(web, "stopRender(1002)");
        // start all with no page listening (the app came back in the download center)
        DownloadStateListener page = CallbackHolder.getCallback();
        // The page's listener is set aside and cleared, so start-all must still flip the toggle
        // and run the task with no callback; it is put back for the steps below.
        CallbackHolder.setCallback(null);
        toggle.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(center.getString(R.string.foyogame_all_pause), toggle.getText().toString());
        pumpUntil(() -> bridge.js_getGameState("1002") == 3);
        CallbackHolder.setCallback(page);
        // the network changes: the toggle goes back to start
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pump(10);
        assertEquals(center.getString(R.string.foyogame_all_start), toggle.getText().toString());

        // a row's pause, then its resume with the bytes left
        pumpUntil(() -> {
            // The holder is fetched again on every poll, because rows may be rebound, until it
            // shows the pause icon of a running task.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            return row != null && ((FoyoCircleProgressBar) row.itemView.findViewById(R.id.iv_download_state))
                    .getMiddleDrawableId() == R.mipmap.foyogame_download_pause;
        });
        // Tapping a running row's icon pauses it, and the page gets stopRender.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_download_state).performClick();
        pumpUntil(() -> bridge.js_getGameState("1002") == -2);
        assertEquals("javascript:returnAndroid.stopRender(1002)", pageCall(web));
        pumpUntil(() -> ((FoyoCircleProgressBar) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.iv_download_state)).getMiddleDrawableId() == R.mipmap.foyogame_download_start);
        // Tapping a paused row resumes it, again after the network dialog.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_download_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("javascript:returnAndroid.applyRender(1002)", pageCall(web));
        pumpUntil(() -> bridge.js_getGameState("1002") == 3);
        // Paused through the bridge so the delete finds a partly downloaded task.
        bridge.js_downloadPause("1002");
        pumpUntil(() -> bridge.js_getGameState("1002") == -2);

        // delete through the popup: row, file and temp file gone, the page told, the empty view shown
        String path = DownloadTasksManager.getInstance().getDatabase().queryByGameId("1002").getPath();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_more).performClick();
        // The popup opened by the more button is taken from the shadow app, and a click on its
        // content view is the delete choice.
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        assertEquals("javascript:returnAndroid.removeGame(1002)", pageCall(web));
        assertNull(DownloadTasksManager.getInstance().getDatabase().queryByGameId("1002"));
        // getTempPath gives the path FileDownloader writes partial data to; neither it nor the apk
        // may remain.
        assertFalse(new File(path).exists() || new File(FileDownloadUtils.getTempPath(path)).exists());
        pump(10);
        // With no tasks the list holds a single child, the no-task text, and the toggle is hidden.
        assertEquals(1, list.getChildCount());
        assertEquals(center.getString(R.string.foyogame_no_task), ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(android.view.View.GONE, toggle.getVisibility());
    }

    private static DownloadTaskModel task(String gameId, String packageName) {
        DownloadTaskModel model = new DownloadTaskModel();
        model.setGameId(gameId);
        model.setName("game" + gameId);
        model.setPackagename(packageName);
        model.setUrl("http://games.example/" + gameId + ".apk");
        model.setPath(GameConfig.cacheDir + "/game" + gameId + ".apk");
        return model;
    }

    @Test
    public void downloadTableRules() {
        DownloadDatabase table = DownloadTasksManager.getInstance().getDatabase();
        // addTask gives null for a null model, and insertTask gives null for an empty url.
        assertNull(DownloadTasksManager.getInstance().addTask(null));
        DownloadTaskModel noUrl = task("7", "p7");
        noUrl.setUrl("");
        assertNull(table.insertTask(noUrl));

        DownloadTaskModel first = DownloadTasksManager.getInstance().addTask(task("7", "com.example.seven"));
        DownloadTaskModel again = DownloadTasksManager.getInstance().addTask(task("7", "com.example.seven"));
        // Adding the same game twice returns the stored row's id, and inserting a model whose id
        // is already stored returns null.
        assertEquals(first.getId(), again.getId());
        assertNull("the id is taken", table.insertTask(first));
        assertEquals("7", table.queryGameIdByPackage("com.example.seven"));
        // An unknown package gives the empty string, not null.
        assertEquals("", table.queryGameIdByPackage("com.example.none"));

        String id = "" + first.getId();
        table.updateProgress(id, 1536, 4096, 37, "2.00M/s", "剩余时间：1秒");
        // The second update stores its percent, 50, and its size, 2048 bytes shown as "2.0KB"; yet
        // the speed read back is still "2.00M/s", so a "0kb/s" update leaves the stored speed
        // unchanged.
        table.updateProgress(id, 2048, 4096, 50, "0kb/s", "剩余时间：正在计算中...");
        DownloadTaskModel row = DownloadTasksManager.getInstance().getTaskModel(first.getId());
        assertEquals(50, row.getDownloadpercent());
        assertEquals("2.00M/s", row.getDownloadSpeed());
        assertEquals("2.0KB", row.getTransDownloadSize());
        // State 4 forces the percent to 100 even though the last update stored 50, and game 7 then
        // appears in the complete list.
        table.updateState(id, 4);
        assertEquals(100, table.queryByGameId("7").getDownloadpercent());
        assertEquals("[7]", bridge.js_downloadCompleteList());
    }

    @Test
    public void sizeSpeedAndTimeFormats() {
        // Sizes go up in steps of 1024 with one decimal: 1536/1024 = 1.5KB, 1572864/1048576 =
        // 1.5M, and anything below 1024 stays in B.
        assertEquals("512.0B", AppUtils.formatFileSize(512));
        assertEquals("1.5KB", AppUtils.formatFileSize(1536));
        assertEquals("1.5M", AppUtils.formatFileSize(1572864));
        // Speed switches unit at 1024: 500 stays in kb/s, and 2048/1024 gives 2.00M/s with two
        // decimals.
        assertEquals("500kb/s", AppUtils.formatSpeed(500));
        assertEquals("2.00M/s", AppUtils.formatSpeed(2048));
        // 150000000 left at rate 1000 comes out as 150 s, shown as 2 minutes 30 seconds; a zero
        // rate gives the still-calculating text instead of a division by zero.
        assertEquals("剩余时间：2分30秒", AppUtils.formatRemainingTime(0, 150_000_000, 1000));
        assertEquals("剩余时间：正在计算中...", AppUtils.formatRemainingTime(0, 100, 0));
    }
}
