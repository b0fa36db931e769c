/*
 * Guest home screen of six tiles, reached from CheckMemeberActivity after the user chooses not
 * member. Each tile is a layout holding a label and an icon, and all three views of a tile get the
 * same listener, so a tap anywhere on the tile does the same thing. The call-for-info tile places
 * a phone call; the other tiles open an about screen and the caregiver, sign-in, subscribe and
 * protection service activities.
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
import android.widget.TextView;

public class GuestDashboardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guest_dashboard_new);

        TextView title_text = findViewById(R.id.title_text);
        title_text.setText("Guest Dashboard");

        // The layout, its label and its icon are all wired to one listener, so the tile reacts the
        // same way wherever it is tapped.
        findViewById (R.id.relative_layout_Call_for_info).setOnClickListener(btnCallListener);
        findViewById (R.id.imgview_Call_for_info_text).setOnClickListener(btnCallListener);
        findViewById (R.id.imgview_Call_for_info).setOnClickListener(btnCallListener);

        findViewById (R.id.relative_layout_about).setOnClickListener(aboutListener);
        findViewById (R.id.imgview_about_text).setOnClickListener(aboutListener);
        findViewById (R.id.imgview_about).setOnClickListener(aboutListener);

        findViewById (R.id.relative_layout_caregiver).setOnClickListener(caregiverListener);
        findViewById (R.id.txtview_caregiver).setOnClickListener(caregiverListener);
        findViewById (R.id.imgview_caregiver).setOnClickListener(caregiverListener);

        findViewById (R.id.relative_layout_signin).setOnClickListener(signInListener);
        findViewById (R.id.txtview_signin).setOnClickListener(signInListener);
        findViewById (R.id.imgview_signin).setOnClickListener(signInListener);


        findViewById (R.id.relative_layout_subscribe_today).setOnClickListener(subscribeListener);
        findViewById (R.id.txtview_subscribe_today).setOnClickListener(subscribeListener);
        findViewById (R.id.imgview_subscribe_today).setOnClickListener(subscribeListener);

        findViewById (R.id.relative_layout_service).setOnClickListener(serviceListener);
        findViewById (R.id.txtview_service).setOnClickListener(serviceListener);
        findViewById (R.id.imgview_service).setOnClickListener(serviceListener);
    }

    /**
     * Listeners are instance fields, so they are initialized when the activity object is
     * constructed and are already non-null when onCreate attaches them.
     */
    View.OnClickListener btnCallListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Calls straight away, which needs the CALL_PHONE permission asked for in
            // CheckMemeberActivity; if it was denied, no call is placed.
            Intent callIntent = new Intent(Intent.ACTION_CALL);

            callIntent.setData(Uri.parse("tel:"+ "18005550100"));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ActivityCompat.checkSelfPermission(GuestDashboardActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            }

        }
    };

    /**
     * Each navigation listener starts a new activity on top of the dashboard without finishing it,
     * so back returns here.
     */
    View.OnClickListener aboutListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent5 = new Intent(GuestDashboardActivity.this, LifeAlertActivity.class);
            startActivity(intent5);
        }
    };

    View.OnClickListener signInListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Gives a guest the same sign-in screen that the member checkbox opens in
            // CheckMemeberActivity.
            Intent intent3 = new Intent(GuestDashboardActivity.this, SignInActivity.class);
            startActivity(intent3);
        }
    };

    View.OnClickListener caregiverListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent4 = new Intent(GuestDashboardActivity.this, CareGiversActivity.class);
            startActivity(intent4);
        }
    };

    View.OnClickListener subscribeListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the same SubscribeActivity that the information screens' subscribe buttons
            // open.
            Intent intent2 = new Intent(GuestDashboardActivity.this, SubscribeActivity.class);
            startActivity(intent2);
        }
    };

    View.OnClickListener serviceListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent1 = new Intent(GuestDashboardActivity.this, ProtectionServiceActivity.class);
            startActivity(intent1);
        }
    };

}
