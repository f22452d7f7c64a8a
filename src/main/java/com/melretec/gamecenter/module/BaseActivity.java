/*
 * Gives screens empty lifecycle hooks and a click timestamp. onDownloadServiceStateChanged is the
 * only hook with a default action: it calls refreshList, so a screen that overrides refreshList
 * also redraws when the service connects or disconnects.
 */
package com.melretec.gamecenter.module;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. The hooks do nothing unless a screen overrides them.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Time of the last click a screen accepted, for its 2 s debounce.
     */
    protected long lastClickTime = 0;

    public void init() {
    }

    public void initData() {
    }

    public void onExtraInit() {
    }

    public void refreshList() {
    }

    /**
     * FileDownloader's service connected or disconnected: the screen redraws its tasks.
     */
    public void onDownloadServiceStateChanged() {
        refreshList();
    }
}
