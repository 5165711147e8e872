/*
 * Handles the user cancelling the list-loading progress dialog. It stops the load task, restores
 * the place status saved before the load, and resets the path label and the list or grid
 * visibility to match. It reads and writes the activity's browseState and view fields directly, so
 * listLoadTask must be set whenever this dialog can be cancelled.
 */
package com.zennolor.pavc.viera.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zennolor.pavc.viera.activity.state.ViewMode;
import com.zennolor.pavc.viera.nrc.R;

/**
 * Listener to handle cancel events coming from the progress dialogs to respond
 * to the user canceling loading the list
 */
/*package*/final class DmsCancelListener implements DialogInterface.OnCancelListener
{
    final DmsDmcActivity activity;
    
    /*package*/DmsCancelListener(DmsDmcActivity inActivity)
    {
        super();
        activity = inActivity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.listLoadTask.cancel(true);

        // Rolls the place status back to the saved back value, so the branches below label the
        // place that was shown before the cancelled load.
        activity.browseState.setPlaceStatus(activity.browseState.getBackPlaceStatus());
        TextView tvFilePath = (TextView) activity.findViewById(R.id.dms_file_path);

        // Place 5 restores the saved back path and shows it. Places 3, 4 and 2 show folderNames
        // entries 0, 1 and 2, and place 1 shows a fixed label. Any other status leaves the label
        // as it was.
        if (activity.browseState.getPlaceStatus() == 5)
        {
            activity.browseState.setCurrentPath(activity.browseState.getBackCurrentPath());
            tvFilePath.setText(activity.browseState.getCurrentPath());
        }
        else if (activity.browseState.getPlaceStatus() == 3)
        {
            tvFilePath.setText(DmsDmcActivity.folderNames[0]);
        }
        else if (activity.browseState.getPlaceStatus() == 4)
        {
            tvFilePath.setText(DmsDmcActivity.folderNames[1]);
        }
        else if (activity.browseState.getPlaceStatus() == 2)
        {
            tvFilePath.setText(DmsDmcActivity.folderNames[2]);
        }
        else if (activity.browseState.getPlaceStatus() == 1)
        {
            tvFilePath.setText("MediaController");
        }

        // Shows whichever of the list or grid matches the current view mode. The other is made
        // invisible rather than gone, so it keeps its layout space.
        if (activity.listGridStatus == ViewMode.GRID)
        {
            activity.listView.setVisibility(View.INVISIBLE);
            activity.gridView.setVisibility(View.VISIBLE);
        }
        else
        {
            activity.listView.setVisibility(View.VISIBLE);
            activity.gridView.setVisibility(View.INVISIBLE);
        }
    }

}
