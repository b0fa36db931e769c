/*
 * Handles the access-code recovery button. It shows a progress dialog, reads the phone number
 * field and asks AccessCodeRecoveryActivity whether the input may be sent. If it may, it calls
 * AccountService.recoverAccessCode and maps each exception type to an alert; if not, it explains
 * the rejection. Every dialog and alert goes through MessageHandlerSupport messages, and the
 * dialog is dismissed on both branches.
 */
package com.obmetia.lifealert.view.listener;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.obmetia.lifealert.exception.InvalidCredentialsException;
import com.obmetia.lifealert.exception.UnknownServerResponseException;
import com.obmetia.lifealert.exception.WebServiceInvocationException;
import com.obmetia.lifealert.service.AccountService;
import com.obmetia.lifealert.view.MessageHandlerSupport;
import com.obmetia.lifealert.view.activity.AccessCodeRecoveryActivity;
import com.obmetia.lifealert.view.activity.R;

public class AccessCodeRecoveryButtonListener extends OnClickListenerSupport {

	/**
	 * Looked up again on every click, so it always refers to the current activity's field.
	 */
	public EditText phoneNumberEditText;
	
	public String phoneNumber;
	
	public AccessCodeRecoveryButtonListener(Activity activity) {
		super(activity);
	}

	@Override
	public void doOnClick(View view, MessageHandlerSupport handler) {
		handler.sendShowProgressDialogMsg(
				R.string.please_wait, 
				R.string.processing);

		AccountService accountService = AccountService.getInstance();
		
		phoneNumberEditText = activity.findViewById(R.id.accessCodeRecovery_phoneNumberEditText);
		phoneNumber = phoneNumberEditText.getText().toString();

		// Validity is decided by the activity, so this listener must be built with an
		// AccessCodeRecoveryActivity or the cast throws ClassCastException.
		boolean validInputs = ((AccessCodeRecoveryActivity) activity).shouldLetHitUrl();
		if (validInputs) {
			try {
				accountService.recoverAccessCode(phoneNumber);
				
				// Reached only if recoverAccessCode returned without throwing.
				handler.sendShowOkAlertMsg(
						R.string.recover_access_code_alert_title,
						R.string.recover_access_code_success);
			} catch (InvalidCredentialsException e) {
				handler.sendShowOkAlertMsg(
						R.string.recover_access_code_error_title,
						R.string.invalid_credentials);
			} catch (WebServiceInvocationException e) {
				handler.sendShowOkAlertMsg(
						R.string.recover_access_code_error_title,
						R.string.webservice_invocation_error);
			}
			catch (UnknownServerResponseException e)
			{
				// This case uses the normal alert title rather than the error title, with a
				// message saying the email does not exist.
				handler.sendShowOkAlertMsg(
					R.string.recover_access_code_alert_title,
					R.string.Email_does_not_exist);
			}
			catch (Exception e)	{
				// Any other exception is printed and reported as an unknown error.
				e.printStackTrace();
				handler.sendShowOkAlertMsg(
						R.string.recover_access_code_error_title,
						R.string.unknown_error);
			}
			finally {
				handler.sendDismissProgressDialogMsg();
			}
		} else {
			handler.sendDismissProgressDialogMsg();
			
			// Rejected input: an empty number gets a prompt to enter one, and any other rejection
			// is reported as invalid credentials.
			if (phoneNumber.length() == 0) {
				handler.sendShowOkAlertMsg(
						R.string.recover_access_code_error_title, 
						R.string.enter_phone_number);
				
			} else {
				handler.sendShowOkAlertMsg(
						R.string.recover_access_code_error_title,
						R.string.invalid_credentials);
			}
		}
	}	
}
