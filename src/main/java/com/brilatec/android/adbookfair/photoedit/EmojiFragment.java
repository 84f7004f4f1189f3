/*
 * Shows a four-column grid of emoji strings read from a string-array resource, and passes the one
 * the user taps to the hosting PhotoEditActivity. onCreate caches the activity and loads the list.
 * onCreateView then hands that list to an EmojiAdapter that reports taps back to this fragment.
 * The fragment lifecycle runs onCreate before onCreateView, so both fields are set before the grid
 * is built.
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
import com.brilatec.android.adbookfair.widget.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class EmojiFragment extends Fragment implements EmojiAdapter.OnEmojiClickListener {


    private PhotoEditActivity photoEditActivity;
    private ArrayList<String> emojiArrayList;

    FastScrollRecyclerView emojiGridLayout;

    public EmojiFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if this fragment is attached to any other activity.
        photoEditActivity = (PhotoEditActivity) getActivity();
        emojiArrayList = getEmojiArray();

    }

    /**
     * Copies the resource array into a new ArrayList, so the adapter holds a list separate from
     * the array.
     */
    protected ArrayList<String> getEmojiArray() {
        String stickersArray[] = photoEditActivity.getResources().getStringArray(R.array.photo_editor_emoji);
        ArrayList<String> stickerArrayList = new ArrayList<>();

        Collections.addAll(stickerArrayList, stickersArray);
        return stickerArrayList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_photo_edit_emoji, container, false);
        emojiGridLayout = (FastScrollRecyclerView) view.findViewById(R.id.fragment_main_photo_edit_emoji_grid_view);


        emojiGridLayout.setHasFixedSize(true);
        emojiGridLayout.setLayoutManager(new GridLayoutManager(photoEditActivity, 4));
        EmojiAdapter emojiAdapter = new EmojiAdapter(photoEditActivity, emojiArrayList);
        emojiAdapter.setOnEmojiClickListener(this);
        emojiGridLayout.setAdapter(emojiAdapter);


        return view;
    }

    @Override
    public void onEmojiClickListener(String emojiUrl) {
        // The tapped string is passed on unchanged.
        photoEditActivity.addEmoji(emojiUrl);
    }




}
