package com.zennolor.pavc.viera.activity;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Action listener for the keyboard activity to handle enabling or disabling the
 * send button depending on whether the text box is empty
 */
/*package*/final class KeyboardEditorActionListener implements TextView.OnEditorActionListener
{
    final KeyboardActivity activity;
    
    /*package*/KeyboardEditorActionListener(KeyboardActivity inActivity)
    {
        activity = inActivity;
    }
    
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Send is enabled only while the box has text.
        if (v.getText().length() == 0)
        {
            activity.sendButton.setEnabled(false);
        }
        else
        {
            activity.sendButton.setEnabled(true);
        }
        // Returning false leaves the default editor action in place.
        return false;
    }
}
