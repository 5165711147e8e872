/*
 * Shows the soft keyboard for the keyboard activity's text box, unless the activity's paused flag
 * is set when the runnable runs.
 */
package com.zennolor.pavc.viera.activity;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

/*package*/final class ShowKeyboardRunnable implements Runnable
{
    final KeyboardActivity activity;
    
    /*package*/ShowKeyboardRunnable(KeyboardActivity inActivity)
    {
        activity = inActivity;
    }

    @Override
    public final void run()
    {
        if (!activity.paused)
        {
            InputMethodManager mgr = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        
            mgr.showSoftInput(activity.editText, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
