/*
 * Shows a list of download tasks in a RecyclerView and lets each row pause, start, install, open
 * or delete its game. Each bind reads the row's status from DownloadTasksManager and builds a
 * FileDownloader task for the row's URL and path. It registers that task with the manager, and
 * registers the holder under its task id. The bind then picks the button icon, texts and progress
 * from that status. Clicks on a row's state button, percent text or more button go to its
 * TaskViewHolder, which acts on the model at the position stored during binding. All rows share
 * one delete popup, and the Handler set through setHandler must be present before any delete runs,
 * because removeTask posts to it without a check.
 */
package com.melretec.gamecenter.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melretec.gamecenter.R;
import com.melretec.gamecenter.callback.DoneCallback;
import com.melretec.gamecenter.callback.ItemClickListener;
import com.melretec.gamecenter.download.DownloadTasksManager;
import com.melretec.gamecenter.download.model.DownloadTaskModel;
import com.melretec.gamecenter.manager.CallbackHolder;
import com.melretec.gamecenter.network.NetworkUtils;
import com.melretec.gamecenter.utils.AppUtils;
import com.melretec.gamecenter.utils.FileUtils;
import com.melretec.gamecenter.utils.Logger;
import com.melretec.gamecenter.utils.NetworkTipDialog;
import com.melretec.gamecenter.widget.FoyoCircleProgressBar;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Holds the adapter's own copy of the tasks; setTaskList swaps its contents, so outside
     * changes to the passed list do not reach it.
     */
    private List<DownloadTaskModel> taskList = new ArrayList<>();

    /**
     * Stays null until setHandler is called; removeTask sends empty messages 5 and 11 to it after
     * a delete.
     */
    private Handler handler;
    private ItemClickListener itemClickListener;

    /**
     * One popup and one text view serve every row; the text's click listener is replaced each time
     * a more button is tapped, so a delete always acts on the row whose button opened it last.
     */
    private PopupWindow deletePopupWindow;
    private TextView deletePopupText;

    public DownloadListAdapter(Context context) {
        this.context = context;
        initDeletePopup();
    }

    /**
     * Only replaces the data; RecyclerView redraws nothing until the caller sends a notify call
     * after this.
     */
    public void setTaskList(List<DownloadTaskModel> taskList) {
        this.taskList.clear();
        this.taskList.addAll(taskList);
    }

    //开始下载任务
    private void startDownloadTask(TaskViewHolder holder, DownloadTaskModel model) {
        DownloadTasksManager.getInstance().startDownload(model.getUrl(), model.getPath());
        DownloadTasksManager.getInstance().setViewHolder(holder.taskId, holder);
    }

    //设置Handler
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    //加载ViewHolder
    public TaskViewHolder inflateViewHolder(ViewGroup parent, final int viewType) {
        // Inflating with a null parent drops any layout params the item's root would take from the
        // RecyclerView; the holder is also stored as the root's tag.
        View v = LayoutInflater.from(context).inflate(R.layout.item_download_list, null);
        TaskViewHolder holder = new TaskViewHolder(v);
        v.setTag(holder);
        return holder;
    }

    //绑定ViewHolder
    public void bindViewHolder(TaskViewHolder holder, int position) {
        // An empty list returns early, leaving the holder showing whatever it held before.
        if (taskList == null || taskList.size() == 0) {
            return;
        }

        final DownloadTaskModel model = taskList.get(position);

        // Glide loads the icon scaled to 65dp square and shows the default icon while loading or
        // on error; without a context the default icon is set directly.
        if (context != null) {
            Glide.with(context).load(model.getIconurl())
                    .placeholder(R.mipmap.foyogame_default_icon)
                    .error(R.mipmap.foyogame_default_icon)
                    .override(AppUtils.dpToPx(context, 65), AppUtils.dpToPx(context, 65))
                    .into(holder.iconView);
        } else {
            holder.iconView.setImageResource(R.mipmap.foyogame_default_icon);
        }
        holder.nameText.setText(model.getName());
        holder.sizeText.setText(model.getTotalsize());
        holder.typeText.setText(model.getGametype());

        int percent = model.getDownloadpercent();
        String packageName = model.getPackagename();
        // The status comes from the manager by id and path, and it decides which branch below
        // styles the row.
        int status = DownloadTasksManager.getInstance().getStatus(model.getId(), model.getPath());

        DownloadTasksManager.getInstance().notifyTaskChanged(model.getId());

        // A fresh task object is built on every bind but not started here: it reports progress up
        // to 100 times, retries up to 3 times on failure and uses the manager's shared listener;
        // putTask hands it to the manager.
        BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(100)
                .setAutoRetryTimes(3)
                .setListener(DownloadTasksManager.getInstance().getSampleListener());

        // Must run before setViewHolder, which is keyed by holder.taskId.
        holder.setTaskInfo(model.getId(), position);

        DownloadTasksManager.getInstance().putTask(task);
        DownloadTasksManager.getInstance().setViewHolder(holder.taskId, holder);

        // A reused holder may come from a completed row (button hidden) or a downloading one
        // (speed icon), so each bind starts with the button shown and no icon; the branches
        // below hide the one or set the other.
        holder.stateButton.setVisibility(View.VISIBLE);
        holder.descText.setCompoundDrawables(null, null, null, null);
        // A completed row turns percentText into a rounded Open or Install button, chosen by
        // whether the package is installed, and hides the state button; handleClick later compares
        // this exact text to decide what a tap does.
        if (status == FileDownloadStatus.completed) {
            if (AppUtils.isPackageInstalled(context, packageName)) {
                holder.percentText.setText(context.getResources().getString(R.string.foyogame_open));
            } else {
                holder.percentText.setText(context.getResources().getString(R.string.foyogame_install));
            }
            holder.stateButton.setVisibility(View.GONE);
            holder.percentText.setBackgroundResource(R.drawable.foyogame_roundrect_bg);
            int padding = AppUtils.dpToPx(context, 5);
            holder.percentText.setPadding(0, padding, 0, padding);
            holder.descText.setText(model.getGamedesc());

        } else if (DownloadTasksManager.getInstance().isServiceConnected()) {
            // Pending, started and connected rows show the pause icon, so a tap on the state
            // button pauses them, except that pending is rejected in handleClick before that.
            if (status == FileDownloadStatus.pending) {
                holder.descText.setText(context.getResources().getString(R.string.foyogame_waiting_downding));
                holder.descText.setCompoundDrawables(null, null, null, null);

                holder.stateButton.setMiddleIcon(R.mipmap.foyogame_download_pause);
                holder.percentText.setText(percent + "%");

            } else if (status == FileDownloadStatus.started) {
                holder.stateButton.setMiddleIcon(R.mipmap.foyogame_download_pause);
                holder.descText.setText(model.getGamedesc());
                holder.percentText.setText(percent + "%");

            } else if (status == FileDownloadStatus.connected) {
                holder.stateButton.setMiddleIcon(R.mipmap.foyogame_download_pause);
                holder.descText.setText(model.getGamedesc());
                holder.percentText.setText(percent + "%");

            } else if (status == FileDownloadStatus.progress) {
                // setCompoundDrawables draws with the drawable's bounds, so the bounds are set to
                // its minimum size first, or the icon would not appear.
                Drawable speedIcon = context.getResources().getDrawable(R.mipmap.foyogame_speed_icon);
                speedIcon.setBounds(0, 0, speedIcon.getMinimumWidth(), speedIcon.getMinimumHeight());

                holder.stateButton.setMiddleIcon(R.mipmap.foyogame_download_pause);
                holder.descText.setCompoundDrawables(speedIcon, null, null, null);
                holder.descText.setCompoundDrawablePadding(AppUtils.dpToPx(context, 5));
                holder.percentText.setText(percent + "%");
                holder.percentText.setVisibility(View.VISIBLE);

                holder.stateButton.setProgress(percent);
                // During progress, the description turns into speed plus remaining time and the
                // size text into downloaded/total, for example "12MB/40MB" if those are the
                // model's strings.
                String speed = model.getDownloadSpeed() + " " + model.getRemainTime();
                String downloadSize = model.getTransDownloadSize() + "/" + model.getTotalsize();
                holder.descText.setText(speed);
                holder.sizeText.setText(downloadSize);

            } else if (status == FileDownloadStatus.paused) {
                holder.percentText.setText(percent + "%");
                holder.percentText.setBackground(null);
                holder.stateButton.setProgress(percent);

                holder.stateButton.setMiddleIcon(R.mipmap.foyogame_download_start);
                holder.descText.setText(context.getResources().getString(R.string.foyogame_download_paused));

            } else { //other
                holder.percentText.setText(percent + "%");
                holder.percentText.setPadding(0, 0, 0, 0);
                holder.percentText.setBackground(null);
                holder.stateButton.setProgress(percent);

                holder.stateButton.setMiddleIcon(R.mipmap.foyogame_download_start);
                holder.descText.setText(model.getGamedesc());
                Logger.debug("onBindViewHolder taskManagerstatus = " + status);
            }
        } else {
            holder.percentText.setText(percent + "%");
            holder.percentText.setPadding(0, 0, 0, 0);
            holder.percentText.setBackground(null);
            holder.stateButton.setProgress(percent);
            holder.stateButton.setMiddleIcon(R.mipmap.foyogame_download_start);
            holder.descText.setText(model.getGamedesc());
            Logger.debug("isReady false");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TaskViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public int getItemCount() {
        // The count matches taskList, so bindViewHolder only sees positions inside the list.
        return taskList == null ? 0 : taskList.size();
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Built once in the constructor, so the context must already be usable for resources when the
     * adapter is created.
     */
    private void initDeletePopup() {
        deletePopupText = new TextView(context);
        deletePopupText.setBackground(context.getResources().getDrawable(R.mipmap.foyogame_delete_pop_bg));
        int verticalPadding = AppUtils.dpToPx(context, 5);
        int horizontalPadding = AppUtils.dpToPx(context, 15);
        deletePopupText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        deletePopupText.setGravity(Gravity.CENTER);
        deletePopupText.setText(context.getResources().getString(R.string.foyogame_delete_package));
        deletePopupText.setTextColor(Color.parseColor("#4f4f4f"));
        deletePopupText.setTextSize(12);
        // The last argument makes the popup focusable, so it takes touches itself, and a touch
        // outside it can close it.
        deletePopupWindow = new PopupWindow(deletePopupText,
                AppUtils.dpToPx(context, 118),
                AppUtils.dpToPx(context, 31), true);

        // A transparent background drawable is set so that outside touches dismiss the popup; the
        // background draws nothing visible.
        deletePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        deletePopupWindow.setOutsideTouchable(true);
        deletePopupWindow.setTouchable(true);
    }

    /**
     * Keeps one row's views and the taskId and position set by bindViewHolder; taskId keys the
     * manager's holder registry and pause calls, and position picks the model when the row is
     * clicked.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int taskId;
        private int position;

        public TextView percentText;
        public LinearLayout downloadContainer;
        public FoyoCircleProgressBar stateButton;
        public ImageView iconView;
        public ImageView moreButton;
        public TextView nameText;
        public TextView typeText;
        public TextView descText;
        public TextView sizeText;

        public TaskViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        private void bindViews() {
            percentText = itemView.findViewById(R.id.tv_download_percent);
            downloadContainer = itemView.findViewById(R.id.lin_download_container);
            stateButton = itemView.findViewById(R.id.iv_download_state);
            iconView = itemView.findViewById(R.id.iv_icon);
            moreButton = itemView.findViewById(R.id.iv_more);
            nameText = itemView.findViewById(R.id.tv_game_name);
            typeText = itemView.findViewById(R.id.tv_game_type);
            descText = itemView.findViewById(R.id.tv_game_desc);
            sizeText = itemView.findViewById(R.id.tv_total_size);

            // All three clickable views share this holder as listener, and handleClick tells them
            // apart by identity.
            stateButton.setOnClickListener(this);
            percentText.setOnClickListener(this);
            moreButton.setOnClickListener(this);

            // Each view's tag points back to this holder, which handleClick reads back as the
            // holder passed to startDownloadTask.
            stateButton.setTag(this);
            percentText.setTag(this);
            moreButton.setTag(this);

        }

        public void setTaskInfo(int taskId, int position) {
            this.taskId = taskId;
            this.position = position;
        }

        /**
         * Pauses first so no more data is written, then notifies the manager, removes the database
         * record, and deletes both the target file and FileDownloader's temp file; only after that
         * are the handler and the outside callback told.
         */
        private void removeTask(int position, DownloadTaskModel taskModel) {
            FileDownloader.getImpl().pause(taskId);
            DownloadTasksManager.getInstance().notifyTaskChanged(taskModel.getId());

            DownloadTasksManager.getInstance().getDatabase().deleteTask(taskModel.getId() + "");
            FileUtils.delete(taskModel.getPath());
            FileUtils.delete(FileDownloadUtils.getTempPath(taskModel.getPath()));
            handler.sendEmptyMessage(5);
            handler.sendEmptyMessage(11);
            if (CallbackHolder.getCallback() != null) {
                CallbackHolder.getCallback().onRemove(taskModel.getGameId());
            }
        }

        /**
         * The annotation marks this as Lollipop code; setBackground(null) on percentText used
         * during binding needs API 16.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void handleClick(View v) {
            final TaskViewHolder holder = (TaskViewHolder) v.getTag();
            // The model comes from the position stored at bind time, not from getAdapterPosition,
            // so it follows the last bind of this holder.
            final DownloadTaskModel model = taskList.get(position);
            if (v == stateButton) {
                // With no network, a toast is shown and nothing changes.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.foyogame_net_error),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                int status = DownloadTasksManager.getInstance().getStatus(model.getId(), model.getPath());
                Log.e("FoyoGame", "itemViewClick state = " + status);
                // Pending returns at once; error only shows a toast and then falls through to the
                // icon check, so a failed task can be started again.
                if (status == FileDownloadStatus.pending) {
                    Toast.makeText(context, "请耐心等待...", Toast.LENGTH_SHORT).show();
                    return;
                } else if (status == FileDownloadStatus.error) {
                    Toast.makeText(context, "下载出错了", Toast.LENGTH_SHORT).show();
                }
                // The action follows the icon bindViewHolder chose: the pause icon pauses this
                // taskId, and the start icon starts the download; any other id only logs.
                int drawableId = stateButton.getMiddleDrawableId();
                if (drawableId == R.mipmap.foyogame_download_pause) {
                    FileDownloader.getImpl().pause(taskId);
                    if (CallbackHolder.getCallback() != null) {
                        CallbackHolder.getCallback().onPause(model.getGameId());
                    }
                } else if (drawableId == R.mipmap.foyogame_download_start) {
                    if (NetworkUtils.isWifiConnected(context)) {
                        startDownloadTask(this, model);
                        if (CallbackHolder.getCallback() != null) {
                            CallbackHolder.getCallback().onGameStart(model.getGameId());
                        }
                    } else {
                        // Off Wi-Fi, the dialog shows the bytes still needed, total minus sofar;
                        // for example 50MB total with 20MB done shows 30MB formatted.
                        long current = DownloadTasksManager.getInstance().getSoFar(model.getId());
                        long total = DownloadTasksManager.getInstance().getTotal(model.getId());
                        String fileSize = AppUtils.formatFileSize(total - current);
                        NetworkTipDialog.createNetworkTipDialog(context, fileSize,
                                new DoneCallback() {
                                    @Override
                                    public void onDone() {
                                        // The download starts only if the user confirms in the
                                        // dialog, and onGameStart is reported only then too.
                                        startDownloadTask(holder, model);
                                        if (CallbackHolder.getCallback() != null) {
                                            CallbackHolder.getCallback().onGameStart(model.getGameId());
                                        }
                                    }
                                }).show();
                    }

                } else {
                    Log.e("FoyoGame", "middleDrawableId =  0");
                }
            } else if (v == percentText) {
                // percentText still showing a percent matches neither string, so such taps do
                // nothing here.
                String text = ((TextView) v).getText().toString();
                if (TextUtils.equals(context.getResources().getString(R.string.foyogame_install), text)) {
                    // Install looks for an APK named after the model's name plus ".apk" in the
                    // app's directory.
                    AppUtils.installApkFromAppDir(context, model.getName()+".apk");
                } else if (TextUtils.equals(context.getResources().getString(R.string.foyogame_open), text)) {
                    AppUtils.launchPackage(context, model.getPackagename());
                }
            } else if (v == moreButton) {
                // The popup appears 130dp left of and 20dp above the button's screen position;
                // with density 3 and the button at (900, 400), x = 900 − 390 = 510 and y = 400 −
                // 60 = 340.
                int[] location = new int[2];
                moreButton.getLocationOnScreen(location);
                int x = location[0] - AppUtils.dpToPx(context, 130);
                int y = location[1] - AppUtils.dpToPx(context, 20);
                deletePopupWindow.showAtLocation(moreButton, Gravity.NO_GRAVITY, x, y);
                // The listener is set again on every open, capturing this row's model and position
                // for removeTask.
                deletePopupText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeTask(position, model);
                        deletePopupWindow.dismiss();
                    }
                });
            }
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
            handleClick(view);
        }
    }
}
