/*
 * Settings screen where the user picks which club teams to follow and which kinds of notification
 * to receive, with both choices kept as string sets in the default SharedPreferences under
 * "teamsSelected" and "notificationsSelected". onCreate reads both sets and, the first time no
 * notification set exists, stores defaults and subscribes to messaging topics. onCreateView then
 * builds a two-group expandable list: the notification rows are filled at once, and the team rows
 * arrive later from an API call. The "next" button stays disabled until at least one team is
 * saved. The static refresh method re-enables it from outside through the view kept in the static
 * field v.
 */
package net.renberia.appsport.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.renberia.appsport.APIServices;
import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.adapters.ExpandableListAdapter;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.Notification;
import net.renberia.appsport.models.Team;
import net.renberia.appsport.services.APICallback;

public class ParametersFragment extends Fragment {

    /**
     * Group titles for the expandable list; index 0 is the teams group, which the API callback
     * expands, and index 1 is notifications.
     */
    private List<String> listDataHeader;
    /**
     * Created with the field so the adapter can be handed this very list before the asynchronous
     * team request has filled it; onSuccess appends to the same object.
     */
    private List<Team> listDataChildTeam = new ArrayList<>();
    /**
     * Rebuilt on each prepareListData call, with four fixed rows whose checked state comes from
     * notificationsSelected.
     */
    private List<Notification> listDataChildNotification;
    private ExpandableListView expListView;

    /**
     * Static so that the static refresh method can find the button; it always points at the layout
     * inflated most recently by any instance.
     */
    private static View v;
    private FragmentInteractionInterface mainActivity;
    private FrameLayout loader;

    private SharedPreferences myPrefs;
    /**
     * Team IDs as decimal strings; null means the preference was never written, which is not the
     * same as a saved empty set.
     */
    private Set<String> teamsSelected;
    /**
     * Notification keys such as "notify_score"; prepareListData relies on this being non-null,
     * which onCreate guarantees through initParameters.
     */
    private Set<String> notificationsSelected;

    public ParametersFragment() {
        // Required empty public constructor
    }

    //Override fonctions
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Stocke les préfenrences
        myPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A null default lets a missing entry be told apart from an empty saved set.
        teamsSelected = myPrefs.getStringSet("teamsSelected", null);
        notificationsSelected = myPrefs.getStringSet("notificationsSelected", null);

        //Si aucune entrée pour les notifications je mets par défaut
        if (notificationsSelected == null) {
            // Runs only when no notification set has ever been stored, so defaults and topic
            // subscriptions happen once; later launches find a non-null set.
            initParameters();
        }
    }

    //Override fonctions
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored in the static field v as well, so refresh works on this latest layout.
        v = inflater.inflate(R.layout.fragment_parameters, container, false);
        ExpandableListView.OnGroupExpandListener onGroupExpandListener;

        expListView = (ExpandableListView) v.findViewById(R.id.AccordeonParams);
        //ajout du loader
        loader = (FrameLayout) v.findViewById(R.id.loader);
        // preparing list data
        prepareListData();
        // The team list is still empty at this point; the adapter shows teams only once onSuccess
        // has appended them to the same list.
        ExpandableListAdapter adapter = new ExpandableListAdapter(getContext(), listDataHeader, listDataChildTeam, listDataChildNotification);
        // setting list adapter
        expListView.setAdapter(adapter);
        // listener on expand : un seul groupe ouvert à la fois
        onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
            // -1 stands for "no group expanded yet"; it is kept inside the listener so it survives
            // across expand events.
            int previousItem = -1;


            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: the user expands group 0 and then group 1, so group 0 is collapsed and
                // previousItem becomes 1. Re-expanding the group that is already recorded skips
                // the collapse.
                if (groupPosition != previousItem) {
                    expListView.collapseGroup(previousItem);
                }
                previousItem = groupPosition;
            }
        };
        expListView.setOnGroupExpandListener(onGroupExpandListener);

        //initialisation du boutton
        Button btnNext = (Button)v.findViewById(R.id.btnNext);
        //Récupère la dernière liste d'équipes enregistrée
        teamsSelected = myPrefs.getStringSet("teamsSelected", null);
        // The click handler re-reads the preference instead of trusting the field, so it sees a
        // selection saved after the view was built.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Rafraîchit les équipes sélectionnées
                teamsSelected = myPrefs.getStringSet("teamsSelected", null);

                // The dialog and the navigation happen only with at least one saved team; with an
                // empty set the click does nothing.
                if (teamsSelected.size() > 0){
                    //Ajuste le texte
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder
                            .setMessage("A tout moment vous pouvez modifier ces paramétrages en revenant sur cette page depuis le menu.")
                            .setTitle("Paramétrages")
                            .setCancelable(false)
                            .setPositiveButton("Fermer",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Navigation goes through the attached activity, which
                                            // onAttach set only if it implements
                                            // FragmentInteractionInterface.
                                            mainActivity.loadFragment(new HomeFragment(), "home");
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        //Test pour savoir si ya au moins une équipe de choisie
        if (teamsSelected == null || teamsSelected.size() == 0) {
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setEnabled(false);
            btnNext.setAlpha(0.5f);
        }

        return v;
    }

    //Met à jour le boutton selon les équipes sélectionnées
    public static void refresh(Set<String> teamsSelected){
        // Looks the button up in the layout from the most recent onCreateView, so that view must
        // have been inflated before this is called.
        Button btnNext = (Button)v.findViewById(R.id.btnNext);

        // A null set and an empty set both disable the button. Any non-empty set enables it and
        // restores full opacity. Visibility is set only in the disabling branch.
        if ( teamsSelected == null || teamsSelected.size() == 0) {
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setEnabled(false);
            btnNext.setAlpha(0.5f);
        } else {
            btnNext.setEnabled(true);
            btnNext.setAlpha(1.0f);
        }
    }

    /**
     * Fills both child lists: the headers and notification rows synchronously, and the teams
     * asynchronously through the club API.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChildNotification = new ArrayList<>();

        // The loader stays visible until the team request ends, and either callback hides it
        // again.
        loader.setVisibility(View.VISIBLE);

        // Adding child data
        listDataHeader.add("Equipes à suivre");
        listDataHeader.add("Notifications");

        // GET club properties
        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(getContext());
        Properties properties = assetsPropertyReader.getProperties("custom.properties");
        // The IDClub property must be an integer string, because Integer.parseInt throws
        // NumberFormatException otherwise.
        final String IDClub = properties.getProperty("IDClub");

        APIServices apiServices = MyAPI.init(getActivity(), Team.class, "basic");

        //Récupère les équipes disponible
        apiServices.getListTeamsClub(Integer.parseInt(IDClub)).enqueue(new APICallback<MyResponse<List<Team>>>(getContext(),null){
            @Override
            public void onSuccess(MyResponse<List<Team>> data) {
                for (Team team : data.getData()) {
                    //Test pour savoir si l'équipe est déjà cochée
                    boolean isSelected = teamsSelected != null && teamsSelected.contains(String.valueOf(team.getIDTeam()));
                    team.setisFollowed(isSelected);
                    listDataChildTeam.add(team);
                }
                // Opens the teams group with animation once its rows exist; the null check covers
                // a callback that runs when no list view has been set.
                if (expListView != null) expListView.expandGroup(0, true);
                loader.setVisibility(View.GONE);
            }
            @Override
            public void onFail(boolean serverResponded) {
                // The loader is hidden first, and the base class's failure handling then gets the
                // serverResponded flag.
                loader.setVisibility(View.GONE);
                super.onFail(serverResponded);
            }
        });

        //Ajuste les notifications à afficher
        listDataChildNotification.add(new Notification(0, "Début / Fin de match", (notificationsSelected.size() > 0 && notificationsSelected.contains("notify_startend"))));
        listDataChildNotification.add(new Notification(1, "Evolution du score", (notificationsSelected.size() >0 && notificationsSelected.contains("notify_score"))));
        listDataChildNotification.add(new Notification(2, "Autres évènements de match", (notificationsSelected.size() >0 && notificationsSelected.contains("notify_other"))));
        listDataChildNotification.add(new Notification(3, "Informations communauté", (notificationsSelected.size() >0 && notificationsSelected.contains("notify_info"))));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionInterface) {
            this.mainActivity = (FragmentInteractionInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mainActivity = null;
    }

    @Override
    public Context getContext() {
        return MainActivityMenu.getContext();
    }

    //Si aucune notification sélectionné : je sélectionne par défaut plusieurs types
    private void initParameters(){

        // Copies whatever set is stored, or an empty one, into a new HashSet, so the defaults are
        // added to a separate mutable set and not to the instance preferences returned.
        SharedPreferences.Editor myPrefsEditor = myPrefs.edit();
        Set<String> notificationsSelected = new HashSet<>(myPrefs.getStringSet("notificationsSelected", new HashSet<String>()));

        //Ajoute par défaut ces trois types
        notificationsSelected.add("notify_startend");
        notificationsSelected.add("notify_score");
        notificationsSelected.add("notify_info");

        // The field is updated directly so that prepareListData, which runs later, sees the
        // defaults without reading preferences again.
        this.notificationsSelected = notificationsSelected;

        myPrefsEditor.putStringSet("notificationsSelected", notificationsSelected);
        // apply writes in the background; the field already holds the same set, so nothing in this
        // class waits on the write.
        myPrefsEditor.apply();

        //S'abonne poru recevoir les notifications de la communauté
        subscribe_topic_info();
    }

    //S'abonnement aux notifications
    private void subscribe_topic_info() {

        //TRAITEMENT POUR LE TOPIC INFORMATIONS GENERALES
        // GET club properties
        if (getContext() != null){

            //Récupère les données dans le fichier des propriétés
            AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(getContext());
            Properties properties = assetsPropertyReader.getProperties("custom.properties");
            final String IDClub = properties.getProperty("IDClub");

            //S'abonne si non abonné déjà
            FirebaseMessaging.getInstance().subscribeToTopic("notifications-"+IDClub+"-info");

            //TRAITEMENT POUR LE S TEAMS SUIVIES
            if (this.teamsSelected != null && this.teamsSelected.size()> 0) {
                for (String idTeam : this.teamsSelected) {
                    FirebaseMessaging.getInstance().subscribeToTopic("notifications-"+idTeam+"-team");
                }
            }
        }
    }
}
