package com.zennolor.pavc.viera.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher class used to handle enabling or disabling the send button and
 * passing the updated text to be sent
 */
/*package*/final class KeyboardTextWatcher implements TextWatcher
{
    final KeyboardActivity activity;

    /*package*/KeyboardTextWatcher(KeyboardActivity inActivity)
    {
        activity = inActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        if (editable.length() == 0)
        {
            activity.sendButton.setEnabled(false);
        }
        else
        {
            activity.sendButton.setEnabled(true);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        return;
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public final void onTextChanged(CharSequence sequence, int start, int before, int count)
    {
        // Outside numeric input, typed text stays in the box unsent.
        if (activity.numericInput)
        {
            String text = sequence.toString();
            // The whole box is sent and then cleared. Each change therefore sends only what was
            // typed since the last clear.
            activity.remote.sendString(text);

            // Temporarily remove the listener to clear the textbox without
            // causing an actual update
            activity.editText.removeTextChangedListener(this);

            activity.editText.setText("");

            // Re-enable the listener
            activity.editText.addTextChangedListener(this);
        }
    }
}
