/*
 * Splash entry screen: it prepares the MainService with the account preferences and location
 * support, then decides where to go. Users who have a stored phone number and access code and have
 * set DONT_ASK go straight to MainScreenActivity. Everyone else sees the splash for
 * SPLASH_DISPLAY_MIN_LENGTH milliseconds. They then go to CheckMemeberActivity if DONT_ASK is set,
 * or to IntroductionActivity otherwise.
 */
package com.obmetia.lifealert.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.obmetia.lifealert.service.MainService;
import com.obmetia.lifealert.view.MessageHandlerSupport;

public class MainActivity extends Activity {

	private static String LIFEALERT_ACCOUNT_DATA_FILENAME = "LifeAlertAccountData"; // FileName for account data store

	/**
	 * Splash delay in milliseconds; 3000 ms is three seconds.
	 */
	private final int SPLASH_DISPLAY_MIN_LENGTH = 3000;
	private Handler handler;
	private MainService mainService;
	String phone_no = null ,access_code=null;
	
	SharedPreferences sharedPreferences = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Must run first because it assigns sharedPreferences, which the reads below use.
		// Reversing the order would throw a NullPointerException.
		initMainService();
		
			phone_no = sharedPreferences.getString("phoneNumber", null);
			access_code = sharedPreferences.getString("accessCode", null);
		// Example: with both credentials stored but DONT_ASK false, the delayed path runs and,
		// after three seconds, opens IntroductionActivity.
		if ( (phone_no != null && access_code != null) && sharedPreferences.getBoolean("DONT_ASK", false) ) {
			Intent intent = new Intent(MainActivity.this,MainScreenActivity.class);
			startActivity(intent);
		} else {
			handler = new MessageHandlerSupport(MainActivity.this);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// DONT_ASK is read again when the delay ends, so the choice uses the value
					// stored at that moment.
					if(sharedPreferences.getBoolean("DONT_ASK", false)){
						Intent mainScreenIntent = new Intent(
								MainActivity.this, CheckMemeberActivity.class);
						MainActivity.this.startActivity(mainScreenIntent);
					} else {
						Intent mainScreenIntent = new Intent(
								MainActivity.this, IntroductionActivity.class);
						MainActivity.this.startActivity(mainScreenIntent);
					}
					
				}
			}, SPLASH_DISPLAY_MIN_LENGTH);
		}
	}
	
	/**
	 * init mainService for data store and gps location listener initialization
	 */
	private void initMainService() {
		// Same private file name as IntroductionActivity uses, so both share the phoneNumber,
		// accessCode and DONT_ASK keys.
		sharedPreferences = this.getSharedPreferences(LIFEALERT_ACCOUNT_DATA_FILENAME, Context.MODE_PRIVATE);
		mainService = MainService.getInstance(sharedPreferences);
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		mainService.setLocationManager(locationManager);
		// The listener only forwards each new location to the MainService; the three provider and
		// status callbacks are left empty.
		mainService.setGpsLocationListener(new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			@Override
			public void onProviderEnabled(String provider) {
			}
			@Override
			public void onProviderDisabled(String provider) {
			}
			@Override
			public void onLocationChanged(Location location) {
				mainService.setCurrentLocation(location);
			}
		});
	}
}
