/*
 * Shows the caregivers information screen under a header title. Its back, call and subscribe
 * buttons share one click listener that switches on the view id. Back finishes, call places a
 * phone call only when CALL_PHONE is granted, and subscribe opens SubscribeActivity.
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

public class CareGiversActivity extends Activity {

    /**
     * The switch covers the three ids wired in onCreate; any other view reaching this listener is
     * ignored.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_call_life_bottom:
                    Intent callIntent = new Intent(Intent.ACTION_CALL);

                    callIntent.setData(Uri.parse("tel:"+ "18005550100"));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Without a granted CALL_PHONE permission the call intent is never started,
                    // and the tap has no visible effect.
                    if (ActivityCompat.checkSelfPermission(CareGiversActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                    }

                    break;
                case R.id.btn_subscribe:
                    // SubscribeActivity opens on top of this screen, which stays in the back
                    // stack, so back returns here.
                    Intent intent = new Intent(getApplicationContext(), SubscribeActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_care_givers);

        TextView title_text = findViewById(R.id.title_text);
        title_text.setText("Caregivers");

        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        ImageButton btn_subscribe = findViewById(R.id.btn_subscribe);
        ImageButton btn_call_info = findViewById(R.id.btn_call_life_bottom);

        btn_back.setOnClickListener(listener);
        btn_call_info.setOnClickListener(listener);
        btn_subscribe.setOnClickListener(listener);

    }
}
