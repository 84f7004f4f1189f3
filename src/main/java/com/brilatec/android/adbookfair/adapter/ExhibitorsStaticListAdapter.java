/*
 * Lists exhibitor tags, each row with the tag text, an arrow glyph and an optional rounded image,
 * and tapping a row opens the exhibitor list with that tag. getView reuses rows through a
 * ViewHolder, reads the tags from the list passed to the constructor, and hides the image view
 * when a tag has no image.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.EventExhibitorsActivity;
import com.brilatec.android.adbookfair.data.ExhibitorTag;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ExhibitorsStaticListAdapter extends ArrayAdapter<ExhibitorTag> {

    private Context context;
    private ArrayList<ExhibitorTag> exhibitorTagList;
    private String eventId;
    private ImageLoader imageLoader;
    private DisplayImageOptions roundesOptions;
    private LayoutInflater mInflater;
    private int width;

    public ExhibitorsStaticListAdapter(Context context, int resource, ArrayList<ExhibitorTag> objects, String eventId) {
        super(context, resource, objects);
        this.context=context;
        // Keeps the same list that ArrayAdapter holds, so getCount and getView both see any change
        // made to it.
        this.exhibitorTagList =objects;
        this.eventId=eventId;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        width=context.getResources().getDimensionPixelSize(R.dimen.padding_70);
        imageLoader = ImageLoader.getInstance();
        // Images get corners rounded by the padding_6 dimension and show rounded_background while
        // loading.
        roundesOptions = new DisplayImageOptions.Builder()

                .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.padding_6)))
                .cacheInMemory(true)
                .cacheOnDisc(true).showImageOnLoading(R.drawable.rounded_background)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with the parent and attachToRoot set to false keeps the row's layout
            // parameters without adding the row to the parent.
            convertView = mInflater.inflate(R.layout.exhibitor_static_item, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.arrow = (TextView) convertView.findViewById(R.id.arrow);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ExhibitorTag exhibitorTag = exhibitorTagList.get(position);

        holder.text.setText(exhibitorTag.getText());

        // The arrow view uses the bundled Font Awesome font so that its text draws as an icon.
        Typeface newFont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");

        holder.arrow.setTypeface(newFont);

        // Visibility is set in both branches so a recycled row does not keep the previous tag's
        // image state.
        if (UtilFunctions.stringIsNotEmpty(exhibitorTag.getImage())) {
            holder.image.setVisibility(View.VISIBLE);
            imageLoader.displayImage(exhibitorTag.getImage(), holder.image, roundesOptions);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tag text as the "tag" extra together with the event id to the
                // exhibitors screen.
                Intent intent = new Intent(context, EventExhibitorsActivity.class);
                intent.putExtra(context.getString(R.string.event_id), eventId);
                intent.putExtra("tag", exhibitorTag.getText());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return exhibitorTagList.size();
    }

    static class ViewHolder {
        ImageView image;
        TextView arrow;
        TextView text;
    }

}
