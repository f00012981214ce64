/*
 * Streams a URL into a file on a new thread and reports its progress on the main thread through
 * one Handler. download opens the connection and reports the announced length once. It then copies
 * the body in 8 KB blocks, reporting the running total after each block. After a normal or failed
 * run it posts one end report carrying -1, 0 or 1. post turns a numeric kind (0 start, 1 progress,
 * anything else end) into the matching DownloadCallback call, so callbacks arrive in the order the
 * worker posted them.
 */
package com.tg.transparent.repairing.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadUtil {

    public interface DownloadCallback {
        void onDownloadStart(int fileSize);

        void onDownloadProgress(int downloadedSize);

        /** -1: the download failed; 0: the server sent nothing; 1: saved. */
        void onDownloadEnd(int result);
    }

    /** Downloads url to savePath on a background thread; callbacks come on the main thread. */
    public static void download(final String url, final String savePath, final DownloadCallback callback) {
        // Created on the calling thread but bound to the main looper, so every callback runs on
        // the UI thread whichever thread calls download.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                int result;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    // This is -1 when the server sends no length, and it is passed to
                    // onDownloadStart unchanged.
                    final int size = conn.getContentLength();
                    post(handler, callback, 0, size);
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(savePath);
                    byte[] buf = new byte[8192];
                    int len, total = 0;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        total += len;
                        // One post goes out per block read, and downloadedSize is cumulative, e.g.
                        // 8192, 16384, and so on; a large file therefore queues many progress
                        // messages.
                        post(handler, callback, 1, total);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    // A body that ends at once gives total 0 and result 0, and an empty file still
                    // exists at savePath.
                    result = total > 0 ? 1 : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from connecting, reading or writing becomes result -1.
                    result = -1;
                }
                post(handler, callback, 2, result);
            }
        }.start();
    }

    private static void post(Handler handler, final DownloadCallback callback, final int what, final int value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) {
                    callback.onDownloadStart(value);
                } else if (what == 1) {
                    callback.onDownloadProgress(value);
                } else {
                    callback.onDownloadEnd(value);
                }
            }
        });
    }
}
