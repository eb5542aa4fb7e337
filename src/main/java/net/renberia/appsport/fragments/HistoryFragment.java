/*
 * Shows the match history for the teams the user has selected. When the view is created, reload
 * reads the stored team ids and joins them into a comma list. It then requests the history through
 * the API service and shows a loader while it waits. On success the answer becomes a
 * HomeHistoryAdapter whose list is sized to fit every row. Tapping a row asks the host activity,
 * through FragmentInteractionInterface, to open a LiveFragment for that match.
 */
package net.renberia.appsport.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.renberia.appsport.APIServices;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.RecyclerItemClickListener;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.adapters.HomeAdapter;
import net.renberia.appsport.adapters.HomeHistoryAdapter;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.APICallback;

public class HistoryFragment extends Fragment {
    private RecyclerView historyRecyclerView;
    /**
     * Stays null until the first successful response, then is replaced by a new HomeHistoryAdapter
     * on each one.
     */
    public RecyclerView.Adapter mAdapterHistory;
    /**
     * Set in onAttach only when the host implements FragmentInteractionInterface, and cleared in
     * onDetach; row taps call it.
     */
    private FragmentInteractionInterface mainActivity;

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Queues one history request for the given view and prepares its list; the list only gets its
     * adapter once the answer arrives.
     */
    private void reload(final View view) {
        APIServices api_services= MyAPI.init(getActivity(), Match.class, "basic");

        String teams;
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Team ids saved under "teamsSelected"; an empty set is used when nothing was stored.
        Set<String> teams_selected=myPrefs.getStringSet("teamsSelected", new HashSet<String>());
        teams="";
        for (String idTeam:teams_selected)
            teams+=idTeam+",";
        // Strips the trailing comma, e.g. {"4","7"} gives "4,7". An empty selection sends "".
        if (!teams.isEmpty())
            teams=teams.substring(0,teams.length()-1);

        historyRecyclerView= (RecyclerView) view.findViewById(R.id.matchs_history);

        // The loader stays visible until the success callback or the listener handed to
        // APICallback hides it.
        view.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        // getContext here is the override at the end of the class, not the fragment's own.
        api_services.getMatchsHistory(teams).enqueue(new APICallback<MyResponse<List<Match>>>(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.findViewById(R.id.loader).setVisibility(View.GONE);
            }
        }) {
            @Override
            public void onSuccess(final MyResponse<List<Match>> response) {
                // The user may have left this screen before the answer came.
                if (!isAdded())
                    return;
                List<Match> data =response.getData();
                mAdapterHistory =new HomeHistoryAdapter(data);
                loadDatainRecycler(historyRecyclerView,(HomeAdapter)mAdapterHistory);
                view.findViewById(R.id.loader).setVisibility(View.GONE);
            }
        });

        // These run right after the request is queued; the adapter itself is only attached in
        // onSuccess.
        historyRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        historyRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_history, container, false);

        // Every new view starts a fresh request, so coming back to this screen reloads the
        // history.
        this.reload(view);

        return view;
    }

    private void loadDatainRecycler(RecyclerView rv,final HomeAdapter mAdapter) {

        rv.setAdapter(mAdapter);

        LinearLayout.LayoutParams vp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        // The list height fits every row instead of scrolling: 110 dp per item, e.g. 4 matches
        // give 440 dp, which is 880 px at a density of 2.
        vp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (mAdapter.getItemCount())*110,  getResources().getDisplayMetrics());
        rv.setLayoutParams(vp);
        // The list's own nested scrolling is turned off, since its height already holds all rows.
        rv.setNestedScrollingEnabled(false);
        rv.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity().getApplicationContext(), rv ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Every row opens the live screen, whatever its status; the match id is
                        // passed as a string and the status id as given.
                        Match m=mAdapter.getmDataset().get(position);
                        mainActivity.loadFragment(LiveFragment.newInstance(m.getIDMatch()+"",m.getIDStatusMatch()),"live");

                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mainActivity null.
        if (context instanceof FragmentInteractionInterface)
            mainActivity = (FragmentInteractionInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public Context getContext() {
        return MainActivityMenu.getContext();
    }

}
