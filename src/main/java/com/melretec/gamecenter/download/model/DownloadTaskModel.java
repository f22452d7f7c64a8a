/*
 * Holds one download task's fields and turns them into ContentValues for the download table.
 * HttpUtils fills the game fields from the server's reply and passes the model to
 * DownloadTasksManager. The other fields (sizes, state, percent, speed, remaining time) are held
 * as given, most of them as strings, and nothing here parses or checks them.
 */
package com.melretec.gamecenter.download.model;

import android.content.ContentValues;

/**
 * One row of the download table. id is FileDownloader's task id for url and path.
 */
public class DownloadTaskModel {
    /**
     * Stays 0 until set, and toContentValues writes it as given, so an unset id is stored as 0.
     */
    private int id;
    private String name;
    private String url;
    private String path;
    /**
     * Kept as the server's text, e.g. from game.optString("size"), which is "" when the reply has
     * no size.
     */
    private String totalsize;
    private String downloadsize;
    private int gamestate;
    private String gametype;
    private String iconurl;
    private String packagename;
    private String gamedesc;
    private int downloadpercent;
    /**
     * Goes to the lowercase column gameid, as downloadSpeed, remainTime and transDownloadSize go
     * to all-lowercase columns.
     */
    private String gameId;
    private String downloadSpeed;
    private String remainTime;
    private String transDownloadSize;

    /**
     * The row's columns, named as in DownloadDatabaseHelper (the total size is "toalsize").
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // Every field is put, null strings included, so an insert or update with these values sets
        // all sixteen columns, and a null field writes a null column.
        cv.put("id", id);
        cv.put("name", name);
        cv.put("url", url);
        cv.put("path", path);
        cv.put("toalsize", totalsize);
        cv.put("downloadsize", downloadsize);
        cv.put("gamestate", gamestate);
        cv.put("gametype", gametype);
        cv.put("iconurl", iconurl);
        cv.put("packagename", packagename);
        cv.put("gamedesc", gamedesc);
        cv.put("downloadpercent", downloadpercent);
        cv.put("gameid", gameId);
        cv.put("downloadspeed", downloadSpeed);
        cv.put("remaintime", remainTime);
        cv.put("transdownloadsize", transDownloadSize);
        return cv;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTotalsize() {
        return totalsize;
    }

    public void setTotalsize(String totalsize) {
        this.totalsize = totalsize;
    }

    /**
     * downloadsize has no getter here; it leaves the model only through toContentValues.
     */
    public void setDownloadsize(String downloadsize) {
        this.downloadsize = downloadsize;
    }

    public int getGamestate() {
        return gamestate;
    }

    public void setGamestate(int gamestate) {
        this.gamestate = gamestate;
    }

    public String getGametype() {
        return gametype;
    }

    public void setGametype(String gametype) {
        this.gametype = gametype;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getGamedesc() {
        return gamedesc;
    }

    public void setGamedesc(String gamedesc) {
        this.gamedesc = gamedesc;
    }

    public int getDownloadpercent() {
        return downloadpercent;
    }

    public void setDownloadpercent(int downloadpercent) {
        this.downloadpercent = downloadpercent;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(String remainTime) {
        this.remainTime = remainTime;
    }

    public String getTransDownloadSize() {
        return transDownloadSize;
    }

    public void setTransDownloadSize(String transDownloadSize) {
        this.transDownloadSize = transDownloadSize;
    }
}
