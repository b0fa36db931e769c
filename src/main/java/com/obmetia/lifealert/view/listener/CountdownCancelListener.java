package com.obmetia.lifealert.view.listener;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Stops the emergency countdown and asks its handler to dismiss the countdown view.
 */
public class CountdownCancelListener implements OnClickListener {

	private EmergencyButtonLongClickListener handler;
	
	public CountdownCancelListener() {
		
	}
	
	/**
	 * setHandler must be called before the first click; otherwise handler is null and this throws.
	 */
	public void onClick(View view) {
		handler.getCountDownTimer().cancel();
		handler.sendEmptyMessage(EmergencyButtonLongClickListener.ACTION_DISMISS_COUNTDOWN);
	}

	public void setHandler(EmergencyButtonLongClickListener handler) {
		this.handler = handler;
	}
}
