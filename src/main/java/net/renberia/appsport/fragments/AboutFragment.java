/*
 * Shows an "about" screen: onCreateView reads the installed app's version name from the package
 * manager, builds an HTML page around that version and the app_name string, and renders it in a
 * WebView from the inflated layout. A return button hands a new HomeFragment to the host through
 * FragmentInteractionInterface, which onAttach stores and onDetach clears. The button therefore
 * only works while the fragment is attached to a host that implements that interface.
 */
package net.renberia.appsport.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;

public class AboutFragment  extends Fragment {

    /**
     * Host activity, set in onAttach only when it implements the interface; it is null before
     * attach, after detach, or under any other host.
     */
    private FragmentInteractionInterface mainActivity;

    public AboutFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String version = null;

        // Package data is reached through the static context exposed by MainActivityMenu rather
        // than through the fragment's own context.
        PackageManager pm = MainActivityMenu.getContext().getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 ask for the basic PackageInfo only, which already carries versionName; the
            // lookup is for this app's own package name.
            info = pm.getPackageInfo(MainActivityMenu.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = info.versionName;

        String appName = getString(R.string.app_name);

        // Inline CSS sets the body font and size, and appName and version are concatenated
        // straight into the markup without escaping, so any markup in them is rendered as HTML.
        String text = "<head><style type='text/css'>body { font-family:'Roboto Condensed';   text-decoration:none;   font-size:14px;   font-weight:normal;   text-align:left;}</style></head>" +
                "<body>" + appName + " -  version <strong>" + version + " – version à usage privé, non commercial</strong>." +
                "<br /><br/><strong>" + appName + "</strong> est une application pour téléphone mobile à destination des supporters du club et du grand public sans distinction. Elle permet de suivre en temps réel les informations relatives à une rencontre sportive du club (modification du score, pénalités,...). L’application est alimentée en information en temps réel par le Staff du club et pour chaque rencontre à l’aide de l’application <strong>Club Feed Studio</strong>. Vous recevez l’information soit sous forme de notification dans le téléphone, soit sous forme de flux d’information au sein de l’application." +
                "<br /><br />Vous souhaitez disposer d’une application similaire pour votre club sportif ? Contactez-nous sans attendre : <a href=\"mailto:contact@club-feed-studio.example\">contact@club-feed-studio.example</a> – <a href=\"tel:01 02 03 04 05\">01 02 03 04 05</a>." +
                "<br /><br />Suivez-nous sur Facebook : <a href=\"https://www.facebook.com/Club.Feed.Studio/\">https://www.facebook.com/Club.Feed.Studio/</a><br />Club Feed Studio est une marque déposée par Atelier Nordfeld tous droit réservés." +
                "</body>";

        final View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        WebView wvAbout = (WebView)rootView.findViewById(R.id.text_about_content);
        // The charset utf-8 is declared in the MIME type, and the null encoding means the data is
        // not decoded as base64.
        wvAbout.loadData(text, "text/html; charset=utf-8", null);

        Button btnReturn = (Button) rootView.findViewById(R.id.btnReturn);

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this screen with a fresh HomeFragment under the tag "home".
                mainActivity.loadFragment(new HomeFragment(), "home");
            }
        });


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionInterface) {
            mainActivity = (FragmentInteractionInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the fragment from holding the activity once it is detached.
        mainActivity = null;
    }

}
