/*
 * Presents a menu of six labelled rows with icons through MyLifeAlertAdapter, plus a back button
 * and a call button. Tapping a row opens the screen for that position, so the order of labels
 * added in onCreate must match the cases in the item click listener. The header title is hidden
 * and an image view is shown in its place.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmetia.lifealert.utility.MyLifeAlertAdapter;

import java.util.ArrayList;

public class LifeAlertActivity extends Activity {

	ListView listView;
	ImageButton btn_back ,btn_call;
	String number;
	
	
	ArrayList<String> list= new ArrayList<String>();
	/**
	 * Five icon drawables handed to MyLifeAlertAdapter together with the labels. Their order
	 * follows the first five labels added in onCreate.
	 */
	int image_id[]={
			R.drawable.about_us_new,
			R.drawable.emergency_help_cell_new,
			R.drawable.protection_services_new,
			R.drawable.testimonials_new,
			R.drawable.request_brochure_new,
			
	};
	
	AdapterView.OnItemClickListener listener= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			
			// Position follows the label order in onCreate: 0 about us, 1 emergency help phone
			// (HelpPhoneActivity), 2 protection services, 3 testimonials, 4 brochure request, 5
			// subscribe. Any other position does nothing.
			switch (pos) {
			case 0:
				Intent intent= new Intent(LifeAlertActivity.this,AboutUsActivity.class);
				startActivity(intent);
			break;
            case 1:
            	Intent intent1= new Intent(LifeAlertActivity.this,HelpPhoneActivity.class);
				startActivity(intent1);	
			break;
			case 2:
				Intent intent2= new Intent(LifeAlertActivity.this,ProtectionServiceActivity.class);
				startActivity(intent2);
			break;
			case 3:
			
				Intent intent3= new Intent(LifeAlertActivity.this,TestimonialActivity.class);
				startActivity(intent3);
			break;
			case 4:
				Intent intent4= new Intent(LifeAlertActivity.this,RequestBrocherActivity.class);
				startActivity(intent4);
			break;
			case 5:
				Intent intent5= new Intent(LifeAlertActivity.this,SubscribeActivity.class);
				startActivity(intent5);
			break;
			default:
				break;
			}
			
		}
	};
	
	
	
	
	/**
	 * Handles the back and call buttons by view id. The call case runs on into default, which only
	 * breaks, so nothing more happens after the call.
	 */
	View.OnClickListener btnListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				LifeAlertActivity.this.finish();
				break;
			case R.id.btn_number:
	      			Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:18005211897"));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The call starts only when CALL_PHONE is already granted; otherwise the tap
					// has no effect.
					if (ActivityCompat.checkSelfPermission(LifeAlertActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
						startActivity(callIntent);
					}
			default:
				break;
			}
			
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the protection_services layout, which supplies the list, the call button and the
		// image view looked up below.
		setContentView(R.layout.protection_services);
		 TextView tv= findViewById(R.id.title_text);
		 btn_back = findViewById(R.id.btn_back);
		 tv.setVisibility(View.INVISIBLE);
		 ImageView lImage= findViewById(R.id.lifealret_image);
		 lImage.setVisibility(View.VISIBLE);
		 
		 listView= findViewById(R.id.list_view);
		 btn_call = findViewById(R.id.btn_number);
		 
		  // Keep these labels in this order, because the item click listener chooses the target
		  // screen by row position.
		  list.add("About Us");
		  list.add("Emergency HELP Cell Phone");
		  list.add("Protection Services");
		  list.add("Testimonials");
		  list.add("Request Brochure");
		  list.add("Subscribe Today!");
		  MyLifeAlertAdapter adapter= new MyLifeAlertAdapter(list,image_id, LifeAlertActivity.this);
		 
		  listView.setAdapter(adapter);
		  btn_back.setVisibility(View.VISIBLE);
		  btn_back.setOnClickListener(btnListener);
		  btn_call.setOnClickListener(btnListener);
		  listView.setOnItemClickListener(listener);
	}
	
	
}
