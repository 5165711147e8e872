package com.zennolor.pavc.viera.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennolor.pavc.viera.common.MediaInfo;
import com.zennolor.pavc.viera.nrc.R;

import java.util.List;

/*
<BookmarkListAdapter>

Provides a special list adapter for the Bookmark
Details:
- Loads the layout of the bookmark list, with the name
- Provides and manages the checkboxes for the bookmarks
*/

public final class BookmarkListAdapter extends ArrayAdapter {
	private LayoutInflater inflater = null;
	private boolean deleteMode = false;
	/**
	 * The same list handed to ArrayAdapter. Package access so BookmarkCheckListener can update
	 * items through it.
	 */
	List items = null;

// <BookmarkListAdapter>
// Description:
// Constructor of class
// Parameters:
// context = the context given
// bookmarks = used to show the name of the bookmark
// Notes:
// None
// </BookmarkListAdapter>
	public BookmarkListAdapter(final Context context, final List bookmarks) {
		super(context, 0, bookmarks);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = bookmarks;
	}
	
// <uncheckAll>
// Description:
// Unchecks all of the bookmarks
// Parameters:
// None
// Notes:
// None
// </uncheckAll>
	public final void uncheckAll() {
		// Only the items' active flags change here. Visible checkboxes update after the caller
		// notifies the adapter.
		int size = items.size();
		for (int i=0; i< size; i++) {
			((MediaInfo)items.get(i)).setActive(false);
		}
	}

// <getView>
// Description:
// Given a position, it returns a view for that item
// Parameters:
// pos = position of the bookmark
// convertView = the view being converted
// parent = the parent view group
// Return:
// View of the bookmark
// Notes:
// None
// </getView>
	public final View getView(final int pos, final View convertView, final ViewGroup parent) {
		View view = convertView;
		MediaInfo mediaInfo = (MediaInfo)this.getItem(pos);
		if(view == null) {
			view = inflater.inflate(R.layout.bookmark_list, null);
		}
		((TextView)view.findViewById(R.id.textBookmarkName)).setText(mediaInfo.getUri());
		CheckBox checkbox = (CheckBox)view.findViewById(R.id.checkboxDeleteState);
		// The listener is replaced before setChecked, so a recycled row's old listener cannot
		// write this state into a different item.
		checkbox.setOnCheckedChangeListener(new BookmarkCheckListener(this, pos));
		checkbox.setChecked(mediaInfo.isActive());
		if (deleteMode) {
			checkbox.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the checkbox's space, so rows do not shift when delete mode toggles.
			checkbox.setVisibility(View.INVISIBLE);
		}
		return view;
	}

// <setDeleteMode>
// Description:
// Sets the visibility of the list
// Used to set the checkbox visible if user is in the delete list
// Parameters:
// delMode = bookmarks are in delete mode
// Notes:
// None
// </setDeleteMode>
	public final void setDeleteMode(final boolean delMode) {
		// Visible rows update only after the caller notifies the adapter.
		deleteMode = delMode;
	}
}
