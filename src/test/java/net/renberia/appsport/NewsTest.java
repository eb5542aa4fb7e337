/*
 * Covers the news list for the chosen teams and the news detail screen: likes and dislikes with
 * their server counters, the view count, sharing, the image zoom and its back handling, and what
 * is kept when a news item is opened again. openNews taps a grid item through the Robolectric
 * shadow and waits for the detail to load. The last test checks that a load ending in a dialog
 * after the user has moved on leaves Home in place.
 */
package net.renberia.appsport;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.google.gson.Gson;

import org.junit.Test;

import net.renberia.appsport.fragments.CommunityFragment;
import net.renberia.appsport.fragments.CommunityFragmentDetails;
import net.renberia.appsport.fragments.HomeFragment;
import net.renberia.appsport.models.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTest {

    private void openNews(int position) {
        GridView grid = view(R.id.news_list);
        // performItemClick goes through the grid's item-click path, as a user tap on that cell
        // would.
        shadowOf(grid).performItemClick(position);
        settle(3000);
    }

    @Test
    public void newsListShowsTheChosenTeamsNewsLatestFirst() {
        open("3", "4");
        menu("Actualités");
        assertTrue(screen() instanceof CommunityFragment);
        GridView grid = view(R.id.news_list);
        // Teams 3 and 4 give three news items; the U19 item must not be among them.
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(texts().containsAll(java.util.Arrays.asList("Victoire face à AS Colline", "Entraînement décalé jeudi", "Le groupe pour dimanche")));
        assertFalse(texts().contains("Les U19 en tournoi"));

        int dislikes = count("news", 202, "not_like_counter");
        openNews(1);
        assertTrue(screen() instanceof CommunityFragmentDetails);
        assertEquals("Entraînement décalé jeudi", text(R.id.textTitle));
        click(view(R.id.picto_not_like));
        assertEquals(String.valueOf(dislikes + 1), text(R.id.text_not_like_counter));
        assertEquals(dislikes + 1, count("news", 202, "not_like_counter"));
        // After one vote the like button is no longer clickable, so a news item takes a like or a
        // dislike, not both.
        assertFalse(view(R.id.picto_like).isClickable());
    }

    @Test
    public void newsDetailCountsLikesSharesAndZoomsItsImage() throws Exception {
        int views = count("news", 201, "views");
        int likes = count("news", 201, "like_counter");
        open("3");
        menu("Actualités");
        openNews(0);
        assertEquals("Victoire face à AS Colline", text(R.id.textTitle));
        assertEquals("Seniors A", text(R.id.textTeam));
        assertEquals(HomeTest.frenchDay(server.find("news", 201).get("date").getAsString()), text(R.id.textDate));
        assertTrue(text(R.id.textNews).startsWith("Les Seniors A s'imposent"));
        assertEquals(String.valueOf(likes), text(R.id.text_like_counter));
        // Opening the detail adds one view on the server.
        assertEquals(views + 1, count("news", 201, "views"));

        click(view(R.id.picto_like));
        assertEquals(String.valueOf(likes + 1), text(R.id.text_like_counter));
        assertEquals(likes + 1, count("news", 201, "like_counter"));

        click(view(R.id.holder_share));
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://localhost:18089/share/?type=news&sport=2&club=1&id=201", share.getStringExtra(Intent.EXTRA_TEXT));

        View expanded = view(R.id.image_expanded_holder);
        click(view(R.id.imageNews));
        assertEquals(View.VISIBLE, expanded.getVisibility());
        // Back first closes the zoomed image and stays on the detail screen.
        activity.onBackPressed();
        settle(1000);
        assertEquals(View.GONE, expanded.getVisibility());
        assertTrue(screen() instanceof CommunityFragmentDetails);

        // opened again: the like is kept, and the view is not counted twice
        click(view(R.id.backbtn));
        settle(2000);
        openNews(0);
        assertFalse(view(R.id.picto_like).isClickable());
        assertFalse(view(R.id.picto_not_like).isClickable());
        // Opening the same news again still leaves the view count at views + 1.
        assertEquals(views + 1, count("news", 201, "views"));
    }

    @Test
    public void newsFailingAfterTheUserLeftIsHarmless() {
        open("3");
        CommunityFragmentDetails details = new CommunityFragmentDetails();
        // News 299 is built from JSON with only an id and a title, then Home replaces it before
        // its answer arrives; the dialog that follows must leave Home on screen.
        details.setNews(new Gson().fromJson("{\"id\": 299, \"title\": \"Supprimée\"}", News.class));
        activity.loadFragment(details, "details");
        activity.loadFragment(new HomeFragment(), "home");
        settle(3000);
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(screen() instanceof HomeFragment);
    }
}
