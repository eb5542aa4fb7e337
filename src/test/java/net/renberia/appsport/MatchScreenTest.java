/*
 * Follows the live match screen opened from a notification: header texts, follower count, clock,
 * timeline and tabs, then server refreshes pushed on the match topic until the match ends. Other
 * tests check that refreshes still arrive after the activity has gone through the background, that
 * a left screen neither ticks its clock nor applies a late answer, and how half time and a
 * finished match show. Edits to match 101 are undone in finally blocks, so later assertions and
 * tests read its original score and status.
 */
package net.renberia.appsport;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import apphost.DeviceLauncher;

import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.fragments.HomeFragment;
import net.renberia.appsport.fragments.LiveFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MatchScreenTest extends AppTest {

    @Test
    public void liveMatchShowsHeaderClockAndTabsAndFollowsRefreshesAndEnds() {
        // The follower count is read before opening, since opening the live match adds one
        // follower.
        int followers = count("matches", 101, "follower");
        open(matchNotification("101"), "3");
        assertTrue(screen() instanceof LiveFragment);
        // The match on screen is also kept in the static MainActivityMenu.liveMatchId.
        assertEquals(101, MainActivityMenu.liveMatchId);
        assertEquals("Seniors A", text(R.id.text_name_team_1));
        assertEquals("FC Rivière", text(R.id.text_club_team_2));
        assertEquals("1", text(R.id.text_score_team_1));
        assertEquals("0", text(R.id.text_score_team_2));
        assertTrue(text(R.id.text_date_jour_match), text(R.id.text_date_jour_match).matches("Le \\S+ \\d+ \\S+ \\d{4} - \\d\\dh\\d\\d"));
        assertEquals((followers + 1) + " e-supporters", text(R.id.text_followers));
        assertEquals("Championnat - Journée 12", text(R.id.text_type_of_match));
        assertEquals(followers + 1, count("matches", 101, "follower"));

        String clock = text(R.id.text_timer_match);
        assertTrue(clock, clock.matches("\\d+:\\d\\d") && Integer.parseInt(clock.split(":")[0]) >= 35);
        // At 35 minutes of a 90-minute match the bar is at 35 / 90 ≈ 38.9 %, so 38 is the lowest
        // integer progress allowed.
        assertTrue(((ProgressBar) view(R.id.timeline)).getProgress() >= 38);
        TabLayout tabs = view(R.id.lives_tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("LIVE", tabs.getTabAt(0).getText());
        assertEquals("COMPO", tabs.getTabAt(1).getText());
        assertEquals("STATS", tabs.getTabAt(2).getText());
        tabs.getTabAt(1).select();
        settle(1000);
        // Selecting COMPO loads compo.html from the server into the WebView.
        assertEquals("http://localhost:18089/files/compo.html", shadowOf((WebView) view(R.id.main_webview)).getLastLoadedUrl());

        try {
            server.find("matches", 101).addProperty("score_team_1", 2);
            push("/topics/match-101-refresh", null, null);
            settle(2000);
            assertEquals("2", text(R.id.text_score_team_1));

            // Status 3 ends the match: the refresh brings a closing dialog whose positive button
            // returns home.
            server.find("matches", 101).addProperty("match_status_id", 3);
            push("/topics/match-101-refresh", null, null);
            settle(2000);
            assertEquals("Merci pour votre participation et à bientôt pour une nouvelle rencontre", dialogMessage());
            click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
            settle(1000);
            assertTrue(screen() instanceof HomeFragment);
        } finally {
            server.find("matches", 101).addProperty("score_team_1", 1);
            server.find("matches", 101).addProperty("match_status_id", 2);
        }

        // followed once only
        activity.loadFragment(LiveFragment.newInstance("101", 2), "live");
        settle(2000);
        assertEquals(followers + 1, count("matches", 101, "follower"));
    }

    @Test
    public void matchBackFromTheBackgroundStillTakesRefreshes() {
        // Unsubscribing first means only a subscription the app makes itself can carry the later
        // push.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("match-101-refresh");
        DeviceLauncher.chooseTeams("3");
        ActivityController<MainActivityMenu> device = DeviceLauncher.open(matchNotification("101"));
        // The activity is built through DeviceLauncher instead of open, so the activity field is
        // set here by hand.
        activity = device.get();
        settle(3000);
        // Pause, stop, restart and resume take the activity through the background and back before
        // the push.
        device.pause().stop().restart().resume();
        settle(1000);
        try {
            server.find("matches", 101).addProperty("score_team_1", 3);
            push("/topics/match-101-refresh", null, null);
            settle(2000);
            assertEquals("3", text(R.id.text_score_team_1));
        } finally {
            server.find("matches", 101).addProperty("score_team_1", 1);
        }
    }

    @Test
    public void leftMatchStopsItsClockAndDropsALateAnswer() {
        open(matchNotification("101"), "3");
        TextView clock = view(R.id.text_timer_match);
        ((LiveFragment) screen()).refresh();
        // A refresh is started just before leaving, so its answer lands after the match screen is
        // gone; executePendingTransactions makes the switch to Home happen at once.
        activity.loadFragment(new HomeFragment(), "home");
        activity.getSupportFragmentManager().executePendingTransactions();
        settle(3000);
        String left = clock.getText().toString();
        settle(2000);
        // Two more seconds leave the text unchanged: the left screen's clock no longer ticks and
        // the late answer is not written to it.
        assertEquals(left, clock.getText().toString());
    }

    @Test
    public void halfTimeStopsTheClockAtHalfTheDuration() {
        open(matchNotification("102"), "4");
        assertEquals("45:00", text(R.id.text_timer_match));
        // Half time stops at 45:00, half of 90 minutes, so the timeline sits at 50.
        assertEquals(50, ((ProgressBar) view(R.id.timeline)).getProgress());
    }

    @Test
    public void finishedMatchShowsItsEnd() {
        open("3");
        activity.loadFragment(LiveFragment.newInstance("105", 3), "live");
        settle(3000);
        assertEquals("90:00", text(R.id.text_timer_match));
        assertEquals(100, ((ProgressBar) view(R.id.timeline)).getProgress());
        // A finished match shows the full 90:00, a full bar and no tabs.
        assertEquals(View.GONE, view(R.id.lives_tab_layout).getVisibility());
    }
}
