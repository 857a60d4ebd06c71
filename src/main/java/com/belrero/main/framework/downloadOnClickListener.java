/*
 * Click listener for a row's download button: it tints the button red, lets the adapter delete or
 * download the item, then redraws the list so the icon updates.
 */
package com.belrero.main.framework;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

class downloadOnClickListener implements View.OnClickListener {
	ContentItem item;
	VideoListAdapter adapter;
	
	public downloadOnClickListener(ContentItem contentItem, VideoListAdapter videoListAdapter) {
		item = contentItem;
		adapter = videoListAdapter;
	}
	
	@Override
	public void onClick(View v) {
		v.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		adapter.onDownloadButtonClick(item);
		adapter.notifyDataSetChanged();
	}
	
}
