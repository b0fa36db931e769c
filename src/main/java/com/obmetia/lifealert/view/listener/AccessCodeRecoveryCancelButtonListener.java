/*
 * Leaves access-code recovery by starting SignInActivity from the clicked view's context; this
 * click needs neither the handler nor the stored activity.
 */
package com.obmetia.lifealert.view.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obmetia.lifealert.view.MessageHandlerSupport;
import com.obmetia.lifealert.view.activity.SignInActivity;

public class AccessCodeRecoveryCancelButtonListener extends OnClickListenerSupport {

	public AccessCodeRecoveryCancelButtonListener(Activity activity) {
		super(activity);
	}

	@Override
	public void doOnClick(View view, MessageHandlerSupport handler) {
		invokeSignInActivity(view);		
	}
	
	private void invokeSignInActivity(View view) {
		Context context = view.getContext();
		
		Intent intent = new Intent();
		// setClass resolves SignInActivity inside this app's package, so the intent is explicit.
		intent.setClass(context, SignInActivity.class);
		
		context.startActivity(intent);
	}
}
