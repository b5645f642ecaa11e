// Stand-in for the ThinDownloadManager library, which no registry serves: downloads each request over
// HTTP with HttpURLConnection, one at a time on a worker thread, into its destination file, and reports
// progress, completion and failure on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** Error code reported when no HTTP status was received (I/O failure or cancelled). */
    private static final int NO_STATUS = -1;
    private static final int MAX_TIMEOUT_MS = 60000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadRequest> pending = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ThinDownloadManager");
        t.setDaemon(true);
        return t;
    });

    public ThinDownloadManager() {
    }

    public int add(final DownloadRequest request) {
        request.id = NEXT_ID.getAndIncrement();
        pending.add(request);
        worker.execute(() -> {
            try {
                run(request);
            } finally {
                pending.remove(request);
            }
        });
        return request.id;
    }

    /** Stops every download not yet finished; each one stopped reports onDownloadFailed. */
    public void cancelAll() {
        for (DownloadRequest request : pending) {
            request.cancelled = true;
        }
    }

    private void run(DownloadRequest request) {
        DefaultRetryPolicy policy = request.retryPolicy;
        int timeout = policy.timeoutMs;
        for (int attempt = 0; ; attempt++) {
            if (request.cancelled) {
                failed(request, NO_STATUS, "Cancelled");
                return;
            }
            try {
                int status = fetch(request, timeout);
                if (status >= 400) {
                    failed(request, status, "HTTP " + status);
                } else if (request.cancelled) {
                    failed(request, NO_STATUS, "Cancelled");
                } else {
                    post(() -> request.listener.onDownloadComplete(request.id), request);
                }
                return;
            } catch (IOException e) {
                new File(request.destinationPath()).delete();
                if (attempt >= policy.maxRetries || request.cancelled) {
                    failed(request, NO_STATUS, request.cancelled ? "Cancelled" : String.valueOf(e.getMessage()));
                    return;
                }
                timeout = (int) Math.min(MAX_TIMEOUT_MS, timeout + timeout * policy.backoffMultiplier);
            }
        }
    }

    /** Downloads once; answers the HTTP status. A cancelled copy stops early and deletes the file. */
    private int fetch(final DownloadRequest request, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            for (java.util.Map.Entry<String, String> h : request.headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            int status = conn.getResponseCode();
            if (status >= 400) {
                return status;
            }
            final long total = conn.getContentLengthLong();
            File file = new File(request.destinationPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long done = 0;
            int lastProgress = -1;
            long lastReported = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (request.cancelled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress || done - lastReported >= 65536) {
                        reportProgress(request, total, done, progress);
                        lastProgress = progress;
                        lastReported = done;
                    }
                }
            }
            if (request.cancelled) {
                file.delete();
            } else if (done != lastReported || lastProgress < 0) {
                reportProgress(request, total > 0 ? total : done, done, 100);
            }
            return status;
        } finally {
            conn.disconnect();
        }
    }

    private void reportProgress(final DownloadRequest request, final long total, final long done, final int progress) {
        post(() -> request.listener.onProgress(request.id, total, done, progress), request);
    }

    private void failed(final DownloadRequest request, final int code, final String message) {
        post(() -> request.listener.onDownloadFailed(request.id, code, message), request);
    }

    private void post(Runnable callback, DownloadRequest request) {
        if (request.listener != null) {
            mainHandler.post(callback);
        }
    }
}
