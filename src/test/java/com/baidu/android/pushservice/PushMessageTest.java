/*
 * Sends two push broadcasts to the game SDK's receiver in order. First, a bind broadcast whose
 * user and channel ids must be stored in PrefsStore. Then a message whose JSON must become exactly
 * one notification. Its title and text come from the JSON title and description, and its tap
 * intent must target ConcertActivity with action 3 and the message URL.
 */
package com.baidu.android.pushservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.baidu.gamesdk.BDGameSDKPushReceiver;
import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.ConcertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push broadcasts reach the game SDK's receiver: bind ids are kept, a message posts a notification whose tap opens ConcertActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bindKeepsIdsAndMessagePostsNotificationOpeningConcertActivity() throws Exception {
        Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra("method", "bind")
                .putExtra("user_id", "push-user-1").putExtra("channel_id", "push-channel-1");
        // A new receiver instance handles each broadcast, so whatever is asserted comes from
        // shared stores, not receiver fields.
        new BDGameSDKPushReceiver().onReceive(app, bind);
        assertEquals("push-user-1", PrefsStore.getInstance(app).getString("push_userid"));
        assertEquals("push-channel-1", PrefsStore.getInstance(app).getString("push_channelid"));

        String url = "http://127.0.0.1/activity/1";
        Intent message = new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra("message",
                "{\"type\":0,\"title\":\"新活动\",\"description\":\"周末双倍经验\",\"url\":\"" + url + "\"}");
        new BDGameSDKPushReceiver().onReceive(app, message);

        // Robolectric's shadow NotificationManager lists every posted notification, so the count
        // of 1 also checks that nothing else was posted.
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("新活动", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("周末双倍经验", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow PendingIntent exposes the intent saved in it, which is the one a tap would
        // launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ConcertActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(3, tap.getIntExtra("intent_key_action", -1));
        assertEquals(url, tap.getStringExtra("intent_key_url"));
    }
}
