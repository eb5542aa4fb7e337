/*
 * Checks the home screen opened with team "3" chosen: the latest news block, the live, coming and
 * history match lists, the coming-match countdown, and the taps that open a news item or a live
 * match. Expected dates come from records read through server.find, not written out, so they
 * follow the data. countdownStopsAtKickOff edits match 103 and restores it in a finally block.
 * emptyListHeaderTellsWhy opens with team "6", whose live and coming lists answer a tap with a
 * dialog.
 */
package net.renberia.appsport;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.renberia.appsport.fragments.CommunityFragmentDetails;
import net.renberia.appsport.fragments.LiveFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {

    /** A date of the data file as the home screen shows it. */
    static String frenchDay(String date) throws Exception {
        // Parses the stored text as UTC and prints it in UTC too, so the day cannot shift with the
        // JVM's default zone; MMMM with Locale.FRANCE gives the French month name.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat day = new SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        return day.format(utc.parse(date));
    }

    @Test
    public void homeShowsLatestNewsAndMatchListsOfChosenTeams() throws Exception {
        open("3");
        assertEquals("Seniors A", text(R.id.text_team_news));
        assertEquals("Victoire face à AS Colline", text(R.id.text_title_news));
        assertEquals(frenchDay(server.find("news", 201).get("date").getAsString()), text(R.id.text_title_date));
        assertEquals("Le groupe pour dimanche", text(R.id.text_title_news2));

        RecyclerView lives = view(R.id.listLives);
        RecyclerView coming = view(R.id.listComing);
        RecyclerView history = view(R.id.listHistory);
        assertEquals(1, lives.getAdapter().getItemCount());
        assertEquals(1, coming.getAdapter().getItemCount());
        assertEquals(1, history.getAdapter().getItemCount());
        // the first list that has a match is the one open
        assertTrue(lives.getHeight() > 0);
        // A closed list has zero height, which is how these assertions tell the open list from the
        // closed ones.
        assertEquals(0, coming.getHeight());

        // match 103 starts in two hours: the countdown runs
        click(view(R.id.liveComing));
        assertTrue(coming.getHeight() > 0);
        String countdown = text(coming, R.id.text_decompte_match);
        // The pattern asks for a negative time with the hour field at 01: a kick-off a little
        // under two hours away prints as -01:59:xx, and the minutes run 00 to 59.
        assertTrue(countdown, countdown.matches("-01:[0-5]\\d:\\d\\d"));
        settle(1000);
        // After one second the text must differ, so the countdown ticks rather than being set
        // once.
        assertTrue(!countdown.equals(text(coming, R.id.text_decompte_match)));

        click(view(R.id.liveLayout));
        tapItem(lives, 0);
        assertTrue(screen() instanceof LiveFragment);
        assertEquals("101", screen().getArguments().getString("id_match"));
    }

    @Test
    public void countdownStopsAtKickOff() {
        JsonObject match = server.find("matches", 103);
        String date = match.get("date").getAsString();
        String hour = match.get("hour").getAsString();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.FRENCH);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.FRENCH);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Kick-off is moved to ten seconds from now, written back as the UTC date and hour strings
        // the match record keeps.
        Date kickOff = new Date(System.currentTimeMillis() + 10000);
        try {
            match.addProperty("date", day.format(kickOff));
            match.addProperty("hour", time.format(kickOff));
            open("3");
            click(view(R.id.liveComing));
            settle(10000);
            // Settling the full 10000 ms reaches kick-off, and the exact "-00:00:00" requires the
            // countdown to stop at zero there.
            assertEquals("-00:00:00", text(view(R.id.listComing), R.id.text_decompte_match));
        } finally {
            // The original strings go back even when an assertion fails, so later reads of match
            // 103 see its data unchanged.
            match.addProperty("date", date);
            match.addProperty("hour", hour);
        }
    }

    @Test
    public void newsTapOpensIt() {
        open("3");
        click(view(R.id.news2));
        assertTrue(screen() instanceof CommunityFragmentDetails);
        assertTrue(texts().contains("Le groupe pour dimanche"));
    }

    @Test
    public void emptyListHeaderTellsWhy() {
        open("6");
        click(view(R.id.liveLayout));
        assertEquals("Actuellement, il n'y a aucun match en cours.", dialogMessage());
        // The first dialog is dismissed before the second tap, so the second message read comes
        // from the coming list.
        dialog().dismiss();
        click(view(R.id.liveComing));
        assertEquals("Actuellement, il n'y a aucun match de programmé.", dialogMessage());
    }
}
