/*
 * Limits typed input to the ten ASCII digits and reports the phone input class, which asks for a
 * phone keypad.
 */
package com.obmetia.lifealert.view.listener;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for phone number fields: accepts digits only.
 */
public class CustomNumberKeyListener extends NumberKeyListener {

	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	@Override
	protected char[] getAcceptedChars() {
		return DIGITS;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_PHONE;
	}
}
