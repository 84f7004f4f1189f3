/*
 * Renders one ticket's questions as a RecyclerView form in which each row has a label, an optional
 * hint and an answer widget: an EditText, a Spinner or a CompoundButtonGroup. getItemViewType maps
 * each question's type string to a number, onCreateViewHolder inflates the layout for that number,
 * and onBindViewHolder fills the row and records the answer widget as a TicketQuestionView. The
 * records are kept in ticketQuestionViewList, with at most one entry per position, tracked through
 * questionViewsByPosition. Each time the last position is bound, that list is passed to the
 * listener together with the ticket's ids and its buyer-only flag.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.TicketOrderAnswersHelperClass;
import com.brilatec.android.adbookfair.data.TicketQuestionView;
import com.brilatec.android.adbookfair.data.TicketQuestions;
import com.brilatec.android.adbookfair.util.OnTicketQuestionViewsListener;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.CompoundButtonGroup;

import java.util.ArrayList;
import java.util.List;

public class TicketQuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the collected answer widgets each time the last row is bound; when it is null,
     * binding still works but nothing is reported.
     */
    private OnTicketQuestionViewsListener onTicketQuestionViewsListener;
    private final String asterisk = "*";
    /**
     * Answer widgets in the order their rows were last bound, not in question order;
     * addQuestionView is the only place this list changes.
     */
    private ArrayList<TicketQuestionView> ticketQuestionViewList;
    /**
     * Position to the entry that position currently has in ticketQuestionViewList, so a rebind can
     * find the older entry and drop it.
     */
    private final SparseArray<TicketQuestionView> questionViewsByPosition = new SparseArray<>();

    /**
     * Pairs each server type string with a view type number. The numbers start at 1, so 0 from
     * getItemViewType means the type string matched none of these.
     */
    private enum QuestionTypes {
        TEXT("text", 1), PARAGRAPH("textarea", 2), DROP_DOWN("dropdown", 3), CHECK_BOX("checkboxes", 4), RADIO_BUTTON("radio", 5);

        private final String value;
        private final int viewType;

        QuestionTypes(String value, int viewType) {
            this.value = value;
            this.viewType = viewType;
        }

        public String getValue() {
            return value;
        }

        public int getViewType() {
            return viewType;
        }
    }

    private TicketQuestions.Ticket ticket;
    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * Stores the ticket whose getQuestions() list drives the item count, the view types and
     * binding. The widget list starts empty and fills only as rows are bound.
     */
    TicketQuestionsAdapter(Context context, TicketQuestions.Ticket ticket, OnTicketQuestionViewsListener onTicketQuestionViewsListener) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.ticket = ticket;
        this.onTicketQuestionViewsListener = onTicketQuestionViewsListener;
        this.ticketQuestionViewList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type numbers come from QuestionTypes. Type 0 from getItemViewType matches no branch
        // and gets an empty placeholder row.
        return viewType == QuestionTypes.TEXT.getViewType() ? new TextViewHolder(layoutInflater.inflate(R.layout.text_question_type_ticket, parent, false))
                : viewType == QuestionTypes.PARAGRAPH.getViewType() ? new ParagraphViewHolder(layoutInflater.inflate(R.layout.paragraph_question_type_ticket, parent, false))
                : viewType == QuestionTypes.DROP_DOWN.getViewType() ? new DropDownViewHolder(layoutInflater.inflate(R.layout.drop_down_question_type_ticket, parent, false))
                : viewType == QuestionTypes.CHECK_BOX.getViewType() ? new CheckBoxViewHolder(layoutInflater.inflate(R.layout.check_box_question_type_ticket, parent, false))
                : viewType == QuestionTypes.RADIO_BUTTON.getViewType() ? new RadioButtonViewHolder(layoutInflater.inflate(R.layout.radio_button_question_type_ticket, parent, false))
                : new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // A holder marked not recyclable is not reused for another position, so a widget already
        // recorded for one question is not rebound to show a different question.
        holder.setIsRecyclable(false);
        // Positions index straight into the ticket's question list, the same list getItemCount and
        // getItemViewType read.
        TicketQuestions.Question question = ticket.getQuestions().get(position);

        if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = ((TextViewHolder) holder);
            // Required questions get a red superscript asterisk appended as HTML; the label itself
            // also goes through Html.fromHtml, so any markup in it is rendered.
            textViewHolder.label.setText(Html.fromHtml(question.isIsRequired() ? question.getLabel() + "<font color='#FF0000'><sup>*</sup></font>" : question.getLabel()));
            if (UtilFunctions.stringIsNotEmpty(question.getHint())) {
                textViewHolder.hint.setVisibility(View.VISIBLE);
                textViewHolder.hint.setText(question.getHint());
            } else {
                textViewHolder.hint.setVisibility(View.GONE);
            }

            // Each bind replaces the entry from an earlier bind of the same position, so a question
            // bound twice appears once in the list given to the listener.
            addQuestionView(position, new TicketQuestionView(question.getId(), textViewHolder.answerEditText,
                    question.isIsRequired(), question.getLabel().equalsIgnoreCase("E-mail")));

        } else if (holder instanceof ParagraphViewHolder) {
            ParagraphViewHolder paragraphViewHolder = ((ParagraphViewHolder) holder);
            paragraphViewHolder.label.setText(Html.fromHtml(question.isIsRequired() ? question.getLabel() + "<font color='#FF0000'><sup>*</sup></font>" : question.getLabel()));
            if (UtilFunctions.stringIsNotEmpty(question.getHint())) {
                paragraphViewHolder.hint.setVisibility(View.VISIBLE);
                paragraphViewHolder.hint.setText(question.getHint());
            } else {
                paragraphViewHolder.hint.setVisibility(View.GONE);
            }

            // Same record as the text row; the fourth argument is true only when the label equals
            // E-mail, ignoring case.
            addQuestionView(position, new TicketQuestionView(question.getId(), paragraphViewHolder.answerEditText,
                    question.isIsRequired(), question.getLabel().equalsIgnoreCase("E-mail")));

        } else if (holder instanceof DropDownViewHolder) {
            DropDownViewHolder dropDownViewHolder = ((DropDownViewHolder) holder);
            dropDownViewHolder.label.setText(Html.fromHtml(question.isIsRequired() ? question.getLabel() + "<font color='#FF0000'><sup>*</sup></font>" : question.getLabel()));
            if (UtilFunctions.stringIsNotEmpty(question.getHint())) {
                dropDownViewHolder.hint.setVisibility(View.VISIBLE);
                dropDownViewHolder.hint.setText(question.getHint());
            } else {
                dropDownViewHolder.hint.setVisibility(View.GONE);
            }

            // With null or empty options, no spinner adapter is set and no entry is recorded, so
            // this question is left out of the list sent to the listener.
            if (question.getOptions() != null && question.getOptions().size() > 0) {

                // A new WrapAdapter on each bind, whose rows can show an option over several
                // lines.
                dropDownViewHolder.answerSpinner.setAdapter(new WrapAdapter(context, question.getOptions()));

                addQuestionView(position, new TicketQuestionView(question.getId(), dropDownViewHolder.answerSpinner,
                        question.isIsRequired(), question.getLabel().equalsIgnoreCase("E-mail")));
            }
        } else if (holder instanceof CheckBoxViewHolder) {
            CheckBoxViewHolder checkBoxViewHolder = ((CheckBoxViewHolder) holder);
            checkBoxViewHolder.label.setText(Html.fromHtml(question.isIsRequired() ? question.getLabel() + "<font color='#FF0000'><sup>*</sup></font>" : question.getLabel()));
            if (UtilFunctions.stringIsNotEmpty(question.getHint())) {
                checkBoxViewHolder.hint.setVisibility(View.VISIBLE);
                checkBoxViewHolder.hint.setText(question.getHint());
            } else {
                checkBoxViewHolder.hint.setVisibility(View.GONE);
            }

            // Same rule as the drop-down: with null or empty options, the group gets no entries
            // and nothing is recorded.
            if (question.getOptions() != null && question.getOptions().size() > 0) {
                checkBoxViewHolder.answerCompoundButtonGroup.setEntries(question.getOptions());
                checkBoxViewHolder.answerCompoundButtonGroup.reDraw();

                addQuestionView(position, new TicketQuestionView(question.getId(), checkBoxViewHolder.answerCompoundButtonGroup,
                        question.isIsRequired(), question.getLabel().equalsIgnoreCase("E-mail")));
            }
        } else if (holder instanceof RadioButtonViewHolder) {
            RadioButtonViewHolder radioButtonViewHolder = ((RadioButtonViewHolder) holder);
            radioButtonViewHolder.label.setText(Html.fromHtml(question.isIsRequired() ? question.getLabel() + "<font color='#FF0000'><sup>*</sup></font>" : question.getLabel()));
            if (UtilFunctions.stringIsNotEmpty(question.getHint())) {
                radioButtonViewHolder.hint.setVisibility(View.VISIBLE);
                radioButtonViewHolder.hint.setText(question.getHint());
            } else {
                radioButtonViewHolder.hint.setVisibility(View.GONE);
            }

            if (question.getOptions() != null && question.getOptions().size() > 0) {
                radioButtonViewHolder.answerCompoundButtonGroup.setEntries(question.getOptions());
                radioButtonViewHolder.answerCompoundButtonGroup.reDraw();

                addQuestionView(position, new TicketQuestionView(question.getId(), radioButtonViewHolder.answerCompoundButtonGroup,
                        question.isIsRequired(), question.getLabel().equalsIgnoreCase("E-mail")));
            }
        }

        // This runs on every bind of the last row, for example after scrolling back to it, and the
        // list then holds entries only for positions bound so far. With zero questions it never
        // runs.
        if (position == getItemCount() - 1 && onTicketQuestionViewsListener != null) {
            //pass the collected views to the listener
            onTicketQuestionViewsListener.onTicketQuestionViewsListener(new TicketOrderAnswersHelperClass(ticket.getTicketId(), ticket.getTicketIds(), ticket.isBuyerOnlyAnswers(), ticketQuestionViewList));
        }
    }

    /**
     * Keeps one entry per position. For example, binding position 2 the first time appends its
     * view; binding it again removes the older object and appends the new one at the end, so list
     * order follows the most recent bind.
     */
    private void addQuestionView(int position, TicketQuestionView questionView) {
        TicketQuestionView previous = questionViewsByPosition.get(position);
        if (previous != null) {
            // ArrayList.remove(Object) removes the first element equal to previous, which drops
            // the stale record before the new one is added.
            ticketQuestionViewList.remove(previous);
        }
        questionViewsByPosition.put(position, questionView);
        ticketQuestionViewList.add(questionView);
    }

    @Override
    public int getItemCount() {
        // One row per question, so getQuestions() must not be null.
        return ticket.getQuestions().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type string is matched case-sensitively. For example, "textarea" gives 2, while
        // "Text" or any unlisted string gives 0, which gets the empty placeholder row and records
        // no answer widget.
        return ticket.getQuestions().get(position).getQuestionType().equals(QuestionTypes.TEXT.getValue()) ?
                QuestionTypes.TEXT.getViewType() :
                ticket.getQuestions().get(position).getQuestionType().equals(QuestionTypes.PARAGRAPH.getValue()) ?
                        QuestionTypes.PARAGRAPH.getViewType() :
                        ticket.getQuestions().get(position).getQuestionType().equals(QuestionTypes.DROP_DOWN.getValue()) ?
                                QuestionTypes.DROP_DOWN.getViewType() :
                                ticket.getQuestions().get(position).getQuestionType().equals(QuestionTypes.CHECK_BOX.getValue()) ?
                                        QuestionTypes.CHECK_BOX.getViewType() :
                                        ticket.getQuestions().get(position).getQuestionType().equals(QuestionTypes.RADIO_BUTTON.getValue()) ? QuestionTypes.RADIO_BUTTON.getViewType() : 0;
    }

    /**
     * Row for a single-line text answer; the label, input and hint are looked up by id once, when
     * the row is created.
     */
    private class TextViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        EditText answerEditText;
        TextView hint;

        TextViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label_text_view);
            answerEditText = (EditText) itemView.findViewById(R.id.text_edit_text);
            hint = (TextView) itemView.findViewById(R.id.hint_text_view);

        }
    }

    /**
     * Uses the same view ids as the text row but inflates the paragraph layout.
     */
    private class ParagraphViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        EditText answerEditText;
        TextView hint;

        ParagraphViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label_text_view);
            answerEditText = (EditText) itemView.findViewById(R.id.text_edit_text);
            hint = (TextView) itemView.findViewById(R.id.hint_text_view);
        }
    }

    /**
     * The spinner gets its adapter later, in onBindViewHolder, and only when the question has
     * options.
     */
    private class DropDownViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        Spinner answerSpinner;
        TextView hint;

        DropDownViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label_text_view);
            answerSpinner = (Spinner) itemView.findViewById(R.id.drop_down_spinner);
            hint = (TextView) itemView.findViewById(R.id.hint_text_view);
        }
    }

    /**
     * Check-box and radio rows share CompoundButtonGroup but look it up under different ids in
     * their own layouts.
     */
    private class CheckBoxViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        CompoundButtonGroup answerCompoundButtonGroup;
        TextView hint;

        CheckBoxViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label_text_view);
            answerCompoundButtonGroup = (CompoundButtonGroup) itemView.findViewById(R.id.check_box_compound_button_group);
            hint = (TextView) itemView.findViewById(R.id.hint_text_view);
        }
    }

    private class RadioButtonViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        CompoundButtonGroup answerCompoundButtonGroup;
        TextView hint;

        RadioButtonViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label_text_view);
            answerCompoundButtonGroup = (CompoundButtonGroup) itemView.findViewById(R.id.radio_compound_button_group);
            hint = (TextView) itemView.findViewById(R.id.hint_text_view);
        }
    }

    /**
     * Resource id 0 is passed to the superclass because both view methods below inflate
     * multiline_spinner_dropdown_item themselves.
     */
    private class WrapAdapter extends ArrayAdapter<String> {

        private List<String> mItems;
        private Context mContext;

        WrapAdapter(Context context, List<String> data) {
            super(context, 0, data);
            mContext = context;
            mItems = data;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.multiline_spinner_dropdown_item, parent, false);
                ViewHolder holder = new ViewHolder();
                // Expects the layout to contain a TextView with the id android.R.id.text1.
                holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
                holder.textView.setText(mItems.get(position));
                convertView.setTag(holder);
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                holder.textView.setText(mItems.get(position));
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            final TextView textView = (TextView) inflater
                    .inflate(R.layout.multiline_spinner_dropdown_item, parent, false);
            textView.setText(mItems.get(position));
            // Posted to the view's message queue, so it runs after this method returns; it turns
            // off single-line mode so long option text can wrap onto more lines.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setSingleLine(false);
                }
            });
            return textView;
        }

        class ViewHolder {
            TextView textView;
        }

    }
}
