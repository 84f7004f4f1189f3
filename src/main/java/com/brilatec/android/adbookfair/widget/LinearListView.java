/*
 * Shows every item of an Adapter as a direct child of a LinearLayout, with no view recycling.
 * setAdapter registers the inner observer, which rebuilds all children whenever the adapter
 * reports a change and removes them on invalidation. Item clicks go to the optional listener along
 * with the item's position.
 */
package com.brilatec.android.adbookfair.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import com.brilatec.android.adbookfair.R;

public class LinearListView extends LinearLayout {

	/**
	 * Optional; clicks are ignored while it is null.
	 */
	LinearListViewListener _listener;
	Adapter adapter;
	Observer observer = new Observer(this);
	

	public LinearListView(Context context) {
		this(context, null);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinearListViewListener(LinearListViewListener linearListViewListener) {
		_listener = linearListViewListener;
	}
	
	private View loadSeparator(){
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    return vi.inflate(R.layout.separator, null, false);
	}

	/**
	 * Unregisters the previous adapter first so it stops rebuilding this view. The new adapter
	 * must be non-null, and the immediate onChanged call fills the children right away.
	 */
	public void setAdapter(Adapter adapter) {
		if(this.adapter !=null)	this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		observer.onChanged();
	}
	
	private class Observer extends DataSetObserver{

		LinearListView context;
		public Observer(LinearListView context){
			this.context = context;
		}
		@Override
		public void onChanged() {
			context.removeAllViews();
			for (int i = 0; i < context.adapter.getCount(); i++) {
				final View v = context.adapter.getView(i, null, context);
				// The position stored as the tag is read back on click, so the third item reports
				// 2.
				v.setTag(i);
				addView(v);
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (_listener != null) {
							_listener.onItemClick(adapter, v, (Integer) v.getTag());
						}
					}
				});
				if(i + 1 != context.adapter.getCount()) {
				}
			
			}
			super.onChanged();
		}


		@Override
		public void onInvalidated() {
			context.removeAllViews();
			super.onInvalidated();
		}
		
	}

	

}
