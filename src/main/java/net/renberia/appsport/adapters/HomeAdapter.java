package net.renberia.appsport.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import net.renberia.appsport.models.Match;

/**
 * Base for match lists; subclasses read mDataset directly and may replace it.
 */
public abstract class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<Match> mDataset;

    //Getter pour le dataset
    public List<Match> getmDataset() {
        return mDataset;
    }


    // Je fournis mon dataset à adapter principal
    public HomeAdapter(List<Match> myDataset) {
        mDataset = myDataset;

    }
}
