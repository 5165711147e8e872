/*
 * Closes the game pad screen on click. It returns RESULT_CANCELED with an empty Intent to any
 * caller that started it for a result.
 */
package com.zennolor.pavc.viera.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/*package*/final class GamePadCloseListener implements View.OnClickListener
{
    final GamePadActivity activity;
    
    /*package*/GamePadCloseListener(GamePadActivity inActivity)
    {
        activity = inActivity;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public final void onClick(View view)
    {
        Intent data = new Intent();
        activity.setResult(Activity.RESULT_CANCELED, data);
        activity.finish();
    }

}
