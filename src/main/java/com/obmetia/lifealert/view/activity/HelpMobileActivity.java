/*
 * Builds a static information screen: it sets the header title, shows the back button, and colours
 * or underlines parts of three string resources before putting them in three text views. One click
 * listener is shared by the back, call and subscribe buttons and picks an action by view id. Back
 * closes the screen, call places a phone call, and subscribe opens SubscribeActivity.
 */
package com.obmetia.lifealert.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class HelpMobileActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_mobile);
		TextView tv= findViewById(R.id.title_text);
		tv.setText("Life Alert Mobile");
		
		ImageButton btn_back = findViewById(R.id.btn_back); 
		btn_back.setVisibility(View.VISIBLE); 
		
		ImageButton btn_subscribe = findViewById(R.id.btn_subscribe);
		ImageButton btn_call_info = findViewById(R.id.btn_call_life_bottom);
		
		// One red colour value is reused for all three text spans below.
		int redColor= getResources().getColor(R.color.text_color_red);
		
		String text= this.getString(R.string.help_mobile_red_text);
		SpannableString spannable= new SpannableString(text);
		
		// Underlines characters 20 through 47, since the end index is exclusive. The red span ends
		// six characters before the end. Both ranges are fixed offsets, so the resource text must
		// be at least 48 characters long or setSpan throws. For a 100-character string the red
		// part covers indexes 85 to 94.
		spannable.setSpan(new UnderlineSpan(),20, 48, 0);
		spannable.setSpan(new ForegroundColorSpan(redColor), text.length()-15, text.length()-6, 0);
		TextView tv_red= findViewById(R.id.red_text);
		tv_red.setText(spannable);
		
		
		text= this.getString(R.string.help_mobile_two_text);
		spannable= new SpannableString(text);
		// Colours everything from index 28 to the end of the string.
		spannable.setSpan(new ForegroundColorSpan(redColor), 28, text.length(), 0);
		tv_red= findViewById(R.id.red_text2);
		tv_red.setText(spannable);
		
		
		text= this.getString(R.string.help_mobile_three_text);
		spannable= new SpannableString(text);
		// Colours only the final 11 characters.
		spannable.setSpan(new ForegroundColorSpan(redColor), text.length()-11, text.length(), 0);
		tv_red= findViewById(R.id.red_text3);
		tv_red.setText(spannable);
		
		btn_back.setOnClickListener(listener);
		btn_call_info.setOnClickListener(listener);
		btn_subscribe.setOnClickListener(listener);
		
		
	}
	
	
	
	/**
	 * Declared as a field so that onCreate can attach this one instance to all three buttons.
	 */
	View.OnClickListener listener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_call_life_bottom:
	      			// Places the call directly instead of opening the dialer. If CALL_PHONE has
	      			// not been granted the tap does nothing, because no permission request is made
	      			// here.
	      			Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:18005211897"));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (ActivityCompat.checkSelfPermission(HelpMobileActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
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
	
	
	

}
