/*
 * Bookmark list screen that loads saved name/URL pairs into a list adapter, lets the user add,
 * mark and delete entries, and returns a chosen URL to its caller. Each MediaInfo row keeps the
 * name in its uri field and the URL in its title field, and loadBookmarks, onPause and onItemClick
 * all rely on that layout. onCreate must create the adapter before loadBookmarks, which fills it.
 * onPause copies the adapter back into bookmarkStore and serializes it to a private file. In edit
 * mode the add and edit buttons give way to a delete button, and back leaves edit mode before it
 * leaves the screen.
 */
package com.zennolor.pavc.viera.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AtomicFile;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.common.ErrorToast;
import com.zennolor.pavc.viera.common.LocaleListener;
import com.zennolor.pavc.viera.common.MediaInfo;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.common.StringPairList;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.BookmarkListAdapter;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is the implementation of the Bookmark Activity
 * extends Base Activity and this class is used to display, 
 * edit and add bookmarks. 
 *
 */

public class BookmarkActivity extends BaseActivity implements DialogInterface.OnClickListener,
		View.OnClickListener, AdapterView.OnItemClickListener, LocaleListener {

	private ListView listView;

	private ImageButton addButton = null;
	private ImageButton editButton = null;
	private ImageButton deleteButton = null;
	private ImageButton backButton = null;

	/**
	 * Prefill values for the add dialog, taken from the launching intent's extras; either may be
	 * null.
	 */
	private String initialUrl = null;
	private String initialName = null;

	/**
	 * Fields of the most recent add dialog; both stay null until the add button is first pressed,
	 * which is why the dialog callback checks them.
	 */
	private EditText nameEdit = null;
	private EditText urlEdit = null;
	
	/**
	 * Holds the rows shown, and is the working copy of the bookmarks while the screen is open.
	 */
	private BookmarkListAdapter adapter = null;
	
	/**
	 * Serializable mirror of the list, used only for file reading and writing; a successful load
	 * replaces it, and each pause rebuilds it from the adapter.
	 */
	private StringPairList bookmarkStore = null;

	
	/**
	 * This function is used for controlling the Bookmark GUI's Add, Edit & Delete 
	 * button visibility depending upon the user selected mode.
	 * @param editMode - if it's true, only the delete button is shown; 
	 * otherwise the add and edit buttons are shown
	 */
	private void setEditMode(boolean editMode) {
		// Edit mode makes add INVISIBLE, so it keeps its space, and removes edit with GONE; normal
		// mode removes delete the same way.
		if(editMode) {
			addButton.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
		}
		else {
			addButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
		}
	}
	
	
	/**
     * This function is used for getting bookmark list from the file system.
	 */
	private void loadBookmarks() {
		try (FileInputStream s = new AtomicFile(getFileStreamPath("BookmarkData.dat")).openRead();	// This is stored each time when the onPause is called. 
        	ObjectInputStream ois = new ObjectInputStream(s)) {
        	// On success the read object replaces the empty list set in onCreate.
        	bookmarkStore = (StringPairList)ois.readObject();
		} catch(Exception e) {
			/* When no bookmark file can be read, add Google
			 * as a default bookmark.
			 */
			MediaInfo info = new MediaInfo();
			// Any read failure, a missing file included, leaves bookmarkStore as the empty list
			// from onCreate; as in every row, the uri holds the name and the title holds the URL.
			info.setUri("Google");
			info.setTitle("http://www.google.com");
			adapter.add(info);
			return;
		}
		// Rows are added in stored order, so the list matches the order onPause wrote.
		int count = bookmarkStore.getCount();
		for(int i = 0; i < count; i++) {
			final String name = bookmarkStore.getNameAt(i);
			final String url = bookmarkStore.getValueAt(i);
			final MediaInfo item = new MediaInfo();
			item.setUri(name);
			item.setTitle(url);
			adapter.add(item);
		}
	}

	/**
	 * This function is used for removing the list items from the listview.
	 */
	private void deleteSelected() {
		// Walks from the end so a removal does not shift rows not yet visited: with rows 0 to 3
		// and rows 1 and 2 marked, i=3 stays, i=2 and i=1 go, i=0 stays.
		for(int i = adapter.getCount() - 1; i >= 0; i--) {
			final MediaInfo item = (MediaInfo)adapter.getItem(i);
			if(item.isActive()) {
				adapter.remove(item);
			}
		}
	}
	
	@Override
	public final void onLocaleChanged() {
		// Registered with the application monitor in onCreate; any locale change closes the
		// screen.
		finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the add dialog uses this listener, and which names the button pressed; cancel adds
		// nothing.
		switch(which) {
		case DialogInterface.BUTTON_POSITIVE:
			if(nameEdit != null && urlEdit != null) {
				final String name = nameEdit.getText().toString();
				final String url = urlEdit.getText().toString();
				final MediaInfo item = new MediaInfo();
				item.setUri(name);
				item.setTitle(url);
				// New rows start unmarked so a later delete pass skips them.
				item.setActive(false);
				adapter.add(item);
				listView.invalidate();
			}
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		if(view instanceof ImageButton) {
			if(view == addButton) {
				final int count = adapter.getCount();
				// At 500 or more rows the add button is ignored without any message.
				if(count >= 500) {
					// No more than 500 bookmarks can be registered.
					return;
				}
				LayoutInflater factory = LayoutInflater.from(this);
				final View dialogView = factory.inflate(R.layout.bookmark_add_dialog, null);
				
				nameEdit = (EditText)dialogView.findViewById(R.id.edittextBookmarkAddName);
				nameEdit.setText(initialName);
				
				urlEdit = (EditText)dialogView.findViewById(R.id.edittextBookmarkAddURL);
				urlEdit.setText(initialUrl);

				TextView name_text = (TextView)dialogView.findViewById(R.id.text_bookmark);
				// Dialog labels come from RegionConfig by index, so they follow the current
				// region's text.
				name_text.setText(RegionConfig.getInstance().getLocationName(this, 26));
				TextView location_text = (TextView)dialogView.findViewById(R.id.text_bookmark_location);
				location_text.setText(RegionConfig.getInstance().getLocationName(this, 27));
			
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(RegionConfig.getInstance().getLocationName(this, 25));
				dialog.setView(dialogView);
				// Both dialog buttons come back to onClick(DialogInterface, int) on this activity.
				dialog.setPositiveButton(RegionConfig.getInstance().getLocationName(this, 50), this);
				dialog.setNegativeButton(RegionConfig.getInstance().getLocationName(this, 51), this);
				dialog.show();
			}
			else if(view == editButton) {
				(new ErrorToast(this)).showError(42);
				// invalidateViews rebuilds every row view, so each row redraws in delete mode.
				adapter.setDeleteMode(true);
				listView.invalidateViews();
				setEditMode(true);
			}
			else if(view == deleteButton) {
				// Rows are removed first, then the screen returns to normal mode.
				deleteSelected();
				adapter.setDeleteMode(false);
				setEditMode(false);
				listView.invalidateViews();
			}
			else if(view == backButton) {
				// The delete button's visibility stands in for the edit-mode flag: in edit mode
				// back drops all marks and stays on the list, otherwise it closes the screen with
				// RESULT_CANCELED.
				if(deleteButton.getVisibility() == View.VISIBLE) {
					adapter.setDeleteMode(false);
					adapter.uncheckAll();
					setEditMode(false);
					listView.invalidateViews();
				}
				else {
					final Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, as the platform rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.bookmark);

		addButton = (ImageButton)findViewById(R.id.btn_bookmark_add);
		editButton = (ImageButton)findViewById(R.id.btn_bookmark_edit);
		deleteButton = (ImageButton)findViewById(R.id.btn_bookmark_delete);
		backButton = (ImageButton)findViewById(R.id.btn_bookmark_back);

		addButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		listView = (ListView)findViewById(R.id.bookmarkListView);
		// Starts in normal mode whatever visibilities the layout declares.
		setEditMode(false);

		final List<MediaInfo> array = new ArrayList<MediaInfo>();
		// The adapter has to exist before loadBookmarks, whose fallback path adds to it directly.
		adapter = new BookmarkListAdapter(this, array);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		final Intent intent = getIntent();
		initialUrl = intent.getStringExtra("key_bookmark_url");
		initialName = intent.getStringExtra("key_bookmark_name");

		// Kept non-null so onPause can clear and refill it even when loading fails.
		bookmarkStore = new StringPairList();
		loadBookmarks();
		listView.invalidate();

		final VieraRemoteApplication app = (VieraRemoteApplication)getApplication();
		// Paired with removeListener in onDestroy; this registration is what drives
		// onLocaleChanged.
		app.getMonitor().addListener(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		final VieraRemoteApplication app = (VieraRemoteApplication)getApplication();
		app.getMonitor().removeListener(this);
	}

	@Override
	public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent,
			  View view, int position, long id) {
		// The row's title, which holds the URL, goes back under the "URL" extra that
		// BrowserModeActivity.onActivityResult reads.
		final MediaInfo item = (MediaInfo)adapter.getItem(position);
		if(item != null) {
			final Intent intent = new Intent();
			intent.putExtra("URL", item.getTitle());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Rebuilt from the adapter on each pause, so every add and delete since the last pause is
		// saved in list order.
		bookmarkStore.clear();
		
		final int count = adapter.getCount();
		for(int i = 0; i < count; i++) {
			final MediaInfo item = (MediaInfo)adapter.getItem(i);
			bookmarkStore.add(item.getUri(), item.getTitle());
		}
		
		// The file is replaced whole or not at all, so a write cut short leaves the last one.
		final AtomicFile file = new AtomicFile(getFileStreamPath("BookmarkData.dat"));
		FileOutputStream s = null;
		try {
	        s = file.startWrite();	// This is read back by loadBookmarks().
	        ObjectOutputStream oos = new ObjectOutputStream(s);
	        oos.writeObject(bookmarkStore);
	        oos.flush();
	        file.finishWrite(s);
		} catch(Exception e) {
			// On any error, serialization included, the half-written file is dropped and the error
			// is only logged.
			file.failWrite(s);
			e.printStackTrace();
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishing here still runs onPause, so the list is saved before the screen closes.
		if((getApplication() instanceof VieraRemoteApplication)
				&& ((VieraRemoteApplication) getApplication()).isSearching()) {
			this.finish();
		}		
	}
	
}
