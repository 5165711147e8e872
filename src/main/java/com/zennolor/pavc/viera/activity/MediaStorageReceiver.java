package com.zennolor.pavc.viera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.AbsListView;

import com.zennolor.pavc.viera.activity.state.ViewMode;
import com.zennolor.pavc.viera.common.ContentItem;

import java.io.File;

/**
 * Receiver that reloads the Downloads folder listing and restores the
 * selected item
 */
/*package*/final class MediaStorageReceiver extends BroadcastReceiver
{
    final DmsDmcActivity activity;

    /*package*/MediaStorageReceiver(DmsDmcActivity inActivity)
    {
        activity = inActivity;
    }
    
    /**
     * Select the item whose URI matches the scroll target path
     */
    private void selectCurrentItem(AbsListView listView)
    {
        // Find the item with the matching path to the previously
        // selected item
        int targetIndex = -1;
        
        int count = listView.getCount();
        
        for (int i = 0; i < count; ++i)
        {
            ContentItem choice = (ContentItem) listView.getItemAtPosition(i);
            if (choice.getUri().equals(activity.scrollTargetPath))
            {
                targetIndex = i;
                break;
            }
        }
        
        // Scroll to the target position
        if (targetIndex >= 0)
        {
            listView.setSelection(targetIndex);
        }
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // set the placeStatus in the BrowseState Object
        activity.browseState.setPlaceStatus(5);
        File rootDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Only when no path is set yet, both current and back paths start at the Downloads root. A
        // cancel under status 5 then has a path to restore.
        if (activity.browseState.getCurrentPath() == null)
        {
            activity.browseState.setCurrentPath(rootDirectory.getPath());
            activity.browseState.setBackCurrentPath(rootDirectory.getPath());
        }
        // load the folder listing
        String downloadsPath = rootDirectory.getPath();
        // Kind 5 matches the place status set above.
        BrowseRequest cmd = new BrowseRequest(5, downloadsPath);
        activity.loadFileList(cmd);
        // Selection runs right after loadFileList returns. It finds the item only if the view
        // already holds the new list.
        if (activity.detectListGridStatus() == ViewMode.LIST)
        {
            selectCurrentItem(activity.listView);
        }
        else
        {
            selectCurrentItem(activity.gridView);
        }
    }

}
