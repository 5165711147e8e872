/*
 * Handles editor actions from the URL box. On the Go action, it loads the typed text into the web
 * view exactly as typed, hides the soft keyboard and reports the action as handled. For any other
 * action it returns false, so the default handling continues.
 */
package com.zennolor.pavc.viera.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/*package*/final class UrlEditorActionListener
        implements TextView.OnEditorActionListener
{
    final BrowserModeActivity activity;
    
    /*package*/UrlEditorActionListener(BrowserModeActivity inActivity)
    {
        activity = inActivity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent)
    {
        boolean processed = false;
        
        if (actionId == EditorInfo.IME_ACTION_GO)
        {
            // Go to the URL typed in, when the go key is pressed
            activity.webView.loadUrl(view.getText().toString());
            
            InputMethodManager mgr = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A flag of 0 hides the keyboard with no extra conditions.
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            
            processed = true;
        }
        
        return processed;
    }
}
