/*
 * Takes a photo on click and uses CameraService's processing flag to ignore clicks while a capture
 * is running. The click sets the flag, disables the cancel button and starts the capture. The
 * picture callback stores the bytes and shows the retake-or-send layout, then clears the flag and
 * re-enables cancel. If starting the capture throws, the click undoes those two steps itself.
 */
package com.obmetia.lifealert.view.listener;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.view.View;
import android.view.View.OnClickListener;

import com.obmetia.lifealert.service.CameraService;
import com.obmetia.lifealert.view.CameraLayoutManager;

public class CameraPreviewTakePhotoButtonListener implements OnClickListener {

	private CameraService cameraService = CameraService.getInstance();
	
	/**
	 * Fetched from the view's activity on the first click and reused after that.
	 */
	private CameraLayoutManager cameraLayoutManager;
	
	private PictureCallback pictureCallback = new PictureCallback() {
		
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				cameraService.setLastTakenPicture(data);
				cameraLayoutManager.showRetakeOrSendPhotoLayout();
			} finally {
				cameraService.setProcessing(false);
				cameraLayoutManager.enableCancelButton();
			}
		}
	};
	
	public void onClick(View view) {
		// A second click while the flag is set is ignored, so only one capture runs at a time.
		if (!cameraService.isProcessing()) {
			cameraService.setProcessing(true);
			
			try {
				if(cameraLayoutManager == null) { 
					Activity activity = (Activity) view.getContext();
					cameraLayoutManager = CameraLayoutManager.getInstance(activity);
				}
				
				cameraLayoutManager.disableCancelButton();
				
				cameraService.takePicture(pictureCallback);
			} catch(Exception e) { 
				// Clearing the flag here lets the next click try again after a failed start.
				cameraService.setProcessing(false);
				cameraLayoutManager.enableCancelButton();
			}
		}
	}

}
