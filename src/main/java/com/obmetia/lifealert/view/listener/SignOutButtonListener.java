/*
 * Sign-out click handler. On the background thread provided by OnClickListenerSupport, it calls
 * AccountService.signOut and then starts SignInActivity with an explicit intent. Nothing is caught
 * here, so if signOut throws, the sign-in screen is not opened, while the base class still
 * re-enables the view.
 */
package com.obmetia.lifealert.view.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obmetia.lifealert.service.AccountService;
import com.obmetia.lifealert.view.MessageHandlerSupport;
import com.obmetia.lifealert.view.activity.SignInActivity;

public class SignOutButtonListener extends OnClickListenerSupport {

	/**
	 * Constructor.
	 */
	public SignOutButtonListener(Activity activity) {
		super(activity);
        
	}
	
	@Override
	public void doOnClick(View view, MessageHandlerSupport handler) {		

        AccountService accountService = AccountService.getInstance();
        
    	accountService.signOut();
		invokeSignInActivity(view);
	}
	    
    private void invokeSignInActivity(View view) {
		Context context = view.getContext();
	    Intent intent = new Intent();
	    intent.setClass(context, SignInActivity.class);
	    context.startActivity(intent);
    }	
	
}
