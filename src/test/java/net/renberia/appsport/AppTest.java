/*
 * Base of the Robolectric tests. It drives MainActivityMenu through DeviceLauncher and reads back
 * screens, views, dialogs, notifications and server counters. Every action helper ends with
 * settle, which lets the looper and the network run for a fixed time, so checks made after a
 * helper returns see its results. The activity field is set only by open, so the view and screen
 * helpers need open first.
 */
package net.renberia.appsport;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import apistub.ApiServer;
import apphost.DeviceLauncher;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.services.MyFirebaseMessagingService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API stand-in, started once for all tests; its
 * counters carry over from test to test, so tests compare before and after.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * Static so that one server serves every test class. ApiTest replaces it after stopping it.
     */
    protected static ApiServer server;
    protected MainActivityMenu activity;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = ApiServer.start();
        }
    }

    @After
    public void removeCrashHandler() {
        // the app's handler ends the process: no test thread may reach it
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Starts the app with these teams already chosen and lets the first screen load. */
    protected MainActivityMenu open(String... teams) {
        return open(new Intent(app(), MainActivityMenu.class), teams);
    }

    protected MainActivityMenu open(Intent intent, String... teams) {
        // With no teams, chooseTeams is not called and whatever choice is already stored stands.
        if (teams.length > 0) {
            DeviceLauncher.chooseTeams(teams);
        }
        activity = DeviceLauncher.open(intent).get();
        // Three seconds let the first screen's network calls answer before the test looks.
        settle(3000);
        return activity;
    }

    /** The intent of a match notification. */
    protected Intent matchNotification(String idMatch) {
        // Carries the same extras that MainActivityMenu.onCreate reads on a fresh start: "action"
        // and the match id as a string.
        return new Intent(app(), MainActivityMenu.class).putExtra("action", "goToFragmentLive").putExtra("id_match", idMatch);
    }

    protected static void settle(long millis) {
        DeviceLauncher.settle(millis);
    }

    /** Lets the clock run that long at once, then the network answer. */
    protected static void elapse(int seconds) {
        // idleFor moves the main looper's clock forward and runs everything due in that span;
        // settle then lets the network answers arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle(1000);
    }

    protected void menu(String title) {
        DeviceLauncher.tapMenu(activity, title);
        settle(3000);
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected <T extends View> T view(int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected List<String> texts() {
        return DeviceLauncher.texts(activity.getWindow().getDecorView());
    }

    protected static void click(View view) {
        view.performClick();
        settle(1000);
    }

    /** A finger's tap on the item at that position. */
    protected static void tapItem(RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        // Centre of the item in the list's coordinates. findViewByPosition returns null for an
        // item that is not laid out, so the position must be on screen.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a single tap, the gesture
        // RecyclerItemClickListener turns into onItemClick.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(3000);
    }

    protected static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, and only one still showing counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static String dialogMessage() {
        AlertDialog dialog = dialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected static int count(String kind, int id, String counter) {
        // Reads the counter from the server's record for that kind and id, as an int.
        return server.find(kind, id).get(counter).getAsInt();
    }

    /** The push service hands over a message; returns the notification it raised, if any. */
    protected Notification push(String from, String body, String idMatch) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first makes the returned notification the one raised by this message, not one
        // left from earlier.
        manager.cancelAll();
        Intent message = new Intent().putExtra("from", from).putExtra("body", body);
        if (idMatch != null) {
            message.putExtra("id_match", idMatch);
        }
        // The message reaches the service as the intent it is started with.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        settle(500);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        return notifications.isEmpty() ? null : notifications.get(0);
    }

    /** Whether a match message sent to that topic reaches this install. */
    protected boolean subscribed(String topic) {
        // A null result, meaning no notification was raised, counts as not subscribed.
        return push("/topics/" + topic, "Message", "999") != null;
    }
}
