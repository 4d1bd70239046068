/*
 * Builds an OkHttp request from the Builder's fields, sends it asynchronously on one shared client
 * and hands the outcome to a ResultCallback by posting to the main looper. The kind of send picks
 * the request shape: a query string for get and download, a text or form body for post, multipart
 * for upload. A successful response is parsed with Gson into callback.mType or passed as text; for
 * a download it is streamed into a file whose path is delivered. Every failure, from building the
 * request to parsing, ends in onError.
 */
package com.valnovan.library.utils.okhttp.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.gson.Gson;
import com.valnovan.library.comm.LibraryGlobal;
import com.valnovan.library.utils.okhttp.callback.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends requests built with {@link Builder} and hands the results to a ResultCallback on the main
 * thread.
 */
public class OkHttpRequest {

    /**
     * One client serves every request, so connection pools and threads are shared.
     */
    private static final OkHttpClient mClient = new OkHttpClient();

    private static final Gson mGson = new Gson();

    /**
     * Kinds passed from the public send methods to send, build and the response handler.
     */
    private static final int GET = 0, POST = 1, UPLOAD = 2, DOWNLOAD = 3;

    /**
     * With the system property gkp.server set (e.g. http://127.0.0.1:8089), the URL's scheme, host
     * and port are replaced by it, keeping path and query; unset, the URL is returned as written.
     */
    public static String redirect(String url) {
        String base = System.getProperty("gkp.server");
        if (url == null || base == null || base.trim().length() == 0) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        base = base.trim();
        // A trailing slash on the base is dropped so the kept path does not start with two.
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url.substring(end);
    }

    public static class Builder {

        private String url;
        private String content;
        private Map<String, String> params;
        /**
         * Used only by upload; each pair is a form field name and the file sent under it.
         */
        private Pair<String, File>[] files;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Text sent as the whole body of a post.
         */
        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /**
         * Query of a get or download, form of a post, parts of an upload.
         */
        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder files(Pair<String, File>... files) {
            this.files = files;
            return this;
        }

        public void get(ResultCallback<?> callback) {
            send(GET, callback);
        }

        public void post(ResultCallback<?> callback) {
            send(POST, callback);
        }

        public void upload(ResultCallback<?> callback) {
            send(UPLOAD, callback);
        }

        /**
         * Saves the body in the cache folder; the callback gets the file's path.
         */
        public void download(ResultCallback<?> callback) {
            send(DOWNLOAD, callback);
        }

        private void send(final int kind, final ResultCallback<?> callback) {
            Request request;
            try {
                // A null or malformed URL makes build throw; the error goes to the callback with a
                // null request, and nothing is sent.
                request = build(kind);
            } catch (Exception e) {
                deliverError(callback, null, e);
                return;
            }
            // OkHttp runs these callbacks on its own worker threads, hence the hop to the main
            // thread.
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliverError(callback, call.request(), e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            // Non-2xx statuses become an IOException so they take the same error
                            // path as network failures.
                            throw new IOException("HTTP " + response.code());
                        }
                        Object result;
                        if (kind == DOWNLOAD) {
                            result = save(call.request().url(), response.body(), callback);
                        } else {
                            String body = response.body().string();
                            // Identity check on mType: only a String callback skips Gson; any
                            // other type is parsed, and a parse failure lands in the catch below.
                            result = callback.mType == String.class ? body : mGson.fromJson(body, callback.mType);
                        }
                        deliverResult(callback, result);
                    } catch (Exception e) {
                        deliverError(callback, call.request(), e);
                    } finally {
                        // Closes the response on every path, including after a download has read
                        // it.
                        response.close();
                    }
                }
            });
        }

        private Request build(int kind) {
            Request.Builder rb = new Request.Builder();
            // Gets and downloads carry params in the query, URL-encoded by addQueryParameter, and
            // ignore content and files.
            if (kind == GET || kind == DOWNLOAD) {
                HttpUrl.Builder ub = HttpUrl.get(redirect(url)).newBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        ub.addQueryParameter(e.getKey(), e.getValue());
                    }
                }
                return rb.url(ub.build()).get().build();
            }
            RequestBody body;
            // A post with content sends it as plain text and ignores params; otherwise params go
            // out as a form.
            if (kind == POST && content != null) {
                body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
            } else if (kind == POST) {
                FormBody.Builder fb = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        // Null values are sent as empty strings.
                        fb.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                    }
                }
                body = fb.build();
            } else {
                // Upload: params become text parts and each file a binary part under its field
                // name, with the file's own name as filename; content is ignored.
                MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        mb.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                    }
                }
                if (files != null) {
                    for (Pair<String, File> f : files) {
                        mb.addFormDataPart(f.first, f.second.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), f.second));
                    }
                }
                body = mb.build();
            }
            // redirect is applied here too, so every kind honours the same override.
            return rb.url(redirect(url)).post(body).build();
        }
    }

    private static String save(HttpUrl url, ResponseBody body, final ResultCallback<?> callback) throws IOException {
        // Falls back to the JVM temp folder when LibraryGlobal has no context.
        File dir = LibraryGlobal.mContext != null ? LibraryGlobal.mContext.getCacheDir()
                : new File(System.getProperty("java.io.tmpdir"));
        List<String> segments = url.pathSegments();
        // The file is named after the last path segment, which is empty for a URL ending in '/'
        // and then gives download; an existing file of that name is overwritten.
        String name = segments.get(segments.size() - 1);
        File file = new File(dir, name.length() > 0 ? name : "download");
        long total = body.contentLength();
        long done = 0;
        int lastPercent = -1;
        byte[] buf = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                // Progress in whole percent, posted only when it changes: 5000 of 20000 bytes
                // gives 25 and inProgress(0.25). An unknown length (-1) gives -1 and no progress
                // calls.
                final int percent = total > 0 ? (int) (done * 100 / total) : -1;
                if (percent != lastPercent && percent >= 0) {
                    lastPercent = percent;
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.inProgress(percent / 100f);
                        }
                    });
                }
            }
        } finally {
            // Only the file stream is closed here; the response itself is closed by the caller's
            // finally.
            out.close();
        }
        // This path String is the result passed to onResponse, so a download callback must be
        // typed String.
        return file.getAbsolutePath();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliverResult(final ResultCallback callback, final Object result) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result);
            }
        });
    }

    private static void deliverError(final ResultCallback<?> callback, final Request request, final Exception e) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    private static void onMain(Runnable r) {
        // A new Handler on the main looper for each post; posts from one thread still run in
        // order.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
