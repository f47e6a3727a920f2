/*
 * Tracks the activity lifecycle and touches for automatic click tracking, and supplies the
 * tracking script that is injected into web views. On resume, with an app key set, it turns
 * tracking on and loads the script from assets, possibly starting a one-off background download.
 * It then wraps the window callback to capture each finger release and reports the page start. On
 * pause it restores the window's original callback and reports the page end. The single shared
 * instance holds the current activity, context and script, so setAppKey must be called before the
 * lifecycle methods do anything.
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebView;

public class AutoTracker {

    /**
     * Raw screen coordinates of the latest ACTION_UP, reused across touches; stays null until the
     * first release in a hooked window.
     */
    private PointF lastTouchPoint;
    private Context context;
    /**
     * Volatile because the download thread replaces it after a successful fetch while the main
     * thread reads it for injection.
     */
    private volatile String jsContent;

    private static volatile boolean enabled = true;

    private AutoEventManager eventManager = AutoEventManager.getInstance();

    private String appKey;

    private volatile boolean jsLoaded;
    /**
     * Set after the first download attempt ends, whether it succeeded or not; once true,
     * ensureJsLoaded returns at once and starts no further download.
     */
    private volatile boolean downloadAttempted;

    private long fetchTime;
    private long fetchInterval;

    private Activity activity;

    private static final AutoTracker instance = new AutoTracker();

    public static AutoTracker getInstance() {
        return instance;
    }

    private AutoTracker() {
    }

    public void evaluateJs(String jsCode) {
        JsInvoker.getInstance().invoke(jsCode);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public PointF getLastTouchPoint() {
        return lastTouchPoint;
    }

    /**
     * Calls onAutoTrackEnabled on every true call, even when already enabled, and before the flag
     * changes.
     */
    public static void setEnabled(boolean enable) {

        if (enable)
            AutoEventManager.onAutoTrackEnabled();

        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private void hookWindowCallback(Activity activity) {

        if (activity == null)
            return;

        Window window = activity.getWindow();
        if (window == null)
            return;

        Window.Callback orig = window.getCallback();
        if (orig == null)
            return;

        WindowCallbackWrapper wrapper = new WindowCallbackWrapper(orig, new WindowCallbackWrapper.WindowEventListener() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        AutoTracker.setEnabled(true);

                        if (lastTouchPoint == null) {
                            lastTouchPoint = new PointF();
                        }
                        // Raw, screen-absolute coordinates; ViewEventListener subtracts the
                        // clicked view's on-screen location to get the offset inside it.
                        lastTouchPoint.set(event.getRawX(), event.getRawY());
                        break;
                }
            }

            @Override
            public void onKeyEvent(KeyEvent event) {
                ViewEventHelper.onKeyEvent(event);
            }
        });

        window.setCallback(wrapper);

    }

    public void onActivityResumed(Activity activity) {

        if (!hasAppKey())
            return;

        setEnabled(true);
        // The context must be set before ensureJsLoaded, which reads assets and the stored fetch
        // settings through it.
        context = activity.getApplicationContext();

        this.activity = activity;

        ensureJsLoaded();
        hookWindowCallback(activity);
        trackActivity(activity, true);

    }

    public void trackActivity(Activity activity, boolean enter) {

        if (activity instanceof IIgnoreAutoEvent) {
            return;
        }

        if (enter) {
            eventManager.trackActivityStart(activity, false, null, false);
        } else {
            eventManager.trackActivityEnd(activity, false);
        }

    }

    private void unhookWindowCallback(Activity activity) {

        if (activity == null)
            return;

        Window window = activity.getWindow();
        if (window == null)
            return;

        Window.Callback callback = unwrapCallback(window.getCallback());

        window.setCallback(callback);

    }

    private Window.Callback unwrapCallback(Window.Callback callback) {

        // Peels every nested wrapper, so the window gets back the callback it had before any hook,
        // even if it was wrapped more than once.
        while (callback != null && callback instanceof WindowCallbackWrapper) {
            callback = ((WindowCallbackWrapper) callback).getWrappedCallback();
        }

        return callback;
    }

    public void onActivityPaused(Activity activity) {

        if (!hasAppKey())
            return;

        // Unhooks the activity stored at resume, not the argument; the argument is only used for
        // the end-of-page report.
        unhookWindowCallback(this.activity);

        this.activity = null;

        trackActivity(activity, false);

    }

    public void injectWebView(WebView webView, String url, WebViewInjector injector) {

        // An empty script is read again from the bundled asset before injecting.
        if (TextUtils.isEmpty(jsContent))
            jsContent = AssetReader.readFile(context, "mtj_autoTracker.js");

        injectScript(webView, jsContent, injector);
    }

    private boolean hasAppKey() {
        if (TextUtils.isEmpty(appKey))
            return false;
        else
            return true;
    }

    private void ensureJsLoaded() {
        if (!ConfigChecker.isAutoTraceEnabled(context))
            return;

        if (downloadAttempted)
            return;

        if (!jsLoaded) {
            jsContent = AssetReader.readFile(context, "mtj_autoTracker.js");
            jsLoaded = true;
        }

        if (fetchTime == 0) {
            fetchTime = BasicStoreTools.getInstance().getAutoTraceTrackJsFetchTime(context);
            fetchInterval = BasicStoreTools.getInstance().getAutoTraceTrackJsFetchInterval(context);
        }

        // Downloads when the asset gave an empty script or the stored interval has passed: with
        // fetchTime 1000 and fetchInterval 3600000, a clock of 3601001 gives 3600001, which
        // exceeds the interval and starts a download.
        if ((jsLoaded && TextUtils.isEmpty(jsContent))
                || System.currentTimeMillis() - fetchTime > fetchInterval) {
            downloadJs();
        }

    }

    private void downloadJs() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // Rechecked on the worker thread, since another resume may have started a download
                // that has already finished.
                if (downloadAttempted)
                    return;

                boolean done = FileDownloader.download(context, appKey, 1, false);

                downloadAttempted = true;

                if (!done)
                    return;

                jsContent = AssetReader.readFile(context, "mtj_autoTracker.js");
            }
        });
        t.setName("downloadThread");
        t.start();
    }

    private void injectScript(WebView webView, String jsContent, WebViewInjector injector) {

        if (injector == null)
            return;

        injector.inject(activity, webView, jsContent, null, false);
    }

}
