/*
 * Stand-in for the UAMP sample's RadioSelectActivity, which the app opens from IntentHelper and
 * which is not part of this project: a plain screen with a title.
 */
package com.example.android.uamp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class RadioSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Radio");
        title.setGravity(Gravity.CENTER);
        setContentView(title);
    }
}
