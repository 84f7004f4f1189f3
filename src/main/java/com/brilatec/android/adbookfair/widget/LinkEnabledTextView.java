/*
 * Turns mentions, hashtags and link-like text in a string into clickable, non-underlined spans and
 * displays the result. Each gather method clears the shared link list, runs gatherLinks once per
 * pattern, then attaches every collected span and sets the text. Clicks go through InternalURLSpan
 * to whichever listener was set when the spans were built.
 */
package com.brilatec.android.adbookfair.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkEnabledTextView extends TextView {
	
	/**
	 * One optional listener per pattern; a null listener yields spans whose clicks do nothing.
	 */
	TextLinkClickListener mentionListener, hashtagListener, linkListener;
	Pattern screenNamePattern = Pattern.compile("(@[a-zA-Z0-9_]+)");
	Pattern hashTagsPattern = Pattern.compile("(#[a-zA-Z0-9_-]+)");
	Pattern hyperLinksPattern = Pattern.compile("(((https:[/][/]|http:[/][/]|www.)([a-z]|[A-Z]|[0-9]|[/.]|[~])*)|([a-zA-Z]+[:.][^\\s]+))");


	public LinkEnabledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	class Hyperlink {
		 int start;
		 int end;
		 CharSequence textSpan;
		 InternalURLSpan span;
	}
	
	/**
	 * Reused scratch list, cleared at the start of each gather call, so it holds only the last
	 * text's matches.
	 */
	private ArrayList<Hyperlink> listOfLinks = new ArrayList<Hyperlink>();
	
	public void gatherLinksForText(String text) {
		final SpannableString ss = new SpannableString(text);
		listOfLinks.clear();
		// The patterns run independently over the same text, so matches can overlap: in "a.b#c"
		// the hashtag span covers "#c" and the link span covers all of "a.b#c".
		gatherLinks(listOfLinks, ss, screenNamePattern, mentionListener);
		gatherLinks(listOfLinks, ss, hashTagsPattern, hashtagListener);
		gatherLinks(listOfLinks, ss, hyperLinksPattern, linkListener);
		for (int i = 0, l = listOfLinks.size(); i < l; i++) {
            Hyperlink item = listOfLinks.get(i);
            ss.setSpan(item.span, item.start, item.end, Spanned.SPAN_USER);
        }
		setText(ss);
	}
	
	public void gatherLinksWithoutMentionForText(String text) {
		final SpannableString ss = new SpannableString(text);
		listOfLinks.clear();
		gatherLinks(listOfLinks, ss, hashTagsPattern, hashtagListener);
		gatherLinks(listOfLinks, ss, hyperLinksPattern, linkListener);
		for (int i = 0, l = listOfLinks.size(); i < l; i++) {
            Hyperlink item = listOfLinks.get(i);
            ss.setSpan(item.span, item.start, item.end, Spanned.SPAN_USER);
		}
		setText(ss);
	}
	
	 public void setOnMentionClickListener(TextLinkClickListener listener) {
	        this.mentionListener = listener;
	}
	
	 public void setOnHashtagClickListener(TextLinkClickListener listener) {
	        this.hashtagListener = listener;
	}
	
	 public void setOnLinkClickListener(TextLinkClickListener listener) {
	        this.linkListener = listener;
	}

	/**
	 * Appends one Hyperlink per non-overlapping match of a single pattern, recording its start and
	 * end offsets and a span bound to the given listener.
	 */
	private final void gatherLinks(ArrayList<Hyperlink> links, Spannable s, Pattern pattern, TextLinkClickListener l) {
        // Matcher matching the pattern
        Matcher m = pattern.matcher(s);

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            Hyperlink link = new Hyperlink();
            link.textSpan = s.subSequence(start, end);
            // The listener is captured here, so listeners must be set before gathering; setting
            // one later leaves existing spans unchanged.
            link.span = new InternalURLSpan(link.textSpan.toString(), l);
            link.start = start;
            link.end = end;

            links.add(link);
        }
    }
	
	class InternalURLSpan extends ClickableSpan {
        private String clickedSpan;
        private TextLinkClickListener mListener;
        public InternalURLSpan(String clickedString, TextLinkClickListener listener) {
            clickedSpan   = clickedString;
            mListener = listener;
        }
        
        
        @Override
        public void onClick(View widget) {
        	
		    if (mListener != null) {
		        mListener.onTextLinkClick(widget, clickedSpan);
		    }
        }


		@Override
		public void updateDrawState(TextPaint tp) {
			super.updateDrawState(tp);
			// Keeps the superclass styling but removes its underline.
			tp.setUnderlineText(false);
		}

        
    }
	


}
