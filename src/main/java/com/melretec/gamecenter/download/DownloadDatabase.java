/*
 * Stores one row per download task in the download table and maps rows to and from
 * DownloadTaskModel. The constructor opens a writable database through DownloadDatabaseHelper with
 * App.context, and that one connection serves every query and update until close is called. Rows
 * are keyed by the integer id column, while lookups also go by gameid and packagename. Progress
 * and state writes touch only the columns they name, so the rest of a row keeps its inserted
 * values.
 */
package com.melretec.gamecenter.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.melretec.gamecenter.App;
import com.melretec.gamecenter.download.model.DownloadTaskModel;
import com.melretec.gamecenter.utils.AppUtils;
import com.melretec.gamecenter.utils.Logger;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DownloadDatabase {

    private final SQLiteDatabase database;

    public DownloadDatabase() {
        DownloadDatabaseHelper dbHelper = new DownloadDatabaseHelper(App.context);
        database = dbHelper.getWritableDatabase();
    }

    public List<DownloadTaskModel> queryAll() {
        Cursor c = database.rawQuery("SELECT * FROM download", null);
        List<DownloadTaskModel> list = new ArrayList<DownloadTaskModel>();
        try {
            // Walks from the last row back with moveToPrevious, so the list comes out in reverse
            // of the cursor's order; an empty table skips the loop and gives an empty list, never
            // null.
            if (c.moveToLast()) {

                do {

                    DownloadTaskModel model = new DownloadTaskModel();

                    model.setId(c.getInt(c.getColumnIndex("id")));
                    model.setName(c.getString(c.getColumnIndex("name")));
                    model.setUrl(c.getString(c.getColumnIndex("url")));
                    model.setPath(c.getString(c.getColumnIndex("path")));
                    // The total size is read from the column spelled toalsize, the same name the
                    // helper uses when it creates the table.
                    model.setTotalsize(c.getString(c.getColumnIndex("toalsize")));
                    model.setDownloadsize(c.getString(c.getColumnIndex("downloadsize")));
                    model.setGamestate(c.getInt(c.getColumnIndex("gamestate")));
                    model.setGametype(c.getString(c.getColumnIndex("gametype")));
                    model.setIconurl(c.getString(c.getColumnIndex("iconurl")));
                    model.setPackagename(c.getString(c.getColumnIndex("packagename")));
                    model.setGamedesc(c.getString(c.getColumnIndex("gamedesc")));
                    model.setDownloadpercent(c.getInt(c.getColumnIndex("downloadpercent")));
                    model.setGameId(c.getString(c.getColumnIndex("gameid")));
                    model.setDownloadSpeed(c.getString(c.getColumnIndex("downloadspeed")));
                    model.setRemainTime(c.getString(c.getColumnIndex("remaintime")));
                    model.setTransDownloadSize(c.getString(c.getColumnIndex("transdownloadsize")));

                    list.add(model);

                } while (c.moveToPrevious());

            }
        } finally {
            if (c != null)
                c.close();

        }
        return list;
    }

    /**
     * Returns the same model on success and null for a null model, an empty url or path, or a
     * failed insert, so callers must check for null.
     */
    public DownloadTaskModel insertTask(DownloadTaskModel model) {
        if (model == null) {
            Log.e("FoyoGame","controller addTask model is null");
            return null;
        }
        String url = model.getUrl();
        String path = model.getPath();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            Log.e("FoyoGame","controller addTask url or path is null");
            return null;
        }
        int id = FileDownloadUtils.generateId(url, path);
        Logger.tagInfo("DBcontroller","addTask id :" + id);
        Logger.tagInfo("DBcontroller","addTask url :" + url);
        Logger.tagInfo("DBcontroller","addTask path :" + path);
        // SQLiteDatabase.insert returns -1 on failure, for example when a row with the same
        // primary key id already exists.
        boolean isSuccess = database.insert("download", null, model.toContentValues()) != -1;
        Logger.tagInfo("DBcontroller","addTask succeed :" + isSuccess);
        if(!isSuccess) {
            return null;
        }
        return model;
    }

    public void deleteTask(String idValue) {
        int isSucceed = database.delete("download", "id=?", new String[]{idValue});
        Logger.tagDebug("DBcontroller", "deleteTask delete : " + isSucceed);
    }



    /**
     * Sets gamestate on the row with this id; if no row matches, nothing changes.
     */
    public void updateState(String idValue,int state) {
        ContentValues cv = new ContentValues();
        cv.put("gamestate", state);
        // State 4 also forces downloadpercent to 100; the completed listener in
        // DownloadTasksManager passes 4.
        if(state == 4) {
            cv.put("downloadpercent", 100);

        }
        // id 值更新
        database.update("download", cv, "id=?", new String[] {idValue });
    }

    public void updateProgress(String   idValue, float soFar, float total, int downloadpercent, String downloadspeed, String remainTime) {
        ContentValues cv = new ContentValues();
        // soFar passes through its float text form, so 1024 bytes is stored as 1024.0.
        cv.put("downloadsize", new BigDecimal("" + soFar).toString());
        cv.put("downloadpercent", downloadpercent);
        // 下载速度有效才进行更新，否则为计算的时候不进行更新
        if(!downloadspeed.startsWith("0")) {
            // For example the reset in DownloadTasksManager.getAllTasks passes "0kb/s", so the row
            // keeps its earlier speed and remaining time.
            cv.put("downloadspeed", downloadspeed);
            cv.put("remaintime", remainTime);
        }
        String transSize = AppUtils.formatFileSize(soFar);
        cv.put("transdownloadsize", transSize);
        database.update("download", cv, "id=?", new String[] { idValue });
    }


    /**
     * Fills only id, gamestate, path, downloadpercent, packagename and url, and the other fields
     * keep their defaults. If several rows match, the last one read wins, and if none matches the
     * result is null.
     */
    public DownloadTaskModel queryByGameId(String gameId) {
        DownloadTaskModel model = null;
        Cursor c = database.query("download", new String[] { "id","gamestate","path","downloadpercent","packagename","url"},
                "gameid=?", new String[] {gameId },
                null, null, null);
        while (c.moveToNext()) {
            model = new DownloadTaskModel();
            model.setId(c.getInt(c.getColumnIndex("id")));
            model.setGamestate(c.getInt(c.getColumnIndex("gamestate")));
            model.setPath(c.getString(c.getColumnIndex("path")));
            model.setDownloadpercent(c.getInt(c.getColumnIndex("downloadpercent")));
            model.setPackagename(c.getString(c.getColumnIndex("packagename")));
            model.setUrl(c.getString(c.getColumnIndex("url")));
        }
        if (c != null) {
            c.close();
        }
        return model;
    }

    /**
     * Same pattern keyed by id, filling gameid, gamestate, path, downloadpercent, packagename, url
     * and name; the result is null when no row has this id.
     */
    public DownloadTaskModel queryById(int id) {
        DownloadTaskModel model = null;
        Cursor c = database.query("download", new String[] { "gameid","gamestate","path","downloadpercent","packagename","url","name"},
                "id=?", new String[] {""+id },
                null, null, null);
        while (c.moveToNext()) {
            model = new DownloadTaskModel();
            model.setGameId(c.getString(c.getColumnIndex("gameid")));
            model.setGamestate(c.getInt(c.getColumnIndex("gamestate")));
            model.setPath(c.getString(c.getColumnIndex("path")));
            model.setDownloadpercent(c.getInt(c.getColumnIndex("downloadpercent")));
            model.setPackagename(c.getString(c.getColumnIndex("packagename")));
            model.setUrl(c.getString(c.getColumnIndex("url")));
            model.setName(c.getString(c.getColumnIndex("name")));
        }
        if (c != null) {
            c.close();
        }
        return model;
    }

    /**
     * Gives the gameid of the last matching row read, or an empty string rather than null when no
     * row has this package name.
     */
    public String queryGameIdByPackage(String packageName) {
        Logger.debug("queryByPackageName packageName = " +packageName);
        String str = "";
        Cursor c = database.query("download", new String[] { "gameid"},
                "packagename=?", new String[] {packageName },
                null, null, null);
        while (c.moveToNext()) {
            str = c.getString(c.getColumnIndex("gameid"));
        }
        if (c != null) {
            c.close();
        }
        Logger.debug("queryByPackageName gameid = " +str);
        return str;
    }

    public void close() {
        if(database != null) {
            database.close();
        }
    }
}
