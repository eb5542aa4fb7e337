/*
 * Covers the list screens reached from the menu: live matches with running clocks, the history of
 * finished matches and the match screen it opens, and the cases of an empty list, a match ending
 * while listed, a date that cannot be read, and leaving before the answer. Server records edited
 * to force a case are restored in finally blocks, so later reads see the data as before.
 */
package net.renberia.appsport;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import apphost.DeviceLauncher;
import net.renberia.appsport.fragments.HomeFragment;
import net.renberia.appsport.fragments.LiveFragment;
import net.renberia.appsport.fragments.LivesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MatchListsTest extends AppTest {

    @Test
    public void liveMatchesRunTheirClocks() {
        open("3", "4");
        menu("Matchs en direct");
        assertTrue(screen() instanceof LivesFragment);
        RecyclerView lives = view(R.id.matchs_live);
        assertEquals(2, lives.getAdapter().getItemCount());
        // 102 started first and is at half time; 101 kicked off 35 minutes before the server started
        assertEquals("45:00", text(lives.getChildAt(0), R.id.text_timer_match));
        String clock = text(lives.getChildAt(1), R.id.text_timer_match);
        int minutes = Integer.parseInt(clock.split(":")[0]);
        // The lower bound 35 comes from the kick-off 35 minutes before the server started; staying
        // under 60 leaves room for the time elapsed since.
        assertTrue(clock, clock.matches("\\d+:\\d\\d") && minutes >= 35 && minutes < 60);
    }

    @Test
    public void matchEndingWhileListedLeavesTheOtherClockRunning() {
        open("3", "4");
        menu("Matchs en direct");
        RecyclerView lives = view(R.id.matchs_live);
        try {
            // Status 3 plus a push on the match's refresh topic makes the list drop 102, leaving
            // one row.
            server.find("matches", 102).addProperty("match_status_id", 3);
            push("/topics/match-102-refresh", null, null);
            settle(2000);
            assertEquals(1, lives.getAdapter().getItemCount());
            String clock = text(lives.getChildAt(0), R.id.text_timer_match);
            settle(1000);
            // One second later the remaining clock must have moved, so one match ending must not
            // stop the other's timer.
            assertTrue(clock, !clock.equals(text(lives.getChildAt(0), R.id.text_timer_match)));
        } finally {
            server.find("matches", 102).addProperty("match_status_id", 2);
        }
    }

    @Test
    public void noLiveMatchLeadsHome() {
        open("6");
        menu("Matchs en direct");
        // Team "6" has no live match, so the menu answers with a dialog whose positive button
        // leads home.
        assertEquals("Actuellement, il n'y a aucun match en cours.", dialogMessage());
        click(dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        settle(2000);
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void historyShowsFinishedMatchesAndOpensThem() throws Exception {
        open("3");
        menu("Historique");
        RecyclerView history = view(R.id.matchs_history);
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals("2", text(history.getChildAt(0), R.id.text_score_team_1));
        assertEquals("1", text(history.getChildAt(0), R.id.text_score_team_2));

        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String kickOff = server.find("matches", 105).get("date").getAsString() + " " + server.find("matches", 105).get("hour").getAsString();
        // The expected text parses the stored UTC kick-off and formats it without setting a zone,
        // so the row must show kick-off in the JVM default zone to match.
        String local = new SimpleDateFormat("'Le' EEEE d MMMM yyyy '-' HH'h'mm", Locale.FRENCH).format(utc.parse(kickOff));
        assertEquals(local, text(history.getChildAt(0), R.id.text_date_jour_match));

        tapItem(history, 0);
        assertTrue(screen() instanceof LiveFragment);
        assertEquals("105", screen().getArguments().getString("id_match"));
        // The tapped row passes its id and status 3 to the match screen.
        assertEquals(3, screen().getArguments().getInt("status_match"));
    }

    @Test
    public void matchWithoutAReadableDateIsListedWithoutIt() {
        String hour = server.find("matches", 105).get("hour").getAsString();
        try {
            // An empty hour leaves date plus hour unparseable; the row and the match screen then
            // show an empty date, and the finished match's clock still reads 90:00.
            server.find("matches", 105).addProperty("hour", "");
            open("3");
            menu("Historique");
            RecyclerView history = view(R.id.matchs_history);
            assertEquals("", text(history.getChildAt(0), R.id.text_date_jour_match));
            tapItem(history, 0);
            assertEquals("", text(R.id.text_date_jour_match));
            assertEquals("90:00", text(R.id.text_timer_match));
        } finally {
            server.find("matches", 105).addProperty("hour", hour);
        }
    }

    @Test
    public void historyLeftBeforeItsAnswer() {
        open("3");
        // The two menu taps have no settle between them, so Accueil is chosen while the history
        // request is still pending; once the answer arrives, Home must still be on screen.
        DeviceLauncher.tapMenu(activity, "Historique");
        DeviceLauncher.tapMenu(activity, "Accueil");
        settle(3000);
        assertTrue(screen() instanceof HomeFragment);
    }
}
