/*
 * Runs form POSTs and file downloads on a cached thread pool and hands each result to the main
 * thread through a Handler on the main looper. post builds the URL from GameConfig, request sends
 * the URL-encoded form and reads the body, and post then routes the reply by its JSON code to
 * onSuccess or onFailure. The request methods here read the reply with data(), which never returns
 * null. download streams to a file through copy, posting progress after every chunk. One shared
 * instance serves every caller.
 */
package com.melretec.gamecenter.network;

import android.os.Handler;
import android.os.Looper;

import com.melretec.gamecenter.callback.JsCallback;
import com.melretec.gamecenter.config.GameConfig;
import com.melretec.gamecenter.download.DownloadTasksManager;
import com.melretec.gamecenter.download.model.DownloadTaskModel;
import com.melretec.gamecenter.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the game center's server at GameConfig.serverUrl. Requests run on a background thread;
 * every answer is posted to the main thread.
 */
public class HttpUtils {
    private static final HttpUtils instance = new HttpUtils();
    /**
     * A cached pool starts a new thread whenever none is idle, so requests running at the same
     * time never queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpUtils getInstance() {
        return instance;
    }

    /**
     * The banner's data object (img, url, gid, is_download) goes to sendResult; a failure to
     * sendStatus.
     */
    public void requestWelcomeBanner(final JsCallback callback) {
        post("banner", new HashMap<String, String>(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // sendResult always gets an object, which is empty when the reply has no data
                // object.
                callback.sendResult(data(response));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.sendStatus(errorCode, errorMsg);
            }
        });
    }

    /**
     * Asks the server for the game, stores it as a download task saved under GameConfig.cacheDir
     * and starts the download.
     */
    public void requestDownloadTask(final String gameId) {
        Map<String, String> params = new HashMap<>();
        params.put("gameid", gameId);
        post("game", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // optString gives "" for a missing key, so a reply without data yields a task with
                // an empty name and url, saved as ".apk" in cacheDir.
                JSONObject game = data(response);
                DownloadTaskModel model = new DownloadTaskModel();
                model.setGameId(gameId);
                model.setName(game.optString("name"));
                model.setUrl(game.optString("url"));
                // The file is named after the game, e.g. name "Chess" gives cacheDir/Chess.apk.
                model.setPath(GameConfig.cacheDir + File.separator + model.getName() + ".apk");
                model.setTotalsize(game.optString("size"));
                model.setGametype(game.optString("gametype"));
                model.setIconurl(game.optString("iconurl"));
                model.setPackagename(game.optString("packagename"));
                model.setGamedesc(game.optString("gamedesc"));
                // The download starts from the model that addTask returns, using its url and path,
                // and does not start at all when it returns null.
                model = DownloadTasksManager.getInstance().addTask(model);
                if (model != null) {
                    DownloadTasksManager.getInstance().startDownload(model.getUrl(), model.getPath());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Logger.error("requestDownloadTask " + gameId + " failed : " + errorMsg);
            }
        });
    }

    public void uploadCrashLog(String log, final File file) {
        Map<String, String> params = new HashMap<>();
        params.put("name", file.getName());
        params.put("log", log);
        // Only failures are logged; a success lands in ResponseCallback's empty onSuccess.
        post("crashlog", params, new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Logger.error("uploadCrashLog " + file.getName() + " failed : " + errorMsg);
            }
        });
    }

    /**
     * A reply that isn't JSON or has no data object gives an empty object, so callers can use opt
     * getters without null checks.
     */
    private static JSONObject data(String response) {
        try {
            JSONObject data = new JSONObject(response).optJSONObject("data");
            return data != null ? data : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Posts the form to serverUrl/apiVersion/path. A reply whose code is 0 goes to onSuccess,
     * any other to onFailure with the server's code and msg.
     */
    void post(final String path, final Map<String, String> params, final ResponseCallback callback) {
        // Everything in this lambda runs on a pool thread; only the callback call is moved to the
        // main thread.
        executor.execute(() -> {
            int code;
            String msg;
            String body = null;
            try {
                body = request(GameConfig.serverUrl + "/" + GameConfig.apiVersion + "/" + path, params);
                JSONObject reply = new JSONObject(body);
                // A reply without a code counts as DATA_ERROR (-2), so valid JSON that lacks the
                // field still goes to onFailure.
                code = reply.optInt("code", ErrorMessages.DATA_ERROR);
                msg = reply.optString("msg");
            } catch (IOException e) {
                code = ErrorMessages.NETWORK_ERROR;
                msg = e.toString();
            } catch (JSONException e) {
                code = ErrorMessages.DATA_ERROR;
                msg = e.toString();
            }
            // Copied into finals because the lambda below can only capture effectively final
            // locals.
            final int errorCode = code;
            final String errorMsg = msg;
            final String response = body;
            mainHandler.post(() -> {
                // On success the raw body goes to the callback, so callers parse it themselves,
                // and msg is dropped.
                if (errorCode == 0) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(errorCode, errorMsg);
                }
            });
        });
    }

    private static String request(String url, Map<String, String> params) throws IOException {
        // Builds key=value pairs joined by '&', with both sides URL-encoded as UTF-8 and in the
        // map's iteration order; e.g. {mobile=138, type=1} gives "mobile=138&type=1". A null value
        // is sent as the text "null".
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up after 10 s, which surfaces as an IOException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // setDoOutput turns the request into a POST once the body is written.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The body must be written and closed before getInputStream, which sends the request and
        // reads the response.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes, null);
            return bytes.toString("UTF-8");
        } finally {
            // Disconnects even when reading the response fails.
            conn.disconnect();
        }
    }

    /**
     * Saves url to file, reporting progress as the bytes come in, then onFileSuccess.
     */
    void download(final String url, final File file, final ResponseCallback callback) {
        executor.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Any status other than 200 fails the download before the file is opened, so an
                // existing file at that path is left as it was.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
                }
                // getContentLength is -1 when the server sends no length, and progress is then
                // reported as 0.
                final long total = conn.getContentLength();
                // Creates any missing parent folders before the file is opened for writing.
                file.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    // Each chunk posts its own progress message, so a 1 MB file read in 8 KB
                    // chunks posts at least 128 callbacks; e.g. 4096 of 8192 bytes gives progress
                    // 0.5. errorCode is always 0 here.
                    copy(in, out, done -> mainHandler.post(() -> callback.onProgress(total > 0 ? (float) done / total : 0, total, 0)));
                } finally {
                    conn.disconnect();
                }
                // Posted after both streams are closed and after every progress post, so the file
                // is complete when onFileSuccess runs.
                mainHandler.post(() -> callback.onFileSuccess(file));
            } catch (IOException e) {
                final String msg = e.toString();
                mainHandler.post(() -> callback.onFailure(ErrorMessages.NETWORK_ERROR, msg));
            }
        });
    }

    private interface ProgressListener {
        void onBytes(long done);
    }

    /**
     * Copies until the end of the stream in 8 KB chunks and reports the running total after each
     * write; the caller opens and closes both streams.
     */
    private static void copy(InputStream in, OutputStream out, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            if (listener != null) {
                listener.onBytes(done);
            }
        }
    }
}
