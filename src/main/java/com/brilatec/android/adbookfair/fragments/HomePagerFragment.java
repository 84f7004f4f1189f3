/*
 * Shows one featured event as a pager page. newInstance stores the event in the arguments,
 * onCreate reads it back, and onCreateView binds the name, day number, short month and location.
 * It then loads the large avatar twice through Universal Image Loader: rounded for the logo and
 * plain for the main image.
 */
package com.brilatec.android.adbookfair.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class HomePagerFragment extends Fragment {

    /**
     * Both option sets cache in memory and on disk and decode as RGB_565, which uses two bytes per
     * pixel instead of four for ARGB_8888.
     */
    DisplayImageOptions options, roundesOptions;

    private ImageLoader imageDownloader;
    EventApiV2 event;


    public static HomePagerFragment newInstance(EventApiV2 event) {
        HomePagerFragment f = new HomePagerFragment();

        Bundle args = new Bundle();
        // Stored as a Serializable, so EventApiV2 must implement Serializable.
        args.putSerializable("featured", event);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        imageDownloader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .showImageOnLoading(R.drawable.listviewplaceholder)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        roundesOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(getActivity().getResources().getDimensionPixelSize(R.dimen.padding_2)))
                .cacheInMemory(true).cacheOnDisc(true)
                .showImageOnLoading(R.drawable.rounded_background)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        EventApiV2 f = event;

        View v = inflater.inflate(R.layout.featured_event_layout, null);
        ImageView image = (ImageView) v.findViewById(R.id.event_image);
        ImageView logo = (ImageView) v.findViewById(R.id.event_logo);


        TextView title = (TextView) v.findViewById(R.id.event_name);
        TextView date = (TextView) v.findViewById(R.id.event_date);
        TextView month = (TextView) v.findViewById(R.id.event_location);
        TextView day = (TextView) v.findViewById(R.id.time_icon);

        // The event and its start date must be non-null, because both are used without checks.
        Date startDate = f.getStartDate();
        // "dd" gives a two-digit day, so the fifth becomes "05"; "MMM" gives the abbreviated month
        // name in the default locale.
        SimpleDateFormat df = new SimpleDateFormat("dd");
        SimpleDateFormat df2 = new SimpleDateFormat("MMM");
        String datenum = df.format(startDate.getTime());
        String monthName = df2.format(startDate.getTime());

        title.setText(f.getName());
        // The month goes to the time_icon view, the day number to event_date and the location to
        // event_location.
        day.setText(monthName);
        date.setText(datenum);
        month.setText(f.getLocation());

        // The same large avatar feeds both views, shown with a placeholder while it loads.
        imageDownloader.displayImage(f.getAvatar().getLarge(), logo, roundesOptions);
        imageDownloader.displayImage(f.getAvatar().getLarge(), image, options);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event is restored here, before onCreateView reads it without a null check.
        event = (EventApiV2) getArguments().getSerializable(getString(R.string.featured));
    }
}
