/*
 * Displays the home intrusion protection information page with a back button and call and
 * subscribe buttons. The listener is a field initialised before onCreate runs, so it already
 * exists when onCreate attaches it to all three buttons. Based on the clicked view's id, it
 * finishes the activity, places a call when CALL_PHONE is granted, or opens SubscribeActivity.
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

public class IntrusionProtectionActivity extends Activity {

	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				IntrusionProtectionActivity.this.finish();
				break;
			case R.id.btn_call_life_bottom:
	      			// Without a CALL_PHONE grant the click is ignored and no permission is
	      			// requested.
	      			Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:18005211897"));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (ActivityCompat.checkSelfPermission(IntrusionProtectionActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
						startActivity(callIntent);
					}
				break;
				
			case R.id.btn_subscribe:
				
				Intent intent= new Intent(getApplicationContext(),SubscribeActivity.class);
				startActivity(intent);
				
			default:
				break;
			}
			
		}
	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intrusion_protection);
		TextView tv= findViewById(R.id.title_text);
		tv.setText("Home Intrusion Protection");
		// Padding is in pixels: 50 px on the left shifts the longer title right, and the other
		// three sides are set to zero.
		tv.setPadding(50, 0, 0, 0);
		ImageButton btn_back = findViewById(R.id.btn_back); 
		btn_back.setVisibility(View.VISIBLE); 
		ImageButton btn_subscribe = findViewById(R.id.btn_subscribe);
		ImageButton btn_call_info = findViewById(R.id.btn_call_life_bottom);
		btn_back.setOnClickListener(listener);
		btn_call_info.setOnClickListener(listener);
		btn_subscribe.setOnClickListener(listener);
	}
	
}
