/*
 * Receives the adapter, the tapped child view and its position from LinearListView.
 */
package com.brilatec.android.adbookfair.widget;

import android.view.View;
import android.widget.Adapter;

public interface LinearListViewListener {
		public void onItemClick(Adapter adapter, View item, int position);
}
