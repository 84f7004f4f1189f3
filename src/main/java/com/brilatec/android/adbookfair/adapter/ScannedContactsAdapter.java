/*
 * Lists scanned leads in a RecyclerView, showing each lead's full name, a circular photo, and a
 * title and company that are hidden when empty. The adapter starts with no list, so setItems must
 * be called before the RecyclerView asks for a count. setItems only swaps the list reference, so
 * the caller has to notify the adapter for the view to refresh. Each row also tints its progress
 * bar with the theme1 color.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.Lead;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ScannedContactsAdapter extends RecyclerView.Adapter<ScannedContactsAdapter.ViewHolder> {

    private Context context;
    private List<Lead> items;
    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions circleOptions;

    public ScannedContactsAdapter(@NonNull Context context) {
        this.context = context;
        // The corner radius is half the attendee image size, so a square image whose side equals
        // that size shows as a circle.
        int size = context.getResources().getDimensionPixelSize(R.dimen.attendees_listing_image_size);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        circleOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(size / 2))
                .cacheInMemory(true).cacheOnDisc(true)
                .showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.scanned_contact_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Lead item = items.get(position);
        // This text is replaced a few lines below by the combined first and last name.
        holder.userName.setText(item.getFirstName());

        // The space is added only after a first name. For example, first "A" with no last name
        // gives "A ", first "A" and last "B" give "A B", and no first name with last "B" gives
        // "B".
        String firstName = item.getFirstName() != null ? item.getFirstName() + " " : "";
        String lastName = item.getLastName() != null ? item.getLastName() : "";

        holder.userName.setText(firstName + lastName);
        imageLoader.displayImage(item.getImage(), holder.userImage, circleOptions);
        // Visibility is set in both branches because a recycled row may have hidden the field for
        // an earlier lead.
        if (UtilFunctions.stringIsNotEmpty(item.getTitle())) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());

        } else
            holder.title.setVisibility(View.GONE);

        if (UtilFunctions.stringIsNotEmpty(item.getCompany())) {
            holder.company.setVisibility(View.VISIBLE);
            holder.company.setText(item.getCompany());

        } else
            holder.company.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only stores the reference. Nothing here calls notifyDataSetChanged.
     */
    public void setItems(List<Lead> items) {
        this.items = items;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView userName, title, company;
        ImageView userImage;
        ProgressBar progressBar;

        ViewHolder(View v) {
            super(v);
            userName = (TextView) v.findViewById(R.id.user_name);
            userImage = (ImageView) v.findViewById(R.id.user_img);
            title = (TextView) v.findViewById(R.id.title);
            company = (TextView) v.findViewById(R.id.company);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

            // From API 19 on, the LightingColorFilter multiplies every color channel by black,
            // which zeroes it, and then adds theme1, so the spinner is drawn in theme1. Older
            // versions instead multiply the drawable's colors by theme1 with PorterDuff MULTIPLY.
            if (Build.VERSION.SDK_INT >= 19)
                progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, context.getResources().getColor(R.color.theme1)));
            else
                progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);

        }
    }
}
