/*
 * Shows the event timeline of one match, taken from the "id_match" and "status_match" arguments.
 * onCreateView fetches the match details and builds an EventAdapter that receives this fragment,
 * whose public methods control the loading overlay and a full-screen image viewer. Between onStart
 * and onStop, a match whose status is 2 is subscribed to a Firebase topic named after its ID.
 * refresh fetches the match again and rebuilds the adapter; PagerLiveAdapter calls it for the LIVE
 * tab.
 */
package net.renberia.appsport.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.messaging.FirebaseMessaging;

import net.renberia.appsport.APIServices;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.adapters.EventAdapter;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.Event;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.APICallback;

import retrofit2.Call;

public class MatchLiveEventsFragment extends Fragment {

    private static final String TAG = "LiveEventsFragment";
    RecyclerView eventRecyclerView;
    APIServices apiServices;

    /**
     * Decimal match ID kept as a string; each use passes it through Integer.parseInt, which throws
     * NumberFormatException on anything else.
     */
    private String idMatch;
    private int statusMatch;
    private RecyclerView.Adapter mAdapterEvent;

    private Match details_match;

    /**
     * Declared but not read or written by any code in this class.
     */
    private Event[] list_events_match;
    private FragmentInteractionInterface mainActivity;
    LinearLayout loader;

    private PhotoView imageExpanded;
    private FrameLayout imageExpandedHolder;
    /**
     * True only after a fade-in has finished and until a fade-out finishes.
     */
    private boolean isImageExpanded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments idMatch stays null and statusMatch stays 0, so no topic is subscribed.
        if (getArguments() != null) {
            this.idMatch = getArguments().getString("id_match");
            this.statusMatch = getArguments().getInt("status_match");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Push topic only for status 2, from each start to the next stop. onStop always
        // unsubscribes, even when status was not 2.
        if(this.statusMatch == 2) //Seulement si le match en cours
            subscribe_topic_refresh(Integer.parseInt(idMatch));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_live_events, container, false);
        // Built once here and rebuilt in refresh.
        apiServices = MyAPI.init(getActivity(), Match.class, "basic");

        //Afficher loader
        loader = view.findViewById(R.id.loader);
        // Stays visible until the match request succeeds or the listener given to APICallback is
        // invoked.
        loader.setVisibility(View.VISIBLE);

        //Events
        eventRecyclerView = (RecyclerView) view.findViewById(R.id.matchs_events);

        LinearLayoutManager layoutEventManager = new LinearLayoutManager(getActivity());
        eventRecyclerView.setLayoutManager(layoutEventManager);

        imageExpanded = view.findViewById(R.id.image_expanded);
        imageExpandedHolder = view.findViewById(R.id.image_expanded_holder);

        ImageButton closeImageButton = view.findViewById(R.id.close_image);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeImageExpanded();
            }
        });

        Call<MyResponse<Match>> matchDetail = apiServices.getMatch(Integer.parseInt(idMatch));
        matchDetail.enqueue(new APICallback<MyResponse<Match>>(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loader.setVisibility(View.GONE);
            }
        }) {
            @Override
            public void onSuccess(MyResponse<Match> data) {
                details_match = data.getData();

                // Besides the match, the adapter gets the RecyclerView, the status, the second
                // team's ID, the team-manager value, and this fragment.
                mAdapterEvent = new EventAdapter(details_match, eventRecyclerView, statusMatch, details_match.getIDTeam2(), details_match.getMyTeamManager(), MatchLiveEventsFragment.this);
                loadDataInRecycler(eventRecyclerView, (EventAdapter)mAdapterEvent);
                loader.setVisibility(View.GONE);

            }
        });

        return view;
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
        mainActivity = null;
    }

    @Override
    public Context getContext() {
        return MainActivityMenu.getContext();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Topic names come from subscribe_topic_refresh's pattern; for match 42 the topic is
        // "match-42-refresh".
        unsubscribe_topic_refresh(Integer.parseInt(idMatch));
    }

    private void subscribe_topic_refresh(int ID_Match){
        FirebaseMessaging.getInstance().subscribeToTopic("match-"+ID_Match+"-refresh");
        Log.d(TAG, "Subcribe to topic: match-" + ID_Match + "-refresh");

    }

    private void unsubscribe_topic_refresh(int ID_Match){
        FirebaseMessaging.getInstance().unsubscribeFromTopic("match-"+ID_Match+"-refresh");
        Log.d(TAG, "Unsubcribe to topic: match-" + ID_Match + "-refresh");

    }

    /**
     * Shows the loader, then rebuilds the adapter from freshly fetched details. If the first load
     * has not yet created an adapter, the new data is stored in details_match but not shown.
     */
    public void refresh(){
        apiServices = MyAPI.init(getActivity(), Match.class, "basic");
        Call<MyResponse<Match>> matchDetail = apiServices.getMatch(Integer.parseInt(idMatch));
        loader.setVisibility(View.VISIBLE);
        matchDetail.enqueue(new APICallback<MyResponse<Match>>(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loader.setVisibility(View.GONE);
            }
        }) {
            @Override
            public void onSuccess(MyResponse<Match> data){
                details_match = data.getData();
                if(mAdapterEvent != null) {
                    mAdapterEvent = new EventAdapter(details_match, eventRecyclerView, statusMatch, details_match.getIDTeam2(), details_match.getMyTeamManager(), MatchLiveEventsFragment.this);
                    loadDataInRecycler(eventRecyclerView, (EventAdapter) mAdapterEvent);
                }
                loader.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only swaps the adapter; the layout manager was set once in onCreateView.
     */
    private void loadDataInRecycler(RecyclerView recyclerView, final EventAdapter mAdapter) {
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Public so that code holding this fragment, such as the adapter, can show and hide the
     * overlay.
     */
    public void showLoader(){
        loader.setVisibility(View.VISIBLE);
    }

    public void hideLoader(){
        loader.setVisibility(View.GONE);
    }

    /**
     * Ignored for a null bitmap or while the viewer is already marked open. The holder is made
     * visible first so that the 500 ms fade to full opacity can be seen.
     */
    public void showImageExpanded(Bitmap bitmap){
        if(!isImageExpanded && bitmap != null) {
            imageExpanded.setImageBitmap(bitmap);
            imageExpandedHolder.setVisibility(View.VISIBLE);

            imageExpandedHolder.animate()
                    .setDuration(500)
                    .alpha(1f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Set only when the fade ends, so closeImageExpanded does nothing
                            // while the fade-in is still running.
                            isImageExpanded = true;
                            imageExpandedHolder.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Fades the holder to transparent over 500 ms, and hides it only after the fade so that the
     * fade stays visible.
     */
    public void closeImageExpanded(){
        if(isImageExpanded) {
            imageExpandedHolder.animate()
                    .setDuration(500)
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isImageExpanded = false;
                            imageExpandedHolder.setVisibility(View.GONE);
                        }
                    });
        }
    }

    public boolean isImageExpanded(){
        return isImageExpanded;
    }


}
