/*
 * Fills list rows with news items. Each row shows the team, the title, a date in French with the
 * month written out, and a picture, and recycled rows are reused through a NewsHolder kept in the
 * view's tag. Picasso loads the picture when the item has a usable path. The row shows a not-found
 * drawable when the path is empty or equals the error marker, and a plain drawable on a rotating
 * background colour when the item has no image.
 */
package net.renberia.appsport.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.renberia.appsport.R;
import net.renberia.appsport.models.News;

/**
 * Gestion d'une liste des dernières informations d'un club.
 */
public class NewsAdapter extends ArrayAdapter<News> {

    private List<News> mDataset;
    private LayoutInflater inflater;
    private int resource;

    /**
     * Background colours for items without an image, chosen by position modulo 6: position 7 gets
     * the second entry.
     */
    private final static String[] COLORS = {"#16a085", "#c0392b", "#2980b9", "#472d52", "#34495e", "#7f8c8d"};

    public NewsAdapter(Context context, int resource, List<News> news) {
        super(context, resource, news);
        this.mDataset = news;
        this.resource = resource;
        // The context must be an Activity, because its layout inflater is taken through a cast;
        // any other Context throws ClassCastException.
        this.inflater = ((Activity) context).getLayoutInflater();
    }



    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public News getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final News news = mDataset.get(position);

        final NewsHolder holder;
        // Only a new row looks up its child views; a recycled row reuses the holder stored in its
        // tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(resource, parent, false);
            holder = new NewsHolder();
            holder.title = (TextView) convertView.findViewById(R.id.text_title_news);
            holder.team = (TextView) convertView.findViewById(R.id.text_team_news);
            holder.date = (TextView) convertView.findViewById(R.id.text_title_date);
            holder.image = (SmartImageView) convertView.findViewById(R.id.image_news);
            holder.shadow = convertView.findViewById(R.id.shadow);
            holder.loader = convertView.findViewById(R.id.loader);
            convertView.setTag(holder);
        } else {
            holder = (NewsHolder) convertView.getTag();
        }

        holder.team.setText(news.getTeamName());
        holder.title.setText(news.getTitle());

        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy", Locale.FRENCH);
        holder.date.setText(format.format(news.getDate()));

        // A recycled row may still be loading the picture of its earlier item.
        Picasso.with(getContext()).cancelRequest(holder.image);
        // The loader is hidden first so a recycled row does not keep showing it when no load
        // starts below.
        holder.loader.setVisibility(View.GONE);
        if (news.hasImage()) {
            if(!news.getPathImage().equalsIgnoreCase("") && !news.getPathImage().equalsIgnoreCase(News.NEWS_ERR_IMG)) {
                holder.loader.setVisibility(View.VISIBLE);
                // Both callbacks hide the loader; on failure Picasso shows the not-found drawable
                // in its place.
                Picasso.with(getContext()).load(news.getPathImage()).error(R.drawable.not_found).into(holder.image, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.loader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        holder.loader.setVisibility(View.GONE);
                    }
                });
            } else {
                holder.image.setImageResource(R.drawable.not_found);
            }
        } else {
            holder.image.setImageResource(R.drawable.none);
            holder.image.setBackgroundColor(Color.parseColor(COLORS[position % COLORS.length]));
        }
        return convertView;
    }

    private static class NewsHolder {
        TextView title;
        TextView team;
        TextView date;
        SmartImageView image;
        View shadow;
        View loader;
    }

}
