package com.zennolor.pavc.viera.activity;

import com.zennolor.pavc.viera.utility.SoundEffects;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

/**
 * Listener class used to detect when the pager in the remote control activity
 * has moved to a new page
 */
/*package*/final class RemoteControlPageListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener
{
    final RemoteControlActivity activity;
    
    /*package*/RemoteControlPageListener(RemoteControlActivity inActivity)
    {
        activity = inActivity;
    }

    /**
     * Only records the page.
     */
    public final void recordPage(int page)
    {
        activity.currentPage = page;
    }
    
    /**
     * Records the page, resets the parent's pending input mode, and plays a sound if enabled. The
     * indicator sync comes last so it reads the new currentPage.
     */
    @Override
    public final void onPageSelected(int page)
    {
        activity.currentPage = page;

        if (activity.getParent() instanceof TabBaseActivity)
        {
            ((TabBaseActivity) activity.getParent()).resetPendingInputMode();
        }

        // Casts unchecked, so the application must be a VieraRemoteApplication.
        if (((VieraRemoteApplication) activity.getApplication()).isSoundEnabled())
        {
            // Play a sound when the page changes
            SoundEffects.playSound(SoundEffects.MODE_TRANSITION);
        }

        activity.syncTabWithParent();
    }
}
