package com.bravinex.herotalkies.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.herotalkies.component.NetworkUtils;

/**
 * Shown over any screen when the device goes offline. Retry returns to that screen once a network
 * is back. It is not a BaseActivity, which would open this screen again while offline.
 */
public class NoInternetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setText("No internet connection");
        message.setGravity(Gravity.CENTER);
        root.addView(message);
        Button retry = new Button(this);
        retry.setText("Retry");
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isConnected(NoInternetActivity.this)) {
                    finish();
                } else {
                    Toast.makeText(NoInternetActivity.this, "Still offline", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(retry);
        setContentView(root);
    }
}
