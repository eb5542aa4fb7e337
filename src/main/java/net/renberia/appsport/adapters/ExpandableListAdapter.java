/*
 * Feeds an expandable settings list where group 0 holds teams and group 1 holds notification
 * kinds, each child shown as a Switch. Flipping a switch sets the model's followed flag, rewrites
 * the matching string set in the default SharedPreferences, and subscribes or unsubscribes
 * Firebase Cloud Messaging topics named "notifications-<id>-<suffix>". The two choices feed each
 * other: a team toggle reads the stored notification kinds to pick the suffixes, and a
 * notification toggle walks the selected team IDs held in the teamsSelected field. That field
 * starts from preferences and is replaced on every team toggle, so later notification toggles see
 * those team changes.
 */
package net.renberia.appsport.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.R;
import net.renberia.appsport.fragments.ParametersFragment;
import net.renberia.appsport.models.Notification;
import net.renberia.appsport.models.Team;

/**
 * Adapter whose group index picks the child list: 0 for teams, 1 for notifications; any other
 * header gets no children.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    //Context
    private Context _context;

    //Sharedpreferences pour la gestion des parametres
    private SharedPreferences myPrefs;

    // Debug
    private static final String TAG = "ExpandableListAdapter";

    // Collection de groupe et d'enfants
    private List<String> _listDataHeader;
    /**
     * Backing models for the two groups; the switch listeners write followed flags back into these
     * objects.
     */
    private List<Team> _listDataChildTeams;
    private List<Notification> _listDataChildNotifications;
    /**
     * Cached copies of the stored preference sets; null when the key has never been written.
     */
    private Set<String> teamsSelected;
    private Set<String> notificationsSelected;

    /**
     * The lists are held by reference, not copied, so callers must not reshape them while the list
     * is shown.
     */
    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 List<Team> listChildDataTeams, List<Notification> listChildDataNotifications) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChildTeams = listChildDataTeams;
        this._listDataChildNotifications = listChildDataNotifications;
        this.myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Passing null as default means a fresh install leaves this field null, which the topic
        // loops check for.
        this.teamsSelected = myPrefs.getStringSet("teamsSelected", null);
        this.notificationsSelected = myPrefs.getStringSet("notificationsSelected", null);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Same position mapping as getChildrenCount; the two must agree or the list asks for
        // children that do not exist.
        if (groupPosition == 0) {
            return this._listDataChildTeams.get(childPosititon);
        } else if (groupPosition == 1) {
            return this._listDataChildNotifications.get(childPosititon);
        } else {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs repeat across groups (team 0 and notification 0 both get 0), which
        // hasStableIds returning false allows.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // Recycled rows are reused as is; every field set below must be set on each bind or old
        // values remain.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        // Récupérer notre type d'equipe dans la bonne classe
        if (groupPosition == 0) {

            // Group 0 children come from the team list, so this cast matches getChild.
            final Team tmp_team = (Team) getChild(groupPosition, childPosition);
            Switch s = (Switch) convertView.findViewById(R.id.lblListItem);
            s.setText(tmp_team.getName());
            // Removing the old listener first stops setChecked on a recycled switch from firing
            // the previous row's handler and changing another team's subscriptions.
            s.setOnCheckedChangeListener(null);
            s.setChecked(tmp_team.getisFollowed());

            s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener closes over the model bound now, so the flag and topic change
                    // go to the row this switch currently shows.
                    tmp_team.setisFollowed(isChecked);
                    updateTeamParameters(tmp_team.getIDTeam(), isChecked);

                }
            });

            // Groupe des notifications
        } else if (groupPosition == 1) {
            // Group 1 children come from the notification list, matching getChild.
            final Notification tmp_notif = (Notification) getChild(groupPosition, childPosition);

            Switch s = (Switch) convertView.findViewById(R.id.lblListItem);
            s.setText(tmp_notif.getName());
            // Same detach-then-check order as for teams, so binding never triggers a subscription
            // change.
            s.setOnCheckedChangeListener(null);
            s.setChecked(tmp_notif.getisFollowed());

            s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The notification's integer ID picks the preference key and topic in
                    // updateNotificationParameters.
                    tmp_notif.setisFollowed(isChecked);
                    updateNotificationParameters(tmp_notif.getId(), isChecked);

                }
            });
        }

        return convertView;
    }

    /**
     * Adds or removes the team's ID in the stored set, changes its topic subscriptions, stores the
     * set and refreshes the parameters screen.
     */
    private void updateTeamParameters(int ID_Team, boolean add) {
        SharedPreferences.Editor editor = myPrefs.edit();
        // Preferences return a set that must not be edited in place, so a copy is changed and
        // stored; a missing key starts empty.
        Set<String> replace = new HashSet<>(myPrefs.getStringSet("teamsSelected", new HashSet<String>()));

        if (add) {
            replace.add(String.valueOf(ID_Team));
            // Topic work reads only the notification set, so doing it before the team set is
            // stored does not change which topics are touched.
            subscribe_topics_for_team(ID_Team);

        } else {
            replace.remove(String.valueOf(ID_Team));
            unsubscribe_topics_for_team(ID_Team);

        }

        // Kept in step because the notification handlers loop over this field rather than
        // rereading preferences.
        this.teamsSelected = replace;
        editor.putStringSet("teamsSelected", replace);
        // commit writes synchronously, so the new set is on disk before the parameters screen is
        // refreshed.
        editor.commit();

        // Hands the updated team set to ParametersFragment.refresh.
        ParametersFragment.refresh(teamsSelected);
    }

    /**
     * One topic per stored notification kind; e.g. team 12 with notify_score and notify_info
     * stored gives "notifications-12-score" and "notifications-12-team".
     */
    private void subscribe_topics_for_team(int ID_team) {
        Set<String> notifications = new HashSet<>(myPrefs.getStringSet("notificationsSelected", null));
        // With no notification kinds chosen, following a team subscribes to nothing.
        if (notifications.size() > 0) {
            if (notifications.contains("notify_startend")) {
                FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + ID_team + "-startend");
                Log.d(TAG, "Subcribe to topic: " + "notifications-" + ID_team + "-startend");
            }
            if (notifications.contains("notify_score")) {
                FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + ID_team + "-score");
                Log.d(TAG, "Subcribe to topic: " + "notifications-" + ID_team + "-score");
            }
            if (notifications.contains("notify_other")) {
                FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + ID_team + "-other");
                Log.d(TAG, "Subcribe to topic: " + "notifications-" + ID_team + "-other");
            }
            if (notifications.contains("notify_info")) {
                FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + ID_team + "-team");
                Log.d(TAG, "Subcribe to topic: " + "notifications-" + ID_team + "-team");
            }

        }
    }


    /**
     * Mirror of subscribe_topics_for_team: the same key-to-suffix mapping, so a team's topics are
     * dropped by the same rule that added them.
     */
    private void unsubscribe_topics_for_team(int ID_team) {
        Set<String> notifications = new HashSet<>(myPrefs.getStringSet("notificationsSelected", null));
        if (notifications.size() > 0) {
            if (notifications.contains("notify_startend")) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("notifications-" + ID_team + "-startend");
                Log.d(TAG, "Unsubcribe to topic: " + "notifications-" + ID_team + "-startend");
            }
            if (notifications.contains("notify_score")) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("notifications-" + ID_team + "-score");
                Log.d(TAG, "Unsubcribe to topic: " + "notifications-" + ID_team + "-score");
            }
            if (notifications.contains("notify_other")) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("notifications-" + ID_team + "-other");
                Log.d(TAG, "Unsubcribe to topic: " + "notifications-" + ID_team + "-other");
            }
            if (notifications.contains("notify_info")) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("notifications-" + ID_team + "-team");
                Log.d(TAG, "Unsubcribe to topic: " + "notifications-" + ID_team + "-team");
            }

        }
    }

    /**
     * Applies one suffix to every selected team; e.g. teams {"3","7"} with "score" gives
     * "notifications-3-score" and "notifications-7-score". A null or empty set makes no calls.
     */
    private void subscribe_topic(String topic) {
        if (this.teamsSelected != null && this.teamsSelected.size() > 0) {
            for (String teamId : this.teamsSelected) {
                FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + teamId + "-" + topic);
                Log.d(TAG, "Subcribe to topic: " + "notifications-" + teamId + "-" + topic);
            }
        }
    }

    private void unsubscribe_topic(String topic) {
        if (this.teamsSelected != null && this.teamsSelected.size() > 0) {
            for (String teamId : this.teamsSelected) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("notifications-" + teamId + "-" + topic);
                Log.d(TAG, "Unsubcribe to topic: " + "notifications-" + teamId + "-" + topic);
            }
        }
    }

    /**
     * The info kind covers two levels: a club topic named from the IDClub property in
     * custom.properties, plus a "-team" topic per selected team.
     */
    private void subscribe_topic_info() {
        if (this._context != null) {
            Properties PROPERTIES = new AssetsPropertyReader(this._context).getProperties("custom.properties");
            String IDClub = PROPERTIES.getProperty("IDClub");

            FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + IDClub + "-info");
            Log.d(TAG, "Subcribe to topic: " + "notifications-" + IDClub + "-info");
            if (this.teamsSelected != null && this.teamsSelected.size() > 0) {
                for (String teamId : this.teamsSelected) {
                    FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + teamId + "-team");
                    Log.d(TAG, "Subcribe to topic: " + "notifications-" + teamId + "-team");
                }
            }
        }
    }

    /**
     * Undoes subscribe_topic_info with the same club property and per-team topics.
     */
    private void unsubscribe_topic_info() {
        if (this._context != null) {
            Properties PROPERTIES = new AssetsPropertyReader(this._context).getProperties("custom.properties");
            String IDClub = PROPERTIES.getProperty("IDClub");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("notifications-" + IDClub + "-info");
            Log.d(TAG, "Unsubcribe to topic: " + "notifications-" + IDClub + "-info");
            if (this.teamsSelected != null && this.teamsSelected.size() > 0) {
                for (String teamId : this.teamsSelected) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("notifications-" + teamId + "-team");
                    Log.d(TAG, "Unsubcribe to topic: " + "notifications-" + teamId + "-team");
                }
            }
        }
    }

    /**
     * Maps notification IDs 0 to 3 to stored keys and topic suffixes; any other ID changes no
     * topics but still rewrites the unchanged set.
     */
    private void updateNotificationParameters(int notification, boolean add) {
        SharedPreferences.Editor editor = myPrefs.edit();
        // Same copy-before-edit rule as for teams; a missing key starts empty.
        Set<String> replace = new HashSet<>(myPrefs.getStringSet("notificationsSelected", new HashSet<String>()));

        if (add) {
            switch (notification) {
                case 0:
                    replace.add("notify_startend");
                    subscribe_topic("startend");
                    break;
                case 1:
                    replace.add("notify_score");
                    subscribe_topic("score");
                    break;
                case 2:
                    replace.add("notify_other");
                    subscribe_topic("other");
                    break;
                case 3:
                    replace.add("notify_info");
                    subscribe_topic_info();
                    break;
                default:
                    break;
            }
        } else {
            switch (notification) {
                case 0:
                    replace.remove("notify_startend");
                    unsubscribe_topic("startend");
                    break;
                case 1:
                    replace.remove("notify_score");
                    unsubscribe_topic("score");
                    break;
                case 2:
                    replace.remove("notify_other");
                    unsubscribe_topic("other");
                    break;
                case 3:
                    replace.remove("notify_info");
                    unsubscribe_topic_info();
                    break;
                default:
                    break;
            }
        }
        // Field updated to match storage, though the team handlers reread notifications from
        // preferences instead of using it.
        this.notificationsSelected = replace;
        editor.putStringSet("notificationsSelected", replace);
        editor.commit();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Groups beyond the first two report zero children.
        if (groupPosition == 0) {
            return this._listDataChildTeams.size();
        } else if (groupPosition == 1) {
            return this._listDataChildNotifications.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        // Group titles come straight from the header list; its size sets the group count.
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with the parent but not attaching gives the row the parent's layout
            // params.
            convertView = infalInflater.inflate(R.layout.list_group, parent, false);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // Set on every bind so recycled header views always show bold text.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are positions, not tied to items, so they are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report selectable; the switches handle their own toggling.
        return true;
    }
}
