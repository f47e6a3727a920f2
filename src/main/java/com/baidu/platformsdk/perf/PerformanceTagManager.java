/*
 * Collects performance tags into a single lock-guarded pending list and uploads them in batches
 * off the main thread. `enqueue` and `flush` go through `scheduleRetry`, which posts a `RetryTask`
 * on the main handler after a delay chosen by the attempt number. The `RetryTask` hands work to
 * the executor, which drains the whole list and sends it through `PerformanceTagUploader`. A
 * failed send goes back through `scheduleRetry` with the next attempt. `triggerUpload` and
 * `triggerShutdown` move their work onto the main thread before touching the executor.
 */
package com.baidu.platformsdk.perf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class PerformanceTagManager {
    /**
     * The attempt number indexes this list: 0, 1000, 3000 and 9000 ms. Its size of 4 caps a batch
     * at four tries.
     */
    private static List<Long> retryDelays = new ArrayList(4);
    private ExecutorService executor = ThreadUtils.createExecutor();
    private Object lock = new Object();
    /**
     * Shared between the main thread and the executor, guarded by `lock`. Draining swaps in a new
     * list rather than clearing this one.
     */
    private List<PerformanceTag> pendingTags = new ArrayList();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts at construction time, so the first-attempt 25-second throttle also counts from when
     * the singleton was created.
     */
    private volatile long lastUploadTime = SystemClock.elapsedRealtime();

    final class RetryTask implements Runnable {
        Context context;
        int attempt;

        RetryTask(Context context, int attempt) {
            this.context = context;
            this.attempt = attempt;
        }

        static boolean isInterrupted() {
            return Thread.currentThread().isInterrupted();
        }

        /**
         * Posted on the main thread, it hands the network work to the executor. Nothing runs once
         * the executor has been shut down.
         */
        public final void run() {
            if (!PerformanceTagManager.this.executor.isShutdown()) {
                PerformanceTagManager.this.executor.submit(new Runnable() {
                    public final void run() {
                        if (!RetryTask.isInterrupted()) {
                            // Drains every pending tag, including those queued by other callers
                            // since this task was posted.
                            List<PerformanceTag> tags = PerformanceTagManager.this.drainPending();
                            if (tags.size() > 0) {
                                // Without a session the tags are requeued but no task is
                                // rescheduled. They wait for the next enqueue or flush.
                                if (ProtocolContext.getInstance().getSession() == null) {
                                    PerformanceTagManager.this.addPendingList(tags);
                                    return;
                                }
                                // Set before the request, so a slow or failed upload still resets
                                // the throttle window.
                                PerformanceTagManager.this.lastUploadTime = SystemClock.elapsedRealtime();
                                ProtocolRequest request = PerformanceTagUploader.create(RetryTask.this.context, tags);
                                RequestExecutor.create().doRequest(request, null);
                                // On failure the same drained tags are retried, e.g. attempt 0
                                // failing posts attempt 1 after 1000 ms. A failure at attempt 3
                                // gives attempt 4, which `scheduleRetry` rejects before requeuing,
                                // so those tags are not put back.
                                if (!(request.mResultCode == 0 || RetryTask.isInterrupted())) {
                                    RetryTask.this.attempt++;
                                    PerformanceTagManager.this.scheduleRetry(RetryTask.this.context, RetryTask.this.attempt, tags);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    static final class InstanceHolder {
        static final PerformanceTagManager INSTANCE = new PerformanceTagManager();
    }

    static {
        Collections.addAll(retryDelays, new Long[]{Long.valueOf(0), Long.valueOf(1000), Long.valueOf(3000), Long.valueOf(9000)});
    }

    private PerformanceTagManager() {
    }

    /**
     * Creates a fresh executor if a previous one was shut down, then queues a tag with id 1.
     */
    final void startUpload() {
        // Needed after `shutdown`, because `shutdownNow` makes the old executor refuse new tasks.
        if (this.executor.isShutdown()) {
            this.executor = ThreadUtils.createExecutor();
        }
        // Only queues the tag. It is sent by whichever `RetryTask` runs next.
        addPending(PerformanceTag.create(1));
    }

    /**
     * Discards pending tags and interrupts running tasks. The isInterrupted checks then stop any
     * further retry.
     */
    final void shutdown() {
        // Drained tags are thrown away, not uploaded.
        drainPending();
        this.executor.shutdownNow();
    }

    public static void triggerUpload() {
        final PerformanceTagManager performanceTagManager = InstanceHolder.INSTANCE;
        // Compares loopers so that `startUpload` always runs on the main thread, the same thread
        // that runs `RetryTask`.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            performanceTagManager.mainHandler.post(new Runnable() {
                public final void run() {
                    performanceTagManager.startUpload();
                }
            });
        } else {
            performanceTagManager.startUpload();
        }
    }

    public static void enqueue(final Context context, final PerformanceTag perfTag) {
        final PerformanceTagManager performanceTagManager = InstanceHolder.INSTANCE;
        // Keeps only the application context, since the task may outlive an activity passed in.
        final Context applicationContext = context.getApplicationContext();
        ArrayList arrayList = null;
        if (perfTag != null) {
            arrayList = new ArrayList(1);
            arrayList.add(perfTag);
        }
        // A null tag gives a null list. `scheduleRetry` then posts attempt 0 immediately without
        // adding anything.
        performanceTagManager.scheduleRetry(applicationContext, 0, arrayList);
    }

    public static void flush(Context context) {
        enqueue(context, null);
    }

    public static void triggerShutdown() {
        final PerformanceTagManager performanceTagManager = InstanceHolder.INSTANCE;
        if (Looper.getMainLooper() != Looper.myLooper()) {
            performanceTagManager.mainHandler.post(new Runnable() {
                public final void run() {
                    performanceTagManager.shutdown();
                }
            });
        } else {
            performanceTagManager.shutdown();
        }
    }

    /**
     * Returns whether the list was empty beforehand. `scheduleRetry` uses this to decide if a post
     * is needed.
     */
    private boolean addPendingList(List<PerformanceTag> list) {
        boolean wasEmpty;
        synchronized (this.lock) {
            wasEmpty = this.pendingTags.size() == 0;
            this.pendingTags.addAll(list);
        }
        return wasEmpty;
    }

    private boolean addPending(PerformanceTag perfTag) {
        boolean wasEmpty;
        synchronized (this.lock) {
            wasEmpty = this.pendingTags.size() == 0;
            this.pendingTags.add(perfTag);
        }
        return wasEmpty;
    }

    private List<PerformanceTag> drainPending() {
        List<PerformanceTag> list;
        synchronized (this.lock) {
            list = this.pendingTags;
            this.pendingTags = new ArrayList();
        }
        return list;
    }

    /**
     * With a null or empty list at any attempt below 4, a task is always posted.
     */
    private void scheduleRetry(final Context context, final int attempt, List<PerformanceTag> list) {
        if (attempt >= retryDelays.size()) {
            return;
        }
        boolean shouldPost = true;
        // Retries (attempt > 0) always requeue and always schedule.
        if (!(list == null || list.size() <= 0 || attempt == 0)) {
            addPendingList(list);
        }
        // A first attempt only schedules an upload if the queue was empty
        // or the last upload is at least 25 seconds ago
        if (!(list == null || list.size() <= 0 || attempt != 0)) {
            shouldPost = addPendingList(list);
            if (!shouldPost) {
                // For example, if tags were already pending and the last upload was 10 s ago,
                // nothing is posted. At 30 s, attempt 0 is posted with no delay.
                if (SystemClock.elapsedRealtime() - this.lastUploadTime >= 25000) {
                    shouldPost = true;
                } else {
                    shouldPost = false;
                }
            }
        }
        if (shouldPost) {
            this.mainHandler.postDelayed(new RetryTask(context, attempt), retryDelays.get(attempt).longValue());
        }
    }
}
