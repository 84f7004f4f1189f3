/*
 * Feeds question cards to a ListView-style ArrayAdapter, reusing each recycled CardView through a
 * ViewHolder kept in its tag. Each card shows the author, a title/company line, the body, a bare
 * vote count, a relative time, and a status label only for answered questions. Tapping the upvote
 * icon sends the toggled value through EditDiscussionVoteService; on success the local Question's
 * voted flag is flipped and its count moved by one. Card taps go to an optional
 * QuestionClickListener, while taps on the author's name or avatar open the author's event card.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class QuestionsPreviewAdapter extends ArrayAdapter<Question> {

    private Context context;
    private int resource;
    /**
     * The same list passed to the ArrayAdapter superclass. getCount, getItem and getView all read
     * this field, so setItems changes what the adapter reports.
     */
    private ArrayList<Question> questionsList;
    private String eventId;
    private boolean ended = false;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions circleOptions;
    private Typeface newFont;
    BrilatecApplication app;
    private QuestionClickListener mQuestionClickListener;

    int width;

    /**
     * The resource must inflate to a CardView, because getView casts the inflated root to one.
     */
    public QuestionsPreviewAdapter(Context context, int resource,
                                   ArrayList<Question> questionsList, String eventId, boolean ended) {
        super(context, resource, questionsList);
        this.context = context;
        this.resource = resource;
        this.questionsList = questionsList;
        this.eventId = eventId;
        this.ended = ended;

        width = context.getResources().getDimensionPixelSize(
                R.dimen.attendee_preview);
        imageLoader = ImageLoader.getInstance();
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(width / 2))
                .cacheInMemory(true).cacheOnDisc(true)
                .showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        newFont = Typeface.createFromAsset(context.getAssets(), "Brilatec-Icons.ttf");
        app = (BrilatecApplication) context.getApplicationContext();

    }

    @Override
    public int getCount() {
        return questionsList.size();
    }

    @Override
    public Question getItem(final int position) {
        return questionsList.get(position);
    }

    /**
     * Reuses convertView and its tagged holder when one is supplied. Otherwise it inflates the
     * layout without a parent and tags the new view with a fresh holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardView view;
        ViewHolder holder;
        if (convertView == null) {
            view = (CardView) View.inflate(context, resource, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = (CardView) convertView;
            holder = (ViewHolder) view.getTag();
        }

        final Question currentQuestion = questionsList.get(position);

        if (currentQuestion != null) {
            if (currentQuestion.getAuthor() != null) {

                UserV2 user = currentQuestion.getAuthor();
                holder.authorName.setText(currentQuestion.getAuthor().getName());
                holder.authorCompany.setVisibility(View.VISIBLE);

                // Subtitle rule: "Title at Company" when both are set, just the one that is
                // present otherwise, and hidden when both are empty. The line is made VISIBLE
                // first because reused views may have hidden it.
                if (UtilFunctions.stringIsNotEmpty(user.getTitle()) && UtilFunctions.stringIsNotEmpty(user.getCompany())) {
                    holder.authorCompany.setText(user.getTitle() + " at " + user.getCompany());
                } else if (UtilFunctions.stringIsNotEmpty(user.getTitle()) && UtilFunctions.stringIsEmpty(user.getCompany())) {
                    holder.authorCompany.setText(user.getTitle());
                } else if (UtilFunctions.stringIsEmpty(user.getTitle()) && UtilFunctions.stringIsNotEmpty(user.getCompany())) {
                    holder.authorCompany.setText(user.getCompany());
                } else {
                    holder.authorCompany.setVisibility(View.GONE);
                }

                imageLoader.displayImage(currentQuestion.getAuthor().getAvatar().getLarge(), holder.authorAvatar, circleOptions);
            }
            holder.questionBody.setText(currentQuestion.getDescription());
            // Only the number is shown here, with no vote/votes label.
            holder.questionVoteCount.setText(currentQuestion.getVotes_count() + "");
            holder.questionTime.setText(DateUtils.getRelativeTimeSpanString(currentQuestion.getCreated_at_timestamp()));

        }

        holder.upVoteIcon.setTypeface(newFont);

        // theme1 marks a question the user has voted on, gray one they have not. It is reset on
        // each call because views are reused.
        if (currentQuestion.is_voted()) {
            holder.upVoteIcon.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.theme1)));
        } else {
            holder.upVoteIcon.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.gray)));
        }

        final ViewHolder finalHolder = holder;
        holder.upVoteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the local Question is adjusted by one instead of being replaced from
                // the server, so 4 votes unvoted becomes 5 voted, and 5 voted becomes 4 unvoted. A
                // failed call leaves the flag, count and colour unchanged.
                final int value = currentQuestion.is_voted() ? 0 : 1;
                final EditDiscussionVoteService voteservice = new EditDiscussionVoteService(context, currentQuestion.getId(), value);
                voteservice.setTaskCallbackListener(new TaskCallBack() {
                    @Override
                    public void TaskCallBack(boolean succeed) {
                        if (succeed) {
                            if (value == 1) {
                                currentQuestion.setIs_voted(true);
                                currentQuestion.setVotes_count(currentQuestion.getVotes_count() + 1);
                                finalHolder.upVoteIcon.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.theme1)));
                                finalHolder.questionVoteCount.setText(currentQuestion.getVotes_count()+"");
                            } else {
                                currentQuestion.setIs_voted(false);
                                currentQuestion.setVotes_count(currentQuestion.getVotes_count() - 1);
                                finalHolder.upVoteIcon.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.gray)));
                                finalHolder.questionVoteCount.setText(currentQuestion.getVotes_count()+"");
                            }
                        }
                    }
                });
                voteservice.execute();
            }
        });

        // The status label shows only when the status equals QuestionState.ANSWERED's value. It is
        // set back to GONE otherwise so a reused view does not carry the label over.
        if(currentQuestion.getStatus().equals(QuestionState.ANSWERED.getValue())) {
            holder.questionStatus.setVisibility(View.VISIBLE);
        }else {
            holder.questionStatus.setVisibility(View.GONE);
        }

        // Tapping the card passes this row's Question to the listener, if one is set.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mQuestionClickListener!=null)
                    mQuestionClickListener.onQuestionClick(currentQuestion);
            }
        });

        // One Intent per call, carrying the author id and event id, shared by the name and avatar
        // listeners below.
        final Intent intent = new Intent(context, UserEventCardActivity.class);
        intent.putExtra(context.getString(R.string.user), currentQuestion.getAuthor().getId());
        intent.putExtra(context.getString(R.string.event_id), eventId);

        holder.authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(intent);
            }
        });

        holder.authorAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * A plain holder stored as the CardView's tag, so the findViewById lookups run only when a
     * view is first inflated.
     */
    private class ViewHolder {
        private ImageView authorAvatar;
        private TextView upVoteIcon;
        private TextView authorName;
        private TextView authorCompany;
        private TextView questionBody;
        private TextView questionTime;
        private TextView questionVoteCount;
        private TextView questionStatus;

        public ViewHolder(View view) {
            authorAvatar = (ImageView) view.findViewById(R.id.author_avatar);
            upVoteIcon = (TextView) view.findViewById(R.id.fab_text);
            authorName = (TextView) view.findViewById(R.id.author_name);
            authorCompany = (TextView) view.findViewById(R.id.author_company);
            questionBody = (TextView) view.findViewById(R.id.question_body);
            questionTime = (TextView) view.findViewById(R.id.question_time);
            questionVoteCount = (TextView) view.findViewById(R.id.question_vote_count);
            questionStatus = (TextView)view.findViewById(R.id.question_state);
        }
    }

    /**
     * Swaps the list that getCount, getItem and getView read. This method does not notify the
     * adapter.
     */
    public void setItems(ArrayList<Question> questionsList) {
        this.questionsList = questionsList;
    }

    public void setOnQuestionClickListener(QuestionClickListener mQuestionClickListener) {
        this.mQuestionClickListener = mQuestionClickListener;
    }

    public interface QuestionClickListener {
        void onQuestionClick(Question bookmarkataks);
    }
}
