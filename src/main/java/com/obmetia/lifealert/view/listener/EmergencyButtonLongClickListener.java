/*
 * Turns a press held for two seconds on the emergency button into a four-second countdown, then
 * sends the emergency request and, if it succeeds, has MainScreenActivity place the phone call.
 * onTouch records the press time and posts a delayed ACTION_SHOW_COUNTDOWN message to this
 * handler. handleMessage starts the countdown only if the press is still held. startingTime is the
 * shared state between them, with zero meaning released or already started. When the timer
 * finishes, the request runs on a worker thread, which reports back only by posting messages.
 * setAlertMobileId must be called before any countdown can finish.
 */
package com.obmetia.lifealert.view.listener;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.obmetia.lifealert.exception.UnknownServerResponseException;
import com.obmetia.lifealert.exception.WebServiceInvocationException;
import com.obmetia.lifealert.service.MainService;
import com.obmetia.lifealert.view.MessageHandlerSupport;
import com.obmetia.lifealert.view.activity.MainScreenActivity;
import com.obmetia.lifealert.view.activity.R;

public class EmergencyButtonLongClickListener extends MessageHandlerSupport implements View.OnTouchListener {
	
	protected static final int LONGPRESS_TIMEOUT = 2000;
	protected static final int ACTION_SHOW_COUNTDOWN = 101;
	protected static final int ACTION_DISMISS_COUNTDOWN = 102;
	protected static final int ACTION_MAKE_PHONE_CALL = 103;
	private int alertMobileId;
	
	// Activity containing the button to provide emergency functionality to. 
	private MainScreenActivity mainScreenActivity;
	CountDownTimer countDownTimer;
	private long startingTime;
	
	/**
	 * Constructor that receives the Activity handling the events.
	 * @param activity
	 */
	public EmergencyButtonLongClickListener(Context context, MainScreenActivity activity) {
		super(context);
		this.mainScreenActivity = activity;
		// 4000 ms in total with a tick every 1000 ms, so onTick updates the displayed count about
		// once a second before onFinish fires.
		countDownTimer = new EmergencyCountDownTimer(1000*4, 1000);
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case ACTION_SHOW_COUNTDOWN:
	    		Log.i("LongTouchButton", "Message received" + System.currentTimeMillis());
	    		// Example: a press at uptime 10000 with the message arriving at 12000 gives 12000
	    		// - 10000 = 2000, so the countdown shows. If the button was released, startingTime
	    		// is 0 and the message is ignored. A stale message from an earlier press that
	    		// arrives soon after a new press fails the 2000 ms check.
	    		if (startingTime > 0 && SystemClock.uptimeMillis() - startingTime >= LONGPRESS_TIMEOUT) {
	    			showCountdown();
	    		}	
				break;
			case ACTION_DISMISS_COUNTDOWN:
				dismissCountDownView();
				break;
			case ACTION_MAKE_PHONE_CALL:
				mainScreenActivity.makeAlertMobilePhoneCall();
				break;				
			default:
				super.handleMessage(msg);
		}
	}
    
    
    public void showCountdown() {
    	// Clearing startingTime makes any later ACTION_SHOW_COUNTDOWN message fail the check in
    	// handleMessage, so one held press starts the timer only once.
    	startingTime = 0L;
        mainScreenActivity.showCountDownView();
    	countDownTimer.start();
    }
    
    public void dismissCountDownView() {
        mainScreenActivity.dismissCountDownView();
    }
 
    @Override
	public boolean onTouch(View v, MotionEvent event) {
	    // Always return false so the MotionEvent object keeps being processed.
		//	Extract the action from the MotionEvent object.  
		boolean isReleased = (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL);
		boolean isPressed = (event.getAction() == MotionEvent.ACTION_DOWN);
		if(isReleased) {
		    startingTime = 0;
		} else if(isPressed) {
			// Uses the uptime clock so that it matches the clock Handler uses for delayed
			// messages.
			startingTime = SystemClock.uptimeMillis();
			sendEmptyMessageDelayed(ACTION_SHOW_COUNTDOWN, LONGPRESS_TIMEOUT);			
		}

		return false;
	}

	public CountDownTimer getCountDownTimer()
	{
		return countDownTimer;
	}
	
	/**
	 * Countdown shown before the emergency request is sent; when it finishes the
	 * request is sent and the Alert Mobile phone call is made on success.
	 */
	private final class EmergencyCountDownTimer extends CountDownTimer {

        private EmergencyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onTick(long millisUntilFinished) {
			mainScreenActivity.updateCountDownValue();
		}

        public void onFinish() {
        	// Get the Alert Mobile phone number from UI resource.
        	final String alertMobile = mainScreenActivity.getResources().getString(alertMobileId);
        		    		
        	sendShowProgressDialogMsg(R.string.please_wait, R.string.contacting_alert_mobile_now, alertMobile);
        	// The emergency request runs off the main thread, and the worker touches the UI only
        	// by sending messages through this handler.
        	Thread thread = new Thread (new Runnable() {
        		public void run()
        		{
                	boolean success = false;
        			try {
        				MainService mainService = MainService.getInstance();
						mainService.sendEmergencyRequest();
						success = true;
					} catch (WebServiceInvocationException e) {
						sendShowOkAlertMsg(R.string.contacting_alert_mobile_error_title, R.string.webservice_invocation_error);
					} catch (UnknownServerResponseException e) {
						sendShowOkAlertMsg(R.string.contacting_alert_mobile_error_title, R.string.custom_message, e.getMessage());
					} catch (Exception e) {
						sendShowOkAlertMsg(R.string.contacting_alert_mobile_error_title, R.string.unknown_error);
					} finally {
						// The finally block runs on every outcome, including unexpected
						// exceptions. It either triggers the call or dismisses the countdown, and
						// it always closes the progress dialog. Any error alert was queued before
						// this point.
						if(success) {
						    sendEmptyMessage(ACTION_MAKE_PHONE_CALL);
	                    	sendDismissProgressDialogMsg();						    
						} else {
							sendEmptyMessage(ACTION_DISMISS_COUNTDOWN);
	                    	sendDismissProgressDialogMsg();						    
						}   		        		   
					}
        		}
        	});
        	
        	thread.start();

        	
        }
	}

	public void setAlertMobileId(int alertMobileId) {
		this.alertMobileId = alertMobileId;
	}
	
}
