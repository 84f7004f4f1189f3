/*
 * Shows event sponsors as cards and can end the list with a card that shows the sponsor count. The
 * constructor copies the given list, reads the sponsor total from UserSession, and may append an
 * empty SponsorV2 so the last position has a slot for that card. getItemViewType marks the last
 * position as type 1 only when the total is nonzero, and getView builds either the count card or a
 * sponsor card for each position. Sponsor cards look up their level name in a level cache, and
 * both kinds of card launch an activity for result from the context, which must therefore be an
 * Activity.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.EventSponsorsActivity;
import com.brilatec.android.adbookfair.activities.SponsorDetailsActivity;
import com.brilatec.android.adbookfair.data.LevelV2;
import com.brilatec.android.adbookfair.data.SponsorV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventSponsorLevelServiceV2;
import com.brilatec.android.adbookfair.util.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SponsorsPreviewAdapter extends ArrayAdapter<SponsorV2> {
    private ArrayList<SponsorV2> sponsorsList;
    private Context context;
    private int resource;
    private String eventId;
    private String eventHashTag;
    private Typeface newFont;
    /**
     * Label shown after the count on the closing card; setSponsorsTitle replaces it, and getView
     * reads it at bind time, so a change appears the next time that card is bound.
     */
    private String sponsorsTitle = "Sponsors";
    /**
     * Total reported by UserSession for the event, not the size of the list; a value of zero turns
     * off the closing count card in getItemViewType.
     */
    private int sponsorsCount;
    private final ImageLoader imageLoader;

    public SponsorsPreviewAdapter(final Context context, final int resource,
                                  final ArrayList<SponsorV2> objects, String eventId, String eventHashTag, int showAddButton) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        // The list is copied so that appending the placeholder below does not grow the caller's
        // list. getCount and getItem are overridden to read this copy, so the placeholder is
        // counted and returned while the superclass still holds the list it was given.
        this.sponsorsList = new ArrayList<>(objects);
        this.setSponsorsCount(UserSession.getSponsorsCount(context, eventId));
        // Any nonzero flag appends an empty SponsorV2 as the last entry, giving the closing card a
        // slot after the real sponsors.
        if (showAddButton != 0) this.sponsorsList.add(new SponsorV2());
        this.eventId = eventId;
        this.eventHashTag = eventHashTag;
        imageLoader = ImageLoader.getInstance();
        newFont = Typeface.createFromAsset(context.getAssets(), "Brilatec-Icons.ttf");
    }

    @Override
    public int getCount() {
        return sponsorsList.size();
    }

    @Override
    public SponsorV2 getItem(int position) {
        return sponsorsList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 1) {
            // This card is inflated fresh on every call and never tagged, so it never reuses
            // convertView. If it is later handed back as convertView for a sponsor row, the
            // instanceof check below makes that row inflate its own card.
            CardView view = (CardView) View.inflate(context, R.layout.sponsor_last_item_layout, null);

            ViewHolderLastItem viewHolder = new ViewHolderLastItem(view);

            viewHolder.countTextView.setText(sponsorsCount + " " + sponsorsTitle);
            // Tapping the count card opens the full sponsor list for the event; the cast requires
            // the adapter's context to be an Activity, and the same request code is used for
            // sponsor details.
            view.setOnClickListener(v -> {
                Intent intent = new Intent(context, EventSponsorsActivity.class);
                intent.putExtra(context.getString(R.string.event_id), eventId);
                intent.putExtra("hash_tag", eventHashTag);
                ((Activity) context).startActivityForResult(intent, 44406);
            });
            return view;
        } else {
            CardView view = null;
            ViewHolder viewHolder = null;
            // A view is reused only if it carries a ViewHolder tag; a null view or an untagged
            // count card leads to a new inflate.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                view = (CardView) View.inflate(context, resource, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                view = (CardView) convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            if (getItemViewType(position) == 0) {

                final SponsorV2 item = getItem(position);

                // If the item is null or invalid the card's image, text and click listener are
                // cleared.
                if (item != null && item.isValid()) {

                    imageLoader.displayImage(item.getLogoUrl(),
                            viewHolder.sponsorImage);

                    viewHolder.name.setText(item.getName());

                    // The level name comes only from the cached result for the sponsor's level id;
                    // when nothing is cached or the name is null, the type text is not set here.
                    GetEventSponsorLevelServiceV2 levelService = new GetEventSponsorLevelServiceV2(context, eventId, 0);
                    levelService.setAddToCache(true);
                    LevelV2 cachedSponsorResult = levelService.getCachedSponsorResult(item.getSponsor_level_id());

                    if (cachedSponsorResult != null && cachedSponsorResult.getName() != null) {
                        viewHolder.type.setText(cachedSponsorResult.getName());
                    }

                    // The level is looked up again when the card is tapped, so the extras reflect
                    // the cache at click time; level name and color are added only when a cached
                    // level with a name exists.
                    view.setOnClickListener(v -> {
                        Intent intent = new Intent(context, SponsorDetailsActivity.class);
                        intent.putExtra(context.getString(R.string.event_id), eventId);

                        GetEventSponsorLevelServiceV2 levelServiceInner = new GetEventSponsorLevelServiceV2(context, eventId, 0);
                        levelServiceInner.setAddToCache(true);
                        LevelV2 cachedSponsorLevel = levelServiceInner.getCachedSponsorResult(item.getSponsor_level_id());

                        if (cachedSponsorLevel != null && cachedSponsorLevel.getName() != null) {
                            intent.putExtra("level_name", cachedSponsorLevel.getName());
                            intent.putExtra("level_color", cachedSponsorLevel.getColor());
                        }

                        intent.putExtra(context.getString(R.string.const_sponsors), item.getId());
                        intent.putExtra("hash_tag", eventHashTag);
                        ((Activity) context).startActivityForResult(intent, 44406);
                    });
                } else {
                    // Cancelling the pending load keeps an image requested for the previous item
                    // of a recycled card from arriving after the card has been cleared.
                    imageLoader.cancelDisplayTask(viewHolder.sponsorImage);
                    viewHolder.sponsorImage.setImageDrawable(null);
                    viewHolder.name.setText("");
                    viewHolder.type.setText("");
                    view.setOnClickListener(null);
                }
            }

            return view;

        }

    }

    public void setSponsorsTitle(String title) {
        sponsorsTitle = title;
    }

    public int getSponsorsCount() {
        return sponsorsCount;
    }

    public void setSponsorsCount(int sponsorsCount) {
        this.sponsorsCount = sponsorsCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be type 1, and only with a nonzero count. For example, with 3
        // sponsors plus the placeholder (size 4) and a count of 12, position 3 returns 1 and shows
        // "12 Sponsors", while a count of 0 sends it through the regular path.
        if (position == sponsorsList.size() - 1 && getSponsorsCount() != 0) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    /**
     * Holder for the count card: the sponsor_image slot is a TextView here that shows an icon
     * glyph drawn with the icon font, and the sponsor_name slot receives the count text.
     */
    private class ViewHolderLastItem {

        private TextView sponsorImage;
        private TextView countTextView;

        public ViewHolderLastItem(View view) {
            sponsorImage = (TextView) view
                    .findViewById(R.id.sponsor_image);
            countTextView = (TextView) view.findViewById(R.id.sponsor_name);
                sponsorImage.setTypeface(newFont);
                sponsorImage.setText(context.getResources().getString(R.string.ic_sponsors));

        }
    }

    /**
     * Holder for regular sponsor cards, created once per inflated card and stored as its tag so
     * recycled cards skip the findViewById lookups.
     */
    private class ViewHolder {

        private ImageView sponsorImage;
        private TextView name;
        private TextView type;
        private TextView bookmark;

        public ViewHolder(View view) {
            sponsorImage = (ImageView) view
                    .findViewById(R.id.sponsor_image);
            name = (TextView) view.findViewById(R.id.sponsor_name);
            type = (TextView) view.findViewById(R.id.sponsor_type);
            bookmark = (TextView) view.findViewById(R.id.speaker_bookmark_iv);
            bookmark.setTypeface(newFont);
        }
    }
}
