/*
 * Drives the event feed of live match 101, opened from a match notification: likes, dislikes,
 * applause and sweet words on each event, their exclusion on one event, sharing with its limit per
 * match, and the refusal of actions on finished match 105. Each action is checked on the row text
 * and on the server record read through count. Rows are fetched by position through event, which
 * scrolls first because a RecyclerView only holds views for laid-out positions.
 */
package net.renberia.appsport;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import apistub.ApiServer;
import net.renberia.appsport.fragments.LiveFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MatchEventsTest extends AppTest {

    /** The events of the match on screen, newest first: 1004, 1003, 1002, 1001 for match 101. */
    private RecyclerView events() {
        return view(R.id.matchs_events);
    }

    private View event(int position) {
        RecyclerView events = events();
        // Scrolling then settling lets the row get bound; findViewByPosition returns null for a
        // position with no laid-out view.
        events.scrollToPosition(position);
        settle(500);
        return events.getLayoutManager().findViewByPosition(position);
    }

    private void openLiveMatch() {
        open(matchNotification("101"), "3");
    }

    @Test
    public void eventsAreLaidOutByTeamAndTakeLikesApplauseAndSweetWords() {
        // Counts are read before any tap, so each expected number is the start value plus the taps
        // made here.
        int likes = count("events", 1002, "like_counter");
        int applause = count("events", 1002, "applause");
        int sweetWords = count("events", 1003, "sweet_words");
        openLiveMatch();
        assertEquals(4, events().getAdapter().getItemCount());
        // the opponent's events are on the right, the picture after the text
        assertEquals(R.id.background_comment, ((ViewGroup) event(1).findViewById(R.id.row)).getChildAt(0).getId());
        assertEquals(R.id.background_picto, ((ViewGroup) event(2).findViewById(R.id.row)).getChildAt(0).getId());

        click(event(2).findViewById(R.id.group_like));
        assertEquals(View.VISIBLE, event(2).findViewById(R.id.like_dislike).getVisibility());
        click(event(2).findViewById(R.id.like_part));
        assertEquals(String.valueOf(likes + 1), text(event(2), R.id.text_like_counter));
        assertEquals(likes + 1, count("events", 1002, "like_counter"));
        // The liked event id is also stored in the eventsLiked preference set.
        assertTrue(prefs().getStringSet("eventsLiked", null).contains("1002"));

        int dislikes = count("events", 1003, "not_like_counter");
        click(event(1).findViewById(R.id.group_like));
        click(event(1).findViewById(R.id.dislike_part));
        assertEquals(String.valueOf(dislikes + 1), text(event(1), R.id.text_not_like_counter));
        assertEquals(dislikes + 1, count("events", 1003, "not_like_counter"));

        click(event(2).findViewById(R.id.group_applause));
        View clap = event(2).findViewById(R.id.picto_clap);
        // The three taps are held on the row, shown as "3" in the clap counter, and reach the
        // server only after elapse(7): applause n becomes n + 3.
        clap.performClick();
        clap.performClick();
        clap.performClick();
        assertEquals("3", text(event(2), R.id.text_counter_clap));
        elapse(7);
        assertEquals(String.valueOf(applause + 3), text(event(2), R.id.text_applause_counter));
        assertEquals(applause + 3, count("events", 1002, "applause"));

        // applause and sweet words exclude each other on one event
        click(event(2).findViewById(R.id.group_sweet_words));
        assertEquals(View.GONE, event(2).findViewById(R.id.sweet_words).getVisibility());

        // Two sweet-word taps on 1003 take the same delayed send, giving sweetWords + 2.
        click(event(1).findViewById(R.id.group_sweet_words));
        event(1).findViewById(R.id.picto_sweets_words).performClick();
        event(1).findViewById(R.id.picto_sweets_words).performClick();
        elapse(7);
        assertEquals(String.valueOf(sweetWords + 2), text(event(1), R.id.text_sweet_words));
        assertEquals(sweetWords + 2, count("events", 1003, "sweet_words"));
    }

    @Test
    public void likePanelClosedFromAnotherRowGivesBackItsPicture() {
        openLiveMatch();
        click(event(2).findViewById(R.id.group_like));
        // Opening the like panel hides the row's picture; opening the panel on another row must
        // close this one and show the picture again.
        assertEquals(View.GONE, event(2).findViewById(R.id.imageHolder).getVisibility());
        click(event(1).findViewById(R.id.group_like));
        assertEquals(View.GONE, event(2).findViewById(R.id.like_dislike).getVisibility());
        assertEquals(View.VISIBLE, event(2).findViewById(R.id.imageHolder).getVisibility());
    }

    @Test
    public void sharingUploadsThePictureThenOffersTheLinkThreeEventsAMatch() throws Exception {
        // A record without share_counter counts as zero, so the expected counters end at 1 and 2.
        int shares = server.find("events", 1004).has("share_counter") ? count("events", 1004, "share_counter") : 0;
        openLiveMatch();
        for (int position = 0; position < 3; position++) {
            // Clearing the queue makes getNextStartedActivity return the chooser started by this
            // tap, not one left from an earlier pass.
            shadowOf(app()).clearNextStartedActivities();
            click(event(position).findViewById(R.id.group_share));
            settle(2000);
            // Positions 0, 1 and 2 map to events 1004, 1003 and 1002, as the list is newest first.
            int id = 1004 - position;
            Intent chooser = shadowOf(app()).getNextStartedActivity();
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("http://localhost:18089/share/?type=event&club=1&sport=2&id=" + id, share.getStringExtra(Intent.EXTRA_TEXT));
            byte[] picture = Files.readAllBytes(new File(ApiServer.SHARED_DIR, "event-" + id + ".jpg").toPath());
            // The uploaded file must begin with 0xFF 0xD8, the JPEG start-of-image marker.
            assertEquals((byte) 0xFF, picture[0]);
            assertEquals((byte) 0xD8, picture[1]);
        }
        // Event 1004 was shared once in the loop, so its counter moved by one.
        assertEquals(shares + 1, count("events", 1004, "share_counter"));

        // A fourth distinct event on the same match goes past three and gets the limit dialog.
        click(event(3).findViewById(R.id.group_share));
        assertEquals("Limite atteinte", shadowOf(dialog()).getTitle().toString());
        // an event already shared may be shared again
        dialog().dismiss();
        click(event(0).findViewById(R.id.group_share));
        settle(2000);
        assertEquals(shares + 2, count("events", 1004, "share_counter"));
    }

    @Test
    public void finishedMatchRefusesTheActions() {
        open("3");
        // Match 105 is loaded straight through loadFragment with status 3; both the like and the
        // share group must answer with the "Match terminé" dialog.
        activity.loadFragment(LiveFragment.newInstance("105", 3), "live");
        settle(3000);
        click(event(0).findViewById(R.id.group_like));
        assertEquals("Match terminé", shadowOf(dialog()).getTitle().toString());
        dialog().dismiss();
        click(event(0).findViewById(R.id.group_share));
        assertEquals("Match terminé", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void eventOfNoKindIsListedWithTheOthers() {
        open("6");
        activity.loadFragment(LiveFragment.newInstance("107", 3), "live");
        settle(3000);
        // Match 107 lists five events; the one at position 1, of no kind, still gets a row named
        // "Annonce".
        assertEquals(5, events().getAdapter().getItemCount());
        assertEquals("Annonce", text(event(1), R.id.text_name_event));
        assertEquals("90:00", text(R.id.text_timer_match));
    }
}
