/*
 * Shows a fixed information screen with a header title and a visible back button. Clicks from the
 * back, call and subscribe buttons go through one listener that switches on the view id. Back
 * finishes the activity, call dials the fixed number only when CALL_PHONE is already granted, and
 * subscribe opens SubscribeActivity.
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

public class HelpPhoneActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_phone);
		TextView tv = findViewById(R.id.title_text);
		tv.setText("Life Alert HELP Phone");

		ImageButton btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);

		ImageButton btn_subscribe = findViewById(R.id.btn_subscribe);
		ImageButton btn_call_info = findViewById(R.id.btn_call_life_bottom);

		btn_back.setOnClickListener(listener);
		btn_call_info.setOnClickListener(listener);
		btn_subscribe.setOnClickListener(listener);
	}
	/**
	 * Shared by all three buttons, so any new button needs both a case here and a
	 * setOnClickListener call in onCreate.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_call_life_bottom:
      			// The call is placed only if CALL_PHONE is already granted; otherwise the click
      			// has no effect.
      			Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:18005211897"));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (ActivityCompat.checkSelfPermission(HelpPhoneActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					startActivity(callIntent);
				}
				break;
			case R.id.btn_subscribe:
				Intent intent = new Intent(getApplicationContext(),
						SubscribeActivity.class);
				startActivity(intent);
			default:
				break;
			}
		}
	};

}
