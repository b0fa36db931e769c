/*
 * Entry screen that asks whether the user is a member. Checking member opens SignInActivity;
 * checking not member saves that choice and opens GuestDashboardActivity. The choice is kept under
 * NOT_MEMBER in the PREF_CHECK_MEMBER preferences, and once it is set, onCreate forwards straight
 * to the guest dashboard on later launches. Location, camera and phone permissions are requested
 * on every create, and when any is denied while a rationale can still be shown, a dialog offers to
 * request them again.
 */
package com.obmetia.lifealert.view.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

public class CheckMemeberActivity extends Activity {

    int PERMISSION_ALL = 1;
    /**
     * Ties the permission request made here to the result handled in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    ImageButton btn_call;
    CheckBox cb_member, cb_not_member;
    SharedPreferences preferences;
    /**
     * Assigned only in the non-guest branch of onCreate, which is also the only branch that
     * attaches the listener using it.
     */
    SharedPreferences.Editor editor;

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.check_member:
                    // Checking member unchecks the other box and opens sign-in, leaving this
                    // activity behind it; onStop later clears the member box.
                    if (cb_member.isChecked()) {
                        cb_not_member.setChecked(false);
                        Intent memberIntent = new Intent(CheckMemeberActivity.this, SignInActivity.class);
                        startActivity(memberIntent);
                    }
                    break;
                case R.id.check_not_member:

                    // The activity finishes before the check below, whether the box was just
                    // checked or unchecked; when it is checked, the flag is saved and the guest
                    // dashboard is started.
                    finish();

                    if (cb_not_member.isChecked()) {
                        cb_member.setChecked(false);
                        editor.putBoolean("NOT_MEMBER", true);
                        // commit writes synchronously, so the flag is stored before the dashboard
                        // starts and the next onCreate takes the guest branch.
                        editor.commit();
                        Intent nmIntent =new Intent(CheckMemeberActivity.this, GuestDashboardActivity.class);
                        startActivity(nmIntent);
                    }

                    break;

                case R.id.btn_number:

                    Intent callIntent = new Intent(Intent.ACTION_CALL);

                    callIntent.setData(Uri.parse("tel:"+ "18005550100"));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (ActivityCompat.checkSelfPermission(CheckMemeberActivity.this, CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_memeber);

        // Requested before the preference check, so the request is made even when the activity
        // forwards at once to the guest dashboard.
        requestPermission();

        preferences = getSharedPreferences("PREF_CHECK_MEMBER", MODE_PRIVATE);
        if (preferences.getBoolean("NOT_MEMBER", false)) {
            finish();
            Intent nmIntent =new Intent(CheckMemeberActivity.this, GuestDashboardActivity.class);
            startActivity(nmIntent);
        } else {

            btn_call = findViewById(R.id.btn_number);
            cb_member = findViewById(R.id.check_member);
            cb_not_member = findViewById(R.id.check_not_member);

            btn_call.setOnClickListener(listener);
            cb_member.setOnClickListener(listener);
            cb_not_member.setOnClickListener(listener);

            editor = preferences.edit();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // the checkboxes are not set up when the activity went straight to the guest dashboard
        if (cb_member != null && cb_member.isChecked()) {
            cb_member.setChecked(false);
        }
    }

    private void requestPermission() {

        ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION, CAMERA, CALL_PHONE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    // Results follow the order of the requested array: location at index 0, camera
                    // at 1, phone at 2.
                    boolean fineLocationAccepted = grantResults[0]==PackageManager.PERMISSION_GRANTED;
                    boolean cameraAccepted = grantResults[1]==PackageManager.PERMISSION_GRANTED;
                    boolean callPhoneAccepted = grantResults[2]==PackageManager.PERMISSION_GRANTED;

                    if (!(fineLocationAccepted && cameraAccepted && callPhoneAccepted)) {
                        // ask again when the system still allows explaining why the permissions are needed
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION) || shouldShowRequestPermissionRationale(CAMERA) || shouldShowRequestPermissionRationale(CALL_PHONE)) {
                                showMessageOKCancel("You need to allow access to all the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{ACCESS_FINE_LOCATION,
                                                            CAMERA, CALL_PHONE}, PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                                // Returns and leaves the rest to the dialog: OK asks again for the
                                // same three permissions and the answer comes back through this
                                // method, while Cancel has a null listener and only closes the
                                // dialog.
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(CheckMemeberActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
