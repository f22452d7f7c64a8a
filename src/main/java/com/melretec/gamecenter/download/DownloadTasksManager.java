/*
 * Keeps one shared instance that links FileDownloader tasks to the download table and to the UI
 * and page callbacks. Callers add a task model with addTask, which stores a row keyed by the id
 * generated from url and path, and then call startDownload, which creates and starts a task with
 * the shared sampleListener. That listener writes progress and state to the database, sends
 * message codes to the handler from setHandler, and reports pause, error and completion through
 * the DownloadStateListener held by CallbackHolder. bindService and release pair up the service
 * connection listener.
 */
package com.melretec.gamecenter.download;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.melretec.gamecenter.App;
import com.melretec.gamecenter.adapter.DownloadListAdapter;
import com.melretec.gamecenter.callback.DownloadStateListener;
import com.melretec.gamecenter.download.model.DownloadTaskModel;
import com.melretec.gamecenter.utils.AppUtils;
import com.melretec.gamecenter.utils.Logger;
import com.melretec.gamecenter.manager.CallbackHolder;
import com.melretec.gamecenter.module.BaseActivity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DownloadTasksManager {

    /**
     * Cache refilled from the database by getAllTasks; addTask appends newly inserted models to
     * it.
     */
    private List<DownloadTaskModel> modelList = new ArrayList<>();
    /**
     * Tasks started in this process, keyed by task id; a later task with the same id replaces the
     * earlier one.
     */
    private SparseArray<BaseDownloadTask> activeTasks = new SparseArray<BaseDownloadTask>();
    /**
     * UI handler for the listener's message codes; while it is null, no messages are sent.
     */
    Handler handler;
    private FileDownloadConnectListener connectListener;

    /**
     * The holder class creates the single instance on the first getInstance call, and that
     * creation also opens the database through App.context.
     */
    private static final class InstanceHolder {
        private static final DownloadTasksManager instance = new DownloadTasksManager();
    }

    public static DownloadTasksManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Shared by every task from startDownload; each callback finds its row by task.getId(), so it
     * reaches a row only when the stored id equals that id.
     */
    FileDownloadSampleListener sampleListener = new FileDownloadSampleListener() {

        // Sends message 5, which pending, connected, progress, error and pause also send, as does
        // completion.
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);

            if (handler != null) {
                handler.sendEmptyMessage(5);
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);

            // The byte counts are converted to float so the percent uses float division, e.g. 512
            // of 2048 bytes gives 25; an unknown total (-1 or 0) gives 0.
            float total = totalBytes;
            float so = soFarBytes;
            // Speed comes from the task, and AppUtils formats it and works out the remaining time
            // from the bytes so far, the total and the speed.
            int speed = task.getSpeed();
            String speedSize = AppUtils.formatSpeed(speed);
            String leaveTime = AppUtils.formatRemainingTime(so, total, speed);

            getInstance().getDatabase().updateProgress("" + task.getId(), so,
                    total, total > 0 ? (int) (so / total * 100) : 0, speedSize, leaveTime);

            if (handler != null) {
                handler.sendEmptyMessage(5);
            }

        }

        // Runs when the download fails after its retries; the UI gets message 5, and when no row
        // has this task id only an error is logged.
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            Log.e("FoyoGame", " fileDownloadSampleListener error : " + e.getMessage());
            Logger.debug("fileDownloadSampleListener error : task.id = " + task.getId());
            if (handler != null) {
                handler.sendEmptyMessage(5);
            }
            DownloadStateListener callback = CallbackHolder.getCallback();
            if (callback != null) {
                DownloadTaskModel model = getInstance().getDatabase().queryById(task.getId());
                if (model != null) {
                    // 下载错误会产生与下载暂停一样的js回调
                    callback.onPause(model.getGameId());
                    Logger.debug("call js download pause success !");
                } else {
                    Logger.error("call js download pause query model is null !");
                }
            }
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            if (handler != null) {
                handler.sendEmptyMessage(5);
            }
        }

        // Called for each automatic retry, up to the three set in startDownload; it only logs.
        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            super.retry(task, ex, retryingTimes, soFarBytes);
            Logger.info("retry : task.id = " + task.getId());
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
            Logger.info("warn : task.id = " + task.getId());

        }

        // Sends message 5 and then 6, then passes the paused game id to the page; with no row or
        // no callback, the page call is skipped.
        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            Logger.error("download listener pause : task.id = " + task.getId());
            if (handler != null) {
                handler.sendEmptyMessage(5);
                handler.sendEmptyMessage(6);
            }
            DownloadStateListener callback = CallbackHolder.getCallback();
            if (callback != null) {
                DownloadTaskModel model = getInstance().getDatabase().queryById(task.getId());
                if (model != null) {
                    String gameid = model.getGameId();
                    Logger.debug("download listener pause : gameid = " + gameid);
                    callback.onPause(gameid);
                }
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            // The row is marked state 4, with its percent set to 100, before messages 5 and 11 go
            // out, so a UI that rereads the table sees the finished state.
            getInstance().getDatabase().updateState("" + task.getId(), 4);
            if (handler != null) {
                handler.sendEmptyMessage(5);
                handler.sendEmptyMessage(11);
            }
            DownloadTaskModel model = getInstance().getDatabase().queryById(task.getId());
            if (model != null) {
                // The apk handed to the installer is named from the task's name plus .apk, not
                // taken from the download path.
                AppUtils.installApkFromStorage(App.context, model.getName() + ".apk");
            }
            DownloadStateListener callback = CallbackHolder.getCallback();
            if (callback != null) {
                if(model != null) {
                    callback.onComplete(model.getGameId());
                }
            }
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            super.blockComplete(task);
            Log.d("FoyoGame", " fileDownloadSampleListener blockComplete task id " + task.getId());
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            if (handler != null) {
                handler.sendEmptyMessage(7);
            }
        }
    };

    private DownloadDatabase database = new DownloadDatabase();

    private DownloadTasksManager() {
    }


    public void notifyTaskChanged(int taskId) {

    }


    //获取最新从数据库的数据,保证最新数据
    public List<DownloadTaskModel> getAllTasks() {
        modelList.clear();
        List<DownloadTaskModel> list = database.queryAll();
        if (list.size() == 0) {
            return list;
        }
        for (int i = 0; i < list.size(); i++) {
            DownloadTaskModel model = list.get(i);
            File file = new File(model.getPath());
            File tmpfile = new File(FileDownloadUtils.getTempPath(model.getPath()));
            // 文件和临时文件都不存在时重置下载进度
            if (file.exists() || tmpfile.exists()) {

            } else {
                getInstance().getDatabase().updateProgress("" + model.getId(), 0, 0, 0, "0kb/s", "剩余时间：正在计算中...");
            }
            modelList.add(model);
        }
        return modelList;
    }

    //获取状态不为-3的任务
    public List<DownloadTaskModel> getValidTasks() {
        List<DownloadTaskModel> list = database.queryAll();
        int total = list.size();
        if (total == 0) {
            return list;
        }
        List<DownloadTaskModel> validList = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            DownloadTaskModel model = list.get(i);
            int statusCode = getStatus(model.getId(), model.getPath());
            if (statusCode == FileDownloadStatus.completed) {

            } else {
                // 只获取有效的模型
                validList.add(model);
            }
        }
        return validList;
    }

    public DownloadDatabase getDatabase() {
        return database;
    }

    public void putTask(BaseDownloadTask task) {
        activeTasks.put(task.getId(), task);

    }

    /**
     * Attaches the adapter's holder to a task started in this process; an id missing from
     * activeTasks, for example after clearTasks, only logs an error.
     */
    public void setViewHolder(int tid, DownloadListAdapter.TaskViewHolder holder) {
        BaseDownloadTask task = activeTasks.get(tid);
        if (task == null) {
            Log.e("FoyoGame", "updateViewHolder task is null");
            return;
        }
        task.setTag(holder);
    }


    public void clearTasks() {
        activeTasks.clear();
    }

    /**
     * Replaces any earlier listener so only one stays registered; the activity is held weakly, and
     * both connect and disconnect notify it only while it still exists.
     */
    private void addConnectListener(final WeakReference<BaseActivity> activity) {
        if (connectListener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(connectListener);
        }
        connectListener = new  FileDownloadConnectListener(){
            @Override
            public void connected() {
                if(activity == null || activity.get() == null) {
                    return;
                }
                activity.get().onDownloadServiceStateChanged();
            }

            @Override
            public void disconnected() {
                if(activity == null || activity.get() == null) {
                    return;
                }
                activity.get().onDownloadServiceStateChanged();
            }
        };
        FileDownloader.getImpl().addServiceConnectListener(connectListener);
    }

    private void removeConnectListener() {
        FileDownloader.getImpl().removeServiceConnectListener(connectListener);
        connectListener = null;
    }

    /**
     * Binds and registers the listener only when the service is not yet connected; if it already
     * is, the given activity is not registered.
     */
    public void bindService(WeakReference<BaseActivity> activity) {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
            addConnectListener(activity);
        }
    }

    /**
     * Unregisters the connection listener and forgets active tasks; the database stays open.
     */
    public void release() {
        removeConnectListener();
        clearTasks();
    }

    // 获取服务连接状态
    public boolean isServiceConnected() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    /**
     * 注意这里确保所有操作完成后都要从modelList获取最新值
     */
    public DownloadTaskModel getTaskModel(int id){
        // Reloads every row, including getAllTasks' progress resets, then returns the first model
        // with this id, or null.
        getAllTasks();
        for(DownloadTaskModel model : modelList){
            if(model.getId() == id){
                return model;
            }
        }
        return null;
    }

    public int getStatus(int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    public long getTotal(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public long getSoFar(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public void pauseAll() {
        FileDownloader.getImpl().pauseAll();
    }

    public void pauseTask(int id){
        FileDownloader.getImpl().pause(id);
    }

    /**
     * 添加下载任务
     */
    public DownloadTaskModel addTask(DownloadTaskModel taskModel) {
        DownloadTaskModel model;
        if (taskModel == null) {
            Log.e("FoyoGame", "tasksManager addTask taskmodel is null");
            return null;
        }
        String url = taskModel.getUrl();
        String path = taskModel.getPath();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            // 数据异常处理
            return null;
        }
        int id = FileDownloadUtils.generateId(url, path);
        Logger.debug("generateId : id =  " + id);
        taskModel.setId(id);
        model = getTaskModel(id);
        // 数据库已经有该taskmodel的缓存
        if (model != null) {
            Logger.debug("model is not null");
            return model;
        }
        // 数据库已经没有该taskmodel的缓存
        model = database.insertTask(taskModel);
        if(model != null) {
            modelList.add(model);
        }
        return model;
    }

    /**
     * Each call creates a new task with up to 100 progress callbacks and three automatic retries,
     * and it writes nothing to the database, so addTask must have stored the row for progress to
     * be saved. The task goes into activeTasks before start so setViewHolder can find it.
     */
    public void startDownload(String url, String path) {
        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(path)
                .setCallbackProgressTimes(100)
                .setAutoRetryTimes(3)
                .setListener(sampleListener);
        // 添加到缓存
        putTask(task);
        // 开始下载
        task.start();

    }

    /**
     * 继续下载其他异常关闭的有效任务 -2
     */
    public void resumeInterrupted() {
        List<DownloadTaskModel> list = database.queryAll();
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            DownloadTaskModel aModel = list.get(i);
            // Only tasks that FileDownloader reports as paused for that id and path are restarted;
            // the gamestate column is not consulted.
            if (getInstance().getStatus(aModel.getId(), aModel.getPath()) == FileDownloadStatus.paused) {
                startDownload(aModel.getUrl(), aModel.getPath());
                // JS is told the game started once its download has been queued, when a page
                // listens.
                DownloadStateListener callback = CallbackHolder.getCallback();
                if (callback != null) {
                    callback.onGameStart(aModel.getGameId());
                }
            }
        }

    }

    public FileDownloadSampleListener getSampleListener() {
        return sampleListener;
    }

    /**
     * Passing null stops the listener's UI messages.
     */
    public void setHandler(Handler uiHandler) {
        handler = uiHandler;
    }
}
