/*
 * Builds the camera preview screen by inflating camera_preview, wiring its take, retake, send and
 * cancel buttons to their listeners, and placing itself as a SurfaceView inside the preview frame.
 * Once showCameraPreview makes that layout the activity content, the surface callbacks start the
 * CameraService preview when the surface is created and stop it when it is destroyed. The buttons
 * switch between a take-photo state and a retake-or-send state. If the preview fails to start, an
 * alert is shown and a return to the main screen layout is posted.
 */
package com.obmetia.lifealert.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obmetia.lifealert.service.CameraService;
import com.obmetia.lifealert.view.activity.MainScreenActivity;
import com.obmetia.lifealert.view.activity.R;
import com.obmetia.lifealert.view.listener.CameraPreviewCancelButtonListener;
import com.obmetia.lifealert.view.listener.CameraPreviewRetakePhotoButtonListener;
import com.obmetia.lifealert.view.listener.CameraPreviewSendPictureButtonListener;
import com.obmetia.lifealert.view.listener.CameraPreviewTakePhotoButtonListener;

/**
 *  Provides access to the LifeAlert camera layout.
 */
public class CameraLayoutManager extends SurfaceView implements SurfaceHolder.Callback {

	private View cameraView;
	private SurfaceHolder surfaceHolder;
	private CameraService cameraService;
	private Activity activity;
	
	private ImageButton takePhotoButton;
	
	private ImageButton retakePhotoButton;
	private TextView retakePhotoTextView;
			
	private ImageButton sendPictureButton;
	private TextView sendPictureTextView;
	
	private ImageButton cancelButton;
	
	/**
	 * This instance is shared by all callers. getInstance replaces it whenever a different
	 * activity asks, because the inflated views and listeners are bound to the activity they were
	 * built with.
	 */
	public static CameraLayoutManager instance;
	
	public static CameraLayoutManager getInstance(Activity activity) {
		// The activity is compared with equals, so the same activity gets the same views back,
		// along with any button state set earlier.
		if(instance == null || !activity.equals(instance.activity)) {
			instance = new CameraLayoutManager(activity);
		}

		return instance;
	}
	
	private CameraLayoutManager(Activity activity) {
		super(activity);
		this.activity = activity;
		this.cameraService = CameraService.getInstance();
		this.initUiComponents();
		
        // The callback is registered here, but the surface is only created once this view is
        // attached to a window, which happens after showCameraPreview sets the layout.
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	private void initUiComponents() {
		LayoutInflater inflater = (LayoutInflater)activity
	            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	           
	    // The layout is inflated with no parent, so it stays detached until showCameraPreview
	    // makes it the content view.
	    cameraView = inflater.inflate(R.layout.camera_preview, null);
	    
	    takePhotoButton = cameraView.findViewById(R.id.takePhotoButton);
	    takePhotoButton.setOnClickListener(new CameraPreviewTakePhotoButtonListener());
	    
	    retakePhotoButton = cameraView.findViewById(R.id.retakePhotoButton);
	    retakePhotoButton.setOnClickListener(new CameraPreviewRetakePhotoButtonListener());
	    
	    retakePhotoTextView = cameraView.findViewById(R.id.retakePhotoTextView);
	    
	    sendPictureButton = cameraView.findViewById(R.id.sendPictureButton);
	    sendPictureButton.setOnClickListener(new CameraPreviewSendPictureButtonListener(activity));
	    
	    sendPictureTextView = cameraView.findViewById(R.id.sendPictureTextView);
	    
	    cancelButton = cameraView.findViewById(R.id.cancelPreviewButton);
	    cancelButton.setOnClickListener(new CameraPreviewCancelButtonListener());
	    
        FrameLayout frame = cameraView.findViewById(R.id.preview);
        // Adding this view to the frame is what puts the surface into the layout. Without it the
        // surface callbacks would never fire.
        frame.addView(this);
	}
	
	public void showCameraPreview() {
		activity.setContentView(cameraView);
		// The buttons are reset every time, so a preview reopened after a capture starts in the
		// take-photo state again.
		this.showTakePhotoLayout();
	}
	
	/**
	 * The cancel button is left unchanged here. It is controlled separately by disableCancelButton
	 * and enableCancelButton.
	 */
	public void showRetakeOrSendPhotoLayout() {
		this.takePhotoButton.setEnabled(false);
		this.takePhotoButton.setVisibility(View.INVISIBLE);
		
		this.retakePhotoButton.setEnabled(true);
		this.retakePhotoButton.setVisibility(View.VISIBLE);
		this.retakePhotoTextView.setVisibility(TextView.VISIBLE);
		
		this.sendPictureButton.setEnabled(true);
		this.sendPictureButton.setVisibility(View.VISIBLE);
		this.sendPictureTextView.setVisibility(TextView.VISIBLE);
	}
	
	public void showTakePhotoLayout() {
		this.takePhotoButton.setEnabled(true);
		this.takePhotoButton.setVisibility(View.VISIBLE);
		
		this.retakePhotoButton.setEnabled(false);
		this.retakePhotoButton.setVisibility(View.INVISIBLE);
		this.retakePhotoTextView.setVisibility(TextView.INVISIBLE);
		
		this.sendPictureButton.setEnabled(false);
		this.sendPictureButton.setVisibility(View.INVISIBLE);
		this.sendPictureTextView.setVisibility(TextView.INVISIBLE);
	}
	
	public void disableCancelButton() {
		this.cancelButton.setEnabled(false);
	}
	
	public void enableCancelButton() {
		this.cancelButton.setEnabled(true);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    try {
	    	this.cameraService.initPreview(holder);
	    } catch (Exception e) {
			// Any exception from initPreview ends up here. The alert goes through a
			// MessageHandlerSupport bound to the current thread's looper, and the switch to the
			// main screen is posted rather than run inline.
			new MessageHandlerSupport(activity).sendShowOkAlertMsg(R.string.camera_error_title,
					R.string.camera_error_msg);
			this.showMainScreen();
	    }
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.cameraService.stopPreview();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		
	}
	
	/**
	 * Posts a request to show the Main Screen layout.
	 */
	public void showMainScreen() {
        // new Handler() binds to the calling thread's Looper, so the caller needs one. The
        // activity must be a MainScreenActivity, and a wrong type fails only when the runnable
        // runs.
        new Handler().post(new Runnable() { 
        	@Override 
            public void run() {                        
        		MainScreenActivity mainScreenActivity = (MainScreenActivity)activity;
        		CameraLayoutManager.this.activity.setContentView(mainScreenActivity.getMainScreenLayoutView());
            } 
        });
	}
	
	/**
	 * Resizes the camera preview: on portrait orientation the measured width is made
	 * 200 pixels wider than the display.
	 * e.g. 
	 * 		- if the screen (device) resolution is 480x800 the camera preview is measured as 680x800.
	 * 		
	 * The surface itself keeps the display size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();

	    int width = display.getWidth();
	    int height = display.getHeight();

	    // Landscape and square displays take the else branch, e.g. an 800x480 display is measured
	    // as 800x480.
	    if (width < height) {
	    	this.setMeasuredDimension(width + 200, height);
	    } else {
	    	this.setMeasuredDimension(width, height);
	    }
	    
	    getHolder().setFixedSize(width, height);
	}

	/* Getters */
	public ImageButton getRetakePhotoButton() {
		return retakePhotoButton;
	}
}
