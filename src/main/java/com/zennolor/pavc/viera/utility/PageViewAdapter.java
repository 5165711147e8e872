package com.zennolor.pavc.viera.utility;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/*
<PageViewAdapter>

Details:
- Adapter for viewpager
*/

public final class PageViewAdapter extends PagerAdapter {
	/**
	 * pageGroups holds every page. A non-null slot in pageViews marks a page that is currently
	 * attached to the pager.
	 */
	ViewGroup[] pageGroups;
	View[] pageViews;

// <getCount>
// Description:
// Determines the number of pages
// Parameters:
// None, use member variable
// Return:
// Number of pages
// Notes:
// None
// </getCount>
	@Override
	public final int getCount() {
		// setPageGroups must run before the pager asks for the count, because pageViews is null
		// until then.
		return pageViews.length;
	}
// <instantiateItem>
// Description:
// Called before a page is shown
// Parameters:
// view = the view
// position = position to instantiate
// Return:
// Object instantiated
// Notes:
// None
// </instantiateItem>
	@Override
	public final Object instantiateItem(final View view, final int position) {
		ViewPager pager = (ViewPager)view;
		// The page is added only when its slot is empty, so an attached page is never added to the
		// pager twice.
		if (pageViews[position] == null) {
			pageViews[position] = pageGroups[position];
			pager.addView(pageViews[position], 0);
		}
		// The view itself is the key object, which isViewFromObject compares by identity.
		return pageViews[position];
	}
// <destroyItem>
// Description:
// Called after a page is hidden
// Parameters:
// view = the view
// position = position to destroy
// object = the object to destroy
// Return:
// None
// Notes:
// None
// </destroyItem>
	@Override
	public final void destroyItem(final View view, final int position, final Object object) {
		((ViewPager)view).removeView((View)object);
		// Clearing the slot lets instantiateItem attach the same group again later.
		pageViews[position] = null;
	}

// <setPageGroups>
// Description:
// Takes in an array of page groups and sets up the views
// Parameters:
// pageGroups = the new page groups
// Return:
// None
// Notes:
// None
// </setPageGroups>
	public final void setPageGroups(final ViewGroup[] pageGroups) {
		this.pageGroups = new ViewGroup[pageGroups.length];
		// All slots start null, so each page is added on its first instantiateItem. getCount reads
		// this length.
		pageViews = new View[pageGroups.length];
		// The caller's array is stored as given, not copied.
		this.pageGroups = pageGroups;
	}

// <isViewFromObject>
// Description:
// Determines if the object represents the view
// Parameters:
// view = the view
// object = the object
// Return:
// True if view is from object, false otherwise
// Notes:
// None
// </isViewFromObject>
	@Override
	public final boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}
}
