/*
 * Gson model of the version-check response: data holds updatetips with the new version's state,
 * change_ver, change_log, title and download url.
 */
package com.melretec.gamecenter.module.update;

import com.melretec.gamecenter.network.Result;

import java.io.Serializable;

public class UpdateResponse extends Result implements Serializable {

    public UpdateData data;

    /**
     * Creates an empty UpdateData on first access when the response had none, so callers get a
     * non-null object whose updatetips may still be null.
     */
    public UpdateData getData() {
        if (data == null) {
            data = new UpdateData();
        }
        return data;
    }

    public static class UpdateData implements Serializable {

        // 更新提示
        public UpdateTips updatetips;

        public static class UpdateTips implements Serializable {
            public String state;
            public String change_ver;
            public String change_log;
            public String title;
            public String url;

        }
    }


}
