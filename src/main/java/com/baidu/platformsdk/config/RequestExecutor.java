/*
 * Sends protocol requests as HTTP POSTs and reports each outcome through the request's result
 * fields and callback. execute, called on the main thread, submits doRequest to a cached pool.
 * When a type-4 request finds no session, it first runs an init/redirect exchange and a guest
 * login on a shared executor, then submits. doRequest runs off the main thread: it builds the
 * packet, posts it, hands the body to onReceive and dispatches the callback. executeSync does the
 * same without a callback or cancel checks.
 */
package com.baidu.platformsdk.config;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.MainThreadCallback;
import com.baidu.platformsdk.account.Cancellable;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.GuestLoginRequest;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.NetworkUtil;
import com.baidu.platformsdk.utils.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestExecutor implements Cancellable {

    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent doRequest calls
     * do not queue behind each other.
     */
    private static ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    /**
     * Runs the session bootstrap for requests that must wait for a session.
     */
    private static ExecutorService sharedExecutor = ThreadUtils.createExecutor();

    /**
     * Set by cancel. doRequest checks it before writing the body and again before onReceive, so a
     * cancel in between stops the result from being delivered.
     */
    public boolean cancelled = false;

    public static ExecutorService getCachedExecutor() {
        return cachedExecutor;
    }

    public static ExecutorService getSharedExecutor() {
        return sharedExecutor;
    }

    private RequestExecutor() {
    }

    public static RequestExecutor create() {
        return new RequestExecutor();
    }

    /**
     * A callback that discards every result, for callers that need a non-null callback.
     */
    public static ICallback emptyCallback = new ICallback<Object>() {
        @Override
        public final void onCallback(int code, String msg, Object data) {

        }
    };

    public final <T> void execute(final ProtocolRequest<T> request, final ICallback<T> callback) {
        // 如果当前线程不是UI线程，抛出RuntimeException
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("This thread(non_ui) forbids invoke.");
        }

        // Only requests with mEncryptType 4 wait for a session. For any other type noSession is
        // forced to false and the request goes straight to submitAsync.
        boolean noSession = ProtocolContext.getInstance().hasNoSession();
        if (request.mEncryptType != 4) {
            noSession = false;
        }

        if (noSession) {
            //没有session, 需在进行请求前完成如下操作:
            // 1. recheck sysRedirect
            // 2. recheck session is invalid
            // 3. guest login
            sharedExecutor.submit(new Runnable() {
                @Override
                public final void run() {
                    // double check session invalid.
                    if (ProtocolContext.getInstance().hasNoSession()) {
                        // The raw callback is passed here, so failures reach it on this worker
                        // thread, not through MainThreadCallback. With an empty appKey,
                        // executeWithRetry returns false without calling it.
                        if (!executeWithRetry(request.context, callback)) {
                            return;
                        }
                        //进行游客登录
                        if (!executeOnce(request.context, callback)) {
                            return;
                        }
                    }
                    // Reached when a session now exists or when both bootstrap steps succeeded.
                    submitAsync(request, callback);
                }
            });
            return;
        }
        submitAsync(request, callback);
    }

    private <T> void submitAsync(final ProtocolRequest<T> request, final ICallback<T> callback) {
        // The callback is wrapped in MainThreadCallback before doRequest runs on the pool thread;
        // the raw cast below lets the wrapper stand in for ICallback<T>.
        final MainThreadCallback mainCallback = MainThreadCallback.wrap(callback);

        try {
            cachedExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    doRequest(request, (ICallback) mainCallback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final <T> void doRequest(ProtocolRequest<T> request, ICallback<T> callback) {
        // 如果当前线程是UI线程，抛出RuntimeException
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("This thread(ui) forbids invoke.");
        }

        request.mCallback = callback;

        Logger.debug();

        // With no network, no connection is opened: the result is -1 with the request's network
        // error text, and it is dispatched at once.
        if (!NetworkUtil.isAvailable(request.context)) {
            Logger.error("BaiduPlatformSDK", "REQUEST ACT: " + request.act + " Network Not Avaliable");
            request.setResult(-1, request.getNetworkError());
            request.dispatchCallback(callback);
            return;
        }

        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.getConfigUrl());
            connection = NetworkUtil.openConnection(request.context, url);

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            byte[] dataReq = request.buildPacket();
            // A null packet means encoding failed. It is reported as Integer.MIN_VALUE with
            // "encode error", the same code failWith uses.
            if (dataReq == null) {
                request.setResult(Integer.MIN_VALUE, request.getDataError("encode error"));
                request.dispatchCallback(callback);
                return;
            }

            request.addHeaders(connection);

            // This is the last cancel check before any bytes are sent. On cancel no callback is
            // dispatched, only ProtocolRequest.onCancel runs, and finally still disconnects.
            if (cancelled) {
                ProtocolRequest.onCancel();
                return;
            }

            OutputStream os = new BufferedOutputStream(connection.getOutputStream());
            os.write(dataReq);
            os.flush();
            os.close();

            // Any status outside 200 to 299, such as 302 or 404, is reported like a network
            // failure with code -1.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Logger.error("BaiduPlatformSDK", "REQUEST ACT: " + request.act + " HTTP ERR: " + status);
                (new Object[1])[0] = status;
                request.setResult(-1, request.getNetworkError());
                request.dispatchCallback(callback);
                return;
            }

            // Reads the whole body into memory in 512-byte chunks until read returns -1.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[512];
            int readCount = 0;
            InputStream is = connection.getInputStream();
            while ((readCount = is.read(bytes)) != -1) {
                bos.write(bytes, 0, readCount);
            }
            byte[] data = bos.toByteArray();
            bos.flush();
            bos.close();

            // A cancel that arrives while the response is in flight discards the body before
            // onReceive.
            if (cancelled) {
                ProtocolRequest.onCancel();
                return;
            }
            request.onReceive(data);
            // When onReceive leaves errorShown true, dispatch is skipped here.
            if (!request.errorShown) {
                request.dispatchCallback(callback);
            }
        } catch (IOException e) {
            Logger.debug();
            notifyFailure(request, callback);
            e.printStackTrace();
            if (e instanceof SocketTimeoutException) {
                LoginSession.InstanceHolder.instance.notifyError(request.act, request.getConfigUrl());
            }
        } catch (Exception e) {
            Logger.debug();
            failWith(request, callback, e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns above.
            disconnect(connection);
        }
    }

    /**
     * The blocking variant, run on the caller's thread. There is no main-thread guard and there
     * are no cancel checks. The callback is null, so callers read the outcome from the request's
     * fields afterwards.
     */
    public static <T> void executeSync(final ProtocolRequest<T> request) {
        ICallback<T> callback = null;
        Logger.debug();

        if (!NetworkUtil.isAvailable(request.context)) {
            Logger.error("BaiduPlatformSDK", "REQUEST ACT: " + request.act + " Network Not Avaliable");
            request.setResult(-1, request.getNetworkError());
            request.dispatchCallback(callback);
            return;
        }

        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.getConfigUrl());
            connection = NetworkUtil.openConnection(request.context, url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            byte[] dataReq = request.buildPacket();
            if (dataReq == null) {
                request.setResult(Integer.MIN_VALUE, request.getDataError("encode error"));
                request.dispatchCallback(callback);
                return;
            }

            request.addHeaders(connection);

            OutputStream os = new BufferedOutputStream(connection.getOutputStream());
            os.write(dataReq);
            os.flush();
            os.close();

            int status = connection.getResponseCode();
            // Unlike doRequest, a bad status only sets the result and dispatches nothing.
            if (status < 200 || status >= 300) {
                Logger.error("BaiduPlatformSDK", "REQUEST ACT: " + request.act + " HTTP ERR: " + status);
                (new Object[1])[0] = status;
                request.setResult(-1, request.getNetworkError());
                return;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[512];
            int readCount = 0;
            InputStream is = connection.getInputStream();
            while ((readCount = is.read(bytes)) != -1) {
                bos.write(bytes, 0, readCount);
            }
            byte[] data = bos.toByteArray();
            bos.flush();
            bos.close();

            // The success path ends at onReceive, with no dispatch.
            request.onReceive(data);
        } catch (IOException e) {
            Logger.debug();
            notifyFailure(request, callback);
            e.printStackTrace();
            if (e instanceof SocketTimeoutException) {
                LoginSession.InstanceHolder.instance.notifyError(request.act, request.getConfigUrl());
            }
        } catch (Exception e) {
            Logger.debug();
            failWith(request, callback, e.getMessage());
            e.printStackTrace();
        } finally {
            disconnect(connection);
        }
    }

    private static void disconnect(HttpURLConnection con) {
        if (con != null) {
            con.disconnect();
        }
    }

    /**
     * Integer.MIN_VALUE marks failures that are not network failures, distinct from the -1 network
     * code.
     */
    private static <T> void failWith(ProtocolRequest<T> request, ICallback<T> callback, String resultDesc) {
        request.setResult(Integer.MIN_VALUE, resultDesc);
        request.dispatchCallback(callback);
    }

    private static <T> void notifyFailure(ProtocolRequest<T> request, ICallback<T> callback) {
        request.setResult(-1, request.getNetworkError());
        request.dispatchCallback(callback);
    }

    @Override
    public final void cancel() {
        cancelled = true;
    }

    /**
     * Repeats the init/redirect exchange until the result code is 0, then returns true. A
     * non-zero, non-redirected reply fails at once through callback. Each redirected reply
     * increments the counter and loops, carrying sysRedirectEnabled into the next InitRequest.
     * Four redirected replies in a row push the counter to 4, which exceeds 3, so at most four
     * requests are sent before failing.
     */
    public static <T> boolean executeWithRetry(Context context, ICallback<T> callback) {
        boolean sysRedirect = false;
        if (TextUtils.isEmpty(ProtocolContext.getInstance().appKey)) {
            return false;
        }
        int retyTimes = 0;
        boolean retryNeeded = true;
        // Redirect
        while (retryNeeded) {
            // A new instance per attempt starts with cancelled set to false.
            RequestExecutor exec = newRequester();

            InitRequest redirectRequest = InitRequest.create(context, sysRedirect);
            // A null callback is passed, so the outcome is read from mResultCode and mResultDesc
            // below.
            exec.doRequest(redirectRequest, null);

            sysRedirect = redirectRequest.sysRedirectEnabled;

            int retCode = redirectRequest.mResultCode;
            if (retCode == 0) {
                break;
            } else {
                retryNeeded = redirectRequest.redirected;
                if (!retryNeeded) {
                    callback.onCallback(retCode, redirectRequest.mResultDesc, null);
                    return false;
                } else {
                    ++retyTimes;
                }
            }
            if (retyTimes > 3) {
                callback.onCallback(retCode, redirectRequest.mResultDesc, null);
                return false;
            }
        }

        return true;
    }

    /**
     * Runs a guest login request on the current thread, which must not be the main thread because
     * doRequest checks this. It returns true on code 0; otherwise it passes the code and
     * description to callback and returns false.
     */
    public static <T> boolean executeOnce(Context context, ICallback<T> callback) {
        ProtocolRequest request;
        int retCode;
        RequestExecutor exec = newRequester();
        request = GuestLoginRequest.create(context);
        exec.doRequest(request, null);

        exec.doRequest(request, null);

        retCode = request.mResultCode;
        if (retCode == 0) {
            return true;
        }

        callback.onCallback(retCode, request.mResultDesc, null);
        return false;
    }

    /**
     * A synchronized static factory that returns a new instance on each call.
     */
    private static synchronized RequestExecutor newRequester() {
        return new RequestExecutor();
    }
}
