/*
 * Lists protection services, each row built by MyListAdapter from a label in a string array and a
 * drawable, with a call button and a back button. Tapping a row opens the activity for its
 * position. The two buttons share one click listener, which either dials a fixed number when
 * CALL_PHONE is granted or finishes the screen.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obmetia.lifealert.R;
import com.obmetia.lifealert.utility.MyListAdapter;

import java.util.ArrayList;

public class ProtectionServiceActivity extends Activity {

	ListView listView;
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Six icon ids, one for each of positions 0 to 5 handled in the item switch below.
	 */
	int[] image_id = { R.drawable.medical, R.drawable.fire, R.drawable.gas,
			R.drawable.home, R.drawable.help, R.drawable.mobile };
	ImageButton btn_call;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.protection_services);

		TextView title = findViewById(R.id.title_text);
		title.setText("Protection Services");

		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);

		listView = findViewById(R.id.list_view);
		btn_call = findViewById(R.id.btn_number);

		String[] arr = getResources().getStringArray(R.array.protection_service);
		// Copies the resource array into the list given to the adapter. The click positions below
		// therefore follow the order of R.array.protection_service.
		for (int i = 0; i < arr.length; i++) {
			list.add(arr[i]);
		}

		MyListAdapter mylistAdapter = new MyListAdapter(list, image_id, this);
		listView.setAdapter(mylistAdapter);

		findViewById(R.id.btn_back).setOnClickListener(btnListener);
		btn_call.setOnClickListener(btnListener);
		listView.setOnItemClickListener(listener);
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

			// The positions are fixed: 0 medical, 1 fire, 2 gas, 3 intrusion, 4 help phone, 5 help
			// mobile, 6 subscribe. Any other position does nothing.
			switch (pos) {

			case 0:
				Intent intent0 = new Intent(ProtectionServiceActivity.this,
						MedicalProtectionActivity.class);
				startActivity(intent0);
				break;

			case 1:
				Intent intent1 = new Intent(ProtectionServiceActivity.this,
						FireProtectionActivity.class);
				startActivity(intent1);

				break;

			case 2:
				Intent intent2 = new Intent(ProtectionServiceActivity.this,
						GasProtectionActivity.class);
				startActivity(intent2);

				break;

			case 3:
				Intent intent3 = new Intent(ProtectionServiceActivity.this,
						IntrusionProtectionActivity.class);
				startActivity(intent3);

				break;

			case 4:
				Intent intent4 = new Intent(ProtectionServiceActivity.this,
						HelpPhoneActivity.class);
				startActivity(intent4);

				break;

			case 5:
				Intent intent5 = new Intent(ProtectionServiceActivity.this,
						HelpMobileActivity.class);
				startActivity(intent5);
				break;

			case 6:
				Intent intent6 = new Intent(ProtectionServiceActivity.this,
						SubscribeActivity.class);
				startActivity(intent6);

				break;
			}

		}
	};

	View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_number:
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:15550100300"));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The call starts only if CALL_PHONE is already granted; otherwise the tap is
				// ignored, just as on the medical page.
				if (ActivityCompat.checkSelfPermission(ProtectionServiceActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					startActivity(callIntent);
				}
				break;
			case R.id.btn_back:

				// Back finishes this activity and returns to whichever screen started it.
				finish();
				break;
			}

		}
	};

}
