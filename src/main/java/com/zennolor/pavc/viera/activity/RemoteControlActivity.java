/*
 * Shows remote control pages in a ViewPager and keeps the parent tab activity in step with the
 * page shown. onCreate builds the pages from the settings and attaches RemoteControlPageListener,
 * which records currentPage. On resume and on refresh, applyPendingPage either jumps to the page
 * at RegionConfig's group count or returns to the page remembered before that jump.
 * applyPendingPage casts the parent to TabBaseActivity without checking its type.
 */
package com.zennolor.pavc.viera.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.common.ErrorToast;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.PageViewAdapter;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

/**
 * Remote control pages shown in a swipeable pager.
 */
public class RemoteControlActivity extends BaseActivity
{
    /**
     * Index of the page last selected. RemoteControlPageListener writes it, and it is read when
     * syncing the tab indicator and when remembering a page.
     */
    int currentPage = 0;
    private ViewPager viewPager;
    private PageViewAdapter pagerAdapter;
    /**
     * Page to restore on the next apply, where -1 means there is none. It starts at 0, so the
     * first apply without the input flag shows page 0.
     */
    private int pendingPage = 0;
    /**
     * Number of page groups built in onCreate; only counts of 5 or 6 update the parent's mode
     * indicator.
     */
    private int groupCount = 0;

    private ViewPager.OnPageChangeListener pageListener = new RemoteControlPageListener(this);

    /**
     * If the parent allows input, this clears that flag, remembers the current page and jumps to
     * the group-count page. Otherwise it returns once to any remembered page and then clears it.
     * Example: on page 2 with input allowed, pendingPage becomes 2. The next call moves back to
     * page 2 and sets pendingPage to -1.
     */
    private void applyPendingPage()
    {
        if (((TabBaseActivity) getParent()).isInputAllowed())
        {
            // Remember the current page so it can be restored on the next call
            ((TabBaseActivity) getParent()).clearInputAllowed();
            pendingPage = currentPage;

            viewPager.setCurrentItem(RegionConfig.getInstance().getGroupCount());
        }
        else if (pendingPage >= 0)
        {
            viewPager.setCurrentItem(pendingPage);
            pendingPage = -1;
        }
    }

    /**
     * default method for activity class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scroll_layout);

        // set up the pagers
        pagerAdapter = new PageViewAdapter();

        // Each group from the settings becomes one pager page, in array order.
        ViewGroup[] groups = settings.createViews(this);
        groupCount = groups.length;
        pagerAdapter.setPageGroups(groups);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageListener);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        applyPendingPage();

        syncTabWithParent();

        // During a device search the screen is closed. Otherwise error code 39 is shown on every
        // resume.
        if (getApplication() instanceof VieraRemoteApplication
                && ((VieraRemoteApplication) getApplication()).isSearching())
        {
            finish();
        }
        else
        {
            new ErrorToast(this).showError(39);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Only a parent that is a TabBaseActivity gets its page indicator hidden.
        if (this.getParent() instanceof TabBaseActivity)
        {
            TabBaseActivity parent = (TabBaseActivity) this.getParent();
            parent.hidePageIndicator();
        }
    }

    /**
     * Sends the group count and current page to the parent's mode indicator. This happens only for
     * 5 or 6 groups and a TabBaseActivity parent.
     */
    final void syncTabWithParent()
    {
        if (groupCount == 5 || groupCount == 6)
        {
            if (getParent() instanceof TabBaseActivity)
            {
                ((TabBaseActivity) getParent()).setModeIndicatorImage(groupCount, currentPage);
            }
        }
    }

    @Override
    public final void onRefresh()
    {
        super.onRefresh();
        applyPendingPage();
    }
}
