/*
 * Background service that handles Firebase topic registration: an intent with extra key
 * "subscribe" or "unsubscribe" changes topic subscriptions, and an intent without that extra
 * fetches the token and runs registerFCM, which calls sendRegistrationToServer then subscribes.
 * Each topic in TOPICS is addressed as "/topics/" plus its name.
 */
package net.renberia.appsport.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * Adding a name here extends both the subscribe and unsubscribe loops; "global" becomes
     * "/topics/global".
     */
    public static final String[] TOPICS = { "global" };

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            String key = intent.getStringExtra("key");
            if(key != null) {
                // Any other key value matches no case and the intent is ignored.
                switch (key) {
                    case "subscribe":
                        // subscribe to topics
                        subscribeTopics(token);
                        break;
                    case "unsubscribe":
                        // unsubscribe from topics
                        unsubscribeTopics(token);
                        break;
                }
            } else {
                registerFCM(token);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception in these steps is logged at debug level and not rethrown.
     */
    private void registerFCM(String token) {

        try {
            Log.i(TAG, "FCM Registration Token received");
            sendRegistrationToServer(token);
            // Subscribe to topic
            subscribeTopics(token);

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    private void sendRegistrationToServer(String token) {
        return;
    }

    /**
     * Subscribe to the topics defined by the TOPICS constant.
     *
     * @param token FCM token
     */
    private void subscribeTopics(String token) throws IOException {
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + topic);
        }
    }

    private void unsubscribeTopics(String token) throws IOException {

        // Each topic has its own try, so a failure on one topic still lets the loop continue with
        // the rest.
        for (String topic : TOPICS) {
            try {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/" + topic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
