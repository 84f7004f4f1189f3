/*
 * Provides shared behavior for sponsor and exhibitor detail screens. onCreate builds the rounded
 * image options and loads a FontAwesome typeface from assets; the icon views in showMenu and
 * setLinks use that typeface, so it must exist before either runs. Helper methods build share
 * text, open external links, limit a chooser to mail apps, show a popup for downloading or
 * emailing a material, and add one row per link. setLinks needs findus, links and linkList to be
 * set beforehand.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.Link;
import com.brilatec.android.adbookfair.retrofitservices.SponsorRequestMaterialService;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class SponsorExhibitorDetailsActivity extends KitkatStatusBarActivity {
    protected Typeface font;
    protected String[] contactFields={"telephone","email","website"};
    protected ImageLoader imageLoader;
    /**
     * The options round image corners by the padding_2 dimension, cache in memory and on disk, and
     * show the exhibitor placeholder while loading and on failure. RGB_565 uses 2 bytes per pixel
     * instead of ARGB_8888's 4.
     */
    protected DisplayImageOptions roundesOptions;
    protected ArrayList<Link> linkList;
    protected TextView findus;
    protected LinearLayout links;
    SponsorRequestMaterialService requestMaterialService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageLoader = ImageLoader.getInstance();
        roundesOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(res.getDimensionPixelSize(R.dimen.padding_2)))
                .cacheInMemory(true).cacheOnDisc(true)
                .showImageOnLoading(R.drawable.ic_profile_exhibitor).showImageOnFail(R.drawable.ic_profile_exhibitor)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Icons are set as unicode glyphs, so they render only with this typeface applied.
        font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
    }

    /**
     * Builds plain share text from the name and event, adds " #" plus the hashtag only when it is
     * non-empty, and ends with the share URL made from event_id, event_title and id in that order.
     * Example: name "Acme", event "Fair", hashtag "books" gives "Check out Acme at Fair #books"
     * followed by the URL. The title is joined as-is, without encoding.
     */
    public void invokeShare(int id, String hashtag, String name, String event, String event_title,
                            String event_id) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (UtilFunctions.stringIsNotEmpty(hashtag)) {
            shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Check out " + name + " at " + event + " #" + hashtag + " http://event-share.example/event/" + event_id
                            + "/" + event_title + "/" + id);
        } else {
            shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Check out " + name + " at " + event
                            + " http://event-share.example/event/" + event_id + "/" + event_title + "/" + id);
        }
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Same text as the int overload, for callers whose id is a String.
     */
    public void invokeShare(String id, String hashtag, String name, String event, String event_title,
                            String event_id) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (UtilFunctions.stringIsNotEmpty(hashtag)) {
            shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Check out " + name + " at " + event + " #" + hashtag + " http://event-share.example/event/" + event_id
                            + "/" + event_title+ "/" + id);
        } else {
            shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Check out " + name + " at " + event
                            + " http://event-share.example/event/" + event_id+ "/" + event_title+ "/" + id);
        }
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * The url is passed through createValidURl before parsing. Any exception, including having no
     * app to view it, is only printed, so a failing link does nothing visible.
     */
    public void openExternalLink(String url) {
        try {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(UtilFunctions.createValidURl(url)));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies source once for each package that handles a mailto SENDTO. The first copy becomes the
     * chooser target and the rest go in EXTRA_INITIAL_INTENTS. Example: three mail apps give one
     * target and two extras. With no mail app it falls back to a plain chooser over source.
     */
    public Intent createEmailOnlyChooserIntent(Intent source,
                                         CharSequence chooserTitle) {
        Stack<Intent> intents = new Stack<>();
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "info@domain.com", null));
        List<ResolveInfo> activities = getPackageManager()
                .queryIntentActivities(i, 0);

        for(ResolveInfo ri : activities) {
            Intent target = new Intent(source);
            target.setPackage(ri.activityInfo.packageName);
            intents.add(target);
        }

        if(!intents.isEmpty()) {
            // Stack extends Vector, so remove(0) takes the first package added, not the top of the
            // stack.
            Intent chooserIntent = Intent.createChooser(intents.remove(0),
                    chooserTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    intents.toArray(new Parcelable[intents.size()]));

            return chooserIntent;
        } else {
            return Intent.createChooser(source, chooserTitle);
        }
    }

    /**
     * Shows a full-screen popup with download and send-mail actions. Send-mail switches the popup
     * to an email field with a confirm button. Confirm sends the request and always closes the
     * popup. The callback is empty, so the request's result is not acted on.
     */
    public void showMenu (final String materialName, final String link, final String eventId, final int sponsorId, final String caller){
        final PopupWindow pop = new PopupWindow(this);

        LayoutInflater layoutInflater = LayoutInflater.from(SponsorExhibitorDetailsActivity.this);
        View view= layoutInflater.inflate(R.layout.material_dialog_layout,null,false);
        TextView materialName1=(TextView) view.findViewById(R.id.material_name);
        materialName1.setText(materialName);
        final TextView msg = (TextView) view.findViewById(R.id.alert);

        TextView materialicon = (TextView) view.findViewById(R.id.material_icon);
        materialicon.setTypeface(font);

        final EditText mail = (EditText) view.findViewById(R.id.mail);

        final  TextView sendMailConfirm = (TextView) view.findViewById(R.id.send_mail_conf);


        final TextView download= (TextView) view.findViewById(R.id.download);


        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                openExternalLink(link);
            }
        });


        final TextView sendMail= (TextView) view.findViewById(R.id.send_mail);
        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msg.setText(getString(R.string.material_mail_confirmation));
                // The field is prefilled only when the logged-in user's email is non-empty;
                // otherwise it keeps what it holds.
                if(UtilFunctions.stringIsNotEmpty(((BrilatecApplication)getApplication()).getLoggedInUser().getEmail())){
                    mail.setText(((BrilatecApplication)getApplication()).getLoggedInUser().getEmail());
                }

                mail.setVisibility(View.VISIBLE);
                sendMailConfirm.setVisibility(View.VISIBLE);
                sendMail.setVisibility(View.GONE);
                download.setVisibility(View.GONE);
            }
        });
        sendMailConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is read from the field at click time, so whatever the user typed is
                // sent.
                requestMaterialService = new SponsorRequestMaterialService(SponsorExhibitorDetailsActivity.this,eventId,sponsorId,mail.getEditableText().toString(),caller);

                requestMaterialService.setTaskCallbackListener(new TaskCallBack() {
                    @Override
                    public void TaskCallBack(boolean result) {

                    }
                });

                // Without a network the request is not sent, but the popup still closes on the
                // next line.
                if(isNetworkAvailable()){
                    requestMaterialService.execute();
                }
                pop.dismiss();
            }
        });

        pop.setContentView(view);

        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the EditText receive keyboard input. The transparent background is set
        // before showing, so the layout controls what is drawn.
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Makes findus visible and appends a row for each link. An empty list shows the heading with
     * no rows. Calling it again adds duplicate rows, because existing rows are not removed.
     */
    protected void setLinks() {
        findus.setVisibility(View.VISIBLE);
        for (int i = 0; i < linkList.size(); i++) {
            // final so each row's click listener opens its own link's url.
            final Link sl = linkList.get(i);

            View view = getLayoutInflater().inflate(R.layout.sponsor_link_layout,
                    null);
            TextView text = (TextView) view.findViewById(R.id.link_icon);
            text.setText(sl.getIcon_unicode());
            text.setTypeface(font);

            TextView link_url=(TextView) view.findViewById(R.id.link);
            link_url.setText(sl.getUrl());

            link_url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openExternalLink(sl.getUrl());
                }
            });
            links.addView(view);
        }
    }
}
