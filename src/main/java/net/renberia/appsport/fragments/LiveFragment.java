/*
 * Shows one match live: it fetches the match from the API, fills a header with scores, logos,
 * names and date, and runs a one-second clock that moves a timeline bar, a cursor and the timer
 * text. getTimePassed rebuilds phase flags (half-time, restarts, extra time, end) from the event
 * list and returns the seconds played, and refreshTimer reads those flags to choose a fixed or
 * running display. onCreate reads the id and status and may follow the match, onCreateView builds
 * a tabbed pager of child pages and makes the first fetch, onResume refetches through refresh(),
 * and onDestroyView stops the clock. The match data, event list, flags and timerRunning are shared
 * fields written by the fetch callbacks and read on each tick.
 */
package net.renberia.appsport.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import net.renberia.appsport.APIServices;
import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.Event;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.APICallback;
import net.renberia.appsport.services.Tools;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class LiveFragment extends Fragment {
    private static final String TAG = "LiveFragment";

    private CustomViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Match id as the decimal string passed to newInstance; every API call parses it with
     * Integer.parseInt, which throws NumberFormatException on any other text.
     */
    private String idMatch;
    /**
     * Latest match from the API, null until the first answer; refreshTimer and getTimePassed
     * dereference it, so the clock runnable is only posted from a success callback.
     */
    private Match details_match;

    /**
     * Index of the selected pager page, kept so refresh() can tell the adapter which page's
     * fragments to reload.
     */
    private int currentPagerPosition;

    /**
     * Starts true so the first answer's clock keeps ticking unless it is switched off; refresh()
     * only posts a new loop when this is false, so a loop already running is not doubled.
     */
    private boolean timerRunning = true;
    private final Handler timerHandler = new Handler();

    private FragmentInteractionInterface mainActivity;
    private LinearLayout loader;
    /**
     * Event list of the latest answer; entry 0 is the one tested for MI_TEMPS to decide whether
     * the clock should run.
     */
    private Event[] list_events_match;
    /**
     * Screen density metrics used to turn the 4 dp cursor width into pixels.
     */
    private DisplayMetrics metrics;

    private PhotoView imageExpanded;
    private ImageButton imageExpandedClose;
    private FrameLayout imageExpandedHolder;

    private SharedPreferences myPrefs;
    /**
     * Status passed to newInstance; 2 is the value for which the match is followed, the clock
     * keeps running and the end-of-match alert can appear.
     */
    private int statusMatch;
    private boolean isImageExpanded;

    /**
     * The phase flags from here down are all reset and rebuilt from the events by getTimePassed on
     * each call, then read by refreshTimer to pick the bar position and timer text.
     */
    private boolean halfBool = false;

    private boolean repriseHalf = false;
    private boolean prolongation = false;

    private boolean repriseProl = false;
    private boolean fin = false;
    private boolean finTempsRel = false;
    private boolean halfProlog = false;

    public LiveFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the id and status into the arguments under the keys onCreate reads back; a fragment
     * made with the empty constructor has no arguments and skips that setup.
     */
    public static LiveFragment newInstance(String id,int status) {
        LiveFragment fragment = new LiveFragment();
        Bundle args = new Bundle();
        args.putString("id_match", id);
        args.putInt("status_match", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires getContext(), which this class routes to
        // MainActivityMenu.getContext(), to return an Activity; the width stored below is the full
        // display width used as the timeline length in refreshTimer.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        //Check la taille de l'ecran
        MainActivityMenu.widthScreen = size.x;

        metrics = getContext().getResources().getDisplayMetrics();
        myPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        if (getArguments() != null) {
            idMatch = getArguments().getString("id_match");
            statusMatch = getArguments().getInt("status_match");

            // Static marker of the match on screen, reset to 0 in onDestroyView.
            MainActivityMenu.liveMatchId = Integer.parseInt(idMatch);

            if(statusMatch == 2)
                followMatch(idMatch);
        }
    }

    private void followMatch(String ID_match) {
        SharedPreferences.Editor editor = myPrefs.edit();
        // The stored set is copied before editing, since the set returned by getStringSet must not
        // be modified in place.
        Set<String> followedMatchs = new HashSet<String>(myPrefs.getStringSet("followedMatchs", new HashSet<String>()));
        // Only an id not yet in the set is stored and sent to the server, so reopening a followed
        // match makes no second follow call; apply() writes the preference asynchronously.
        if(!followedMatchs.contains(ID_match)) {
            followedMatchs.add(ID_match);
            editor.putStringSet("followedMatchs", followedMatchs);
            editor.apply();

            // The server's answer is not used; only the call itself matters.
            Call<ResponseBody> followMatch = MyAPI.init(getContext(), Match.class, "basic").followMatch(Integer.parseInt(ID_match));
            followMatch.enqueue(new APICallback<ResponseBody>(getContext(), null) {
                @Override
                public void onSuccess(ResponseBody data) {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // A failure to show the shared dialog is printed and ignored so the view is still built.
        try {
            MainActivityMenu.dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_live, container, false);
        viewPager = (CustomViewPager) v.findViewById(R.id.pager);
        viewPager.setAdapter(new PagerLiveAdapter(getChildFragmentManager(), this.idMatch, this.statusMatch, v.getContext()));
        viewPager.setPagingEnabled(false);

        currentPagerPosition = 0;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {}
            // Selecting a page stores its index and asks the adapter to reload that page's child
            // fragments.
            @Override
            public void onPageSelected(int position) {
                currentPagerPosition = position;
                ((PagerLiveAdapter)viewPager.getAdapter()).refreshPagerFragments(currentPagerPosition);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        tabLayout = (TabLayout) v.findViewById(R.id.lives_tab_layout);
        loader = (LinearLayout) v.findViewById(R.id.loader);
        final APIServices service = MyAPI.init(getActivity(), Match.class, "basic");

        loader.setVisibility(View.VISIBLE);

        Call<MyResponse<Match>> match = service.getMatch(Integer.parseInt(idMatch));

        // The runnable reposts itself every second only while timerRunning is true. Clearing
        // timerRunning stops the loop after the next tick.
        final Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                refreshTimer(v);
                if(timerRunning)
                    timerHandler.postDelayed(this, 1000);
            }
        };

        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(getContext());
        Properties customProperties = assetsPropertyReader.getProperties("custom.properties");
        // Any value other than the exact string "true" (case matters) keeps the tab layout hidden.
        final String matchCompActive = customProperties.getProperty("matchCompTab", "false");

        // The listener handed to APICallback hides the loader when a dialog using it is clicked.
        match.enqueue(new APICallback<MyResponse<Match>>(getContext(), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loader.setVisibility(View.GONE);
            }
        }) {
            @Override
            public void onSuccess(MyResponse<Match> data) {
                // The user may have left this screen before the answer came.
                if (getView() == null)
                    return;
                details_match = data.getData();

                loadHeaderInfos(details_match);

                list_events_match = details_match.getEvents();

                // For status 2 the loop keeps running unless entry 0 is MI_TEMPS, and an empty
                // list counts as running. Any other status sets timerRunning false first, so the
                // runnable draws the clock once and stops.
                if(statusMatch == 2) {
                    if(list_events_match.length != 0 && "MI_TEMPS".equals(list_events_match[0].getKeyName()))
                        timerRunning = false;
                    timerHandler.postDelayed(timerRunnable, 1000);
                } else {
                    timerRunning = false;
                    timerHandler.postDelayed(timerRunnable, 1000);
                }

                loader.setVisibility(View.GONE);

                if(matchCompActive.equals("true") && statusMatch == 2) {
                    v.findViewById(R.id.lives_tab_layout).setVisibility(View.VISIBLE);
                }
            }
        });

        // The dialog is dismissed as soon as the request is queued, not when the answer arrives;
        // the loader view covers the wait.
        MainActivityMenu.dialog.dismiss();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // tabLayout and viewPager are assigned in onCreateView, which runs before this, so the
        // tabs can be bound to the pager's pages here.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Draws the timeline bar, the cursor and the clock text from getTimePassed() and the phase
     * flags; it runs on each tick of the clock runnable and once from refresh().
     */
    private void refreshTimer(View v) {
        int progress;

        // Actual progress timeline bar
        if(!prolongation)
            progress = (int) ((double) getTimePassed() / (details_match.getDuration() * 60) * 100);
        else
            progress = (int)(((double)(getTimePassed() - (details_match.getDuration() * 60)) / 1800) * 100);

        ((ProgressBar) v.findViewById(R.id.timeline)).setProgress(progress);

        LinearLayout timeCursor = (LinearLayout)v.findViewById(R.id.timeCursor);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)timeCursor.getLayoutParams();
        int cursorWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
        // The cursor's left edge sits one cursor width before the progress point and is capped at
        // the right end; e.g. width 1080 px, progress 50 and a 12 px cursor give 528.
        int leftMarginCursor = (int)((MainActivityMenu.widthScreen * ((double)progress / 100)) - cursorWidth);
        if(leftMarginCursor > MainActivityMenu.widthScreen - cursorWidth)
            leftMarginCursor = MainActivityMenu.widthScreen - cursorWidth;

        // An ended match, ended regular time without extra time, or status id 3 pins bar and
        // cursor to the end; a break not yet resumed (half-time or the extra-time break) pins them
        // to the middle; otherwise the computed values stand.
        if(fin || (finTempsRel && !prolongation) || details_match.getIDStatusMatch() == 3)
        {
            leftMarginCursor = MainActivityMenu.widthScreen - cursorWidth;
            ((ProgressBar) v.findViewById(R.id.timeline)).setProgress(100);
        }
        else if ((halfBool && !repriseHalf) || (halfProlog && !repriseProl))
        {
            leftMarginCursor = (MainActivityMenu.widthScreen / 2) - cursorWidth;
            ((ProgressBar) v.findViewById(R.id.timeline)).setProgress(50);
        } else if(repriseProl)
        {
            ((ProgressBar) v.findViewById(R.id.timeline)).setProgress(progress);
        }

        params.leftMargin = leftMarginCursor;
        timeCursor.setLayoutParams(params);

        TextView timerText = (TextView)v.findViewById(R.id.text_timer_match);
        // Formatting the elapsed milliseconds as a UTC time of day splits them into hours, minutes
        // and seconds; e.g. 5430 s gives "01:30:30".
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.FRENCH);
        long elapsedMillis = getTimePassed() * 1000;
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = formatter.format(elapsedMillis);

        // Half the duration in minutes. At half-time it shows 45:00 for a 90-minute match.
        int halfDuration = details_match.getDuration() / 2;
        // Breaks and ends show fixed texts so the clock does not keep counting: the duration after
        // regular time, duration + 15 at the extra-time break and duration + 30 after extra time,
        // e.g. 90:00, 105:00 and 120:00 for 90 minutes.
        if(halfBool && !prolongation && !repriseHalf)
        {
            timerText.setText(halfDuration + ":00");
        }
        else if(fin && !prolongation)
        {
            timerText.setText(details_match.getDuration() + ":00");
        }
        else if(prolongation && !repriseProl && halfProlog)
        {
            int extraTimeBreak = details_match.getDuration() + 15;
            timerText.setText(extraTimeBreak + ":00");
        }
        else if(finTempsRel && !prolongation)
        {
            timerText.setText(details_match.getDuration() + ":00");
        }
        else if (prolongation && fin)
        {
            timerText.setText(details_match.getDuration() + 30 + ":00");
        }
        else
        {
            // Hours are folded into minutes so the clock reads past 60, e.g. "01:30:30" becomes
            // 90:30; parseInt drops the leading zero of the seconds, so it is put back for values
            // below 10.
            StringTokenizer st = new StringTokenizer(time, ":");

            int hour = Integer.parseInt(st.nextToken());
            int minute = Integer.parseInt(st.nextToken());
            int second = Integer.parseInt(st.nextToken());

            int totalMinutes = minute + (hour*60);
            String secondsText = second < 10 ? ("0" + second) : String.valueOf(second) ;

            timerText.setText(totalMinutes + ":" + secondsText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first show this runs after onCreateView, so the fetch made here and the one made
        // there are both in flight.
        refresh();
    }

    /**
     * Fills the header from a match: scores, logos, team and club names, kickoff date, follower
     * count and match type; it does nothing once the view is gone.
     */
    private void loadHeaderInfos(Match the_match)
    {
        View v = getView();

        if (v != null)
        {
            ((TextView) v.findViewById(R.id.text_score_team_1)).setText(String.valueOf(the_match.getScoreTeam1()));
            ((TextView) v.findViewById(R.id.text_score_team_2)).setText(String.valueOf(the_match.getScoreTeam2()));

            ImageView team2Logo = (ImageView) v.findViewById(R.id.logo_club_team_2);
            AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(getContext());
            Properties customProperties = assetsPropertyReader.getProperties("custom.properties");
            // IDSport must be present and numeric in custom.properties, since parseInt throws on
            // null or other text; 1 and 2 pick a default logo, other values leave the layout's own
            // image.
            int idSport = Integer.parseInt(customProperties.getProperty("IDSport"));

            ImageView team1Logo = (ImageView)v.findViewById(R.id.logo_club_team_1);
            if(idSport == 1) {
                team1Logo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.logo_default));
                team2Logo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.logo_default));
            } else if (idSport == 2) {
                team1Logo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.logo_default_foot));
                team2Logo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.logo_default_foot));
            }

            // A non-empty logo URL from the match replaces the default image once Picasso has
            // loaded it.
            if (the_match.getLogoClubTeam1() != null && !the_match.getLogoClubTeam1().equals("")) {
                Picasso.with(getContext()).load(the_match.getLogoClubTeam1()).into(team1Logo);
            }

            if (the_match.getLogoClubTeam2() != null && !the_match.getLogoClubTeam2().equals(""))
                Picasso.with(getContext()).load(the_match.getLogoClubTeam2()).into(team2Logo);

            TextView team1Name = (TextView) v.findViewById(R.id.text_name_team_1);
            if (the_match.getTeam1() != null)
                team1Name.setText(the_match.getTeam1());
            else
                team1Name.setText("");
            TextView team2Name = (TextView) v.findViewById(R.id.text_name_team_2);
            if (the_match.getTeam2() != null)
                team2Name.setText(the_match.getTeam2());
            else
                team2Name.setText("");

            TextView date = (TextView) v.findViewById(R.id.text_date_jour_match);
            Date theDate = null;
            try {
                theDate = Tools.convertDate(the_match.getDate(), "UTC",  "Europe/Paris");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The kickoff is shown in Paris time as a French date. If parsing failed, theDate is
            // still null and no date is shown.
            SimpleDateFormat dateformat = new SimpleDateFormat("'Le' EEEE d MMMM yyyy '-' HH'h'mm", Locale.FRENCH);
            date.setText(theDate != null ? dateformat.format(theDate) : "");

            TextView textClubTeam1 = (TextView)v.findViewById(R.id.text_club_team_1);
            textClubTeam1.setEllipsize(TextUtils.TruncateAt.END);
            textClubTeam1.setMaxLines(2);
            textClubTeam1.setText(the_match.getClubTeam1());

            TextView textClubTeam2 = (TextView)v.findViewById(R.id.text_club_team_2);
            textClubTeam2.setEllipsize(TextUtils.TruncateAt.END);
            textClubTeam2.setMaxLines(2);
            textClubTeam2.setText(the_match.getClubTeam2());

            ((TextView)v.findViewById(R.id.text_followers)).setText(the_match.getFollowers() + " e-supporters");

            // The type is split on '|' and at most the first two parts are joined with " - ":
            // "A|B|C" shows "A - B", "|B" shows "B", and "A|" shows "A" because split drops
            // trailing empty parts.
            String[] arrayTypeMatch = the_match.getTypeOfMatch().split("\\|");
            String typeOfMatch = "";
            if(arrayTypeMatch.length > 0 && arrayTypeMatch[0].length() > 0)
                typeOfMatch += arrayTypeMatch[0];
            if(arrayTypeMatch.length > 1 ) {
                if(typeOfMatch.length() > 0)
                    typeOfMatch += " - ";
                typeOfMatch += arrayTypeMatch[1];
            }
            ((TextView)v.findViewById(R.id.text_type_of_match)).setText(typeOfMatch);
        }
    }

    /**
     * Refetches the match, updates the extra-time and shootout markers, the header and the clock,
     * and reloads the current pager page; loader and viewPager must already exist, so it can only
     * run after onCreateView.
     */
    public void refresh() {
        APIServices service = MyAPI.init(getActivity(), Match.class, "basic");
        Call<MyResponse<Match>> match = service.getMatch(Integer.parseInt(idMatch));

        loader.setVisibility(View.VISIBLE);

        match.enqueue(new APICallback<MyResponse<Match>>(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loader.setVisibility(View.GONE);
            }
        }) {
            @Override
            public void onSuccess(MyResponse<Match> data) {
                // The user may have left this screen before the answer came.
                if (getView() == null)
                    return;
                Match newData = data.getData();
                boolean TAB = false;
                boolean PROL = false;

                // Markers come from event names alone: extra time shows only while no shootout has
                // started, and the shootout block shows once one has.
                for (Event event : newData.getEvents()) {
                    if ("DEBUT_DES_PROLONGATIONS".equals(event.getKeyName())) {
                        PROL = true;
                    } else if ("DEBUT_DES_TIRS_AU_BUT".equals(event.getKeyName())) {
                        TAB = true;
                    }
                }

                getView().findViewById(R.id.text_prolongation).setVisibility(PROL && !TAB ? View.VISIBLE : View.GONE);
                getView().findViewById(R.id.tabTab).setVisibility(TAB ? View.VISIBLE : View.GONE);

                details_match = newData;
                loadHeaderInfos(details_match);

                if (TAB) {
                    getView().findViewById(R.id.tabTab).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.tir_score_1)).setText("( " + details_match.getTab_score_team_1());
                    ((TextView) getView().findViewById(R.id.tir_score_2)).setText(details_match.getTab_score_team_2() + " )");
                }

                // For status 2, a match whose status id is 3 brings up the end-of-match alert,
                // which leads back home.
                if (statusMatch == 2) {
                    if (details_match.getIDStatusMatch() == 3)
                        showAlert();
                }

                list_events_match = details_match.getEvents();

                final View v = getView();

                if(statusMatch == 2) {
                    // Restart the stopped timer unless the match is at half-time
                    if(!timerRunning && !"MI_TEMPS".equals(list_events_match[0].getKeyName())) {
                        timerRunning = true;

                        Runnable rn = new Runnable() {
                            @Override
                            public void run() {
                                refreshTimer(v);
                                if(timerRunning)
                                    timerHandler.postDelayed(this, 1000);
                            }
                        };
                        timerHandler.postDelayed(rn, 1000);
                    } else {
                        refreshTimer(v);
                    }
                }

                loader.setVisibility(View.GONE);
            }
        });
        ((PagerLiveAdapter)viewPager.getAdapter()).refreshPagerFragments(currentPagerPosition);
    }

    private void showAlert() {
        // The alert cannot be cancelled, so the only way out is OK, which asks the host activity
        // to load the home fragment under the tag "home"; mainActivity is set in onAttach.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Merci pour votre participation et à bientôt pour une nouvelle rencontre")
                .setTitle("Fin de Match")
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

    private void loadDataInPager(ViewPager viewPager, final PagerAdapter mAdapter) {
        viewPager.setAdapter(mAdapter);
    }

    // Use the FragmentInteractionInterface
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentInteractionInterface; otherwise attaching fails
        // with a RuntimeException.
        if (context instanceof FragmentInteractionInterface) {
            mainActivity = (FragmentInteractionInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentInteractionInterface");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The clock belongs to this view; a new view starts its own.
        timerHandler.removeCallbacksAndMessages(null);

        // Clears the marker set in onCreate.
        MainActivityMenu.liveMatchId = 0;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the host reference so a detached fragment does not hold the activity.
        mainActivity = null;
    }


    // Seconds of play elapsed; also updates the match phase flags from the events
    private long getTimePassed()
    {
        // Resetting every flag first means each call rebuilds the phase from the whole event list,
        // not from the last tick.
        halfProlog = false;
        finTempsRel = false;
        fin = false;
        repriseProl = false;
        prolongation = false;
        repriseHalf = false;
        halfBool = false;

        int halfDuration = details_match.getDuration() / 2;

        long now = 0;

        try {
            // Current time shifted from the device zone to UTC to match the event times; if the
            // conversion fails, now stays 0.
            now = Tools.convertDate(new Date(), TimeZone.getDefault().getID(), TimeZone.getTimeZone("UTC").getID()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        long start = 0;
        long add = 0;

        // The walk goes from the last array element down to index 0, and each restart event
        // overwrites start and add, so the one met last in the walk wins. start is the wall time
        // play last restarted and add the play already done before it: halfDuration minutes after
        // REPRISE, the full duration at extra time, duration + 15 at the extra-time restart.
        for (int i = details_match.getEvents().length - 1; i >= 0; i--) {
            Event event = details_match.getEvents()[i];

            try {
                Date eventDate = Tools.convertDate(event.getDate(), TimeZone.getTimeZone("UTC").getID(), TimeZone.getDefault().getID());
                // getDate() parses a new Date on each call, so this leaves the event's time as
                // sent, in UTC like now.
                event.getDate().setTime(eventDate.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if("DEBUT_DE_MATCH".equals(event.getKeyName())) {
                start = event.getDate().getTime();
            }
            else if ("MI_TEMPS".equals(event.getKeyName()) && prolongation == false)
            {
                halfBool = true;
            }
            else if (halfBool && "REPRISE".equals(event.getKeyName()) && prolongation == false)
            {
                repriseHalf = true;
                start = event.getDate().getTime();
                add = (60000 * halfDuration);
            }
            else if ("DEBUT_DES_PROLONGATIONS".equals(event.getKeyName()))
            {
                prolongation = true;
                start = event.getDate().getTime();
                add = (60000 * details_match.getDuration());
            }
            else if ("FIN_DU_TEMPS_REGLEMENTAIRE".equals(event.getKeyName()))
            {
                finTempsRel = true;
            }
            else if(prolongation && "MI_TEMPS".equals(event.getKeyName()) && repriseProl == false) {
                halfProlog = true;
            }
            else if(prolongation && "REPRISE".equals(event.getKeyName()) && halfBool && repriseProl == false)
            {
                repriseProl = true;
                start = event.getDate().getTime();
                add = (60000 * (details_match.getDuration() + 15));
            }
            else if("FIN_DE_MATCH".equals(event.getKeyName()) || "FIN_DES_PROLONGATIONS".equals(event.getKeyName()))
            {
                fin = true;
            }
        }


        Log.e("debut", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(start)));
        Log.e("now", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(now)));

        // Example: ten minutes after the second-half restart of a 90-minute match, (600000 +
        // 2700000) / 1000 = 3300 seconds, shown as 55:00.
        return ((now - start) + add) / 1000;
    }

    public void showLoader()
    {
        // loader is assigned in onCreateView, so this and hideLoader need the view to have been
        // built.
        loader.setVisibility(View.VISIBLE);
    }

    public void hideLoader()
    {
        loader.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        // Every getContext() call in this class, including those handed to APICallback and
        // Picasso, gets MainActivityMenu's context instead of the fragment's host.
        return MainActivityMenu.getContext();
    }
}
