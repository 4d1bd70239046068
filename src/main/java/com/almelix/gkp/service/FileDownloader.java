/*
 * Singleton that downloads one URL to a file on OkHttp's threads and reports through one shared
 * callback keyed by the url. While bytes arrive it sends progress, and on success it sends a final
 * progress(size, size); any failure sends statusChange with STATUS_FAILED. The callback is
 * captured when a download starts, so replacing it later does not affect a running download. Only
 * the latest call is kept for destroy to cancel.
 */
package com.almelix.gkp.service;

import com.almelix.gkp.utils.LogUtils;
import com.valnovan.library.utils.okhttp.request.OkHttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 在工作线程下载文件，回调进度与失败状态
 */
public class FileDownloader {
    private static final String TAG = FileDownloader.class.getName();
    /** 下载失败或取消：删除文件并重置下载标志 */
    static final int STATUS_FAILED = 4;

    private static FileDownloader instance;
    /**
     * One client serves every download through the singleton.
     */
    private final OkHttpClient client = new OkHttpClient();
    private FileDownloadCallBack callBack;
    /**
     * Each download overwrites this, so destroy reaches only the most recent call.
     */
    private Call call;

    public interface FileDownloadCallBack {
        void progress(String threadKey, long fileSize, long downloadSize);

        void statusChange(String threadKey, int status);
    }

    public static synchronized FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void setOnDownloadCallBack(FileDownloadCallBack callBack) {
        this.callBack = callBack;
    }

    public synchronized void download(final String url, final File file) {
        // Snapshot of the callback; a later setOnDownloadCallBack affects only downloads started
        // afterwards.
        final FileDownloadCallBack cb = callBack;
        Request request;
        try {
            // The url passes through OkHttpRequest.redirect first; anything thrown here is
            // reported as STATUS_FAILED on the calling thread, and no request is made.
            request = new Request.Builder().url(OkHttpRequest.redirect(url)).build();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
            if (cb != null) {
                cb.statusChange(url, STATUS_FAILED);
            }
            return;
        }
        call = client.newCall(request);
        // enqueue returns at once, and both callbacks below run on OkHttp's threads, not the
        // caller's.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                LogUtils.e(TAG, e);
                if (cb != null) {
                    cb.statusChange(url, STATUS_FAILED);
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                long size;
                // try-with-resources closes the body on every path; a non-2xx status or a missing
                // body becomes an IOException and takes the failure path.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    size = save(url, body, file, cb);
                } catch (Throwable e) {
                    // Errors while saving go to this callback's own onFailure, wrapped if they are
                    // not IOExceptions, so each failure reports STATUS_FAILED once.
                    onFailure(c, e instanceof IOException ? (IOException) e : new IOException(e));
                    return;
                }
                if (cb != null) {
                    // The final report with equal numbers marks completion; it runs only after the
                    // file has been fully written and closed.
                    cb.progress(url, size, size);
                }
            }
        });
    }

    /** 写入文件，返回字节数；下载中途按百分比回调进度 */
    private long save(String url, ResponseBody body, File file, FileDownloadCallBack cb) throws IOException {
        // contentLength is -1 when the server sends no length; in that case no intermediate
        // progress is reported and the length check below is skipped.
        long total = body.contentLength();
        long done = 0;
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                // Progress stops short of 100%, which is left to the final report, and fires only
                // when the whole percent changes. For a 1000000-byte file read 8192 bytes at a
                // time, reports come at 0%, then 1% at 16384 bytes, then 2%, and so on.
                if (total > 0 && done < total) {
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent && cb != null) {
                        lastPercent = percent;
                        cb.progress(url, total, done);
                    }
                }
            }
        }
        // A body shorter than its declared length fails rather than being reported as complete;
        // the partly written file stays on disk.
        if (total > 0 && done != total) {
            throw new IOException("incomplete download: " + done + "/" + total);
        }
        // Zero bytes count as a failure, even when the server declared a length of 0.
        if (done == 0) {
            throw new IOException("empty download");
        }
        return done;
    }

    /** 取消进行中的下载 */
    public synchronized void destroy() {
        if (call != null) {
            // Cancelling makes OkHttp end the call through onFailure, so the callback sees
            // STATUS_FAILED.
            call.cancel();
            call = null;
        }
    }
}
