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
import java.util.TimeZone;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.Tools;

/**
 * Adapter for finished matches; each row shows the final score, both teams, the local kickoff date
 * and the match type.
 */
public class HomeHistoryAdapter extends HomeAdapter {

    private Context context;

    public HomeHistoryAdapter(List<Match> myDataset) {
        super(myDataset);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The context is taken when the first row view is created, so onBindViewHolder depends on
        // onCreateViewHolder having run before it.
        context = MainActivityMenu.getContext();
        // create a new view
        View v = LayoutInflater.from(context).inflate(R.layout.item_home_history, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder generic_holder, final int position) {
        final ViewHolder holder = (ViewHolder) generic_holder;
        holder.text_score_team_1.setText("" + mDataset.get(position).getScoreTeam1());
        holder.text_score_team_2.setText("" + mDataset.get(position).getScoreTeam2());
        int IDSport;

        // On récupère l'ID du sport dans les propriétés de l'application
        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(context);
        Properties properties = assetsPropertyReader.getProperties("custom.properties");
        // Throws NumberFormatException when IDSport is absent or not an integer; values other than
        // 1 and 2 keep whatever logo the recycled view already had.
        IDSport = Integer.parseInt(properties.getProperty("IDSport"));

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

        // The default logo is set first so that a match with no URL does not show the previous
        // row's club logo on a recycled view.
        if (mDataset.get(position).getLogoClubTeam1() != null) {
            Picasso.with(context).load(mDataset.get(position).getLogoClubTeam1()).into(holder.logo_club_team_1);
        }

        if (mDataset.get(position).getLogoClubTeam2() != null) {
            Picasso.with(context).load(mDataset.get(position).getLogoClubTeam2()).into(holder.logo_club_team_2);
        }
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

        holder.text_club_team_1.setEllipsize(TextUtils.TruncateAt.END);
        // 2 lignes max
        holder.text_club_team_1.setMaxLines(2);
        holder.text_club_team_1.setText(mDataset.get(position).getClubTeam1());
        holder.text_club_team_2.setEllipsize(TextUtils.TruncateAt.END);
        // 2 lignes max
        holder.text_club_team_2.setMaxLines(2);
        holder.text_club_team_2.setText(mDataset.get(position).getClubTeam2());
        SimpleDateFormat format;
        // La date doit être convertie de l'UTC vers le fuseau horaire local
        Date localDate = null;
        try {
            // The match date is stored in UTC and converted to the device zone; if parsing fails
            // localDate stays null and no date is shown.
            localDate = Tools.convertDate(mDataset.get(position).getDate(), TimeZone.getTimeZone("UTC").getID(), TimeZone.getDefault().getID());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // For example 2018-03-04 15:30 formats as "Le dimanche 4 mars 2018 - 15h30".
        format = new SimpleDateFormat("'Le' EEEE d MMMM yyyy '-' HH'h'mm", Locale.FRENCH);
        String strDate = localDate != null ? format.format(localDate) : "";
        holder.text_date_hour_match.setText(strDate);
        String typeOfMatch = mDataset.get(position).getTypeOfMatch();
        // typeOfMatch holds "a|b": "Coupe|Finale" becomes two lines, "|Finale" gives only
        // "Finale", and a null typeOfMatch throws here.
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
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView text_score_team_1;
        public ImageView logo_club_team_1;
        public TextView text_name_team_1;
        public TextView text_club_team_1;
        public TextView text_score_team_2;
        public ImageView logo_club_team_2;
        public TextView text_name_team_2;
        public TextView text_club_team_2;
        public TextView text_date_hour_match;
        public TextView text_type_of_match;

        public ViewHolder(View v) {
            super(v);
            text_score_team_1 = v.findViewById(R.id.text_score_team_1);
            logo_club_team_1 = v.findViewById(R.id.logo_club_team_1);
            text_name_team_1 = v.findViewById(R.id.text_name_team_1);
            text_club_team_1 = v.findViewById(R.id.text_club_team_1);
            text_score_team_2 = v.findViewById(R.id.text_score_team_2);
            logo_club_team_2 = v.findViewById(R.id.logo_club_team_2);
            text_name_team_2 = v.findViewById(R.id.text_name_team_2);
            text_club_team_2 = v.findViewById(R.id.text_club_team_2);
            text_date_hour_match = v.findViewById(R.id.text_date_jour_match);
            text_type_of_match = v.findViewById(R.id.text_type_of_match);
        }
    }

    /**
     * Swaps in a new list and redraws every row.
     */
    public void refresh(List<Match> listMatch) {
        mDataset = listMatch;
        this.notifyDataSetChanged();
    }

}
