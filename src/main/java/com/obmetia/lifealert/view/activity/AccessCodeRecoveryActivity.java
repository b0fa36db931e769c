/*
 * Collects a ten-digit phone number for access code recovery and formats it as 3-3-4 digits with
 * hyphens while the user types. The watcher on the field reformats the text, keeps the cursor at
 * the end and, on every change, recomputes buttonMustBeEnabled, which
 * AccessCodeRecoveryButtonListener can read through shouldLetHitUrl. The field can be prefilled
 * from the phoneNumber intent extra, and the soft keyboard is shown once the activity has resumed.
 */
package com.obmetia.lifealert.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obmetia.lifealert.view.listener.AccessCodeRecoveryButtonListener;
import com.obmetia.lifealert.view.listener.CustomNumberKeyListener;

import org.apache.commons.lang3.StringUtils;

public class AccessCodeRecoveryActivity extends Activity {

	/**
	 * Intent extra key; a non-blank value stored under it prefills the phone field in onCreate.
	 */
	public static final String PHONE_NUMBER_PARAMETER = "phoneNumber";

	private ImageButton recoverButton;
	private TextView recoverAccessCodeButtonTextView;
	private EditText phoneNumberEditText;

	/**
	 * True only when the field holds exactly ten characters once hyphens are removed; the flag is
	 * only read, and it does not enable or disable any view itself.
	 */
	boolean buttonMustBeEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.access_code_recovery);

		recoverButton = findViewById(R.id.recoverAccessCodeButton);
		recoverAccessCodeButtonTextView = findViewById(R.id.recoverAccessCodeButtonTextView);
		recoverAccessCodeButtonTextView.setTextColor(Color.WHITE);

		ImageButton cancelButton = findViewById(R.id.cancelRecoverAccessCodeButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				

				AccessCodeRecoveryActivity.this.finish();

			}
		});

		phoneNumberEditText = findViewById(R.id.accessCodeRecovery_phoneNumberEditText);
		phoneNumberEditText.addTextChangedListener(new PhoneNumberTextWatcher());
		phoneNumberEditText.setKeyListener(new CustomNumberKeyListener());

		recoverButton.setOnClickListener(new AccessCodeRecoveryButtonListener(this));


		// Prefilling goes through setText, which fires the watcher, so a passed number is
		// formatted the same way as typed input.
		String phoneNumber = getIntent().getStringExtra(PHONE_NUMBER_PARAMETER);
		if(StringUtils.isNotBlank(phoneNumber)){
			phoneNumberEditText.setText(phoneNumber);
		}

		// Run once directly so the flag matches the field even when there was no extra and no text
		// change fired.
		updateRecoverButtonStatus();

	}

	private void askAndShowDialogBox(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Alert");
		builder.setMessage(msg);

		builder.setPositiveButton("Ok",new DialogInterface.OnClickListener()
		{ public void onClick(DialogInterface dialog, int which){dialog.dismiss();}  });

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){  public void onClick(DialogInterface dialog, int which){   } });

		AlertDialog alert = builder.create();alert.show();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		EditText lText = findViewById(R.id.accessCodeRecovery_phoneNumberEditText);
		InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Done after resume so the field can take focus.
		lManager.showSoftInput(lText, InputMethodManager.SHOW_IMPLICIT);
	}

	private void updateRecoverButtonStatus() {
		// Only hyphens are stripped, so "123-456-7890" counts 10 and sets the flag, while spaces
		// or other characters still count toward the length.
		String phoneNumberWithoutHyphens = phoneNumberEditText.getText().toString().replace("-", "");
		buttonMustBeEnabled = (phoneNumberWithoutHyphens.length() == 10);
	}

	/**
	 * Returns the input unchanged when StringUtils already reports it as all digits; otherwise a
	 * regex removes every non-digit character.
	 */
	protected String removeAllNonNumericCharacters(final String text) {
		String numbersOnlyText = text;
		if (!StringUtils.isNumeric(text)) {
			numbersOnlyText = text.replaceAll("[^\\d]", "");
		}
		return numbersOnlyText;
	}

	private final class PhoneNumberTextWatcher implements TextWatcher {

		private static final int PHONE_NUMBER_FIRST_DASH_POSITION = 3;
		private static final int PHONE_NUMBER_SECOND_DASH_POSITION = 7;
		private static final char PHONE_NUMBER_DASH_SEPARATOR = '-';

		String previousText = "";

		public void onTextChanged(CharSequence s, int start, int before, int count){
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * The setText calls below re-enter this method for the same field; the nested call finds
		 * the hyphens already in place, so formatPhoneNumber returns null and the text settles.
		 */
		public void afterTextChanged(Editable s) {
			updateRecoverButtonStatus();
			if(s == phoneNumberEditText.getEditableText()){
				String onlyNumbers = removeAllNonNumericCharacters(phoneNumberEditText.getText().toString());
				// More than ten digits restores the text from before this change, so an eleventh
				// digit is rejected.
				if(onlyNumbers.length() > 10){
					phoneNumberEditText.setText(previousText);
				}
				// Deletions skip formatting, so backspacing over a hyphen does not put it straight
				// back.
				boolean userDeletedChars = s.length() < previousText.length();

				if(!userDeletedChars){
        	/*
        	 * put hyphens into the phone number while the user types
        	 */
					String formattedPhoneNumber = formatPhoneNumber(onlyNumbers, phoneNumberEditText.getText().toString());
					if(formattedPhoneNumber != null){
						phoneNumberEditText.setText(formattedPhoneNumber);
					}
				}
				// Keeps the cursor at the end after any replacement; previousText is then recorded
				// for the next change's deletion and overflow checks.
				phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
				previousText = phoneNumberEditText.getText().toString();
			}
		}

		/**
		 * Rebuilds the text from digits whenever a hyphen is missing at index 3 or index 7, and
		 * returns null when both are present or the text is too short. For "1234" it returns
		 * "123-4", and for "123-4567" it returns "123-456-7", with digits 4 to 6 between the
		 * hyphens.
		 */
		private String formatPhoneNumber(String onlyNumbers, String currentText) {
			String formattedPhoneNumber = null;
			int currentTextLength =  currentText.length();
			if(currentTextLength > PHONE_NUMBER_FIRST_DASH_POSITION){
				if(currentText.charAt(PHONE_NUMBER_FIRST_DASH_POSITION) != PHONE_NUMBER_DASH_SEPARATOR){
					formattedPhoneNumber = onlyNumbers.substring(0, PHONE_NUMBER_FIRST_DASH_POSITION) + PHONE_NUMBER_DASH_SEPARATOR + onlyNumbers.substring(PHONE_NUMBER_FIRST_DASH_POSITION);
				}
				if(currentTextLength > PHONE_NUMBER_SECOND_DASH_POSITION){
					if(currentText.charAt(PHONE_NUMBER_SECOND_DASH_POSITION) != PHONE_NUMBER_DASH_SEPARATOR){
						formattedPhoneNumber = onlyNumbers.substring(0, PHONE_NUMBER_FIRST_DASH_POSITION) + PHONE_NUMBER_DASH_SEPARATOR;
						formattedPhoneNumber += onlyNumbers.substring(PHONE_NUMBER_FIRST_DASH_POSITION, PHONE_NUMBER_SECOND_DASH_POSITION-1) + PHONE_NUMBER_DASH_SEPARATOR;
						formattedPhoneNumber += onlyNumbers.substring(PHONE_NUMBER_SECOND_DASH_POSITION-1);
					}
				}
			}
			return formattedPhoneNumber;
		}

	}

	/**
	 * Only refreshes the enable flag on each change and does no formatting.
	 */
	private final class RecoverButtonTextWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before, int count){
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			updateRecoverButtonStatus();
		}

	}

	public boolean shouldLetHitUrl() {
		return buttonMustBeEnabled;
	}
}
