/*
 * Receives Firebase Cloud Messaging messages and decides, from the sender string, whether to
 * broadcast a refresh, show a news notification or show a live-match notification. Notifications
 * open MainActivityMenu with an action extra and, for live matches, the match id; a count in
 * shared preferences grows with each one shown, and dismissing the notification broadcasts to
 * NotificationReceiver.
 */
package net.renberia.appsport.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.receiver.NotificationReceiver;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Live notifications are skipped when the user is already watching that match.
        if(remoteMessage.getFrom().contains("refresh")) {
            updateMyActivity(getBaseContext(), remoteMessage.getFrom());
        } else if( remoteMessage.getFrom().contains("info") ){
            sendNotification(remoteMessage.getNotification().getBody(), "goToFragmentNews", "");
        } else if(MainActivityMenu.liveMatchId != Integer.parseInt(remoteMessage.getData().get("id_match"))){
            sendNotification(remoteMessage.getNotification().getBody(), "goToFragmentLive", remoteMessage.getData().get("id_match"));
        }
    }

    /**
     * Sends a broadcast with action "unique_name" carrying the sender string as the "message"
     * extra, for any receiver registered for that action to pick up.
     */
    static void updateMyActivity(Context context, String message) {

        Intent intent = new Intent("unique_name");
        //put whatever data you want to send, if any
        intent.putExtra("message",message);
        //send broadcast
        context.sendBroadcast(intent);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String action, String id_match) {
        Intent intent = new Intent(this, MainActivityMenu.class);

        Intent intentCancelNotif = new Intent(this, NotificationReceiver.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("action", action);
        // News notifications pass an empty id, so no id_match extra is added and the activity only
        // sees the action.
        if(!id_match.equals("")) {
            intent.putExtra("id_match", id_match);
        }
        // Request code 0 and the single notification id mean each new notification replaces the
        // previous intent and entry; FLAG_UPDATE_CURRENT puts the new extras in the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Fired when the user dismisses the notification, so NotificationReceiver learns of the
        // dismissal.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intentCancelNotif, 0);

        SharedPreferences sp = getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Reads the running count, default 0, and stores it plus one; commit writes synchronously
        // so the next message reads the new value.
        int notifCount = sp.getInt("NOTIF_COUNT", 0);
        notifCount = notifCount+1;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("NOTIF_COUNT", notifCount);
        editor.commit();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

        notificationBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(notifCount > 1 ? "Vous avez "+notifCount+" notifications" : messageBody)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(cancelPendingIntent);

        // From Lollipop the white small icon and club colour are used; on Marshmallow and later
        // the colour is resolved against the service theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher_white);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                notificationBuilder.setColor(getResources().getColor(R.color.colorClub, this.getTheme()));
            } else {
                notificationBuilder.setColor(getResources().getColor(R.color.colorClub));
            }
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, notificationBuilder.build());

    }
}
