/*
 * Lists the users who reacted to a post, each row with an avatar, a display name, an optional job
 * title and company, and the emoji of their reaction. The list grows by paging: binding the last
 * row while more pages may exist starts GetReactorsService for the next page. isRunning keeps a
 * second request from starting until the first reports back. Fetched reactors are appended to the
 * same list the ArrayAdapter holds, so notifyDataSetChanged alone grows the row count. Tapping a
 * row opens UserEventCardActivity, for signed-in users only.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.UserEventCardActivity;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.Reactor;
import com.brilatec.android.adbookfair.retrofitservices.GetReactorsService;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ReactorsListAdapter extends ArrayAdapter<Reactor> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The same list instance passed to super, so additions here change getCount directly.
     */
    ArrayList<Reactor> reactors;
    private int width;
    private Resources res;
    private Typeface emojiFont;
    private ImageLoader imageLoader;
    private DisplayImageOptions circleOptions;
    private String eventId;
    private String postId;
    /**
     * Starts at 1 and is pre-incremented before each request, so the first fetch asks for page 2
     * and the constructor's list stands for page 1.
     */
    private int page = 1;
    /**
     * more starts true, so further pages load when the last row binds; it is cleared once an
     * empty page arrives.
     */
    private boolean more = true;
    /**
     * Set before a page request starts and cleared in its callback whether it succeeds or not, so
     * at most one request runs at a time.
     */
    private boolean isRunning = false;
    private String unicode = null;


    public ReactorsListAdapter(@NonNull Context context, ArrayList<Reactor> reactorsList, String eventId, String postId, String unicode) {
        super(context, 0, reactorsList);
        this.reactors = reactorsList;
        this.context = context;
        this.eventId = eventId;
        this.postId = postId;
        this.unicode = unicode;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = context.getResources();
        // Used as the avatar size. Half of it becomes the corner radius below: 80 px gives radius
        // 40, which makes a square 80 px image a circle.
        width = res.getDimensionPixelSize(R.dimen.reactors_image_width);

        try {
            emojiFont = Typeface.createFromAsset(context.getAssets(), "emojione-android.ttf");
        } catch (Exception e) {
            Log.e("ReactorsListAdapter", "Could not get typeface because " + e.getMessage());
        }
        imageLoader = ImageLoader.getInstance();

        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(width / 2))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        final Reactor reactor = reactors.get(position);
        // Views are inflated and looked up only once; after that the holder comes back from the
        // tag, so every bind below must set or reset each field.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.reactors_list_item, null);
            holder.userImage = (ImageView) convertView.findViewById(R.id.userImageView);
            holder.name = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.job = (TextView) convertView.findViewById(R.id.jobTitleTextView);
            holder.company = (TextView) convertView.findViewById(R.id.companyTextView);
            holder.reaction = (TextView) convertView.findViewById(R.id.emojiTextView);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            if (emojiFont != null)
                holder.reaction.setTypeface(emojiFont);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // bind on every call so recycled rows show the current reactor
        holder.company.setVisibility(View.GONE);
        holder.job.setVisibility(View.GONE);

        if (reactor.getCompany() != null) {
            holder.company.setText(reactor.getCompany());
            holder.company.setVisibility(View.VISIBLE);
        }
        if (reactor.getTitle() != null) {
            holder.job.setText(reactor.getTitle());
            holder.job.setVisibility(View.VISIBLE);
        }
        // Falls back through name, full name, then username; if all are null a recycled row keeps
        // the old name, and likewise for the reaction below.
        if (reactor.getName() != null)
            holder.name.setText(reactor.getName());
        else if (reactor.getFullName() != null)
            holder.name.setText(reactor.getFullName());
        else if (reactor.getUsername() != null)
            holder.name.setText(reactor.getUsername());
        if (reactor.getUnicode() != null)
            holder.reaction.setText(convertEmoji(reactor.getUnicode()));

        // Without an avatar, any load still pending for the recycled view is cancelled so it
        // cannot later overwrite the default picture.
        if (reactor.getAvatar() != null && reactor.getAvatar().getLarge() != null)
            imageLoader.displayImage(reactor.getAvatar().getLarge(), holder.userImage, circleOptions);
        else {
            imageLoader.cancelDisplayTask(holder.userImage);
            holder.userImage.setImageResource(R.drawable.default_profile);
        }

        // Guests can tap rows, but nothing opens.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserStatus.getInstance(context).isGuest())
                    openAttendeeCard(position);
            }
        });

        // Only the row at getCount() - 1 drives paging; every other row hides its spinner, so a
        // recycled view does not keep one showing.
        if (position == getCount() - 1) {
            if (more) {
                holder.progressBar.setVisibility(View.VISIBLE);
                // While a request runs, rebinding the last row only shows the spinner.
                if (!isRunning) {
                    isRunning = true;
                    final ViewHolder finalHolder = holder;
                    final GetReactorsService getReactorsService = new GetReactorsService(context.getApplicationContext(), postId, ++page, unicode);
                    getReactorsService.setTaskCallbackListener(new TaskCallBack() {
                        @Override
                        public void TaskCallBack(boolean success) {
                            isRunning = false;
                            finalHolder.progressBar.setVisibility(View.GONE);
                            // A failed request leaves more true, so the next bind of the last row
                            // starts another request; only a successful empty or null page stops
                            // paging.
                            if (success) {
                                ArrayList<Reactor> reactors = getReactorsService.getReactors();
                                if (reactors != null && reactors.size() > 0) {
                                    // ReactorsListAdapter.this is needed because the local
                                    // reactors variable shadows the field.
                                    ReactorsListAdapter.this.reactors.addAll(reactors);
                                    ReactorsListAdapter.this.notifyDataSetChanged();
                                } else {
                                    more = false;
                                }
                            }
                        }
                    });
                    getReactorsService.execute();
                }
            }
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void openAttendeeCard(int position) {
        Intent intent = new Intent(context, UserEventCardActivity.class);
        // Extra keys come from string resources, so the receiving activity must read them with the
        // same strings.
        intent.putExtra(context.getString(R.string.user), reactors.get(position).getId());
        intent.putExtra(context.getString(R.string.event_id), eventId);
        context.startActivity(intent);
    }

    private class ViewHolder {
        ImageView userImage;
        TextView name;
        TextView job;
        TextView company;
        TextView reaction;
        ProgressBar progressBar;
    }

    private String convertEmoji(String emoji) {
        String returnedEmoji = "";
        try {
            // Two leading characters are skipped and the rest is parsed as hex; unparsed codes
            // show as an empty reaction.
            int convertEmojiToInt = Integer.parseInt(emoji.substring(2), 16);
            returnedEmoji = getEmojiByUnicode(convertEmojiToInt);
        } catch (NumberFormatException ignored) {
        }
        return returnedEmoji;
    }


    private String getEmojiByUnicode(int convertEmojiToInt) {
        // Code points above 0xFFFF become a two-char surrogate pair.
        char[] chars = Character.toChars(convertEmojiToInt);

        return new String(chars);

    }


}
