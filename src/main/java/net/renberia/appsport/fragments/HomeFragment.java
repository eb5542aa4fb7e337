/*
 * Builds the home screen from two independent requests started in onCreateView. setNews fills up
 * to two news slots, and buildAccordeon splits the home matches into live, coming and history
 * lists. Both requests use the team ids stored under "teamsSelected". Each callback, on success or
 * on failure, goes through the finishedLoading flag, so the shared loader is hidden by whichever
 * request ends second. The three lists act as an accordion: setActiveList closes them all with
 * collapse and opens at most one with expand, and the section headers call it on tap.
 */
package net.renberia.appsport.fragments;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import net.renberia.appsport.APIServices;
import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.RecyclerItemClickListener;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.adapters.HomeAdapter;
import net.renberia.appsport.adapters.HomeComingAdapter;
import net.renberia.appsport.adapters.HomeHistoryAdapter;
import net.renberia.appsport.adapters.HomeLiveAdapter;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.models.News;
import net.renberia.appsport.services.APICallback;

/**
 * Home screen: latest news and the live / coming / history match lists.
 */
public class HomeFragment extends Fragment {
    /**
     * Host activity, set in onAttach only if it implements the interface and null after onDetach;
     * news taps and match taps both call it.
     */
    private FragmentInteractionInterface mainActivity;
    /**
     * Read in onCreateView before buildAccordeon; loadDatainRecycler uses it to turn 110 dp rows
     * into pixels.
     */
    private DisplayMetrics metrics;
    /**
     * Made visible in onCreateView and hidden once both requests have ended.
     */
    private FrameLayout loader;
    private RecyclerView listLives,listComing,listHistory;
    /**
     * Loaded from the custom.properties asset on the first setNews call and kept for later calls.
     */
    private Properties properties;
    /**
     * False until one of the two requests ends; the second one to end finds it true and hides the
     * loader.
     */
    private boolean finishedLoading;
    /**
     * Read again from preferences by setNews and by buildAccordeon before each builds its comma
     * list.
     */
    private Set<String> teamsSelected;
    private SharedPreferences myPrefs;
    /**
     * Kept so that callbacks and click handlers can still find views after onCreateView has
     * returned.
     */
    private View rootView;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_home, container, false);
        // Reset so that a recreated view waits again for both requests before hiding the loader.
        finishedLoading = false;
        // Must be set before setNews, which reads the team ids from it.
        myPrefs= PreferenceManager.getDefaultSharedPreferences(getContext());

        this.loader= (FrameLayout)rootView.findViewById(R.id.loader);
        this.listLives= (RecyclerView) rootView.findViewById(R.id.listLives);
        this.listComing= (RecyclerView) rootView.findViewById(R.id.listComing);
        this.listHistory= (RecyclerView) rootView.findViewById(R.id.listHistory);

        // Shown before either request starts, so both callbacks have it to hide.
        loader.setVisibility(View.VISIBLE);

        setNews();

        // Needs to be set before any match list is sized; loadDatainRecycler reads it when the
        // match callback runs.
        metrics = getResources().getDisplayMetrics();

        buildAccordeon();

        rootView.findViewById(R.id.liveLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null adapter means the match request has not answered or has failed; in that
                // case, and for an empty list, a message is shown instead of opening the section.
                if(listLives.getAdapter()==null || listLives.getAdapter().getItemCount()==0) {
                    AlertDialog.Builder dialog=new AlertDialog.Builder(getActivity());
                    dialog.setMessage("Actuellement, il n'y a aucun match en cours.")
                            .setTitle("Live")
                            .setNeutralButton("OK",null);
                    AlertDialog alert = dialog.create();
                    alert.show();
                }else{
                    // Otherwise the section is toggled: it opens, or closes if it was already
                    // open, and the other sections close.
                    setActiveList(listLives, (ImageView) rootView.findViewById(R.id.arrow_live));
                }
            }
        });

        rootView.findViewById(R.id.liveComing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as the live header, applied to the coming list.
                if(listComing.getAdapter()==null || listComing.getAdapter().getItemCount()==0) {
                    AlertDialog.Builder dialog=new AlertDialog.Builder(getActivity());
                    dialog.setMessage("Actuellement, il n'y a aucun match de programmé.")
                            .setTitle("Prochains matchs")
                            .setNeutralButton("OK",null);
                    AlertDialog alert = dialog.create();
                    alert.show();
                }else{
                    setActiveList(listComing, (ImageView) rootView.findViewById(R.id.arrow_coming));
                }

            }
        });

        rootView.findViewById(R.id.liveHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check again, applied to the history list.
                if(listHistory.getAdapter()==null || listHistory.getAdapter().getItemCount()==0) {
                    AlertDialog.Builder dialog=new AlertDialog.Builder(getActivity());
                    dialog.setMessage("Actuellement, il n'y a aucun match dans historique.")
                            .setTitle("Derniers matchs")
                            .setNeutralButton("OK",null);
                    AlertDialog alert = dialog.create();
                    alert.show();
                }else {
                    setActiveList(listHistory, (ImageView) rootView.findViewById(R.id.arrow_history));
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     *  Load the news.
     */
    private void setNews(){
        // The properties are read from assets only once per fragment instance.
        if(properties ==null){
            AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(getActivity().getApplicationContext());
            properties = assetsPropertyReader.getProperties("custom.properties");
        }

        // IDClub must be present and numeric; otherwise Integer.parseInt throws
        // NumberFormatException.
        int id_club=Integer.parseInt(properties.getProperty("IDClub"));
        teamsSelected=myPrefs.getStringSet("teamsSelected", new HashSet<String>());
        // Unlike in buildAccordeon, the comma after the last id is kept: {"4","7"} gives "4,7," in
        // set order, and an empty set gives "".
        StringBuilder sb = new StringBuilder();
        for (String teamId : this.teamsSelected) {
            sb.append(teamId);
            sb.append(",");
        }
        APIServices news_service=MyAPI.init(getContext(),News.class,"basic");

        // Asks for notifications with the club id, the constant 2 and the team list; the context
        // comes from MainActivityMenu.
        news_service.getListNotifications(id_club,2,sb.toString()).enqueue(new APICallback<MyResponse<List<News>>>(MainActivityMenu.getContext(), null) {
            @Override
            public void onSuccess(final MyResponse<List<News>> response) {
                // Background colors for the first and second slot, used when a news item has no
                // image.
                String[] colors={"#16a085","#c0392b"};

            // The cast requires the returned list to be an ArrayList; the variable is final so the
            // click handlers below can read it later.
            final ArrayList<News> news=(ArrayList<News>) response.getData();
            // Slot one shows the first item; with no items at all, the whole news block is hidden.
            if(news.size()>=1) {
                rootView.findViewById(R.id.newsParent).setVisibility(View.VISIBLE);
                // A tap opens CommunityFragmentDetails for this item through the host activity.
                rootView.findViewById(R.id.news1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommunityFragmentDetails newNoticeFragment=new CommunityFragmentDetails();
                        newNoticeFragment.setNews(news.get(0));
                        mainActivity.loadFragment(newNoticeFragment, "community");
                    }
                });
                ImageView img=(ImageView) rootView.findViewById(R.id.image_news);
                if(news.get(0).hasImage()){
                    // A path equal to News.NEWS_ERR_IMG shows the not_found drawable without any
                    // download.
                    if(news.get(0).getPathImage().equalsIgnoreCase(News.NEWS_ERR_IMG)){
                        img.setImageResource(R.drawable.not_found);
                    }else {
                        // The spinner shows while Picasso loads; both callbacks hide it, and on
                        // error Picasso puts not_found into the view.
                        final ProgressBar imageLoader=(ProgressBar) rootView.findViewById(R.id.progress);
                        imageLoader.setVisibility(View.VISIBLE);
                        Picasso.with(MainActivityMenu.getContext())
                                .load(news.get(0).getPathImage())
                                .error(R.drawable.not_found)
                                .into(img,new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        imageLoader.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        imageLoader.setVisibility(View.GONE);
                                    }
                                });
                    }
                }else{
                    // With no image, the slot gets a plain color instead.
                    img.setBackgroundColor(Color.parseColor(colors[0]));
                }
                ((TextView)rootView.findViewById(R.id.text_team_news)).setText(news.get(0).getTeamName());
                ((TextView)rootView.findViewById(R.id.text_title_news)).setText(news.get(0).getTitle());
                ((TextView)rootView.findViewById(R.id.text_title_date)).setText(new SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE).format(news.get(0).getDate()));
            }else{
                rootView.findViewById(R.id.newsParent).setVisibility(View.GONE);
            }

            // Slot two is filled only when a second item exists; otherwise its views stay as laid
            // out.
            if(news.size()>=2) {
                rootView.findViewById(R.id.newsParent).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.news2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommunityFragmentDetails newNoticeFragment=new CommunityFragmentDetails();
                        newNoticeFragment.setNews(news.get(1));
                        mainActivity.loadFragment(newNoticeFragment, "community");
                    }
                });
                ImageView img=(ImageView) rootView.findViewById(R.id.image_news2);
                if(news.get(1).hasImage()){
                    if(news.get(1).getPathImage().equalsIgnoreCase(News.NEWS_ERR_IMG)){
                        img.setImageResource(R.drawable.not_found);
                    }else {
                        final ProgressBar imageLoader = (ProgressBar) rootView.findViewById(R.id.progress2);
                        imageLoader.setVisibility(View.VISIBLE);
                        Picasso.with(MainActivityMenu.getContext())
                                .load(news.get(1).getPathImage())
                                .error(R.drawable.not_found)
                                .into(img, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        imageLoader.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        imageLoader.setVisibility(View.GONE);
                                    }
                                });
                    }
                }else{
                    img.setBackgroundColor(Color.parseColor(colors[1]));
                }
                ((TextView)rootView.findViewById(R.id.text_team_news2)).setText(news.get(1).getTeamName());
                ((TextView)rootView.findViewById(R.id.text_title_news2)).setText(news.get(1).getTitle());
                ((TextView)rootView.findViewById(R.id.text_title_date2)).setText(new SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE).format(news.get(1).getDate()));
            }


            // Whichever request ends second hides the loader. For example, if the news arrives
            // first it sets the flag to true, and the match callback then finds true and hides the
            // loader.
            if(finishedLoading){
                loader.setVisibility(View.GONE);
            }else{
                finishedLoading=true;
            }

            }

                @Override
                public void onFail(boolean fromServer) {
                    // A failure also counts as the end of a request, so one failed request does
                    // not leave the loader on screen; the base failure handling runs afterwards.
                    if(finishedLoading){
                        loader.setVisibility(View.GONE);
                    }else{
                        finishedLoading=true;
                    }
                    super.onFail(fromServer);
                }
            });
        }

    /**
     *  Matches of home, and create the view.
     */
    private void buildAccordeon(){
        // Requests the home matches and builds the three accordion lists from the answer.
        APIServices matches_service= MyAPI.init(getActivity(), Match.class, "basic");
        // Read again with the activity as context, replacing the instance set in onCreateView.
        myPrefs=PreferenceManager.getDefaultSharedPreferences(getActivity());
        teamsSelected=myPrefs.getStringSet("teamsSelected", new HashSet<String>());

        StringBuilder sb = new StringBuilder();
        for (String teamId : this.teamsSelected) {
            sb.append(teamId);
            sb.append(",");
        }

        // Drops the trailing comma. An empty selection sends "".
        matches_service.getMatchsHome(sb.length() > 0 ? sb.substring(0,sb.length()-1) : "").enqueue(new APICallback<MyResponse<List<Match>>>(getContext(), null) {
            @Override
            public void onSuccess(final MyResponse<List<Match>> response) {

                List<Match> matches =response.getData();
                ArrayList<Match> live= new ArrayList<>();
                ArrayList<Match> prochain= new ArrayList<>();
                ArrayList<Match> history= new ArrayList<>();

                // Status 1 goes to the coming list, 2 to live and 3 to history, and any other
                // status is dropped; statuses [2,1,1,5] give one live match, two coming and none
                // in history.
                for(Match match : matches){
                    switch (match.getIDStatusMatch()){
                        case 1:
                            prochain.add(match);
                            break;
                        case 2:
                            live.add(match);
                            break;
                        case 3:
                            history.add(match);
                            break;
                    }
                }

                // Each list gets its adapter and a height of 110 dp per match before its layout
                // manager is set.
                HomeAdapter liveA=new HomeLiveAdapter(live);
                loadDatainRecycler(listLives, liveA);
                listLives.setHasFixedSize(true);
                listLives.setNestedScrollingEnabled(false);
                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                listLives.setLayoutManager(llm);

                HomeAdapter comingA=new HomeComingAdapter(prochain);
                loadDatainRecycler(listComing, comingA);
                listComing.setHasFixedSize(true);
                listComing.setNestedScrollingEnabled(false);
                LinearLayoutManager llc = new LinearLayoutManager(getActivity());
                listComing.setLayoutManager(llc);

                HomeAdapter historyA=new HomeHistoryAdapter(history);
                loadDatainRecycler(listHistory, historyA);
                listHistory.setHasFixedSize(true);
                listHistory.setNestedScrollingEnabled(false);
                LinearLayoutManager llh = new LinearLayoutManager(getActivity());
                listHistory.setLayoutManager(llh);


                // Opens the first non-empty section in the order live, coming, history. History is
                // chosen when the other two are empty, even if it is empty too, and then it
                // expands to a height of 0.
                if(!live.isEmpty()){
                    setActiveList(listLives, (ImageView) rootView.findViewById(R.id.arrow_live));
                }else if(!prochain.isEmpty()){
                    setActiveList(listComing, (ImageView) rootView.findViewById(R.id.arrow_coming));
                }else{
                    setActiveList(listHistory, (ImageView) rootView.findViewById(R.id.arrow_history));
                }

                if(finishedLoading){
                    loader.setVisibility(View.GONE);
                }else{
                    finishedLoading=true;
                }
            }

            @Override
            public void onFail(boolean fromServer) {
                // On failure no adapter is set, so the header taps show the "no match" messages.
                if(finishedLoading){
                    loader.setVisibility(View.GONE);
                }else{
                    finishedLoading=true;
                }
                super.onFail(fromServer);
            }
        });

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

    /**
     * Sets the adapter and sizes the list to 110 dp per row using metrics, e.g. 2 matches give 220
     * dp, which is 330 px at a density of 1.5. It then adds the tap handler.
     */
    private void loadDatainRecycler(RecyclerView rv,final HomeAdapter mAdapter) {
        rv.setAdapter(mAdapter);
        LinearLayout.LayoutParams vp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        vp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mAdapter.getItemCount()*110,  metrics);
        rv.setLayoutParams(vp);
        rv.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), rv ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Negative positions are ignored, since get on the dataset would throw for
                        // them.
                        if(position<0) return;

                        Match m=mAdapter.getmDataset().get(position);
                        // Only status 2 and 3 matches open the live screen; tapping a status 1
                        // match does nothing.
                        if(m.getIDStatusMatch()==2 || m.getIDStatusMatch()==3) {
                            mainActivity.loadFragment(LiveFragment.newInstance(m.getIDMatch() + "", m.getIDStatusMatch()), "live");
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );
    }

    /**
     *  Collapses all lists, then expands the given one (or collapses it if already open).
     *
     */
    private void setActiveList(RecyclerView r,ImageView img){
        // Fragment's getContext is null once the fragment is detached, so a late call does
        // nothing.
        if(getContext()==null) return;

        // All three sections start closing over 500 ms, so at most one is open after this call.
        collapse(listLives, 500,0);
        collapse(listComing, 500,0);
        collapse(listHistory, 500,0);

        // Row height in dp, converted to pixels for the target height; at a density of 3 it is 330
        // px, so 4 matches expand to 1320 px.
        float rowHeightDp = 110;
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowHeightDp, getContext().getResources().getDisplayMetrics());
        ImageView img_live=(ImageView) rootView.findViewById(R.id.arrow_live);
        ImageView img_c=(ImageView) rootView.findViewById(R.id.arrow_coming);
        ImageView img_h=(ImageView) rootView.findViewById(R.id.arrow_history);

        // Every arrow is reset to the open icon; only a section that is expanded below gets the
        // close icon.
        img_live.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.open));
        img_c.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.open));
        img_h.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.open));
        // getHeight still gives the height from the last layout pass, because the collapse
        // animations only change layout params and request a layout. A closed list (height 0) is
        // expanded, while an open one is collapsed, which makes the header tap a toggle.
        if(r.getHeight()==0){
            expand(r, 500, (int)(pixels*r.getAdapter().getItemCount()));
            img.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.close));
        }else{
            collapse(r,500,0);
        }

    }

    /**
     * Animates the view's layout height from its current height to targetHeight over duration
     * milliseconds, decelerating, and makes the view visible first. It is static and works on any
     * view that has layout params.
     */
    public static void expand(final View v, int duration, int targetHeight) {

        int prevHeight  = v.getHeight();

        v.setVisibility(View.VISIBLE);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight , targetHeight);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {

                // The new height is written into the existing layout params, and requestLayout is
                // needed for it to take effect on screen.
                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();

                v.requestLayout();

            }

        });

        valueAnimator.setInterpolator(new DecelerateInterpolator());

        valueAnimator.setDuration(duration);

        valueAnimator.start();

    }

    /**
     * Same animation as expand, but visibility is left untouched, so a collapsed view stays
     * VISIBLE at targetHeight, which is 0 in every call here.
     */
    public static void collapse(final View v, int duration, int targetHeight) {

        ValueAnimator valueAnimator = ValueAnimator.ofInt(v.getHeight(), targetHeight);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {

                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();

                v.requestLayout();

            }

        });

        valueAnimator.setInterpolator(new DecelerateInterpolator());

        valueAnimator.setDuration(duration);

        valueAnimator.start();

    }

}
