/*
 * Tests push handling: the registration service that subscribes the global topic, match messages
 * that become notifications opening the match, the unseen count that stacks and resets, and info
 * messages opening the news list. push returns the Notification produced for a message, or null
 * when none is shown. unseen reads the NOTIF_COUNT integer from the "prefs" preferences.
 */
package net.renberia.appsport;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.fragments.CommunityFragment;
import net.renberia.appsport.services.RegistrationIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    private int unseen() {
        return app().getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("NOTIF_COUNT", 0);
    }

    @Test
    public void registrationAtStartSubscribesTheGlobalTopic() {
        // Running the service with key "unsubscribe" first removes the global topic, so the later
        // assertion shows that starting the app subscribes it again.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent().putExtra("key", "unsubscribe")).create().handleIntent();
        assertFalse(subscribed("global"));

        open("3");
        // Robolectric records the started service without running it, so it is built from the
        // recorded intent and handled here.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        assertTrue(subscribed("global"));
    }

    @Test
    public void matchMessagesNotifyAndOpenTheMatchUnlessOnScreen() throws Exception {
        open("3");
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        // The count is reset so the second message reads as 2 notifications.
        app().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("NOTIF_COUNT", 0).commit();

        Notification notification = push("/topics/global", "But de Seniors A !", "105");
        assertEquals("But de Seniors A !", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("goToFragmentLive", open.getStringExtra("action"));
        assertEquals("105", open.getStringExtra("id_match"));
        // A second message on the same match replaces the text with the number of unseen messages.
        assertEquals("Vous avez 2 notifications", shadowOf(push("/topics/global", "Carton jaune", "105")).getContentText());
        // a message on another match, before any tap: its notification opens that match
        assertEquals("106", shadowOf(push("/topics/global", "But de Seniors B !", "106").contentIntent).getSavedIntent().getStringExtra("id_match"));

        // dismissed: the count starts again
        notification.deleteIntent.send();
        settle(500);
        assertEquals(0, unseen());

        // no notification for the match on screen
        activity.loadFragment(net.renberia.appsport.fragments.LiveFragment.newInstance("105", 3), "live");
        settle(2000);
        // With match 105 on screen, the push yields no notification.
        assertNull(push("/topics/global", "But", "105"));
    }

    @Test
    public void infoMessageNotifiesAndOpensTheNews() {
        open();
        Notification notification = push("/topics/notifications-1-info", "Nouvelle actualité", null);
        assertNotNull(notification);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("goToFragmentNews", open.getStringExtra("action"));

        // Opening the app with the notification's intent lands on the news list.
        open(open, "3");
        assertTrue(screen() instanceof CommunityFragment);
        assertEquals(MainActivityMenu.class.getName(), open.getComponent().getClassName());
    }
}
