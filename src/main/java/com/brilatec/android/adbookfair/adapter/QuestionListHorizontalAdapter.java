/*
 * Binds a list of questions into a RecyclerView. A null entry in the list becomes a loading row
 * with a tinted progress bar, and any other entry becomes a question card showing author, body,
 * relative time and a labelled vote count. Tapping a card's upvote icon toggles the vote through
 * EditDiscussionVoteService; on success the list entry is replaced by the returned question, the
 * list is redrawn, and an analytics event is sent when the result is voted. Guests get a login
 * dialog instead of a vote, and taps on the author's name, avatar or company open the author's
 * event card only for signed-in users. A bind that carries a Question payload rewrites just the
 * vote count, and taps on the card body go to the listener set through setOnQuestionClickListener.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.UserEventCardActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.Question;
import com.brilatec.android.adbookfair.data.UserV2;
import com.brilatec.android.adbookfair.retrofitservices.EditDiscussionVoteService;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder: VIEW_ITEM marks a non-null
     * question and VIEW_PROG marks a null placeholder entry.
     */
    private int VIEW_ITEM = 1;
    private int VIEW_PROG = 0;
    private Context context;
    private int resource;
    /**
     * The caller's list, held by reference. Null entries mark loading rows, and a successful vote
     * writes the server's copy of the question into it in place.
     */
    private ArrayList<Question> questionsList;
    private String eventId;
    private String sessionId;
    private String sessionName;
    private ImageLoader imageLoader;
    /**
     * Avatar size in pixels from R.dimen.attendee_preview. Half of it is the corner radius for
     * RoundedBitmapDisplayer, so an avatar drawn at that size comes out as a circle.
     */
    private int width;
    private DisplayImageOptions circleOptions;
    /**
     * Icon font, loaded from assets once per adapter and applied to the upvote icon on every bind.
     */
    private Typeface newFont;
    BrilatecApplication app;
    /**
     * Optional listener. While it is null, taps on a card body do nothing.
     */
    QuestionClickListener mQuestionClickListener;

    /**
     * The context's application context must be a BrilatecApplication, or the cast at the end
     * throws. The context itself is later cast to Activity when a guest taps vote.
     */
    public QuestionListHorizontalAdapter(Context context, int resource, ArrayList<Question> questionsList, String eventId, String SessionId, String sessionName) {
        this.context = context;
        this.resource = resource;
        this.questionsList = questionsList;
        this.eventId = eventId;
        this.sessionId = SessionId;
        this.sessionName = sessionName;
        imageLoader = ImageLoader.getInstance();
        width = context.getResources().getDimensionPixelSize(R.dimen.attendee_preview);
        // Avatars are cached in memory and on disk, show default_profile while loading, are
        // stretched to the view, and are decoded as RGB_565, which uses 2 bytes per pixel and has
        // no alpha.
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(width / 2)).cacheInMemory(true)
                .cacheOnDisc(true).showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        newFont = Typeface.createFromAsset(context.getAssets(), "Brilatec-Icons.ttf");
        app = (BrilatecApplication) context.getApplicationContext();
    }

    /**
     * Only swaps the list reference. Nothing is notified here, so rows keep their current binding
     * until a notify call or rebind happens.
     */
    public void setItems(ArrayList<Question> questionsList) {
        this.questionsList = questionsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the constructor's layout for a question, or the loading layout for a
        // placeholder. getItemViewType only ever returns these two codes.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            return new ViewHolder(v);
        } else if (viewType == VIEW_PROG) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_progress_item, parent, false);
            return new ProgressViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // With no payload, the superclass forwards to the two-argument onBindViewHolder for a full
        // bind. With a Question as the first payload, only the vote count text is rewritten, and
        // listeners, avatar and colours are left as they were.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {

            if (payloads.get(0) instanceof Question) {

                if (holder instanceof ViewHolder) {
                    final ViewHolder viewHolder = (ViewHolder) holder;
                    Question currentQuestion = (Question) payloads.get(0);

                    String votesCount;
                    // R.string.vote is used only for a count of exactly 1, so 0 and 2 both take
                    // R.string.votes.
                    if (currentQuestion.getVotes_count() == 1) {
                        votesCount = currentQuestion.getVotes_count() + " " + context.getString(R.string.vote);
                    } else {
                        votesCount = currentQuestion.getVotes_count() + " " + context.getString(R.string.votes);
                    }
                    viewHolder.questionVoteCount.setText(votesCount);

                }

            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // A ViewHolder is created only for VIEW_ITEM, which getItemViewType returns only for
            // non-null entries.
            final Question currentQuestion = questionsList.get(position);

            if (currentQuestion != null) {
                if (currentQuestion.getAuthor() != null) {

                    UserV2 user = currentQuestion.getAuthor();
                    viewHolder.authorName.setText(user.getName());
                    imageLoader.displayImage(user.getAvatar().getLarge(), viewHolder.authorAvatar, circleOptions);
                    viewHolder.authorCompany.setVisibility(View.VISIBLE);

                    // Subtitle rule: with both title and company it reads "Title at Company", with
                    // only one it shows that one, and with neither the line is hidden. Visibility
                    // was reset to VISIBLE just above because a reused holder may still be GONE
                    // from an earlier row.
                    if (UtilFunctions.stringIsNotEmpty(user.getTitle()) && UtilFunctions.stringIsNotEmpty(user.getCompany())) {
                        viewHolder.authorCompany.setText(user.getTitle() + " at " + user.getCompany());
                    } else if (UtilFunctions.stringIsNotEmpty(user.getTitle()) && UtilFunctions.stringIsEmpty(user.getCompany())) {
                        viewHolder.authorCompany.setText(user.getTitle());
                    } else if (UtilFunctions.stringIsEmpty(user.getTitle()) && UtilFunctions.stringIsNotEmpty(user.getCompany())) {
                        viewHolder.authorCompany.setText(user.getCompany());
                    } else {
                        viewHolder.authorCompany.setVisibility(View.GONE);
                    }

                }
                viewHolder.questionBody.setText(currentQuestion.getDescription());

                String votesCount;
                if (currentQuestion.getVotes_count() == 1) {
                    votesCount = currentQuestion.getVotes_count() + " " + context.getString(R.string.vote);
                } else {
                    votesCount = currentQuestion.getVotes_count() + " " + context.getString(R.string.votes);
                }
                viewHolder.questionVoteCount.setText(votesCount);
                viewHolder.questionTime.setText(DateUtils.getRelativeTimeSpanString(currentQuestion.getCreated_at_timestamp()));

            }

            // Set on every bind so the icon glyph renders from the custom font whichever layout
            // the holder came from.
            viewHolder.upVoteIcon.setTypeface(newFont);

            // The icon colour shows vote state: theme1 when the user has voted, gray otherwise. It
            // is set on every bind because reused holders keep the previous row's colour.
            if (currentQuestion.is_voted()) {
                viewHolder.upVoteIcon.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.theme1)));
            } else {
                viewHolder.upVoteIcon.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.gray)));
            }

            viewHolder.upVoteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guest path: records a pending action with id "qna" and this question's id,
                    // opens the login dialog, and returns without sending any vote.
                    if (UserStatus.getInstance(context).isGuest()) {
                        JSONObject actionValue = new JSONObject();
                        try {
                            actionValue.put("id", "qna");
                            actionValue.put("value", currentQuestion.getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        openGuestDialogActivity(GuestActionsType.VOTE_QUESTION.getValue(), actionValue.toString(), context.getString(R.string.vote_question));
                        return;
                    }

                    // Disabling the icon blocks repeat taps while the request runs. The callback
                    // re-enables it whether the call succeeded or failed.
                    viewHolder.upVoteIcon.setEnabled(false);

                    // Toggle: a voted question sends 0 to withdraw the vote, and an unvoted one
                    // sends 1.
                    final int value = currentQuestion.is_voted() ? 0 : 1;
                    final EditDiscussionVoteService voteservice = new EditDiscussionVoteService(context, currentQuestion.getId(), value);
                    voteservice.setTaskCallbackListener(new TaskCallBack() {
                        @Override
                        public void TaskCallBack(boolean succeed) {
                            viewHolder.upVoteIcon.setEnabled(true);
                            if (succeed) {

                                // Replaces the item with the server's copy of the question at its
                                // current position, then redraws the whole list from it. If the
                                // question is no longer listed, the result is dropped.
                                int index = questionsList.indexOf(currentQuestion);
                                if (index < 0)
                                    return;
                                questionsList.set(index, voteservice.getQuestion());
                                notifyDataSetChanged();

                                // Analytics fire only when the server copy comes back voted, so
                                // withdrawing a vote sends no event. The colour and count are also
                                // written straight to the captured holder, alongside the redraw
                                // that notifyDataSetChanged schedules.
                                if (voteservice.getQuestion().is_voted()) {
                                    tracingEventUpVoteQuestion(voteservice.getQuestion().getId());
                                    viewHolder.upVoteIcon.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.theme1)));
                                } else {
                                    viewHolder.upVoteIcon.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.gray)));
                                }

                                String votesCount;
                                // The count comes from the server copy stored just above.
                                if (voteservice.getQuestion().getVotes_count() == 1) {
                                    votesCount = voteservice.getQuestion().getVotes_count() + " " + context.getString(R.string.vote);
                                } else {
                                    votesCount = voteservice.getQuestion().getVotes_count() + " " + context.getString(R.string.votes);
                                }

                                viewHolder.questionVoteCount.setText(votesCount);
                            }
                        }
                    });

                    // Without a network connection, the request is never executed, so the callback
                    // never runs and the icon is enabled again here.
                    if (UtilFunctions.isNetworkAvailable(context)) {
                        voteservice.execute();
                    } else {
                        viewHolder.upVoteIcon.setEnabled(true);
                        UtilFunctions.noInternetMessage(context);
                    }
                }
            });

            // getAuthor() is checked for null here, as it is earlier in this method.
            final Intent intent = new Intent(context, UserEventCardActivity.class);
            if (currentQuestion.getAuthor() != null)
                intent.putExtra(context.getString(R.string.user), currentQuestion.getAuthor().getId());
            intent.putExtra(context.getString(R.string.event_id), eventId);


            // The author's name, avatar and company all start the same Intent built above. For a
            // guest, each of these taps does nothing.
            viewHolder.authorName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!UserStatus.getInstance(context).isGuest())
                        context.startActivity(intent);
                }
            });

            viewHolder.authorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!UserStatus.getInstance(context).isGuest())
                        context.startActivity(intent);
                }
            });

            // A tap anywhere else on the card passes the Question captured at bind time to the
            // listener, if one is set.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mQuestionClickListener != null)
                        mQuestionClickListener.onQuestionClick(currentQuestion);

                }
            });

            viewHolder.authorCompany.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserStatus.getInstance(context).isGuest())
                        context.startActivity(intent);
                }
            });
        } else {

            // Tints the spinner with theme1. From KitKat on, the LightingColorFilter's multiply
            // 0xFF000000 zeroes the drawable's RGB channels and then adds theme1, so every visible
            // pixel becomes theme1 while its alpha is kept. Older versions multiply the drawable
            // by theme1 with PorterDuff instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                ((ProgressViewHolder) holder).progressBar.getIndeterminateDrawable().
                        setColorFilter(new LightingColorFilter(0xFF000000, context.getResources().getColor(R.color.theme1)));
            } else {
                ((ProgressViewHolder) holder).progressBar.getIndeterminateDrawable().
                        setColorFilter(context.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
            }

            ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The context must be an Activity for this cast. The dialog is opened first, and then the
     * action type and value are stored through Guest.setAction.
     */
    private void openGuestDialogActivity(String actionType, String actionValue, String message) {
        GuestManager.getInstance().openGuestLoginDialog((Activity) context, message, true);
        Guest.setAction(actionType, actionValue);
    }

    @Override
    public int getItemCount() {
        // Counts null placeholders as well, so a loading row takes up its own position.
        return questionsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes a loading row. Anything else becomes a question card.
        return questionsList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }


    /**
     * Caches the card's subviews once per inflated view. upVoteIcon is the text view with id
     * fab_text, which shows a glyph from the icon font.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView authorAvatar;
        private TextView upVoteIcon;
        private TextView authorName;
        private TextView authorCompany;
        private TextView questionBody;
        private TextView questionTime;
        private TextView questionVoteCount;
        private TextView questionStatus;


        public ViewHolder(View view) {
            super(view);
            authorAvatar = (ImageView) view.findViewById(R.id.author_avatar);
            upVoteIcon = (TextView) view.findViewById(R.id.fab_text);
            authorName = (TextView) view.findViewById(R.id.author_name);
            authorCompany = (TextView) view.findViewById(R.id.author_company);
            questionBody = (TextView) view.findViewById(R.id.question_body);
            questionTime = (TextView) view.findViewById(R.id.question_time);
            questionVoteCount = (TextView) view.findViewById(R.id.question_vote_count);
            questionStatus = (TextView) view.findViewById(R.id.question_state);
        }
    }

    /**
     * Loading row holder. The bar starts hidden and is made visible in onBindViewHolder.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends an "UpVote Question" event carrying the event, session and question ids. Any
     * exception, including JSON errors, is printed and swallowed, so a tracking failure never
     * stops the vote UI update that follows.
     */
    private void tracingEventUpVoteQuestion(String questionId) {
        try {
            MixpanelUtil mixPanelObj = new MixpanelUtil(context);

            JSONObject mixPanelDefinedProperties = new JSONObject();
            mixPanelDefinedProperties.put("Event ID", eventId);
            mixPanelDefinedProperties.put("App ID", "YOUR_APP_ID");
            mixPanelDefinedProperties.put("Session ID", sessionId);
            mixPanelDefinedProperties.put("Session Name", sessionName);
            mixPanelDefinedProperties.put("Question ID", questionId);

            mixPanelObj.trackEvent("UpVote Question", mixPanelDefinedProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces any earlier listener. Passing null turns card taps off.
     */
    public void setOnQuestionClickListener(QuestionClickListener mQuestionClickListener) {
        this.mQuestionClickListener = mQuestionClickListener;
    }

    public interface QuestionClickListener {
        void onQuestionClick(Question bookmarkataks);
    }

}
