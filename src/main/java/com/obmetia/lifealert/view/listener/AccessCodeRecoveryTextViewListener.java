/*
 * Opens AccessCodeRecoveryActivity from the sign-in screen and carries over the phone number
 * already typed there as the PHONE_NUMBER_PARAMETER extra.
 */
package com.obmetia.lifealert.view.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obmetia.lifealert.view.MessageHandlerSupport;
import com.obmetia.lifealert.view.activity.AccessCodeRecoveryActivity;
import com.obmetia.lifealert.view.activity.SignInActivity;

public class AccessCodeRecoveryTextViewListener extends OnClickListenerSupport {

    public AccessCodeRecoveryTextViewListener(Activity activity) {
        super(activity);
    }

    @Override
    public void doOnClick(View view, MessageHandlerSupport handler) {
        invokeAccessCodeRecoveryActivity(view);
    }

    private void invokeAccessCodeRecoveryActivity(View view) {
        Context context = view.getContext();

        Intent intent = new Intent();
        intent.setClass(context, AccessCodeRecoveryActivity.class);

        // The listener must be built with a SignInActivity or this cast throws; an empty field
        // passes an empty string.
        String phoneNumber = ((SignInActivity) activity).getPhoneNumberEditText().getText().toString();
        intent.putExtra(AccessCodeRecoveryActivity.PHONE_NUMBER_PARAMETER, phoneNumber);

        context.startActivity(intent);
    }
}
