/*
 * Shows the subscribe layout with a fixed title and a visible back button. Clicks on the back and
 * call buttons go through one shared listener that switches on the view id. Back finishes the
 * activity, and call builds an ACTION_CALL intent for a fixed number.
 */
package com.obmetia.lifealert.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Subscribe info screen with back and call actions.
 */
public class SubscribeActivity extends Activity {

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids other than these two pass through the switch with no effect.
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_call_life_bottom:
                    Intent callIntent = new Intent(Intent.ACTION_CALL);

                    callIntent.setData(Uri.parse("tel:"+ "18005550100"));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The call starts only when CALL_PHONE is already granted; otherwise the click
                    // does nothing, and no permission is requested here.
                    if (ActivityCompat.checkSelfPermission(SubscribeActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscribe);

        TextView title_text = findViewById(R.id.title_text);
        title_text.setText("Subscribe Today");

        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        ImageButton btn_call_info = findViewById(R.id.btn_call_life_bottom);

        btn_back.setOnClickListener(listener);
        btn_call_info.setOnClickListener(listener);
    }
}
