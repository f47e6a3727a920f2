/*
 * Defines one timed performance record that is captured at creation, optionally given a JSON
 * `extend` payload, and serialized for upload. The constructor snapshots a monotonic time, a
 * wall-clock time and the current access token. `withStatus` and `setSuccess` add or overwrite
 * fields in `extend`. `toJson` builds the upload object from these. `compareTo` lets a list of
 * tags be sorted by creation order.
 */
package com.baidu.platformsdk.perf;

import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.platformsdk.config.ServerClock;
import com.baidu.platform.util.Base64Encoder;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceTag implements Comparable {
    /**
     * Wall-clock creation time in milliseconds, used by the uploader only for its log text and
     * never sent.
     */
    long wallTime;
    /**
     * Lazily created by `withStatus` or `setSuccess`, or replaced as a whole by subclasses. If it
     * stays null, `toJson` leaves out ExtendJson.
     */
    public JSONObject extend;
    int id;
    /**
     * Monotonic milliseconds since boot, so ordering is unaffected by changes to the device clock.
     */
    private long createdAt;
    private String accessToken;
    private String sessionId;

    /**
     * Takes a monotonic timestamp for ordering and TIME, and a wall-clock one used only for
     * logging. The access token and login token are read once here, so later logins don't change this
     * tag.
     */
    protected PerformanceTag(int id) {
        this.id = id;
        this.createdAt = SystemClock.elapsedRealtime();
        this.wallTime = System.currentTimeMillis();
        this.accessToken = LoginSession.InstanceHolder.instance.getAccessToken();
        this.sessionId = LoginSession.InstanceHolder.instance.getLoginToken();
    }

    public static PerformanceTag create(int id) {
        return new PerformanceTag(id);
    }

    /**
     * Null description or pay id become empty strings, so both keys are always present. For
     * example, `(cancel, null, null)` yields {"StatusDesc":"","PayID":"","StatusCode":2}. A
     * JSONException leaves the fields already put and still returns this tag.
     */
    public final PerformanceTag withStatus(PayResultStatus payResultStatus, String statusDesc, String payId) {
	try {
            if (this.extend == null) {
                this.extend = new JSONObject();
            }
            if (statusDesc == null) {
                statusDesc = "";
            }
            this.extend.put("StatusDesc", statusDesc);
            if (payId == null) {
                payId = "";
            }
            this.extend.put("PayID", payId);
            // `success` and `submit` both map to 0. A status with no case keeps any StatusCode set
            // earlier.
            switch (payResultStatus) {
                case success:
                    this.extend.put("StatusCode", 0);
                    break;
                case fail:
                    this.extend.put("StatusCode", 1);
                    break;
                case cancel:
                    this.extend.put("StatusCode", 2);
                    break;
                case notSupport:
                    this.extend.put("StatusCode", 3);
                    break;
                case submit:
                    this.extend.put("StatusCode", 0);
                    break;
            }
        } catch (JSONException e) {
        }
        return this;
    }

    /**
     * 成功/失败结果，与 withStatus 同样记为 StatusCode 0/1
     */
    public final PerformanceTag setSuccess(boolean success) {
        try {
            if (this.extend == null) {
                this.extend = new JSONObject();
            }
            this.extend.put("StatusCode", success ? 0 : 1);
        } catch (JSONException e) {
        }
        return this;
    }

    /**
     * The caller's formatter decides the TIME pattern. The uploader passes one formatter to every
     * tag in a request.
     */
    public final JSONObject toJson(SimpleDateFormat mSdf) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("ID", String.valueOf(this.id));
            // TIME is derived from the monotonic `createdAt`, passed through
            // `ServerClock.toServerTime`, rather than from `wallTime`.
            jSONObject.put("TIME", mSdf.format(new Date(ServerClock.toServerTime(this.createdAt))));
            // An empty or null token omits the key instead of sending an empty value.
            if (!TextUtils.isEmpty(this.accessToken)) {
                jSONObject.put("AccessToken", this.accessToken);
            }
            String extendText;
            if (this.extend != null) {
                extendText = this.extend.toString();
                if (!TextUtils.isEmpty(extendText)) {
                    // extend is sent as UTF-8 bytes in Base64. Any failure returns
                    // the fields put so far.
                    jSONObject.put("ExtendJson", Base64Encoder.encode(extendText.getBytes("utf-8"), "utf-8"));
                    Logger.flush();
                }
            }
        } catch (Exception e) {
        }
        return jSONObject;
    }

    @Override
    public int compareTo(Object obj) {
        // Any argument that is not a PerformanceTag throws ClassCastException. Tags with equal
        // `createdAt` compare as 0.
        PerformanceTag performanceTag = (PerformanceTag) obj;
        if (this.createdAt < performanceTag.createdAt) {
            return -1;
        }
        return this.createdAt == performanceTag.createdAt ? 0 : 1;
    }
}
