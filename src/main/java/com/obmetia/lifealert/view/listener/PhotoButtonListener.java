/*
 * Click handler that opens the camera preview through the CameraLayoutManager for the clicked
 * view's activity. The view's context must be an Activity, or the cast throws.
 */
package com.obmetia.lifealert.view.listener;

import android.app.Activity;
import android.view.View;

import com.obmetia.lifealert.view.CameraLayoutManager;

public class PhotoButtonListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        Activity activity = (Activity)v.getContext();
        CameraLayoutManager cameraLayoutManager = CameraLayoutManager.getInstance(activity);
        cameraLayoutManager.showCameraPreview();
        

        
    }
    


}
