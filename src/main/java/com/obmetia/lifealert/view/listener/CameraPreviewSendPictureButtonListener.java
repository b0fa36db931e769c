/*
 * Uploads the last captured photo as an emergency request through MainService, with a progress
 * dialog that names the alert number while the upload runs. On success it clears the stored
 * picture, shows a success alert and posts a runnable that puts MainScreenActivity's main layout
 * back. Each failure type maps to its own error alert, and finally dismisses the dialog whatever
 * the outcome.
 */
package com.obmetia.lifealert.view.listener;

import android.app.Activity;
import android.view.View;

import com.obmetia.lifealert.exception.UnknownServerResponseException;
import com.obmetia.lifealert.exception.WebServiceInvocationException;
import com.obmetia.lifealert.service.CameraService;
import com.obmetia.lifealert.service.MainService;
import com.obmetia.lifealert.view.MessageHandlerSupport;
import com.obmetia.lifealert.view.activity.MainScreenActivity;
import com.obmetia.lifealert.view.activity.R;

public class CameraPreviewSendPictureButtonListener extends OnClickListenerSupport {

	private CameraService cameraService = CameraService.getInstance();
	
	private MainService mainService = MainService.getInstance();
	
	public CameraPreviewSendPictureButtonListener(Activity activity) {
		super(activity);
	}

	public void doOnClick(View view, MessageHandlerSupport handler) {
		// The number string is passed as the third argument so the progress message can include
		// it.
		String alertMobile = view.getResources().getString(R.string.alert_mobile_main);
		
		handler.sendShowProgressDialogMsg(
				R.string.please_wait,
				R.string.contacting_alert_mobile_now,
				alertMobile);
		
		// The picture is read before the upload and cleared only after the request returns without
		// throwing, so a failed upload keeps it for another try.
		byte[] picture = cameraService.getLastTakenPicture();
		
		try {
			mainService.sendEmergencyPhotoRequest(picture);
			cameraService.setLastTakenPicture(null);
			
			handler.sendShowOkAlertMsg(
					R.string.success,
					R.string.photo_upload_success_msg);			
			
			// The layout swap goes through handler.post so it runs on the handler's looper thread,
			// not on the thread that calls doOnClick.
			handler.post(new Runnable() {
				
				public void run() {
					// This requires the listener's activity to be a MainScreenActivity.
					MainScreenActivity mainScreenActivity = (MainScreenActivity) activity;
					activity.setContentView(mainScreenActivity.getMainScreenLayoutView());
				}
			});
			
		} catch (WebServiceInvocationException e) {
			handler.sendShowOkAlertMsg(
					R.string.contacting_alert_mobile_error_title,
					R.string.webservice_invocation_error);
		} catch (UnknownServerResponseException e) {
			// The server's own message text is placed into the custom_message string.
			handler.sendShowOkAlertMsg(
					R.string.contacting_alert_mobile_error_title,
					R.string.custom_message,
					e.getMessage());
		} catch (Exception e) {
			handler.sendShowOkAlertMsg(
					R.string.contacting_alert_mobile_error_title,
					R.string.unknown_error);
		} finally {
			handler.sendDismissProgressDialogMsg();
		}
	}

}
