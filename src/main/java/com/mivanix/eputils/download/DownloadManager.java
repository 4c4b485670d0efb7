/*
 * Downloads one URL to a file on a new background thread and reports through a RESTCallBack,
 * posting every callback to the main looper through one Handler. onStart is posted before the
 * thread starts, so it runs before any onLoading. The last onSuccess or onFailure runs in the same
 * posted task as onStopped. Any exception thrown by download becomes onFailure.
 */
package com.mivanix.eputils.download;

import android.os.Handler;
import android.os.Looper;

import com.mivanix.eputils.http.RESTCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：后台线程用 HTTP 下载到 targetPath（目录由调用方建好），回调都在主线程执行，
 * 顺序为 onStart、onLoading(total&gt;0 时)、onSuccess 或 onFailure、onStopped
 */
public class DownloadManager {

    /**
     * Bound to the main looper so that callbacks may update views while the copying runs on the
     * download thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param url        下载地址
     * @param fileName   文件名
     * @param targetPath 保存的完整路径（含文件名）
     * @param callBack   回调
     */
    public void startDownload(final String url, final String fileName, final String targetPath,
                              final RESTCallBack<File> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // fileName only names the thread; the file is written to targetPath.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = download(url, targetPath, callBack);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                            callBack.onStopped();
                        }
                    });
                } catch (final Exception e) {
                    // Also catches runtime errors such as a malformed URL, so a failed run still
                    // ends with onFailure followed by onStopped.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.toString());
                            callBack.onStopped();
                        }
                    });
                }
            }
        }, "download-" + fileName).start();
    }

    private File download(String url, String targetPath, final RESTCallBack<File> callBack) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = conn.getResponseCode();
            // Only 2xx counts as success; a 404 becomes an IOException with a message like "HTTP
            // 404 Not Found", and that message reaches onFailure.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            // getContentLength gives -1 when the server sends no length, and then no progress
            // reports are posted at all.
            final long total = conn.getContentLength();
            File file = new File(targetPath);
            InputStream in = conn.getInputStream();
            // Creates or truncates the file but not its parent directories, so a missing directory
            // throws FileNotFoundException here, reported through onFailure.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long current = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    // 只有知道总长度时才报进度
                    if (total > 0) {
                        // Copied into a final local because the posted Runnable runs later. Each
                        // read takes up to 8192 bytes, so a 20,000-byte body gives at least three
                        // reports, and the last one is 20000.
                        final long c = current;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(total, c, false);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } finally {
            // Runs after an error status or a failed copy as well, so the connection is always
            // released.
            conn.disconnect();
        }
    }
}
