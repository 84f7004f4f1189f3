/*
 * Shows one page of the onboarding tour. The page index from the arguments picks a fixed drawable,
 * and the title and subtitle come from the configured tour item at the same index.
 */
package com.brilatec.android.adbookfair.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.entities.TourItem;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;

public class TourFragment extends Fragment {

    private int position;
    private View view;
    private ImageView imageView;
    private TextView title;
    private TextView subTitle;
    private String eventId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_tour, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        title = (TextView) view.findViewById(R.id.title);
        subTitle = (TextView) view.findViewById(R.id.subtitle);
        eventId = WhiteLabeledUserSession.restoreEventID(getActivity());

        // Read from the active configuration each time the view is created, so the pages follow
        // whichever configuration is active then.
        TourItem[] tourItems = AppConfiguration.getInstance().getActiveConfiguration().getTourItems();

        // Requires arguments that contain a position, and the tour items array must have an entry
        // at that index. Only indices 0 to 3 are handled; any other position leaves the image and
        // texts as inflated from the layout.
        position = getArguments().getInt("position");
        // The cases differ only in their drawable: 0 bookmark, 1 networking, 2 feed, 3 menu. The
        // texts always come from tourItems[position].
        switch (position) {
            case 0:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.agendabookmark));
                title.setText(tourItems[position].getTitle());
                subTitle.setText(tourItems[position].getSubtitle());

                break;
            case 1:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.networking));
                title.setText(tourItems[position].getTitle());
                subTitle.setText(tourItems[position].getSubtitle());
                break;
            case 2:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.feed));
                title.setText(tourItems[position].getTitle());
                subTitle.setText(tourItems[position].getSubtitle());
                break;
            case 3:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.menu));
                title.setText(tourItems[position].getTitle());
                subTitle.setText(tourItems[position].getSubtitle());
                break;
        }


    }


}
