/*
 * Leaves the camera screen. It casts the clicked view's context to an Activity, gets that
 * activity's CameraLayoutManager and switches back to the main screen; a view without an Activity
 * context makes the cast throw.
 */
package com.obmetia.lifealert.view.listener;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.obmetia.lifealert.view.CameraLayoutManager;

public class CameraPreviewCancelButtonListener implements OnClickListener {

	public void onClick(View view) {
		Activity activity = (Activity) view.getContext();
		
		CameraLayoutManager cameraLayoutManager = CameraLayoutManager.getInstance(activity);
		cameraLayoutManager.showMainScreen();
	}

}
