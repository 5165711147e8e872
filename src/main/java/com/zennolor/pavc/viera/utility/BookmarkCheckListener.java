package com.zennolor.pavc.viera.utility;

import android.widget.CompoundButton;

import com.zennolor.pavc.viera.common.MediaInfo;

/*
<BookmarkCheckListener>

Provides a listener that marks bookmarks active in the list
Details:
- Sets the bookmark active when its checkbox is checked
- Implements onCheckChangeListener
*/

final class BookmarkCheckListener implements CompoundButton.OnCheckedChangeListener {
	final BookmarkListAdapter adapter;
	/**
	 * Fixed when the row is bound. It indexes adapter.items until getView binds a new listener.
	 */
	private final int position;

// <BookmarkCheckListener>
// Description:
// Constructor
// Parameters:
// adapter = bookmark list adapter
// position = position of checkbox
// </BookmarkCheckListener>
	BookmarkCheckListener(final BookmarkListAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}
// <onCheckChanged>
// Description:
// Tells when the checkbox of the bookmarks has been toggled
// Parameters:
// buttonView = the buttone pressed
// isChecked = true if the bookmark is active
// Notes:
// None
// </onCheckChanged>
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// setChecked in getView also triggers this, writing the item's own state back unchanged.
		if (adapter.items != null) {
			((MediaInfo)adapter.items.get(position)).setActive(isChecked);
		}
	}
}
