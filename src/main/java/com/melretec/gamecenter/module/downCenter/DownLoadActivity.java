/*
 * Shows the download task list with a counter of unfinished tasks and one toggle that pauses or
 * resumes them all. onCreate builds the views, loads the tasks and then wires the listeners. The
 * download manager, the adapter and the network callback all reach this screen through one
 * ActivityHandler, so their updates are handled on the main thread. The toggle's state lives both
 * in its label text and in allDownloading, and the handler cases rewrite one or both.
 * countDownloads derives the counter from the database, and loadTasks and case 11 decide from its
 * result whether the counter and toggle are shown.
 */
package com.melretec.gamecenter.module.downCenter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melretec.gamecenter.R;
import com.melretec.gamecenter.adapter.DownloadListAdapter;
import com.melretec.gamecenter.callback.DoneCallback;
import com.melretec.gamecenter.callback.ResultCallback;
import com.melretec.gamecenter.download.DownloadTasksManager;
import com.melretec.gamecenter.download.model.DownloadTaskModel;
import com.melretec.gamecenter.utils.Logger;
import com.melretec.gamecenter.utils.NetworkTipDialog;
import com.melretec.gamecenter.utils.StatusBarUtils;
import com.melretec.gamecenter.manager.CallbackHolder;
import com.melretec.gamecenter.module.BaseActivity;
import com.melretec.gamecenter.network.NetworkUtils;
import com.melretec.gamecenter.widget.DividerDecoration;
import com.melretec.gamecenter.widget.GloriousRecyclerView;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.lang.ref.WeakReference;
import java.util.List;

public class DownLoadActivity extends BaseActivity {

    private TextView backButton;
    private TextView pauseAllButton;
    private TextView downloadingSizeText;
    private GloriousRecyclerView downListView;
    private List<DownloadTaskModel> taskList;
    private DownloadListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Number of database tasks whose status is not completed, counted again from zero on each
     * countDownloads call.
     */
    private int downloadingCount = 0;
    /**
     * True once any task is seen in progress, and it picks the pause-all or start-all label.
     * countDownloads only ever raises it, case 6 clears it and scans again, case 7 raises it and
     * case 10 clears it.
     */
    private boolean allDownloading = false;

    /**
     * Created in onCreate on the main thread, so its messages are handled there. The download
     * manager and the adapter are both given this same handler.
     */
    private ActivityHandler uiHandler;

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_down_load);
        StatusBarUtils.setStatusBarColor(this, 0, Color.parseColor("#33000000"));
        StatusBarUtils.setSystemBarsStyle(this, true, true);

        // Must exist before initViews and loadTasks, which hand it to the download manager and the
        // adapter.
        uiHandler = new ActivityHandler(this);

        // initViews creates the adapter that loadTasks fills, so this order is required.
        initViews();
        loadTasks();
        bindListeners();
    }

    private void initViews() {
        backButton = findViewById(R.id.tv_back);
        pauseAllButton = findViewById(R.id.tv_all_pause);
        downloadingSizeText = findViewById(R.id.tv_downloading_size);
        downListView = findViewById(R.id.rv_downlist);

        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        downListView.setLayoutManager(layoutManager);

        adapter = new DownloadListAdapter(activity);
        downListView.setAdapter(adapter);

        downListView.addItemDecoration(new DividerDecoration(this, Color.parseColor("#f8f8f8")));

        View view = LayoutInflater.from(this).inflate(R.layout.layout_empty, downListView, false);
        downListView.setEmptyView(view);

        // From this call on the download manager can post messages to this screen, and
        // ActivityHandler handles the codes.
        DownloadTasksManager.getInstance().setHandler(uiHandler);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        pauseAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pausing and resuming are refused while offline, and the label stays as it
                // is.
                boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(activity);
                if (!isNetworkConnected) {
                    Toast.makeText(activity, getString(R.string.foyogame_net_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The label holds the toggle's state: it names the action the next tap performs,
                // and each branch swaps it after acting.
                String text = pauseAllButton.getText().toString();
                if (text.equalsIgnoreCase(getString(R.string.foyogame_all_pause))) {
                    DownloadTasksManager.getInstance().pauseAll();
                    pauseAllButton.setText(getString(R.string.foyogame_all_start));
                } else if (text.equalsIgnoreCase(getString(R.string.foyogame_all_start))) {
                    // Off Wi-Fi, resuming waits for the user in the network tip dialog. Only its
                    // onDone resumes and relabels, so if onDone is never called nothing is resumed
                    // and the label stays at start-all.
                    boolean canStartAll = NetworkUtils.isWifiConnected(activity);
                    if (!canStartAll) {
                        NetworkTipDialog.createNetworkTipDialog(activity, "0", new DoneCallback() {
                            @Override
                            public void onDone() {
                                DownloadTasksManager.getInstance().resumeInterrupted();
                                pauseAllButton.setText(getString(R.string.foyogame_all_pause));
                            }
                        }).show();
                        return;
                    }
                    DownloadTasksManager.getInstance().resumeInterrupted();
                    pauseAllButton.setText(getString(R.string.foyogame_all_pause));
                }
            }
        });

        // These callbacks only post to the handler. A message becomes code 256, which redraws the
        // list without reading the json. A status code becomes code 10, with the code boxed in
        // obj.
        CallbackHolder.setListener(new ResultCallback() {
            @Override
            public void onMessage(final String json) {
                uiHandler.sendEmptyMessage(256);
            }

            @Override
            public void onStatusCode(final int statusCode) {
                Logger.debug("DownLoadActivity receiveNetState : " + statusCode);
                final Message msg = Message.obtain();
                msg.what = 10;
                msg.obj = statusCode;
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The list shows getValidTasks, but countDownloads counts the full database, so the counter
     * can differ from the number of rows. Example: rows that are completed, paused and in progress
     * give a count of 2 and set allDownloading, which gives a pause-all label.
     */
    private void loadTasks() {
        taskList = DownloadTasksManager.getInstance().getValidTasks();
        countDownloads();

        adapter.setTaskList(taskList);
        adapter.notifyDataSetChanged();
        adapter.setHandler(uiHandler);

        // This only hides the views. Nothing in loadTasks shows them again; case 11 does that once
        // the count is above zero.
        if (downloadingCount == 0) {
            downloadingSizeText.setVisibility(View.GONE);
            pauseAllButton.setVisibility(View.GONE);
        }
        downloadingSizeText.setText("下载中( " + downloadingCount + " )");

        if (allDownloading) {
            pauseAllButton.setText(getString(R.string.foyogame_all_pause));
        } else {
            pauseAllButton.setText(getString(R.string.foyogame_all_start));
        }
    }

    /**
     * May be called off the main thread, so the redraw is posted through runOnUiThread.
     */
    @Override
    public void refreshList() {
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Resets the count but not allDownloading, so a true value stays until case 6 or 10 clears it.
     * A null result from queryAll leaves the count at zero.
     */
    private void countDownloads() {
        downloadingCount = 0;
        List<DownloadTaskModel> list = DownloadTasksManager.getInstance().getDatabase().queryAll();
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            DownloadTaskModel taskModel = list.get(i);
            int status = DownloadTasksManager.getInstance().getStatus(taskModel.getId(), taskModel.getPath());
            // Every status other than completed is counted, paused and failed tasks included.
            if (status != FileDownloadStatus.completed) {
                downloadingCount++;
            }
            if (status == FileDownloadStatus.progress) {
                allDownloading = true;
            }
        }
    }

    /**
     * Static, and holds the activity only weakly, so queued messages do not keep a finished
     * activity alive. Each case returns early once the activity is gone.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<DownLoadActivity> activityRef;

        public ActivityHandler(DownLoadActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            DownLoadActivity activity = activityRef.get();
            switch (message.what) {
                // Works out allDownloading again from the valid tasks. With no tasks it hides the
                // toggle and leaves the flag false.
                case 6:
                    if (activity == null) {
                        return;
                    }
                    activity.allDownloading = false;
                    List<DownloadTaskModel> list = DownloadTasksManager.getInstance().getValidTasks();
                    int size = list.size();
                    if (size == 0) {
                        activity.pauseAllButton.setVisibility(View.GONE);
                        return;
                    }
                    for (int i = 0; i < size; i++) {
                        DownloadTaskModel taskModel = list.get(i);
                        int status = DownloadTasksManager.getInstance().getStatus(taskModel.getId(), taskModel.getPath());
                        if (status == FileDownloadStatus.progress) {
                            activity.allDownloading = true;
                        }
                    }
                    if (activity.allDownloading) {
                        activity.pauseAllButton.setText(activity.getString(R.string.foyogame_all_pause));
                    } else {
                        activity.pauseAllButton.setText(activity.getString(R.string.foyogame_all_start));
                    }
                    break;

                case 7:
                    if (activity == null) {
                        return;
                    }
                    activity.allDownloading = true;
                    activity.pauseAllButton.setText(activity.getString(R.string.foyogame_all_pause));
                    // a task started: recounted as in case 11, which shows the counter and toggle
                    sendEmptyMessage(11);
                    break;

                // The task list is replaced rather than edited, so the adapter is given the new
                // list reference before it redraws.
                case 5:
                    if (activity == null) {
                        return;
                    }
                    activity.taskList = DownloadTasksManager.getInstance().getValidTasks();
                    activity.downListView.setAdapter(activity.adapter);
                    activity.adapter.setTaskList(activity.taskList);
                    activity.adapter.notifyDataSetChanged();
                    break;

                case 11:
                    if (activity == null) {
                        return;
                    }
                    // Recounts from the database; a count of zero hides both the counter and the
                    // toggle, any other shows them.
                    activity.countDownloads();
                    if (activity.downloadingCount == 0) {
                        activity.downloadingSizeText.setVisibility(View.GONE);
                        activity.pauseAllButton.setVisibility(View.GONE);
                    } else {
                        activity.downloadingSizeText.setText("下载中( " + activity.downloadingCount + " )");
                        activity.downloadingSizeText.setVisibility(View.VISIBLE);
                        activity.pauseAllButton.setVisibility(View.VISIBLE);
                    }
                    break;

                // Posted once for each callback message. It reloads no data and only reattaches
                // and redraws the current list.
                case 256:
                    if (activity == null) {
                        return;
                    }
                    activity.downListView.setAdapter(activity.adapter);
                    activity.adapter.notifyDataSetChanged();
                    break;

                case 10:
                    if (activity == null) {
                        return;
                    }
                    // obj holds the Integer boxed in onStatusCode. This cast unboxes it and would
                    // throw ClassCastException for any other type.
                    int statusCode = (int) message.obj;
                    // Any network but Wi-Fi switches the toggle back to its start state.
                    if (statusCode != NetworkUtils.TYPE_WIFI) {
                        activity.pauseAllButton.setText(activity.getString(R.string.foyogame_all_start));
                        activity.allDownloading = false;
                    }
                    break;
            }
        }
    }
}
