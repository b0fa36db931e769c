/*
 * Discards the photo just taken and returns to capture mode. It switches back to the take-photo
 * controls, clears the picture held by CameraService and restarts the camera preview, because
 * Android's Camera stops the preview once it takes a picture.
 */
package com.obmetia.lifealert.view.listener;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.obmetia.lifealert.service.CameraService;
import com.obmetia.lifealert.view.CameraLayoutManager;

public class CameraPreviewRetakePhotoButtonListener implements OnClickListener {

	private CameraService cameraService = CameraService.getInstance();
	
	public void onClick(View view) {
		Activity activity = (Activity) view.getContext();
		
		CameraLayoutManager cameraLayoutManager = CameraLayoutManager.getInstance(activity);
		cameraLayoutManager.showTakePhotoLayout();
		
		cameraService.setLastTakenPicture(null);
		cameraService.getCamera().startPreview();
	}

}
