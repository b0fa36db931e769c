package com.obmetia.lifealert.view.listener;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Stops the emergency countdown and notifies its handler with message 102.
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
		handler.sendEmptyMessage(102);
	}

	public void setHandler(EmergencyButtonLongClickListener handler) {
		this.handler = handler;
	}
}
