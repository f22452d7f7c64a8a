/*
 * Creates and versions the SQLite file that DownloadDatabase uses, at schema version 1, with a
 * single table named download.
 */
package com.melretec.gamecenter.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melretec.gamecenter.utils.Logger;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {
    public DownloadDatabaseHelper(Context context) {
        super(context, "foyogamedownload.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The sixteen names fill the placeholders in order: id is the INTEGER primary key,
        // gamestate, downloadpercent and gameid are INTEGER, and the rest are VARCHAR.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS download"
                + String.format(
                "(%s INTEGER PRIMARY KEY, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s INTEGER, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s INTEGER, %s INTEGER, %s VARCHAR, %s VARCHAR, %s VARCHAR )"
                , "id", "name", "url", "path",  "toalsize", "downloadsize","gamestate","gametype","iconurl","packagename", "gamedesc", "downloadpercent" ,"gameid", "downloadspeed", "remaintime", "transdownloadsize"));
        Logger.info("db onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only a step from version 1 to 2 empties the table, keeping its schema; any other step
        // only logs.
        if (oldVersion == 1 && newVersion == 2) {
            sqLiteDatabase.delete("download", null, null);
        }
        Logger.info("db onUpgrade");
    }
}
