/*
 * Lets the user acknowledge the introduction and optionally opt out of seeing it again, then
 * routes onward based on stored account data. It uses the same private preferences file that
 * MainActivity reads, so the DONT_ASK flag written here makes MainActivity skip this screen on
 * later launches. The stored phoneNumber and accessCode decide between MainScreenActivity and
 * CheckMemeberActivity.
 */
package com.obmetia.lifealert.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class IntroductionActivity extends Activity {

	private static String LIFEALERT_ACCOUNT_DATA_FILENAME = "LifeAlertAccountData";
	Button btn_next;
	CheckBox checkBox;
	SharedPreferences sharedPreferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);

		btn_next = findViewById(R.id.btn_next);
		checkBox = findViewById(R.id.check_me_again);
		TextView tv = findViewById(R.id.title_text);
		tv.setText("Introduction");

		sharedPreferences = this.getSharedPreferences(
				LIFEALERT_ACCOUNT_DATA_FILENAME, Context.MODE_PRIVATE);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the flag is stored before the next screen
				// opens. An unchecked box leaves any earlier stored value untouched.
				if (checkBox.isChecked()) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("DONT_ASK", true);
					editor.commit();
				}
				String phone_no = sharedPreferences.getString("phoneNumber",null);
				String access_code = sharedPreferences.getString("accessCode",null);
				// Both values must be present; if either one is missing the user is sent to the
				// member check.
				if (phone_no != null && access_code != null) {
					Intent intent = new Intent(IntroductionActivity.this,
							MainScreenActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(IntroductionActivity.this,CheckMemeberActivity.class);
					startActivity(intent);
				}
			}
		});
	}
}
