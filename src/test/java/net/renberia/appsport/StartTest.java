/*
 * Checks which screen the app starts on, settings with no team chosen and home otherwise, the
 * state of the options menu on first start, and that home and history still load before any team
 * is saved.
 */
package net.renberia.appsport;

import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import net.renberia.appsport.fragments.HistoryFragment;
import net.renberia.appsport.fragments.HomeFragment;
import net.renberia.appsport.fragments.ParametersFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsSettingsAndTheMenuKeepsHomeForLater() {
        open();
        assertTrue(screen() instanceof ParametersFragment);

        Menu menu = new RoboMenu(activity);
        // The menu is built and prepared on a RoboMenu; on first start items 0 and 3 are disabled
        // and item 1 enabled.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertEquals(7, menu.size());
        assertFalse(menu.getItem(0).isEnabled());
        assertFalse(menu.getItem(3).isEnabled());
        assertTrue(menu.getItem(1).isEnabled());
    }

    @Test
    public void homeAndHistoryOpenBeforeAnyTeamIsChosen() {
        open();
        menu("À propos");
        click(view(R.id.btnReturn));
        settle(2000);
        assertTrue(screen() instanceof HomeFragment);
        activity.loadFragment(new HistoryFragment(), "history");
        settle(3000);
        assertTrue(((RecyclerView) view(R.id.matchs_history)).getAdapter() != null);
    }

    @Test
    public void laterStartShowsHome() {
        open("3");
        assertTrue(screen() instanceof HomeFragment);
    }
}
