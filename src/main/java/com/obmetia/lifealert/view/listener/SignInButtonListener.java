/*
 * Handles the sign-in button for SignInActivity. OnClickListenerSupport calls doOnClick on a new
 * thread for each accepted click. It shows a progress dialog, then either calls
 * AccountService.signIn with the two field values and opens MainScreenActivity, or, when the
 * activity reports the button should not be enabled, picks an alert naming what is missing. Every
 * path dismisses the progress dialog, and each failure is reported as an OK alert through the
 * handler.
 */
package com.obmetia.lifealert.view.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obmetia.lifealert.exception.InvalidCredentialsException;
import com.obmetia.lifealert.exception.UnknownServerResponseException;
import com.obmetia.lifealert.exception.WebServiceInvocationException;
import com.obmetia.lifealert.service.AccountService;
import com.obmetia.lifealert.view.MessageHandlerSupport;
import com.obmetia.lifealert.view.activity.MainScreenActivity;
import com.obmetia.lifealert.view.activity.R;
import com.obmetia.lifealert.view.activity.SignInActivity;

public class SignInButtonListener extends OnClickListenerSupport {
	
	Context context;

	/**
	 * Constructor.
	 */
	public SignInButtonListener(Activity activity) {
		super(activity);
        
        this.context = activity;
        
	}
	
	@Override
	public void doOnClick(View view, MessageHandlerSupport handler) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        
        handler.sendShowProgressDialogMsg(R.string.please_wait, R.string.authenticating);

        AccountService accountService = AccountService.getInstance();
        
        /**
         * If the sign in button is still enabled that means all validation has been passed and it's safe to call the 
         * sign in service method. Otherwise tell the user something is invalid.
         */
        if (((SignInActivity)activity).isButtonMustBeEnabled()) {
        	try
        	{
        	    EditText phoneNumberEditText = activity.findViewById(R.id.phoneNumberEditText);
        	    EditText accessCodeEditText = activity.findViewById(R.id.accessCodeEditText);
        	
        	    String phoneNumber = phoneNumberEditText.getText().toString();
        	    String accessCode = accessCodeEditText.getText().toString();
        	
        			// signIn reports failure by throwing, so the main screen opens only when it
        			// returns normally.
        			accountService.signIn(context, phoneNumber, accessCode);
        			invokeMainScreenActivity(view);
        		} catch (InvalidCredentialsException e) {
        			handler.sendShowOkAlertMsg(R.string.recover_access_code_alert_title, R.string.invalid_credentials2);        		
        		} catch (WebServiceInvocationException e) {
        			handler.sendShowOkAlertMsg(R.string.sign_in_error_title, R.string.webservice_invocation_error);
        		} catch (UnknownServerResponseException e) {
        			handler.sendShowOkAlertMsg(R.string.sign_in_error_title, R.string.custom_message, e.getMessage());
        		} catch (Exception e) {
        			e.printStackTrace();
        			handler.sendShowOkAlertMsg(R.string.sign_in_error_title, R.string.unknown_error);
        		} finally {
        			handler.sendDismissProgressDialogMsg();        		
        		}
        } else {
            // The dialog is dismissed before the validation alert is queued.
            handler.sendDismissProgressDialogMsg();
            EditText phoneNumberEditText = activity.findViewById(R.id.phoneNumberEditText);
            EditText accessCodeEditText = activity.findViewById(R.id.accessCodeEditText);
            String phoneNumber = phoneNumberEditText.getText().toString();
            String accessCode = accessCodeEditText.getText().toString();
            // Lengths are never negative, so the later ">= 0" tests always hold. The chain reduces
            // to: both empty, then only the access code empty, then only the phone number empty,
            // otherwise both filled but rejected by the activity. Example: phone "123" with an
            // empty code gives enter_password.
            if(phoneNumber.length()==0 && accessCode.length()==0) {
                handler.sendShowOkAlertMsg(R.string.recover_access_code_alert_title, R.string.incomplete_credentials);                
            } else if(phoneNumber.length()>=0 && accessCode.length()==0) {
                handler.sendShowOkAlertMsg(R.string.recover_access_code_alert_title, R.string.enter_password);
            } else if(phoneNumber.length()==0 && accessCode.length()>=0) {
                handler.sendShowOkAlertMsg(R.string.recover_access_code_alert_title, R.string.enter_phone_number);
                
            } else {
                handler.sendShowOkAlertMsg(R.string.recover_access_code_alert_title, R.string.invalid_credentials2);                
                
            }
        }
	}
	    
    /**
     * Starts MainScreenActivity with an explicit intent from the clicked view's context.
     */
    private void invokeMainScreenActivity(View view) {
		Context context = view.getContext();
	    Intent intent = new Intent();
	    intent.setClass(context, MainScreenActivity.class);
	    context.startActivity(intent);
    }	
	
}
