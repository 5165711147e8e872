/*
 * Hides the soft keyboard, using the view's window token, when the URL box loses focus. Gaining
 * focus does nothing here.
 */
package com.zennolor.pavc.viera.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/*package*/final class UrlFocusChangeListener implements View.OnFocusChangeListener
{
    final BrowserModeActivity activity;
    
    /*package*/UrlFocusChangeListener(BrowserModeActivity inActivity)
    {
        activity = inActivity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus)
    {
        if (!hasFocus)
        {
            InputMethodManager mgr = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
