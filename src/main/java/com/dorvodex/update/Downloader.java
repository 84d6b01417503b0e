package com.dorvodex.update;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * HTTP GET with OkHttp. A response outside 2xx is a failure. Callbacks run on the main thread.
 */
public class Downloader {

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(Exception e);
    }

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Gets the body of url as a String. */
    public static void get(String url, ResultCallback<String> callback) {
        fetch(url, null, callback);
    }

    /** Downloads url to the file at path. */
    public static void download(String url, String path, ResultCallback<File> callback) {
        fetch(url, path, callback);
    }

    /** The body as a String when path is null, else written to the file at path. */
    private static <T> void fetch(String url, final String path, final ResultCallback<T> callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + call.request().url());
                    }
                    Object result;
                    if (path == null) {
                        result = response.body().string();
                    } else {
                        BufferedSink sink = Okio.buffer(Okio.sink(new File(path)));
                        sink.writeAll(response.body().source());
                        sink.close();
                        result = new File(path);
                    }
                    post(callback, result, null);
                } catch (IOException e) {
                    post(callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void post(final ResultCallback<T> callback, final Object result, final Exception e) {
        mainHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (e == null) {
                    callback.onSuccess((T) result);
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }
}
