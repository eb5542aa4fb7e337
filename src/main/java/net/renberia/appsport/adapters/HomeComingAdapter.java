/*
 * Binds upcoming matches to RecyclerView rows, showing team names, clubs, logos, a French date
 * line, the match type, and a countdown to the start time. The countdown shows days when a day or
 * more remains, zero once the start has passed, and otherwise a per-second HH:mm:ss timer driven
 * by a Runnable posted on the row's view. The holder stores its current Runnable so a rebind hands
 * the countdown to a new one. onCreateViewHolder stores the context that onBindViewHolder later
 * uses, so binding relies on RecyclerView creating a holder first.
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

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.Tools;

/**
 * Builds on the dataset held by HomeAdapter; refresh swaps that list.
 */
public class HomeComingAdapter extends HomeAdapter {
    /**
     * Taken from MainActivityMenu when a holder is created and reused for logos, drawables and
     * properties during binding.
     */
    private Context context;


    // Je fournis mon dataset à adapter principal
    public HomeComingAdapter(List<Match> myDataset) {
        super(myDataset);
    }

    // *************************************************************************
    // ***************** Fonctions essentielles de l'adapter *******************
    // *************************************************************************

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Every holder creation overwrites this field, so binds use the most recent activity
        // context.
        context = MainActivityMenu.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.item_home_coming, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolder(v);


        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder generic_holder, int position) {
        final ViewHolder holder = (ViewHolder) generic_holder;

        SimpleDateFormat inputFormat;
        inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        // The same zone is used for formatting and parsing below, so the round trip keeps the
        // instant.
        SimpleTimeZone myTimeZone = new SimpleTimeZone(2, "UTC");
        inputFormat.setTimeZone(myTimeZone);
        Date yourUtcDate = mDataset.get(position).getDate();
        try {
            // Formatting then parsing trims the date to whole seconds; on a parse failure the raw
            // date above is kept.
            yourUtcDate = inputFormat.parse(inputFormat.format(mDataset.get(position).getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        final Date finalYourUtcDate = yourUtcDate;

        Date now = new Date();

        try {
            // Now goes through the same device-zone-to-UTC conversion the timer uses, so both
            // differences are measured alike.
            now = Tools.convertDate(now, TimeZone.getDefault().getID(), TimeZone.getTimeZone("UTC").getID());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diffTime = finalYourUtcDate.getTime() - now.getTime();

        // A countdown started by an earlier bind of this row stops at its next tick.
        holder.timerRunnable = null;
        // toDays truncates: 36 hours left shows "J - 1". A difference under one second, e.g. 500
        // ms, truncates to zero seconds and shows "-00:00:00".
        if (TimeUnit.MILLISECONDS.toDays(diffTime) >= 1) {
            holder.text_decompte_match.setText("J - " + TimeUnit.MILLISECONDS.toDays(diffTime));
        } else if (TimeUnit.MILLISECONDS.toSeconds(diffTime) <= 0) {
            holder.text_decompte_match.setText("-00:00:00");
        } else {

            // The runnable reposts itself each second on the row's view, until the start time, so
            // it pauses while the row is off the window.
            holder.timerRunnable = new Runnable() {
                @Override
                public void run() {
                    // Compared by identity: each bind makes a new anonymous Runnable, so only the
                    // latest one passes.
                    if (holder.timerRunnable != this) {
                        return;
                    }
                    Date localDate = null;
                    try {
                        localDate = Tools.convertDate(new Date(), TimeZone.getDefault().getID(), TimeZone.getTimeZone("UTC").getID());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    long diff = finalYourUtcDate.getTime() - localDate.getTime();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.FRENCH);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // Formatting the millisecond difference as a UTC time of day yields hours,
                    // minutes and seconds left, e.g. 3,725,000 ms gives "01:02:05"; valid only
                    // while the difference is under a day. It stops at zero.
                    String difference = dateFormat.format(Math.max(diff, 0));
                    holder.text_decompte_match.setText("-" + difference);

                    if (diff > 0)
                        holder.text_decompte_match.postDelayed(this, 1000);
                }
            };

            // Zero delay still queues the first tick, so the text is first filled on the next pass
            // of the UI loop.
            holder.text_decompte_match.postDelayed(holder.timerRunnable, 0);
        }


        //Logos par défaut selon le sport
        Properties properties = new AssetsPropertyReader(context).getProperties("custom.properties");
        // Values other than 1 and 2 leave the view's previous image until a logo URL loads.
        int IDSport = Integer.parseInt(properties.getProperty("IDSport"));

        // A load started by an earlier bind of this row would replace the default logo set below.
        Picasso.with(context).cancelRequest(holder.logo_club_team_1);
        Picasso.with(context).cancelRequest(holder.logo_club_team_2);
        if (IDSport == 1) {
            holder.logo_club_team_1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default));
            holder.logo_club_team_2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default));
        } else if (IDSport == 2) {
            holder.logo_club_team_1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default_foot));
            holder.logo_club_team_2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default_foot));
        }



        // A null URL keeps the sport's default logo; otherwise Picasso replaces it when the image
        // arrives.
        if (mDataset.get(position).getLogoClubTeam1() != null) {
            Picasso.with(context).load(mDataset.get(position).getLogoClubTeam1()).into(holder.logo_club_team_1);
        }
        if (mDataset.get(position).getLogoClubTeam2() != null) {
            Picasso.with(context).load(mDataset.get(position).getLogoClubTeam2()).into(holder.logo_club_team_2);
        }


        Date res = null;

        try {
            // Converts the stored UTC time into the device zone for display.
            res = Tools.convertDate(mDataset.get(position).getDate(), TimeZone.getTimeZone("UTC").getID(), TimeZone.getDefault().getID());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // French pattern giving e.g. "Le samedi 5 mars 2022 - 20h30", with the hour written as
        // HHhmm.
        SimpleDateFormat jour = new SimpleDateFormat("'Le' EEEE d MMMM yyyy '-' HH'h'mm", Locale.FRENCH);
        holder.text_date_jour_match.setText(jour.format(res));

        // Null names are set to empty text so a recycled row does not keep the previous match's
        // name.
        if (mDataset.get(position).getTeam1() != null) {
            holder.text_name_team_1.setText(mDataset.get(position).getTeam1());
        } else {
            holder.text_name_team_1.setText("");
        }

        if (mDataset.get(position).getTeam2() != null) {
            holder.text_name_team_2.setText(mDataset.get(position).getTeam2());
        } else {
            holder.text_name_team_2.setText("");
        }


        // Club names wrap to two lines and end in an ellipsis when longer.
        holder.text_club_team_1.setEllipsize(TextUtils.TruncateAt.END);
        holder.text_club_team_1.setMaxLines(2);
        holder.text_club_team_1.setText(mDataset.get(position).getClubTeam1());

        holder.text_club_team_2.setEllipsize(TextUtils.TruncateAt.END);
        holder.text_club_team_2.setMaxLines(2);
        holder.text_club_team_2.setText(mDataset.get(position).getClubTeam2());


        // The pipe is escaped because split takes a regex. "A|B" gives "A" and "B" on two lines,
        // "|B" gives "B", and parts after the second are dropped.
        String[] words = mDataset.get(position).getTypeOfMatch().split("\\|");


        String formatted = "";

        if (words.length > 0 && words[0].length() > 0) {
            formatted += words[0];
        }

        if (words.length > 1) {
            if (formatted.length() > 0) formatted += "\n";
            formatted += words[1];

        }

        holder.text_type_of_match.setText(formatted);


    }


    /**
     * Caches the row's views; timerRunnable marks which countdown is live for this row.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text_name_team_1, text_club_team_1;
        public ImageView logo_club_team_1;
        public TextView text_name_team_2, text_club_team_2;
        public ImageView logo_club_team_2;
        public TextView text_type_of_match;
        TextView text_date_jour_match;
        TextView text_decompte_match;
        Runnable timerRunnable;


        ViewHolder(View v) {
            super(v);
            logo_club_team_1 = (ImageView) v.findViewById(R.id.logo_club_team_1);
            text_name_team_1 = (TextView) v.findViewById(R.id.text_name_team_1);
            text_club_team_1 = (TextView) v.findViewById(R.id.text_club_team_1);
            logo_club_team_2 = (ImageView) v.findViewById(R.id.logo_club_team_2);
            text_name_team_2 = (TextView) v.findViewById(R.id.text_name_team_2);
            text_club_team_2 = (TextView) v.findViewById(R.id.text_club_team_2);
            text_decompte_match = (TextView) v.findViewById(R.id.text_decompte_match);
            text_date_jour_match = (TextView) v.findViewById(R.id.text_date_jour_match);
            text_type_of_match = (TextView) v.findViewById(R.id.text_type_of_match);

        }


    }


    // Fonction permettant de rafraichir les données si besoin
    public void refresh(List<Match> data) {
        // Replaces the list reference and redraws every row, and each rebind starts a new
        // countdown.
        mDataset = data;
        this.notifyDataSetChanged();
    }


    // Donne le nombre total d'éléments dans la liste
    @Override
    public int getItemCount() {
        // Row count follows the current list, including after refresh.
        return mDataset.size();
    }


}
