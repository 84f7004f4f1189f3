/*
 * Shows features in a RecyclerView, where each item is an image view that Picasso fills from the
 * feature's cover image URL. Item views are inflated from feature_item in onCreateViewHolder and
 * bound by position from the list given to the constructor.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.Feature;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FeaturesListAdapter extends RecyclerView.Adapter<FeaturesListAdapter.FeatureViewHolder> {

    private Context context;
    private List<Feature> data;
    private LayoutInflater inflater;

    public FeaturesListAdapter(Context context, List<Feature> data) {
        this.data = data;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.feature_item, parent, false);
        return new FeatureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder holder, int position) {
        Feature feature = data.get(position);
        // Picasso downloads, caches and sets the image; loading into a recycled holder's view
        // replaces any earlier request for that view.
        Picasso.with(context).load(feature.getCoverImageUrl()).into(holder.featureImage);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class FeatureViewHolder extends RecyclerView.ViewHolder {
        private ImageView featureImage;

        public FeatureViewHolder(View itemView) {
            super(itemView);
            featureImage = (ImageView) itemView.findViewById(R.id.feature_image);
        }
    }
}
