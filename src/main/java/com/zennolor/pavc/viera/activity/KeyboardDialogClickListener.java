package com.zennolor.pavc.viera.activity;

import android.content.DialogInterface;

/**
 * Dialog click listener that appends the chosen item to the typed text and
 * sends the result
 */
final class KeyboardDialogClickListener implements DialogInterface.OnClickListener
{
    final KeyboardActivity activity;

    private final String[] items;

    /*package*/KeyboardDialogClickListener(KeyboardActivity inActivity, String[] inItems)
    {
        activity = inActivity;
        items = inItems;
    }

    @Override
    public final void onClick(DialogInterface dialog, int idx)
    {
        // The chosen item is appended to the typed text. idx must be a valid index into items.
        String text = activity.editText.getText().toString() + items[idx];
        activity.editText.setText("");

        // The box is cleared before sending, so the sent text is the saved copy.
        activity.remote.sendString(text);

        ((TabBaseActivity) activity.getParent()).returnToMode(6);
    }

}
