package com.obmetia.lifealert.view.listener;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.obmetia.lifealert.view.MessageHandlerSupport;
import com.obmetia.lifealert.view.activity.R;

/**
 * OnClickListenerSupport encapsulates the execution of multiple OnClick events, preventing a 
 * OnClick just after the previous to break the concurrency, returning a message for the user instead. 
 * To execute your logic overrides to {@code OnClickListenerSupport#doOnClick()}. 
 */
public abstract class OnClickListenerSupport implements View.OnClickListener {

	/**
	 * Plain field written on the worker thread and read on the click thread; it is not volatile.
	 */
	private boolean processing;
	private boolean disableView = true; // view disabled is default behavior
	private Handler customHandler;

	protected Activity activity;
	
	/**
	 * Runs on a background thread when the view is clicked.
	 * @param view
	 * @param handler
	 */
	public void doOnClick(View view, MessageHandlerSupport handler) {
	}

	
	public OnClickListenerSupport(Activity activity) {
		this.activity = activity;
	}
	

	@Override
	public final void onClick(View view) {
		// Default handler used by content provider methods.  
        final MessageHandlerSupport defaultHandler = new MessageHandlerSupport(view.getContext()); 		
		
		// A click while the previous one is still running only shows a toast instead of starting
		// another thread.
		if (!processing) {
			processing = true;
			
			if (disableView) {
				// The view is disabled through a message, so it takes effect after this click
				// returns.
				defaultHandler.sendDisableViewMsg(view);
			}
			
			final Thread myThread = new Thread(new Runnable() {
				public void run() {
					try {						
						// Runs off the click thread, so doOnClick must reach the UI only through
						// the handler.
						doOnClick(view, defaultHandler);
					} finally {
		        		// Cleared in finally so an exception in doOnClick still lets later clicks
		        		// run and re-enables the view.
		        		processing = false;
		        		if (disableView) {
		        			defaultHandler.sendEnableViewMsg(view);
		        		}
		        	}
		        }
		    });
			myThread.start();

		} else { 
			defaultHandler.sendMakeTextToastMsg(R.string.processing, Toast.LENGTH_SHORT);
		}
		
	}

	/**
	 * @param customHandler the customHandler to set
	 */
	public void setCustomHandler(Handler customHandler) {
		this.customHandler = customHandler;
	}

	/**
	 * @return the customHandler
	 */
	public Handler getCustomHandler() {
		return customHandler;
	}

	/**
	 * @param disableView the disableView to set
	 */
	public void setDisableView(boolean disableView) {
		this.disableView = disableView;
	}	
	
}
