/*
 * Tests the settings screen on first start: each team switch saves the team in teamsSelected and
 * subscribes its topics, named notifications-<team>-<kind>, and each kind switch subscribes or
 * unsubscribes that kind for every chosen team. Next stays disabled while no team is chosen.
 */
package net.renberia.appsport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Switch;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import net.renberia.appsport.fragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {

    private Switch switchNamed(String name) {
        // Only direct children of AccordeonParams that are Switch views with exactly this text
        // match, so a switch in a collapsed group is not found; hence the expandGroup before the
        // score switch.
        ViewGroup list = view(R.id.AccordeonParams);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof Switch && ((Switch) row).getText().toString().equals(name)) {
                return (Switch) row;
            }
        }
        throw new AssertionError("no switch " + name);
    }

    @Test
    public void chosenTeamsAreSavedAndSubscribedThenNextLeadsHome() {
        open();
        assertTrue(texts().containsAll(Arrays.asList("Seniors A", "Seniors B", "U19", "Féminines")));
        Button next = view(R.id.btnNext);
        assertFalse(next.isEnabled());

        click(switchNamed("Seniors A"));
        click(switchNamed("Seniors B"));
        assertEquals(new HashSet<>(Arrays.asList("3", "4")), prefs().getStringSet("teamsSelected", null));
        assertTrue(subscribed("notifications-3-startend"));
        assertTrue(subscribed("notifications-4-score"));
        assertTrue(subscribed("notifications-3-team"));
        // No topic is made here for the "other" kind.
        assertFalse(subscribed("notifications-3-other"));
        assertTrue(next.isEnabled());

        // a notification kind switched off stops for the chosen teams
        ((ExpandableListView) view(R.id.AccordeonParams)).expandGroup(1);
        settle(500);
        click(switchNamed("Evolution du score"));
        assertFalse(subscribed("notifications-3-score"));
        assertFalse(subscribed("notifications-4-score"));
        assertFalse(prefs().getStringSet("notificationsSelected", null).contains("notify_score"));

        click(next);
        AlertDialog dialog = dialog();
        assertNotNull(dialog);
        // Next asks for confirmation, and the positive button leads home.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1000);
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void unchosenTeamLeavesItsTopics() {
        open();
        click(switchNamed("U19"));
        assertTrue(subscribed("notifications-5-startend"));
        // A second click unchooses U19, its topics are left, and with no team chosen Next is
        // disabled again.
        click(switchNamed("U19"));
        assertFalse(subscribed("notifications-5-startend"));
        assertFalse(view(R.id.btnNext).isEnabled());
    }
}
