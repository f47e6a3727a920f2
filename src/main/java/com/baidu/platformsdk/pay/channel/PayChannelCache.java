/*
 * Keeps the payment channel list as a JSON file named bdp_pay, with a version string stored
 * alongside it in shared preferences. Both public methods wrap their work in a Runnable and pass
 * it to the inherited submit. Loading reads the file first and requests the channels over the
 * network only when no file is read. In that case it saves the response before parsing it into
 * PayChannel objects. Updating always requests the list and records the new version only after the
 * file write succeeds.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.login.JsonFileStore;
import com.baidu.platformsdk.pay.order.PaymentChannelRequest;

import java.util.List;

import org.json.JSONObject;

public final class PayChannelCache extends JsonFileStore {
    public final void updateVersion(final Context context, String newVersion) {
        submit(new SaveVersionTask(context, newVersion));
    }

    public final void loadChannels(Context context, ICallback<List<PayChannel>> callback) {
        submit(new LoadChannelsTask(context, callback));
    }

    final class SaveVersionTask implements Runnable {
        Context context;
        String version;

        SaveVersionTask(Context context, String version) {
            this.version = version;
            this.context = context;
        }

        @Override
        public final void run() {
            PaymentChannelRequest request = PaymentChannelRequest.createPaymentChannelRequest(this.context);
            RequestExecutor.create().doRequest(request, new ICallback() {
                @Override
                public final void onCallback(int resultCode, String resultDesc, Object networkResult) {
                    JSONObject channelData = (JSONObject)networkResult;
                    if (resultCode == 0 && channelData != null) {
                        // The version is written only when writeJsonFile returns true, so a failed
                        // save keeps the previous version paired with the previous file.
                        if (writeJsonFile(context, channelData, "bdp_pay")) {
                            putVersion(context, version);
                        }
                    }
                }
            });
        }
    }

    final class LoadChannelsTask implements Runnable {
        ICallback<List<PayChannel>> callback;
        Context context;

        LoadChannelsTask(Context context, ICallback<List<PayChannel>> callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public final void run() {
            JSONObject data = readJsonFile(this.context, "bdp_pay");
            if (data == null) {
                // Resets the stored version to "0" before fetching, because no readable file backs
                // whatever version was recorded before.
                putVersion(this.context, "0");

                PaymentChannelRequest request = PaymentChannelRequest.createPaymentChannelRequest(this.context);
                RequestExecutor.create().doRequest(request, new ICallback() {
                    @Override
                    public final void onCallback(int resultCode, String resultDesc, Object networkResult) {
                        JSONObject data = (JSONObject)networkResult;
                        if (resultCode == 0 && data != null) {
                            writeJsonFile(context, data, "bdp_pay");
                            deliverChannels(data);
                        } else {
                            // A failed request or a null body is reported as Integer.MIN_VALUE
                            // with null data; on success the write result is not checked before
                            // delivering.
                            callback.onCallback(Integer.MIN_VALUE, null, null);
                        }
                    }
                });
            } else {
                deliverChannels(data);
            }
        }

        /**
         * Parses with PaymentChannelParser and always reports code 0, so callers see success
         * whenever a JSON object was read or received.
         */
        final void deliverChannels(JSONObject json) {
            List<PayChannel> channels = PaymentChannelParser.parseChannels(json);
            callback.onCallback(0, null, channels);
        }
    }

    /**
     * Stores the version under key pcv in the bdp_pref preferences; commit writes it synchronously
     * before returning.
     */
    protected static void putVersion(Context context , String version) {
        SharedPreferences pref = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("pcv", version);
        editor.commit();
    }

}
