/*
 * Shows food trucks in a RecyclerView, each row holding the truck's name and a logo loaded by
 * Picasso. Tapping a row opens FoodTruckDetailsActivity with the event id and the tapped truck as
 * extras.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.FoodTruckDetailsActivity;
import com.brilatec.android.adbookfair.data.FoodTruck;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class FoodTrucksRecyclerViewAdapter extends RecyclerView.Adapter<FoodTrucksRecyclerViewAdapter.ViewHolder> {
    private List<FoodTruck> mFoodTrucks;
    private Context mContext;
    private LayoutInflater mInflater;
    private String eventId;

    public FoodTrucksRecyclerViewAdapter(Context context, String eventId, List<FoodTruck> foodTrucks) {
        this.mContext = context;
        this.eventId = eventId;
        this.mFoodTrucks = foodTrucks;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public FoodTrucksRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = mInflater.inflate(R.layout.foodtruck_list_item, viewGroup, false);
        FoodTrucksRecyclerViewAdapter.ViewHolder vh = new FoodTrucksRecyclerViewAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(FoodTrucksRecyclerViewAdapter.ViewHolder holder, int position) {
        // Clears the name before rebinding so a recycled holder never shows the previous truck's
        // name.
        holder.emptyViewHolder();
        holder.truckNameTextView.setText(mFoodTrucks.get(position).getName());

        // Picasso loads the logo URL, and fit() scales it to the ImageView's measured size.
        Picasso.with(mContext)
                .load(mFoodTrucks.get(position).getLogo())
                .fit()
                .into(holder.truckLogoImageView);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked to read from it.
        if (mFoodTrucks != null)
            return mFoodTrucks.size();
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView truckNameTextView;
        ImageView truckLogoImageView;


        public ViewHolder(View itemView) {
            super(itemView);
            truckNameTextView = (TextView) itemView.findViewById(R.id.truck_name);
            truckLogoImageView = (ImageView) itemView.findViewById(R.id.truck_image);
            // The click looks up the truck with getLayoutPosition at tap time, so it sends
            // whichever truck the row shows at that moment. The truck travels as a Serializable
            // extra, so FoodTruck must implement Serializable or the cast throws
            // ClassCastException.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent foodTruckIntent;
                    foodTruckIntent = new Intent(mContext, FoodTruckDetailsActivity.class);
                    foodTruckIntent.putExtra(mContext.getString(R.string.event_id), eventId);
                    foodTruckIntent.putExtra(mContext.getString(R.string.food_trucks), (Serializable) mFoodTrucks.get(getLayoutPosition()));
                    mContext.startActivity(foodTruckIntent);
                }
            });
        }

        private void emptyViewHolder() {
            truckNameTextView.setText("");
        }
    }

}
