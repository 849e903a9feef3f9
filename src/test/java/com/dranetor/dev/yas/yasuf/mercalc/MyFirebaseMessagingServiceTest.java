/*
 * Feeds MyFirebaseMessagingService hand-built RemoteMessage objects, then reads the notification
 * manager's Robolectric shadow. A message with a notification part posts one notification on
 * fcm_default_channel, which opens MainActivity and cancels itself on tap. A data-only message or
 * a token refresh posts none.
 */
package com.dranetor.dev.yas.yasuf.mercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Builds the message from a Bundle, the form the RemoteMessage constructor reads. The from and
     * sale keys are always set. The gcm.n. keys add a notification part carrying only a body.
     */
    private static RemoteMessage message(boolean withNotification) {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("sale", "on");
        if (withNotification) {
            data.putString("gcm.n.e", "1");
            data.putString("gcm.n.body", "新しい料金表です");
        }
        return new RemoteMessage(data);
    }

    @Test
    public void aNotificationPartIsPostedAndOpensTheMainScreen() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(message(true));

        List<Notification> posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("fcm_default_channel", notification.getChannelId());
        // The message sets no title, so this title comes from the service itself. The text is the
        // body that was sent.
        assertEquals("お知らせ", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新しい料金表です", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A nonzero result of the AND means the auto-cancel bit is set.
        assertNotEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aDataOnlyMessageOrANewTokenPostsNothing() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(message(false));
        service.onNewToken("token");

        assertTrue(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        // Index 1 expects the token message as the second entry under this tag, with one entry
        // logged before it earlier in this test.
        assertEquals("Refreshed token", ShadowLog.getLogsForTag("MyFirebaseMsgService").get(1).msg);
    }
}
