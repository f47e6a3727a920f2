/*
 * Handles push callbacks. A bind stores the push user and channel IDs and registers the channel
 * with statistics. A message carries a JSON payload: type 0 posts a notification that opens
 * ConcertActivity with the payload URL, and type 1 is silent. Either type updates the float-window
 * unread count when the payload has one and a user is logged in. The remaining callbacks are
 * empty.
 */
package com.baidu.gamesdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.mobstat.MtjConfig;
import com.baidu.mobstat.StatService;
import com.baidu.platform.AdPlaceResolver;
import com.baidu.platformsdk.ConcertActivity;
import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 百度推送接收相关
 */
public final class BDGameSDKPushReceiver extends PushMessageReceiver {
    /**
     * Incremented on every posted notification, so each gets a distinct ID and none replaces an
     * earlier one. Being static, it starts again at 1 in a new process.
     */
    private static int notificationId = 1;

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
                       String requestId) {
        // The push userId and channelId are kept in the shared preferences (read by the float-window
        // request and the public parameters) and also given to statistics as the push ID.
        PrefsStore.getInstance(context).putString("push_userid", userId);
        PrefsStore.getInstance(context).putString("push_channelid", channelId);
        StatService.setPushId(context, MtjConfig.PushPlatform.BAIDUYUN, channelId);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {

    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        try {
            // A payload that does not parse to a JSON object is ignored.
            JSONObject obj = JsonUtils.parse(message);
            if (obj == null) {
                return;
            }
            Number typeValue = JsonUtils.getNumber(obj, "type");
            // A missing type defaults to 0, so such messages are shown as notifications.
            int type = 0;
            if (null != typeValue) {
                type = typeValue.intValue();
            }
            String title = JsonUtils.getString(obj, "title");
            String description = JsonUtils.getString(obj, "description");
            String url = JsonUtils.getString(obj, "url");
            Number unreadValue = JsonUtils.getNumber(obj, "unread");

            if (type == 0) {
                try {
                    Intent mainIntent = new Intent();
                    mainIntent.setClass(context, ConcertActivity.class);
                    // Putting the URL in the intent type makes intents with different URLs
                    // distinct for PendingIntent matching. With request code 0 and
                    // FLAG_UPDATE_CURRENT, only notifications that share a URL also share one
                    // PendingIntent.
                    mainIntent.setType(url);
                    mainIntent.putExtra("intent_key_action", 3);
                    mainIntent.putExtra("intent_key_url", url);
                    PendingIntent pendingIntent = PendingIntent
                            .getActivity(context, 0, mainIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                    final String ID = "PUSH";
                    final String NAME = "PUSH";
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,ID);
                    // Notification channels exist only from Android 8.0. On earlier versions the
                    // builder keeps the ID given to its constructor and no channel is created.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(ID, NAME, NotificationManager.IMPORTANCE_DEFAULT);
                        mChannel.enableLights(true);
                        mChannel.setLightColor(Color.RED);
                        mChannel.setShowBadge(true);
                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        notificationManager.createNotificationChannel(mChannel);
                        mBuilder.setChannelId(ID);

                    }
                    // The small icon is the application's own icon, and tapping the notification
                    // dismisses it.
                    mBuilder.setSmallIcon(context.getApplicationContext().getApplicationInfo().icon)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setContentTitle(title)
                            .setContentText(description).setContentIntent(pendingIntent)
                            .setAutoCancel(true).build();
                            notificationManager.notify(notificationId++, mBuilder.build());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // isLogined may call the bound service, so the unread count changes only when the
                // payload has one and a user is logged in.
                if (null != unreadValue && BDGameSDK.isLogined()) {
                    AdPlaceResolver.setUnreadCount(unreadValue.intValue());
                }
            } else if (1 == type) {
                // A type 1 message posts no notification and only updates the unread count; any
                // other type is ignored.
                if (BDGameSDK.isLogined()) {
                    if (null != unreadValue) {
                        AdPlaceResolver.setUnreadCount(unreadValue.intValue());
                    }
                }
            }
        } catch (Exception e) {
            // Any parsing or processing error is logged and not rethrown from the receiver.
            e.printStackTrace();
        }

    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {

    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {

    }
}
