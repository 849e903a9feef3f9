/*
 * Receives push messages and turns each one that carries a notification payload into a system
 * notification that opens MainActivity when tapped. Messages without that payload are only logged.
 * A refreshed token is logged and nothing more.
 */
package com.dranetor.dev.yas.yasuf.mercalc;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d( "MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // A data-only message has no notification part and produces nothing beyond the log line.
        if( remoteMessage.getNotification() != null) {
            Log.d( "MyFirebaseMsgService",
                    "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken( String token) {
        Log.d( "MyFirebaseMsgService", "Refreshed token");
    }


    private void sendNotification(String messageBody) {

        Intent  intent  = new Intent( this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and closes the activities above it,
        // rather than starting another copy on top.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // ONE_SHOT lets this pending intent be used only once.
        PendingIntent
                pendingIntent = PendingIntent.getActivity( this, 0 /* Request code */,
                intent, PendingIntent.FLAG_ONE_SHOT);

        String  channelId   = getString(R.string.default_notification_channel_id);
        Uri     defaultSoundUri
                = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder( this, channelId)
                        .setSmallIcon( R.mipmap.ic_launcher)
                        .setContentTitle( getString( R.string.fcm_message))
                        .setContentText( messageBody)
                        .setAutoCancel( true)
                        .setSound( defaultSoundUri)
                        .setContentIntent( pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run for every message.
            NotificationChannel channel = new NotificationChannel( channelId,
                    "Channel for pushing channel messages",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel( channel);
        }

        // The fixed id 0 means each new notification replaces the one shown before it.
        notificationManager.notify( 0 /* ID of notification */, notificationBuilder.build());
    }
}
