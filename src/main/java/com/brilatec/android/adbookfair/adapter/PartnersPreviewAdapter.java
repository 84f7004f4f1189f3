/*
 * Feeds a preview strip of partner cards, each with a logo, a name and a level name taken from
 * cached partner level results. When moreItem is non-zero, a blank Partner is appended. If the
 * stored partner count is also non-zero, that last slot becomes a card reading the count and
 * title, and tapping it opens the full partners screen. Both screens are started for result
 * through the context cast to Activity, so the context passed in has to be an Activity.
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
import com.brilatec.android.adbookfair.activities.EventPartnersActivity;
import com.brilatec.android.adbookfair.activities.PartnerDetailsActivity;
import com.brilatec.android.adbookfair.data.Partner;
import com.brilatec.android.adbookfair.data.PartnerLevel;
import com.brilatec.android.adbookfair.retrofitservices.GetEventPartnerLevelsServiceV2;
import com.brilatec.android.adbookfair.util.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PartnersPreviewAdapter extends ArrayAdapter<Partner> {

    protected Context context;
    private int resource;
    private ArrayList<Partner> partnersList;

    protected String eventId;

    private final ImageLoader imageLoader;

    private Typeface newFont;
    protected String eventHashTag;
    private String partnersTitle="Partners";
    private int partnersCount;
    private boolean hasMoreItem;

    public PartnersPreviewAdapter(Context context, int resource, ArrayList<Partner> speakers, String eventId, String eventHashTag, int moreItem) {
        super(context, resource, speakers);
        this.context = context;
        this.resource = resource;
        // The adapter works on its own copy, so the appended placeholder never enters the caller's
        // list. getCount and getItem are overridden to read this copy rather than the list given
        // to super.
        this.partnersList = new ArrayList<>(speakers);
        // The count is read once here from the saved session for this event; setPartnersCount can
        // change it later.
        setPartnersCount(UserSession.getPartnersCount(context, eventId));
        hasMoreItem = moreItem != 0;
        if (moreItem != 0) {
            // Example: 4 partners with moreItem 1 give 5 positions, and position 4 is the count
            // card if the stored count is non-zero.
            partnersList.add(new Partner());
        }
        this.eventId = eventId;
        this.eventHashTag = eventHashTag;
        imageLoader = ImageLoader.getInstance();
        newFont = Typeface.createFromAsset(context.getAssets(), "Brilatec-Icons.ttf");


    }

    @Override
    public int getCount() {
        return partnersList.size();
    }

    @Override
    public Partner getItem(int position) {
        return partnersList.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The count card ignores convertView and is inflated fresh on every call.
        if (getItemViewType(position) == 1) {
            CardView card = (CardView) View.inflate(context, R.layout.sponsor_last_item_layout, null);
            ViewHolderLastItem holder = new ViewHolderLastItem(card);
            // With the default title and a count of 12, this reads "12 Partners".
            holder.countTextView.setText(partnersCount + " " + partnersTitle);
            card.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPartnersActivity();
                }
            });
            return card;
        } else {
            CardView card = null;
            ViewHolder holder = null;
            // Separate view types keep count cards out of this branch's convertView, so the cast
            // and the ViewHolder tag read below match.
            if (convertView == null) {
                card = (CardView) View.inflate(context, resource, null);
                holder = new ViewHolder(card);
                card.setTag(holder);
            } else {
                card = (CardView) convertView;
                holder = (ViewHolder) card.getTag();
            }
            if (getItemViewType(position) == 0) {
                final Partner item = getItem(position);
                // When the stored count is zero, the blank placeholder reaches this point and is
                // bound only if isValid accepts it.
                if (item != null) {
                    if (item.isValid()) {
                        imageLoader.displayImage(item.getLogoUrl(), holder.partnerImage);
                        holder.name.setText(item.getName());

                        // Each bind creates a service instance and reads the partner's level from
                        // its cache. If no cached level with a name is found, the type text is
                        // left unchanged.
                        GetEventPartnerLevelsServiceV2 getEventPartnerLevelsServiceV2 = new GetEventPartnerLevelsServiceV2(context, eventId, 0);
                        getEventPartnerLevelsServiceV2.setAddToCache(true);
                        PartnerLevel partnerLevel =  getEventPartnerLevelsServiceV2.getCachedPartnerResult(item.getPartner_level_id());
                        if(partnerLevel!=null && partnerLevel.getName()!=null)
                            holder.type.setText(partnerLevel.getName());

                        // The level is looked up again at tap time, so the level name and colour
                        // extras are added only if the cache holds that level then.
                        card.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, PartnerDetailsActivity.class);
                                intent.putExtra(context.getString(R.string.event_id), eventId);
                                GetEventPartnerLevelsServiceV2 getEventPartnerLevelsServiceV2 = new GetEventPartnerLevelsServiceV2(context, eventId, 0);
                                getEventPartnerLevelsServiceV2.setAddToCache(true);
                                PartnerLevel partnerLevel =  getEventPartnerLevelsServiceV2.getCachedPartnerResult(item.getPartner_level_id());
                                if(partnerLevel!=null && partnerLevel.getName()!=null) {
                                    intent.putExtra("level_name", partnerLevel.getName());
                                    intent.putExtra("level_color", partnerLevel.getColor());
                                }
                                // Uses the same request code, 44404, as openPartnersActivity.
                                intent.putExtra(context.getString(R.string.const_partners), item.getId());
                                intent.putExtra("hash_tag", eventHashTag);
                                ((Activity) context).startActivityForResult(intent, 44404);                            }
                        });
                    }
                }
            }
            return card;
        }
    }


    /**
     * Opens the full partner list for this event, passing its id and hash tag.
     */
    protected void openPartnersActivity() {
        Intent intent = new Intent(context, EventPartnersActivity.class);
        intent.putExtra(context.getString(R.string.event_id), eventId);
        intent.putExtra("hash_tag", eventHashTag);
        ((Activity) context).startActivityForResult(intent, 44404);
    }

    private class ViewHolder {
        private ImageView partnerImage;
        private TextView name;
        private TextView type;
        private TextView bookmark;

        public ViewHolder(View view) {
            partnerImage = (ImageView) view.findViewById(R.id.sponsor_image);
            name = (TextView) view.findViewById(R.id.sponsor_name);
            type = (TextView) view.findViewById(R.id.sponsor_type);
            bookmark = (TextView) view.findViewById(R.id.speaker_bookmark_iv);
            // The bookmark view uses the icon font loaded from assets in the constructor.
            bookmark.setTypeface(newFont);
        }
    }

    private class ViewHolderLastItem {
        private TextView partnerImage;
        private TextView countTextView;
        public ViewHolderLastItem(View view) {
            partnerImage = (TextView) view.findViewById(R.id.sponsor_image);
            countTextView = (TextView) view.findViewById(R.id.sponsor_name);
            partnerImage.setTypeface(newFont);
            // The sponsors icon string is drawn with the icon font instead of an image.
            partnerImage.setText(context.getResources().getString(R.string.ic_sponsors));

        }
    }

    /**
     * Only count cards bound after this call show the new title.
     */
    public void setPartnersTitle(String partnersTitle) {
        this.partnersTitle = partnersTitle;
    }

    public int getPartnersCount() {
        return partnersCount;
    }

    public void setPartnersCount(int partnersCount) {
        this.partnersCount = partnersCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the count card only when moreItem was non-zero and the session count
        // is non-zero.
        if(hasMoreItem && position == partnersList.size() - 1 && getPartnersCount()!=0)
            return 1;
        // Every other position gets ArrayAdapter's default type of 0.
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Declaring two types stops the list from handing a count card to the partner branch as
        // convertView.
        return 2;
    }
}
