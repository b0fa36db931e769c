package com.obmetia.lifealert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmetia.lifealert.view.activity.MainActivity;

/**
 * Receiver invoked when the user press the camera button.
 * This receiver catch the camera buttom event and prevent it to be sent to the
 * next receivers, also, it causes the application to be displayed.
 *
 */
public class CameraButtonReceiver extends BroadcastReceiver {

	/**
	 * This works only for an ordered broadcast. Aborting stops lower-priority receivers from
	 * seeing the camera button press.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		abortBroadcast();
		Intent newIntent = new Intent();
		newIntent.setClass(context, MainActivity.class);
		// A receiver has no activity task of its own, so starting an activity from its context
		// needs this flag.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newIntent);
	}
}
