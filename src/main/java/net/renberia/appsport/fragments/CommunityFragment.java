/*
 * Shows a grid of news items for the club and the teams the user chose. onCreateView reads the
 * club ID from custom.properties in the assets and the saved team IDs from the default
 * SharedPreferences, then joins the IDs into a comma list. It queues an API request whose success
 * callback fills the grid through a NewsAdapter and hides the loader. Tapping an item passes that
 * News to a new CommunityFragmentDetails, loaded via the host's FragmentInteractionInterface,
 * which onAttach stores and onDetach clears.
 */
package net.renberia.appsport.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.adapters.NewsAdapter;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.News;
import net.renberia.appsport.services.APICallback;

public class CommunityFragment extends Fragment {

    private GridView listeNews;
    private NewsAdapter mAdapterNews;
    private FragmentInteractionInterface mainActivity;
    private FrameLayout loader;

    /**
     * Read once per fragment instance and reused whenever the view is recreated.
     */
    private Properties properties;

    /**
     * Club ID held as text from the "IDClub" property; it is parsed to an int when the request is
     * built.
     */
    public String ID_Club;

    /**
     * Count passed with each request; it is public, static and not final, so a change affects
     * later requests from every instance.
     */
    public static int NB_NEWS = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (this.properties == null) {
            this.properties = new AssetsPropertyReader(MainActivityMenu.getContext()).getProperties("custom.properties");
        }
        ID_Club = this.properties.getProperty("IDClub");
        Set<String> teamsSelected;

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity());

        // With no saved set, the empty default leaves teams as "", which is still sent as the team
        // filter.
        teamsSelected = sharedPreferences.getStringSet("teamsSelected", new HashSet<String>());
        String teams = "";
        // Builds a comma list, e.g. {"3","7"} gives "3,7," before trimming; set
        // order is not defined.
        for (Iterator<String> it = teamsSelected.iterator(); it.hasNext(); ) {
            teams += it.next() + ",";
        }

        // drop the trailing comma
        if (!teams.isEmpty()) {
            teams = teams.substring(0, teams.length() - 1);
        }

        final View rootView = inflater.inflate(R.layout.fragment_community, container, false);
        loader = (FrameLayout) rootView.findViewById(R.id.loader);
        // The loader stays visible until the request succeeds or fails, and both callbacks hide
        // it.
        loader.setVisibility(View.VISIBLE);
        // The request is queued before listeNews is assigned; this relies on the callback
        // running later, after findViewById below has set the field.
        MyAPI.init(getActivity(), News.class, "basic").getListNotifications(Integer.parseInt(ID_Club), NB_NEWS, teams).enqueue(new APICallback<MyResponse<List<News>>>(MainActivityMenu.getContext(), null){
            @Override
            public void onSuccess(MyResponse<List<News>> data) {
                List<News> listNews = data.getData();
                mAdapterNews = new NewsAdapter(MainActivityMenu.getContext(), R.layout.item_news_image, listNews);
                loader.setVisibility(View.GONE);
                // The adapter is attached only here, so the grid stays empty when the call fails.
                listeNews.setAdapter(mAdapterNews);
            }

            @Override
            public void onFail(boolean isServerError) {
                loader.setVisibility(View.GONE);
                // super.onFail runs after the loader is hidden, so the base APICallback still
                // applies its own failure handling.
                super.onFail(isServerError);
            }
        });
        listeNews = (GridView)rootView.findViewById(R.id.news_list);
        listeNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                CommunityFragmentDetails frg = new CommunityFragmentDetails();
                // The clicked News comes from the adapter set in onSuccess, at the tapped
                // position.
                frg.setNews((News) listeNews.getAdapter().getItem(position));

                mainActivity.loadFragment(frg, "news");
            }
        });

        // Dismisses the static dialog on MainActivityMenu as soon as the view is built, without
        // waiting for the request to finish.
        MainActivityMenu.dialog.dismiss();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing FragmentInteractionInterface is kept; otherwise mainActivity
        // stays null and item clicks cannot load a fragment.
        if (context instanceof FragmentInteractionInterface) {
            mainActivity = (FragmentInteractionInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }
}
