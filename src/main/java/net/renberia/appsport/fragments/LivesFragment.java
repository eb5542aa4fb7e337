/*
 * Shows the live matches of the teams saved under the "teamsSelected" preference, as a list that
 * opens a match when tapped. onCreateView inflates the layout and calls reload, which joins the
 * saved team IDs, asks the API for their live matches, and then fills the RecyclerView through
 * loadDatainRecycler. The host activity, stored by onAttach, is used to switch fragments. refresh
 * repeats the request but feeds the adapter that reload built, so it must run only after reload
 * has succeeded at least once.
 */
package net.renberia.appsport.fragments;

import android.app.AlertDialog;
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
import net.renberia.appsport.adapters.HomeLiveAdapter;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.APICallback;

import retrofit2.Call;

public class LivesFragment extends Fragment {
    /**
     * Set only in reload's success callback; refresh and the redraw timer both expect it to be
     * non-null.
     */
    public RecyclerView.Adapter mAdapterLive;
    private RecyclerView liveRecyclerView;
    private SharedPreferences myPrefs;
    private Set<String> teamsSelected;
    private View loader;
    private FragmentInteractionInterface mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The view passed in must be the inflated fragment_lives layout, since the RecyclerView is
     * looked up in it and the timer posts on it.
     */
    private void reload(final View view){
        APIServices retrofitInterface = MyAPI.init(getActivity(), Match.class, "basic");

        loader.setVisibility(View.VISIBLE);

        myPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        teamsSelected = myPrefs.getStringSet("teamsSelected", new HashSet<String>());
        // Builds a comma-separated ID list; for saved IDs "12" and "7" the loop gives "12,7," and
        // the trim below gives "12,7", in the set's iteration order. With no saved team the
        // request is sent with "".
        String full_IDteam = "";
        for(String value : teamsSelected)
        {
            full_IDteam += value;
            full_IDteam += ",";
        }

        //On retire la dernière virgule
        if(!full_IDteam.isEmpty())
            full_IDteam = full_IDteam.substring(0, full_IDteam.length()-1);

        // The call is asynchronous, so the RecyclerView setup after enqueue runs before onSuccess
        // uses liveRecyclerView.
        Call<MyResponse<List<Match>>> call = retrofitInterface.getMatchsLives(full_IDteam);
        call.enqueue(new APICallback<MyResponse<List<Match>>>(getContext(), null){
            @Override
            public void onSuccess(MyResponse<List<Match>> data) {
                // The user may have left this screen before the answer came.
                if (!isAdded())
                    return;
                List<Match> matchList = data.getData();

                // An empty result still builds an empty adapter under the dialog; the dialog's OK
                // button leaves this screen.
                if(matchList.size() == 0)
                    showAlert();

                mAdapterLive = new HomeLiveAdapter(matchList);
                try {
                    // The new adapter is passed to a method typed on HomeAdapter, so any exception
                    // raised here, including by that cast, is printed and the list stays unset.
                    loadDatainRecycler(liveRecyclerView, (HomeAdapter) mAdapterLive);
                }catch(Exception ex){
                    ex.printStackTrace();
                }

                // Redraws the list every 1000 ms so that time-based values in the rows update. The
                // runnable posts itself again on this screen's view, so it stops when the view is
                // gone.
                final Runnable timerRunnable = new Runnable() {

                    @Override
                    public void run() {
                        mAdapterLive.notifyDataSetChanged();
                        view.postDelayed(this, 1000);
                    }
                };

                view.postDelayed(timerRunnable, 1000);

                loader.setVisibility(View.GONE);
            }

            @Override
            public void onFail(boolean fromServer) {
                // Hides the spinner before APICallback's own failure handling runs.
                loader.setVisibility(View.GONE);
                super.onFail(fromServer);
            }
        });

        // setHasFixedSize is allowed because loadDatainRecycler sets an explicit height from the
        // item count.
        liveRecyclerView = (RecyclerView) view.findViewById(R.id.matchs_live);
        liveRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        liveRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; only OK closes it, and that replaces
     * this fragment with HomeFragment under the tag "home".
     */
    private void showAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Actuellement, il n'y a aucun match en cours.")
                .setTitle("Live")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mainActivity.loadFragment(new HomeFragment(), "home");
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_lives, container, false);
        loader = view.findViewById(R.id.loader);
        // loader must be assigned before reload, which shows it straight away.
        reload(view);
        return view;
    }

    /**
     * Sizes the list to show every row at once, with its own scrolling turned off, so the
     * enclosing layout does the scrolling.
     */
    private void loadDatainRecycler(RecyclerView recyclerView, final HomeAdapter mAdapter) {

        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each row gets 110 dp, turned into pixels for the screen; 3 matches give 330 dp, which is
        // 660 px at density 2.
        param.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110 * mAdapter.getItemCount(), getResources().getDisplayMetrics());
        recyclerView.setLayoutParams(param);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getApplicationContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // The position indexes the adapter's dataset, so a tap maps to the match shown in
                // that row.
                Match item = mAdapter.getmDataset().get(position);
                // The match ID goes to LiveFragment as a string along with its status value.
                mainActivity.loadFragment(LiveFragment.newInstance("" + item.getIDMatch(), item.getIDStatusMatch()), "live");
            }

            @Override public void onLongItemClick(View view, int position) {
            }
        }));

    }

    /**
     * Updates the list in place through HomeLiveAdapter.refresh, so the list height set in
     * loadDatainRecycler is not recomputed for the new item count.
     */
    public void refresh(){
        APIServices retrofitInterface = MyAPI.init(getActivity(), Match.class, "basic");

        myPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        teamsSelected = myPrefs.getStringSet("teamsSelected", new HashSet<String>());
        String full_IDteam = "";
        for(String value : teamsSelected)
        {
            full_IDteam += value;
            full_IDteam += ",";
        }

        //On retire la dernière virgule
        if(!full_IDteam.isEmpty())
            full_IDteam = full_IDteam.substring(0, full_IDteam.length()-1);

        Call<MyResponse<List<Match>>> call = retrofitInterface.getMatchsLives(full_IDteam);
        call.enqueue(new APICallback<MyResponse<List<Match>>>(getContext(), null) {
            @Override
            public void onSuccess(MyResponse<List<Match>> data) {
                // Unlike reload, this callback has no isAdded check and does not show the
                // empty-list dialog.
                List<Match> matchList = data.getData();
                ((HomeLiveAdapter)mAdapterLive).refresh(matchList);
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mainActivity stays null if the host does not implement FragmentInteractionInterface, and
        // onDetach clears it again.
        if (context instanceof FragmentInteractionInterface) {
            mainActivity = (FragmentInteractionInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    /**
     * Returns the context from MainActivityMenu's static getter instead of the fragment's host,
     * which is what the API callbacks receive.
     */
    @Override
    public Context getContext() {
        return MainActivityMenu.getContext();
    }
}
