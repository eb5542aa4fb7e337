package net.renberia.appsport.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told when a notification is dismissed: the count of unseen notifications starts again at 0.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses the "prefs" file, not the default preferences. Code that counts notifications must
        // use the same file and key.
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("NOTIF_COUNT", 0).apply();
    }
}
