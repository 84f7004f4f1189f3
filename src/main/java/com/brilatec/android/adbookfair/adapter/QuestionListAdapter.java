/*
 * Shows a list of Question objects in a RecyclerView, where a null entry is drawn as a
 * loading-progress row and every other entry is drawn as a question card. A full bind fills in the
 * author's name, avatar and title line, the question text, its relative time, its vote count and
 * colour, the answered badge, and a delete control that only the logged-in author sees. A partial
 * bind with a Question payload refreshes only the vote count, the vote colour and the badge.
 * Tapping vote sends a toggle request through EditDiscussionVoteService; on success the server's
 * Question replaces the list entry and upvotes are reported to analytics. Taps on a question and
 * on delete are passed to listeners set through the two setters.
 */
package com.brilatec.android.adbookfair.adapter;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.UserEventCardActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.Question;
import com.brilatec.android.adbookfair.data.QuestionState;
import com.brilatec.android.adbookfair.data.UserV2;
import com.brilatec.android.adbookfair.retrofitservices.EditDiscussionVoteService;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder returns null for any other
     * value.
     */
    private final int VIEW_ITEM = 1;
    BrilatecApplication app;
    private Context context;
    private int resource;
    /**
     * Held by reference, not copied, so the caller and the vote callback change the same list; a
     * null element marks the loading row.
     */
    private ArrayList<Question> questionsList;
    private Typeface newFont;
    private int VIEW_PROG = 0;
    private ImageLoader imageLoader;
    /**
     * Avatar size in pixels; half of it is used as the corner radius, so square avatars are drawn
     * as circles.
     */
    private int width;
    private DisplayImageOptions circleOptions;
    QuestionClickListener mQuestionClickListener;
    DeleteQuestionClickListener mDeleteQuestionClickListener;

    private String eventId;
    private String sessionId;
    private String sessionName;

    public QuestionListAdapter(Context context, int resource, ArrayList<Question> questionsList, String eventId, String sessionId, String sessionName) {
        this.context = context;
        this.resource = resource;
        this.questionsList = questionsList;
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.sessionName = sessionName;
        imageLoader = ImageLoader.getInstance();
        width = context.getResources().getDimensionPixelSize(R.dimen.attendee_preview);
        // For example, if attendee_preview resolves to 48px, the radius is 24 and a 48px image
        // becomes a full circle. Images are cached in memory and on disk, default_profile shows
        // while loading, and RGB_565 uses two bytes per pixel instead of four.
        circleOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(width / 2)).cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.default_profile).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The icon font is loaded once per adapter and reused on every bind for the delete and
        // vote glyphs.
        newFont = Typeface.createFromAsset(context.getAssets(), "Brilatec-Icons.ttf");
        // Used only to check whether the logged-in user wrote a question; the cast needs the
        // application context to be a BrilatecApplication.
        app = (BrilatecApplication)context.getApplicationContext();
    }
    /**
     * Replaces the backing list without notifying the RecyclerView, so the caller must trigger a
     * refresh afterwards.
     */
    public void setItems(ArrayList<Question> items){
        this.questionsList = items;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(resource, viewGroup, false);
            viewHolder = new ViewHolder(v);
        } else if (viewType == VIEW_PROG) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.loading_progress_item, viewGroup, false);
            viewHolder = new ProgressViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

        if (!payloads.isEmpty()) {
            if (payloads.get(0) instanceof Question) {

                if(holder instanceof ViewHolder) {
                    ViewHolder viewItemHolder = (ViewHolder) holder;
                    Question updatedItem = (Question) payloads.get(0);
                    // Vote label: a count of 1 takes the singular string, any other count, 0
                    // included, takes the plural.
                    String voteCount = updatedItem.getVotes_count() == 1 ? updatedItem.getVotes_count() + context.getString(R.string.vote) : updatedItem.getVotes_count() + context.getString(R.string.votes);
                    viewItemHolder.questionVoteCount.setText(voteCount);
                    if (updatedItem.is_voted()) {
                        viewItemHolder.questionVote.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.theme1)));
                    } else {
                        viewItemHolder.questionVote.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.gray)));
                    }
                    // The ANSWERED badge is shown only when the payload's status string equals the
                    // ANSWERED state value; otherwise it is removed from the layout.
                    if(((Question) payloads.get(0)).getStatus().equals(QuestionState.ANSWERED.getValue())){
                        viewItemHolder.questionStatus.setVisibility(View.VISIBLE);
                    }else {
                        viewItemHolder.questionStatus.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            super.onBindViewHolder(holder, position, payloads);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final Question currentQuestion = questionsList.get(position);
            // A null entry should reach the progress holder instead; this guard keeps a question
            // row from reading fields off null.
            if (currentQuestion == null)
                return;
            viewHolder.deleteIcon.setTypeface(newFont);
            // When the author is null, the whole author block is skipped and the name, avatar and
            // title views keep what they showed before.
            if (currentQuestion.getAuthor() != null) {
                UserV2 currentQuestionAuthor = currentQuestion.getAuthor();
                viewHolder.authorName.setText(currentQuestionAuthor.getName());
                imageLoader.displayImage(currentQuestionAuthor.getAvatar().getLarge(), viewHolder.authorAvatar, circleOptions);
                // Visibility is reset first because a recycled row may still be GONE from an
                // author who had no title or company.
                viewHolder.authorCompany.setVisibility(View.VISIBLE);
                // Title and company both present gives "Title at Company"; with only one, that one
                // is shown alone; with neither, the line is hidden.
                if (UtilFunctions.stringIsNotEmpty(currentQuestionAuthor.getTitle()) && UtilFunctions.stringIsNotEmpty(currentQuestionAuthor.getCompany())) {
                    viewHolder.authorCompany.setText(currentQuestionAuthor.getTitle() + " at " + currentQuestionAuthor.getCompany());
                } else if (UtilFunctions.stringIsNotEmpty(currentQuestionAuthor.getTitle()) && UtilFunctions.stringIsEmpty(currentQuestionAuthor.getCompany())) {
                    viewHolder.authorCompany.setText(currentQuestionAuthor.getTitle());
                } else if (UtilFunctions.stringIsEmpty(currentQuestionAuthor.getTitle()) && UtilFunctions.stringIsNotEmpty(currentQuestionAuthor.getCompany())) {
                    viewHolder.authorCompany.setText(currentQuestionAuthor.getCompany());
                } else {
                    viewHolder.authorCompany.setVisibility(View.GONE);
                }
            }
            viewHolder.questionBody.setText(currentQuestion.getDescription());
            // Same singular/plural rule as the payload bind, with a space between the number and
            // the word, e.g. 3 becomes "3 " plus the plural string.
            String votesCount = currentQuestion.getVotes_count() == 1 ? currentQuestion.getVotes_count() + " " + context.getString(R.string.vote) : currentQuestion.getVotes_count() + " " + context.getString(R.string.votes);
            viewHolder.questionVoteCount.setText(votesCount);
            viewHolder.questionTime.setText(DateUtils.getRelativeTimeSpanString(currentQuestion.getCreated_at_timestamp()));
            viewHolder.questionVote.setTypeface(newFont);

            if (currentQuestion.is_voted()) {
                viewHolder.questionVote.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.theme1)));
            } else {
                viewHolder.questionVote.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.gray)));
            }
            viewHolder.questionVote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled so repeated taps can't send overlapping requests; the
                    // success/failure callback and the offline branch both enable it again.
                    viewHolder.questionVote.setEnabled(false);
                    // Toggle: vote if not yet voted, otherwise remove the vote
                    boolean isVoted = currentQuestion.is_voted() ? false : true;
                    // isVoted is the requested new state: 1 asks to add the user's vote, 0 asks to
                    // remove it.
                    final EditDiscussionVoteService voteservice = new EditDiscussionVoteService(context, currentQuestion.getId(), isVoted ? 1 : 0);
                    voteservice.setTaskCallbackListener(new TaskCallBack() {
                        @Override
                        public void TaskCallBack(boolean result) {
                            // Re-enabled whatever the result, so a failed request leaves the
                            // button usable.
                            viewHolder.questionVote.setEnabled(true);
                            if (result) {
                                // The list may have been cleared or swapped since the tap. In that
                                // case indexOf (which uses Question.equals) finds nothing, and the
                                // response is dropped rather than written to a wrong position.
                                if (questionsList.isEmpty())
                                    return;
                                // The server's copy of the question replaces the entry for this
                                // question at its current position. The count and colour
                                // then come from the server response, not from a local increment.
                                int index = questionsList.indexOf(currentQuestion);
                                if (index < 0)
                                    return;
                                questionsList.set(index, voteservice.getQuestion());
                                // Rebinds every row from the updated list. The holder is then also
                                // set directly from the response, so the tapped row shows the
                                // server's state even before that rebind runs.
                                notifyDataSetChanged();
                                if (voteservice.getQuestion().is_voted()) {
                                    // Only a change to the voted state is tracked; removing a vote
                                    // sends no analytics event.
                                    tracingEventUpVoteQuestion(voteservice.getQuestion().getId());
                                    viewHolder.questionVote.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.theme1)));
                                } else {
                                    viewHolder.questionVote.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.gray)));
                                }
                                String votesCount = voteservice.getQuestion().getVotes_count() == 1 ? voteservice.getQuestion().getVotes_count() + " Vote" : voteservice.getQuestion().getVotes_count() + " Votes";
                                viewHolder.questionVoteCount.setText(votesCount);
                            }
                        }
                    });
                    // With no network the request is never run, so the callback never fires; this
                    // branch enables the button again itself and shows the no-internet message.
                    if (UtilFunctions.isNetworkAvailable(context)) {
                        voteservice.execute();
                    } else {
                        viewHolder.questionVote.setEnabled(true);
                        UtilFunctions.noInternetMessage(context);
                    }

                }
            });
            // Delete taps are only forwarded; removing the item from the list and the server is
            // left to the listener, and nothing happens when no listener is set.
            viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    if (mDeleteQuestionClickListener != null)
                        mDeleteQuestionClickListener.onDeleteQuestionClick(currentQuestion);
                }
            });

            // Same answered-badge rule as the payload bind, this time applied to the list entry.
            if(currentQuestion.getStatus().equals(QuestionState.ANSWERED.getValue())){
                viewHolder.questionStatus.setVisibility(View.VISIBLE);
            }else {
                viewHolder.questionStatus.setVisibility(View.GONE);
            }

            // isAuthor stays false when the author is missing, which hides the delete control for
            // that row.
            boolean isAuthor = false;
            if(currentQuestion != null && currentQuestion.getAuthor() != null)
                isAuthor = app.isLoggedInUser(currentQuestion.getAuthor().getId());

            // One intent per bind carries the author id and event id, and it is shared by the name
            // and avatar taps. When the author is null it has no user extra.
            final Intent intent = new Intent(context, UserEventCardActivity.class);

                // Only the question's author may delete it
                if(isAuthor)
                    viewHolder.deleteLayout.setVisibility(View.VISIBLE);
                else
                    viewHolder.deleteLayout.setVisibility(View.GONE);
                if (currentQuestion.getAuthor() != null)
                    intent.putExtra(context.getString(R.string.user), currentQuestion.getAuthor().getId());
                intent.putExtra(context.getString(R.string.event_id), eventId);
                viewHolder.authorName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(intent);
                    }
                });
                viewHolder.authorAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(intent);
                    }
                });
            // A tap anywhere on the row passes the captured question to the click listener, if one
            // is set.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mQuestionClickListener != null)
                        mQuestionClickListener.onQuestionClick(currentQuestion);
                }
            });
        } else {
            // On API 19 and up, LightingColorFilter multiplies each RGB channel by zero and then
            // adds theme1, so the spinner takes the exact theme colour. Older versions tint it
            // with a MULTIPLY PorterDuff filter instead.
            if (Build.VERSION.SDK_INT >= 19) {
                ((ProgressViewHolder) holder).progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, context.getResources().getColor(R.color.theme1)));
            } else {
                ((ProgressViewHolder) holder).progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
            }
            ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // The count includes null loading rows, so a list with one trailing null shows one
        // progress row after the questions.
        return questionsList.size();
    }

    // A null entry in the list stands for the loading indicator row
    @Override
    public int getItemViewType(int position) {
        return questionsList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Caches a question row's child views once per inflation, so binds skip findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView authorAvatar;
        private TextView authorName;
        private TextView authorCompany;
        private TextView questionBody;
        private TextView questionTime;
        private TextView questionVoteCount;
        private TextView questionVote;
        private TextView questionStatus;
        private TextView deleteIcon;
        LinearLayout deleteLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            authorAvatar = (ImageView) itemView.findViewById(R.id.author_avatar);
            questionVote = (TextView) itemView.findViewById(R.id.fab_text);
            authorName = (TextView) itemView.findViewById(R.id.author_name);
            authorCompany = (TextView) itemView.findViewById(R.id.author_company);
            questionBody = (TextView) itemView.findViewById(R.id.question_body);
            questionTime = (TextView) itemView.findViewById(R.id.question_time);
            questionVoteCount = (TextView) itemView.findViewById(R.id.question_vote_count);
            questionStatus = (TextView) itemView.findViewById(R.id.question_state);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.delete_container);
            deleteIcon = (TextView) itemView.findViewById(R.id.delete_icon);
        }
    }

    /**
     * Holds the spinner of the loading row; it starts hidden here and is made visible on each
     * progress bind.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends an "UpVote Question" event with the adapter's event, session and question ids. Any
     * exception from building the properties or from tracking is caught here, so it never reaches
     * the vote callback.
     */
    private void tracingEventUpVoteQuestion(String questionId) {
        try {
            MixpanelUtil mixpanel = new MixpanelUtil(context);
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);
            props.put("App ID", "YOUR_APP_ID");
            props.put("Session ID", sessionId);
            props.put("Session Name", sessionName);
            props.put("Question ID", questionId);
            mixpanel.trackEvent("UpVote Question", props);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off forwarding of question taps.
     */
    public void setOnQuestionClickListener(QuestionClickListener listener) {
        this.mQuestionClickListener = listener;
    }
    /**
     * Replaces any earlier delete listener; passing null makes the delete control do nothing.
     */
    public void setOnDeleteQuestionClickListener(DeleteQuestionClickListener listener){
        this.mDeleteQuestionClickListener = listener;
    }

    /**
     * Gets the Question bound to the row that was tapped.
     */
    public interface QuestionClickListener {
        void onQuestionClick(Question question);
    }
    /**
     * Gets the Question whose delete control was tapped; that control is visible only to the
     * question's author.
     */
    public interface DeleteQuestionClickListener{
        void onDeleteQuestionClick(Question question);
    }
}
