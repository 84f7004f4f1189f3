/*
 * Shows a three-column grid of sticker images and forwards taps to PhotoEditActivity. When the
 * current event has a hashtag, a hashtag row leads the grid. onCreate reads the event id from the
 * activity's intent and picks the sticker list. onCreateView takes the hashtag from the event's
 * cached details and builds an ImageAdapter with this fragment as its click listener. The event is
 * read only from the cache, so with caching off or nothing cached there is no hashtag row.
 */
package com.brilatec.android.adbookfair.photoedit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ImageFragment extends Fragment implements ImageAdapter.OnImageClickListener {

    private PhotoEditActivity photoEditActivity;
    private List<String> stickerArrayList;
    private final int HASH_TAG_POSITION = 0;
    private String eventHastTag;

    FastScrollRecyclerView imageGridView;

    private String eventId;
    private EventApiV2 eventBasic;

    public ImageFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoEditActivity = (PhotoEditActivity) getActivity();
        // The extra's key is itself a string resource, so the sender must use the same resource
        // value.
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        stickerArrayList = getStickerArray();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_photo_edit_image, container, false);

        GetEventsServiceApiV2 basicEventServiceV2 = new GetEventsServiceApiV2(photoEditActivity, eventId);
        if (UserSession.isCacheEnabled(photoEditActivity)) {
            eventBasic = basicEventServiceV2.getCachedResult();
            if (eventBasic != null)
                eventHastTag = eventBasic.getHashtag();
        }

        imageGridView = (FastScrollRecyclerView) view.findViewById(R.id.fragment_main_photo_edit_image_grid_view);
        imageGridView.setLayoutManager(new GridLayoutManager(photoEditActivity, 3));
        // When eventHastTag fails UtilFunctions.stringIsNotEmpty, -1 is passed and the adapter
        // shows no hashtag row. Otherwise the row sits at HASH_TAG_POSITION 0.
        ImageAdapter imageAdapter = new ImageAdapter(photoEditActivity, stickerArrayList, !UtilFunctions.stringIsNotEmpty(eventHastTag) ? -1 : HASH_TAG_POSITION, eventHastTag);

        imageAdapter.setOnImageClickListener(this);
        imageGridView.setAdapter(imageAdapter);

        return view;
    }

    /**
     * Stickers from the active AppConfiguration are used when there is at least one. A null or
     * empty array falls back to the bundled photo_editor_photos resource.
     */
    protected List<String> getStickerArray() {

        AppConfiguration appConfiguration = AppConfiguration.getInstance();
        String[] stickersURLs = appConfiguration.getActiveConfiguration().getPhotoEditorStickers();
        if (stickersURLs != null && stickersURLs.length > 0) {
            // Arrays.asList gives a fixed-size list backed by the configuration's array, unlike
            // the ArrayList copy built for the fallback.
            List<String> stickers = Arrays.asList(stickersURLs);
            return stickers;
        }

        String[] stickersArray = photoEditActivity.getResources().getStringArray(R.array.photo_editor_photos);
        ArrayList<String> stickerArrayList = new ArrayList<>();

        Collections.addAll(stickerArrayList, stickersArray);
        return stickerArrayList;
    }

    @Override
    public void onImageClickListener(String imageUri) {
        photoEditActivity.addImage(imageUri);
    }

    @Override
    public void onHashTagClickListener(String hashTag) {
        // The adapter has already prefixed the tag with #.
        photoEditActivity.addHashTag(hashTag);
    }
}
