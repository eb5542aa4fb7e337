/*
 * Holds a single fragment container and swaps whole screens into it, both from its options menu
 * and from fragments through FragmentInteractionInterface. On creation it installs the crash
 * handler, builds the shared loading dialog, starts the registration service and listens for
 * refresh broadcasts. It then picks the first screen from the launch intent's "action" extra, or
 * else from whether any team is chosen. The static fields are shared with the rest of the app and
 * are overwritten by each new instance's onCreate.
 */
package net.renberia.appsport.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Set;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.DefaultExceptionHandler;
import net.renberia.appsport.R;
import net.renberia.appsport.fragments.AboutFragment;
import net.renberia.appsport.fragments.CommunityFragment;
import net.renberia.appsport.fragments.CommunityFragmentDetails;
import net.renberia.appsport.fragments.HistoryFragment;
import net.renberia.appsport.fragments.HomeFragment;
import net.renberia.appsport.fragments.LiveFragment;
import net.renberia.appsport.fragments.LivesFragment;
import net.renberia.appsport.fragments.ParametersFragment;
import net.renberia.appsport.fragments.PdfReaderFragment;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.services.RegistrationIntentService;

/**
 * Launcher activity: hosts every screen in one container and opens them from its menu.
 */
public class MainActivityMenu extends AppCompatActivity implements FragmentInteractionInterface {

    /** Id of the match on screen, 0 when none: its push messages then raise no notification. */
    public static int liveMatchId = 0;
    public static int widthScreen;
    /** Loading dialog that the screens show and dismiss. */
    public static ProgressDialog dialog;

    /**
     * Set in onCreate, so getContext returns the most recently created instance, and null before
     * any has been created.
     */
    private static MainActivityMenu context;

    /**
     * Each title's index is both its menu item id and its order, so the MENU_* constants must
     * match these positions; for example MENU_PDF = 6 is "Document PDF". Tests also pick menu
     * items by these titles.
     */
    private static final String[] MENU_TITLES = {"Accueil", "Actualités", "Matchs en direct", "Historique", "Paramètres", "À propos", "Document PDF"};
    private static final int MENU_HOME = 0, MENU_NEWS = 1, MENU_LIVES = 2, MENU_HISTORY = 3, MENU_PARAMETERS = 4, MENU_ABOUT = 5, MENU_PDF = 6;

    /** A push "refresh" message reloads the match or the live list on screen. */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these two screens react to the broadcast; any other screen in the container
            // ignores it.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof LiveFragment) {
                ((LiveFragment) fragment).refresh();
            } else if (fragment instanceof LivesFragment) {
                ((LivesFragment) fragment).refresh();
            }
        }
    };

    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The handler gets this activity, and a new one replaces the default each time an instance
        // is created.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
        setContentView(R.layout.activity_main);

        // Rebuilt on every onCreate so the shared dialog belongs to the current window, not to an
        // earlier instance.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Chargement...");

        startService(new Intent(this, RegistrationIntentService.class));
        // Only broadcasts with the action "unique_name" arrive here. onDestroy unregisters the
        // receiver, so each registration is paired with exactly one removal.
        registerReceiver(refreshReceiver, new IntentFilter("unique_name"));

        // On recreation the fragment manager restores the screen already shown, and loading a
        // screen again would replace it.
        if (savedInstanceState == null) {
            String action = getIntent().getStringExtra("action");
            if ("goToFragmentNews".equals(action)) {
                loadFragment(new CommunityFragment(), "community");
            } else if ("goToFragmentLive".equals(action)) {
                // The match id is passed on as the string read from the "id_match" extra.
                loadFragment(LiveFragment.newInstance(getIntent().getStringExtra("id_match"), 2), "live");
            } else if (hasTeamSelected()) {
                loadFragment(new HomeFragment(), "home");
            } else {
                // A first start chooses the teams before home
                loadFragment(new ParametersFragment(), "parameters");
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private boolean hasTeamSelected() {
        // Both a missing key (null default) and an empty set count as no team chosen.
        Set<String> teamsSelected = PreferenceManager.getDefaultSharedPreferences(this).getStringSet("teamsSelected", null);
        return teamsSelected != null && !teamsSelected.isEmpty();
    }

    @Override
    public void loadFragment(Fragment fragment, String tag) {
        // Nothing is added to the back stack, so Back leaves the activity instead of returning to
        // the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU_TITLES.length; i++) {
            menu.add(Menu.NONE, i, i, MENU_TITLES[i]);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Home and history list the chosen teams' matches
        menu.findItem(MENU_HOME).setEnabled(hasTeamSelected());
        // onPrepareOptionsMenu runs each time the menu opens, so these flags follow the current
        // preferences.
        menu.findItem(MENU_HISTORY).setEnabled(hasTeamSelected());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_HOME:
                loadFragment(new HomeFragment(), "home");
                return true;
            case MENU_NEWS:
                loadFragment(new CommunityFragment(), "community");
                return true;
            case MENU_LIVES:
                loadFragment(new LivesFragment(), "lives");
                return true;
            case MENU_HISTORY:
                loadFragment(new HistoryFragment(), "history");
                return true;
            case MENU_PARAMETERS:
                loadFragment(new ParametersFragment(), "parameters");
                return true;
            case MENU_ABOUT:
                loadFragment(new AboutFragment(), "about");
                return true;
            case MENU_PDF:
                Bundle arguments = new Bundle();
                // custom.properties is read from the assets on every tap. A missing file or key
                // leaves pdfURL null, because getProperties then returns an empty Properties.
                arguments.putString("pdfURL", new AssetsPropertyReader(this).getProperties("custom.properties").getProperty("pdfURL"));
                PdfReaderFragment pdfReaderFragment = new PdfReaderFragment();
                pdfReaderFragment.setArguments(arguments);
                loadFragment(pdfReaderFragment, "pdf");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Back first closes an image expanded in the news details; only after that does it act as
        // usual.
        if (fragment instanceof CommunityFragmentDetails && ((CommunityFragmentDetails) fragment).isImageExpanded()) {
            ((CommunityFragmentDetails) fragment).closeExpandedImage();
        } else {
            super.onBackPressed();
        }
    }
}
