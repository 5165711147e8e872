/*
 * Builds its screen in code from a single TextView holding a fixed message, with no layout
 * resource and no input handling.
 */
package com.zennolor.pavc.viera.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zennolor.pavc.viera.common.BaseActivity;

/**
 * This activity shows a plain text placeholder.
 */
public class ErrorAcitivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = new TextView(this);
        textView.setText("This is ErrorActivity");

        setContentView(textView);
    }

}
