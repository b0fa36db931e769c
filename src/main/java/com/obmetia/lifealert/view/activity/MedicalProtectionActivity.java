/*
 * Shows the medical protection page with back, subscribe and call buttons, all handled by one
 * click listener that switches on the view id. Subscribe opens SubscribeActivity, back finishes
 * this screen, and call dials a fixed number directly.
 */
package com.obmetia.lifealert.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obmetia.lifealert.R;

public class MedicalProtectionActivity extends Activity {

	ImageButton btn_back, btn_call_info, btn_subscribe;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_protection);
		
		TextView title = findViewById(R.id.title_text);
		title.setText("Medical Protection");
		

        btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        
        btn_subscribe = findViewById(R.id.btn_subscribe);
		btn_call_info = findViewById(R.id.btn_call_life_bottom);
		
		btn_back.setOnClickListener(listener);
		btn_call_info.setOnClickListener(listener);
		btn_subscribe.setOnClickListener(listener);
		
		context = MedicalProtectionActivity.this;
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btn_subscribe:
				// The intent is built from the application context, not from the activity.
				Intent intent = new Intent(getApplicationContext(),
						SubscribeActivity.class);
				startActivity(intent);
				break;

			case R.id.btn_call_life_bottom:
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:15550100300"));
				// The call intent carries FLAG_ACTIVITY_NEW_TASK.
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The permission is checked at tap time. If CALL_PHONE has not been granted, the
				// tap does nothing.
				if (ActivityCompat.checkSelfPermission(MedicalProtectionActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					startActivity(callIntent);
				}
				break;

			case R.id.btn_back:
				finish();
				break;

			}

		}
	};
}
