/*
 * Builds the sign-in screen and limits typed phone input to digits. After every edit of either
 * field it recomputes whether the entered values are complete enough for a sign-in. Clicks on the
 * sign-in button and on the recovery link go to listener objects that receive this activity. Those
 * listeners read the phone field and the flag back through the public getters.
 */
package com.obmetia.lifealert.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.obmetia.lifealert.view.listener.AccessCodeRecoveryTextViewListener;
import com.obmetia.lifealert.view.listener.CustomNumberKeyListener;
import com.obmetia.lifealert.view.listener.SignInButtonListener;

import org.apache.commons.lang3.StringUtils;

/**
 * Sign in screen: phone number and access code, with a link to the access code recovery.
 */
public class SignInActivity extends Activity {

	private EditText phoneNumberEditText;
	private EditText accessCodeEditText;

	/**
	 * True while the phone number has ten digits once hyphens are removed and the access code is
	 * not blank; SignInButtonListener reads it.
	 */
	private boolean buttonMustBeEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);

		phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
		phoneNumberEditText.setKeyListener(new CustomNumberKeyListener());
		accessCodeEditText = findViewById(R.id.accessCodeEditText);

		// One watcher serves both fields, so a change to either re-evaluates the flag against the
		// current contents of both.
		TextWatcher signInButtonTextWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				updateSignInButtonStatus();
			}
		};
		phoneNumberEditText.addTextChangedListener(signInButtonTextWatcher);
		accessCodeEditText.addTextChangedListener(signInButtonTextWatcher);

		findViewById(R.id.signInButton).setOnClickListener(new SignInButtonListener(this));
		findViewById(R.id.accessCodeRecoveryTextView).setOnClickListener(
				new AccessCodeRecoveryTextViewListener(this));
	}

	private void updateSignInButtonStatus() {
		// Example: "800-555-0123" becomes "8005550123", ten characters, so the flag turns true
		// once the access code holds a non-whitespace character. Any other length leaves it false.
		String phoneNumberWithoutHyphens = phoneNumberEditText.getText().toString().replace("-", "");
		buttonMustBeEnabled = phoneNumberWithoutHyphens.length() == 10
				&& StringUtils.isNotBlank(accessCodeEditText.getText().toString());
	}

	public EditText getPhoneNumberEditText() {
		return phoneNumberEditText;
	}

	public boolean isButtonMustBeEnabled() {
		return buttonMustBeEnabled;
	}
}
