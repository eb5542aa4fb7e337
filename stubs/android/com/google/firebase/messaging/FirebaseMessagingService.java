package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push service's delivery (Firebase is not served here): the push service starts
 * this service with the message as the intent's extras; a message sent to a topic reaches
 * onMessageReceived only while this install is subscribed to that topic.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RemoteMessage message = new RemoteMessage(intent.getExtras());
        if (!FirebaseMessaging.isTopic(message.getFrom()) || FirebaseMessaging.getInstance().isSubscribed(message.getFrom())) {
            onMessageReceived(message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
