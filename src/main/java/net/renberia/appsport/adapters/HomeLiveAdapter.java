/*
 * Binds live matches into RecyclerView rows. Each bind fills in the scores, names, club logos and
 * competition label from a Match, subscribes the device to that match's refresh topic through
 * Firebase Messaging, and starts a clock on the row that ticks once per second. On each tick the
 * clock calls getTimePassed, which replays the match's events to find the last kick-off or restart
 * and the minutes played before it, and sets the phase flags held in the adapter's fields. The
 * tick then reads those flags at once to choose between a frozen phase time and a running
 * minutes:seconds count. The Context used for inflating, reading properties and loading images is
 * taken in onCreateViewHolder, so binding relies on a holder having been created first.
 */
package net.renberia.appsport.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.models.Event;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.Tools;

public class HomeLiveAdapter extends HomeAdapter {

    /**
     * Set by each onCreateViewHolder and then read by every bind and image load; it stays null
     * until the first holder is created.
     */
    private Context context;
    /**
     * Phase flags shared by every row: getTimePassed clears and sets them for one match, and the
     * tick that called it reads them within the same run on the main thread.
     */
    private boolean halfBool = false; // Marque la mi-temps
    private boolean repriseHalf = false;
    /**
     * Set once the walk meets the start of extra time; it changes the meaning of the half-time and
     * restart keys met after it.
     */
    private boolean prolongation = false;
    private boolean repriseProl = false;
    /**
     * Set by either end key, FIN_DE_MATCH or FIN_DES_PROLONGATIONS.
     */
    private boolean fin = false;
    private boolean finTempsRel = false;
    private boolean halfProlog = false;

    public HomeLiveAdapter(List<Match> myDataset) {
        super(myDataset);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Kept in a field because onBindViewHolder has no other Context for the inflater, the
        // properties reader and Picasso.
        context = MainActivityMenu.getContext();
        // create a new view
        View v = LayoutInflater.from(context).inflate(R.layout.item_home_live, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder generic_holder, final int position) {
        final ViewHolder holder = (ViewHolder) generic_holder;

        // Abonnement au topic de rafraîchissement du match
        subscribe_topic_refresh(mDataset.get(position).getIDMatch());

        // Affectation des informations pour le match
        holder.text_score_team_1.setText("" + mDataset.get(position).getScoreTeam1());
        holder.text_score_team_2.setText("" + mDataset.get(position).getScoreTeam2());
        int IDSport;

        // On récupère l'ID du sport dans les propriétés de l'application
        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(context);
        Properties properties = assetsPropertyReader.getProperties("custom.properties");
        // The key must be present and numeric; a missing key or a non-number makes parseInt throw
        // NumberFormatException and the bind fails.
        IDSport = Integer.parseInt(properties.getProperty("IDSport"));

        // A load started by an earlier bind of this row would replace the default logo set below.
        Picasso.with(context).cancelRequest(holder.logo_club_team_1);
        Picasso.with(context).cancelRequest(holder.logo_club_team_2);
        // Only sport IDs 1 and 2 have a default logo; for any other ID the views keep the drawable
        // they already show.
        if (IDSport == 1) {
            holder.logo_club_team_1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default));
            holder.logo_club_team_2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default));
        } else if (IDSport == 2) {
            holder.logo_club_team_1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default_foot));
            holder.logo_club_team_2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default_foot));
        }

        // A logo URL, when present, loads asynchronously over the default set above; a null leaves
        // the default in place.
        if (mDataset.get(position).getLogoClubTeam1() != null) {
            Picasso.with(context).load(mDataset.get(position).getLogoClubTeam1()).into(holder.logo_club_team_1);
        }

        if (mDataset.get(position).getLogoClubTeam2() != null) {
            Picasso.with(context).load(mDataset.get(position).getLogoClubTeam2()).into(holder.logo_club_team_2);
        }
        if (mDataset.get(position).getTeam1() != null) {
            holder.text_name_team_1.setText(mDataset.get(position).getTeam1());
        } else {
            // Blanking a null name keeps a recycled row from showing the name it showed before.
            holder.text_name_team_1.setText("");
        }
        if (mDataset.get(position).getTeam2() != null) {
            holder.text_name_team_2.setText(mDataset.get(position).getTeam2());
        } else {
            holder.text_name_team_2.setText("");
        }

        holder.text_club_team_1.setEllipsize(TextUtils.TruncateAt.END);
        // 2 lignes max
        holder.text_club_team_1.setMaxLines(2);
        holder.text_club_team_1.setText(mDataset.get(position).getClubTeam1());
        holder.text_club_team_2.setEllipsize(TextUtils.TruncateAt.END);
        // 2 lignes max
        holder.text_club_team_2.setMaxLines(2);
        holder.text_club_team_2.setText(mDataset.get(position).getClubTeam2());
        String typeOfMatch = mDataset.get(position).getTypeOfMatch();
        // split takes a regular expression, so the pipe is escaped. At most the first two parts
        // are shown, one per line: "Coupe|Finale" gives two lines, "|Finale" gives only "Finale",
        // and any third part is dropped.
        String[] words = typeOfMatch.split("\\|");
        String strMatch = "";
        if (words.length > 0) {
            if (words[0].length() > 0) {
                strMatch += words[0];
            }
        }
        if (words.length > 1) {
            if (strMatch.length() > 0) {
                strMatch += "\n";
            }
            strMatch += words[1];
        }
        holder.text_type_of_match.setText(strMatch);

        // One clock per row, for the match bound to it: the clock of an earlier bind stops at its
        // next tick. It runs on the row's view, so it pauses while the row is off the window.
        final Match match = mDataset.get(position);
        holder.timerRunnable = new Runnable() {

            @Override
            public void run() {
                // Each bind stores a new runnable in the holder, so a runnable that is no longer
                // the stored one returns without reposting, and its loop ends there.
                if (holder.timerRunnable != this) {
                    return;
                }
                TextView text_timer_match = holder.text_timer_match;
                SimpleDateFormat format;
                format = new SimpleDateFormat("HH:mm:ss", Locale.FRENCH);
                // getTimePassed resets and sets the phase flags tested below, so it must run
                // before the branches; it returns seconds, hence the factor of 1000.
                long elapsedMillis = getTimePassed(match)*1000;
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Formatting the milliseconds as a time of day in UTC splits them into hours,
                // minutes and seconds with no zone offset: 3725 seconds give "01:02:05".
                String strDate = format.format(elapsedMillis);
                // Integer division: 90 gives 45, and an odd 45 gives 22.
                int half_duration = (match.getDuration()/2);
                // Le match est à la mi-temps ou terminé
                if (halfBool && !prolongation && !repriseHalf) {
                    // The first matching branch wins. At half-time, before the restart, a
                    // 90-minute match shows "45:00".
                    text_timer_match.setText(half_duration+":00");
                } else if (fin && !prolongation) {
                    text_timer_match.setText(match.getDuration()+":00");
                } else if (prolongation && !repriseProl && halfProlog) {
                    // During the extra-time break it shows duration plus 15, which is "105:00" for
                    // 90 minutes.
                    text_timer_match.setText((match.getDuration()+15)+":00");
                } else if (finTempsRel && !prolongation) {
                    text_timer_match.setText(match.getDuration()+":00");
                } else if (prolongation && fin) {
                    // Once extra time has ended it shows duration plus 30, which is "120:00" for
                    // 90 minutes.
                    text_timer_match.setText((match.getDuration()+30)+":00");
                }
                else {
                    StringTokenizer defaultTokenizer;
                    defaultTokenizer = new StringTokenizer(strDate, ":");
                    int hour = Integer.parseInt(defaultTokenizer.nextToken());
                    int minute = Integer.parseInt(defaultTokenizer.nextToken());
                    int seconds = Integer.parseInt(defaultTokenizer.nextToken());
                    // Hours fold into minutes so the clock counts past 60: "01:02:05" shows
                    // "62:05", and seconds under 10 get a leading zero.
                    text_timer_match.setText((minute + hour*60)  + ":" + (seconds < 10 ? "0" + seconds : seconds));
                }
                // The runnable reposts itself through the row's view every second, which keeps
                // every tick on the main thread.
                holder.text_timer_match.postDelayed(this, 1000);
            }
        };
        // A zero delay shows the first value on the next pass of the main loop rather than a
        // second later.
        holder.text_timer_match.postDelayed(holder.timerRunnable, 0);
    }

    /**
     * Returns the seconds for the running clock. It walks the events from the last array entry to
     * the first and keeps the time of the last kick-off or restart met, plus the minutes played
     * before it. In a 90-minute match whose second half restarted ten minutes ago, this is (600000
     * + 2700000) / 1000 = 3300 seconds, shown as "55:00".
     */
    private long getTimePassed(Match match) {
        // Initialisation
        halfProlog = false;
        finTempsRel = false;
        fin = false;
        repriseProl = false;
        prolongation = false;
        repriseHalf = false;
        halfBool = false;

        int half_duration = (match.getDuration()/2);
        long timestampNow = 0;
        long timestampMatchBeginning = 0;
        long playedMillis = 0;
        // Heure actuelle convertie du fuseau horaire local vers l'UTC
        Date convertedDate;
        Date dateNow = new Date();
        try {
            // The current time is shifted from the device zone to UTC so it can be compared with
            // event times; if the conversion fails, timestampNow stays 0.
            convertedDate = Tools.convertDate(dateNow, TimeZone.getDefault().getID(), TimeZone.getTimeZone("UTC").getID());
            timestampNow = convertedDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Each check below depends on flags set by events met earlier in this walk, so the order
        // of the array decides which phase is reached.
        for (int i = (match.getEvents().length - 1); i >= 0; i--) {
            Event event = match.getEvents()[i];
            try {
                convertedDate = Tools.convertDate(event.getDate(), TimeZone.getTimeZone("UTC").getID(), TimeZone.getDefault().getID());
                // getDate() parses a new Date on each call, so this leaves the event's time as
                // sent, in UTC like timestampNow.
                event.getDate().setTime(convertedDate.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Déroulement du match : Si le match n'est pas terminé on avance dans la boucle
            if ("DEBUT_DE_MATCH".equals(event.getKeyName())) {
                timestampMatchBeginning = event.getDate().getTime();
                continue;
            }
            // A half-time counts as the main one only before extra time has started; after that,
            // the same key falls through to the extra-time break check further down.
            if ("MI_TEMPS".equals(event.getKeyName()) && prolongation == false) {
                halfBool = true;
                continue;
            }
            // A restart after half-time becomes the new start, and the first half is added: 45
            // minutes for a 90-minute match.
            if (halfBool && "REPRISE".equals(event.getKeyName()) && prolongation == false) {
                repriseHalf = true;
                timestampMatchBeginning = event.getDate().getTime();
                playedMillis = (60000 * half_duration);
                continue;
            }
            // Extra time counts from its own start plus the full duration, so ten minutes into
            // extra time of a 90-minute match gives 100 minutes.
            if ("DEBUT_DES_PROLONGATIONS".equals(event.getKeyName())) {
                prolongation = true;
                timestampMatchBeginning = event.getDate().getTime();
                playedMillis = (60000 * match.getDuration());
                continue;
            }

            if ("FIN_DU_TEMPS_REGLEMENTAIRE".equals(event.getKeyName())) {
                finTempsRel = true;
                continue;
            }
            // Only reached after extra time has begun, because the earlier half-time check takes
            // this key otherwise.
            if (prolongation && "MI_TEMPS".equals(event.getKeyName()) && repriseProl == false) {
                halfProlog = true;
                continue;
            }
            // The restart after the extra-time break adds duration plus 15 minutes. It also needs
            // halfBool, which only a half-time met before extra time sets.
            if (prolongation && "REPRISE".equals(event.getKeyName()) && halfBool && repriseProl == false) {
                repriseProl = true;
                timestampMatchBeginning = event.getDate().getTime();
                playedMillis = (60000 * (match.getDuration()+15));
                continue;
            }
            if ("FIN_DE_MATCH".equals(event.getKeyName()) || "FIN_DES_PROLONGATIONS".equals(event.getKeyName())) {
                fin = true;
                continue;
            }
        }

        // return second passed

        return (timestampNow - timestampMatchBeginning + playedMillis) / 1000;
    }

    private void subscribe_topic_refresh(int ID_Match) {
        // Topic names follow the pattern match-<ID>-refresh, for example "match-12-refresh" for ID
        // 12; this runs on every bind of the match's row.
        FirebaseMessaging.getInstance().subscribeToTopic("match-" + ID_Match + "-refresh");
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Swaps in a new list and redraws every row; each row's clock is replaced as it is bound again.
     */
    public void refresh(List<Match> listMatch) {
        mDataset = listMatch;
        this.notifyDataSetChanged();
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    private static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView text_score_team_1;
        public ImageView logo_club_team_1;
        public TextView text_name_team_1;
        public TextView text_club_team_1;
        public TextView text_score_team_2;
        public ImageView logo_club_team_2;
        public TextView text_name_team_2;
        public TextView text_club_team_2;
        public TextView text_timer_match;
        public TextView text_type_of_match;
        /**
         * Holds the one clock allowed to tick for this row; each bind replaces it, and a tick that
         * finds another runnable here stops.
         */
        public Runnable timerRunnable;


        ViewHolder(View v) {
            super(v);
            text_score_team_1 = v.findViewById(R.id.text_score_team_1);
            logo_club_team_1 = v.findViewById(R.id.logo_club_team_1);
            text_name_team_1 = v.findViewById(R.id.text_name_team_1);
            text_club_team_1 = v.findViewById(R.id.text_club_team_1);
            text_score_team_2 = v.findViewById(R.id.text_score_team_2);
            logo_club_team_2 = v.findViewById(R.id.logo_club_team_2);
            text_name_team_2 = v.findViewById(R.id.text_name_team_2);
            text_club_team_2 = v.findViewById(R.id.text_club_team_2);
            text_timer_match = v.findViewById(R.id.text_timer_match);
            text_type_of_match = v.findViewById(R.id.text_type_of_match);
        }
    }

}
