/*
 * Drives the sign-in, access code recovery, main screen and sign-out screens under Robolectric
 * against the servers AppTestSupport starts, with each test starting from a reset app. submit
 * types into the given fields, clicks, and reads the alert the click shows. It then waits until
 * the button is enabled again, so consecutive submissions never overlap. Activities a screen
 * starts are only recorded, so tests check the intent's target class and extras instead of running
 * the next screen.
 */
package com.obmetia.lifealert.view;

import static com.obmetia.lifealert.AppTestSupport.ACCOUNT_PREFS;
import static com.obmetia.lifealert.AppTestSupport.CODE;
import static com.obmetia.lifealert.AppTestSupport.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.obmetia.lifealert.AppTestSupport;
import com.obmetia.lifealert.service.AccountService;
import com.obmetia.lifealert.view.activity.AccessCodeRecoveryActivity;
import com.obmetia.lifealert.view.activity.MainActivity;
import com.obmetia.lifealert.view.activity.MainScreenActivity;
import com.obmetia.lifealert.view.activity.R;
import com.obmetia.lifealert.view.activity.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sign in, access code recovery and sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
    }

    /** Types the values, clicks and returns the alert's message once the click has finished. */
    private static String submit(Activity activity, int buttonId, int[] fieldIds, String... values) {
        // Values pair with fieldIds by index. An empty id array clicks with the fields left as
        // they are.
        for (int i = 0; i < fieldIds.length; i++) {
            ((EditText) activity.findViewById(fieldIds[i])).setText(values[i]);
        }
        View button = activity.findViewById(buttonId);
        button.performClick();
        String message = AppTestSupport.awaitAlertMessage();
        // Dismissing matters because awaitAlertMessage waits for a showing dialog, so the next
        // call finds a new alert instead of returning this one again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Waiting for the button to be enabled again is how the click counts as finished before
        // the next submit starts.
        AppTestSupport.idleUntil(button::isEnabled);
        return message;
    }

    private static String signIn(SignInActivity signIn, String phone, String code) {
        return submit(signIn, R.id.signInButton, new int[] {R.id.phoneNumberEditText, R.id.accessCodeEditText},
                phone, code);
    }

    @Test
    public void signInChecksFieldsThenAsksTheServer() {
        // Setting up MainActivity first runs the app's start-up before the screen under test is
        // built.
        Robolectric.buildActivity(MainActivity.class).setup();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();

        // Each of the first four cases ends in an alert. In order they are: empty fields, a
        // missing code, a missing number, and a code the server rejects.
        assertEquals(signIn.getString(R.string.incomplete_credentials), signIn(signIn, "", ""));
        assertEquals(signIn.getString(R.string.enter_password), signIn(signIn, PHONE, ""));
        assertEquals(signIn.getString(R.string.enter_phone_number), signIn(signIn, "", CODE));
        assertEquals(signIn.getString(R.string.invalid_credentials2), signIn(signIn, PHONE, "wrong1"));
        // With the server stopped, valid credentials give the invocation error, and the account
        // stays signed out.
        AppTestSupport.withoutServer(() -> assertEquals(
                signIn.getString(R.string.webservice_invocation_error), signIn(signIn, PHONE, CODE)));
        assertFalse(AccountService.getInstance().isSignedIn());

        // A hyphenated number and an upper-case code should sign in. This click does not go
        // through submit; the test waits for the started MainScreenActivity instead of an alert.
        signIn.getPhoneNumberEditText().setText("800-555-0123");
        ((EditText) signIn.findViewById(R.id.accessCodeEditText)).setText("ABC123");
        signIn.findViewById(R.id.signInButton).performClick();
        Intent started = AppTestSupport.awaitStarted(signIn);
        assertEquals(MainScreenActivity.class.getName(), started.getComponent().getClassName());
        SharedPreferences saved = signIn.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
        assertEquals("800-555-0123", saved.getString("phoneNumber", null));
        assertEquals("ABC123", saved.getString("accessCode", null));

        // The recovery link hands over the phone number exactly as the field holds it, hyphens
        // included.
        signIn.findViewById(R.id.accessCodeRecoveryTextView).performClick();
        Intent recovery = AppTestSupport.awaitStarted(signIn);
        assertEquals(AccessCodeRecoveryActivity.class.getName(), recovery.getComponent().getClassName());
        assertEquals("800-555-0123", recovery.getStringExtra(AccessCodeRecoveryActivity.PHONE_NUMBER_PARAMETER));
    }

    @Test
    public void recoveryAsksTheServerForTenDigitNumbers() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(AppTestSupport.application(), AccessCodeRecoveryActivity.class)
                .putExtra(AccessCodeRecoveryActivity.PHONE_NUMBER_PARAMETER, "8005550188");
        AccessCodeRecoveryActivity recovery = Robolectric.buildActivity(AccessCodeRecoveryActivity.class, intent)
                .setup().get();
        int[] field = {R.id.accessCodeRecovery_phoneNumberEditText};
        // The ten digits passed in the intent show up grouped 3-3-4 with hyphens.
        assertEquals("800-555-0188", AppTestSupport.text(recovery, field[0]));

        // An empty field array submits the prefilled number unchanged.
        assertEquals(recovery.getString(R.string.recover_access_code_success),
                submit(recovery, R.id.recoverAccessCodeButton, new int[0]));
        // "5551112222" has ten digits but no account; the six-digit "555111" below gets
        // invalid_credentials instead.
        assertEquals(recovery.getString(R.string.Email_does_not_exist),
                submit(recovery, R.id.recoverAccessCodeButton, field, "5551112222"));
        assertEquals(recovery.getString(R.string.enter_phone_number),
                submit(recovery, R.id.recoverAccessCodeButton, field, ""));
        assertEquals(recovery.getString(R.string.invalid_credentials),
                submit(recovery, R.id.recoverAccessCodeButton, field, "555111"));

        // Cancel needs no alert; the activity is simply finishing afterwards.
        recovery.findViewById(R.id.cancelRecoverAccessCodeButton).performClick();
        assertTrue(recovery.isFinishing());
    }

    @Test
    public void phoneNumberIsFormattedWhileTyped() {
        AccessCodeRecoveryActivity recovery = Robolectric.buildActivity(AccessCodeRecoveryActivity.class)
                .setup().get();
        EditText phone = (EditText) recovery.findViewById(R.id.accessCodeRecovery_phoneNumberEditText);
        for (char digit : "12345678901".toCharArray()) {
            phone.append(String.valueOf(digit));
        }
        // Eleven digits are typed and ten kept, so 1234567890 reads "123-456-7890", and
        // shouldLetHitUrl turns true at the full number.
        assertEquals("an eleventh digit is refused", "123-456-7890", phone.getText().toString());
        assertTrue(recovery.shouldLetHitUrl());

        // delete(7, 12) removes "-7890": index 7 is the second hyphen and 12 is the end. That
        // leaves "123-456", with no hyphen re-added, and shouldLetHitUrl is false again.
        phone.getText().delete(7, 12);
        assertEquals("no dash comes back while deleting", "123-456", phone.getText().toString());
        assertFalse(recovery.shouldLetHitUrl());
    }

    @Test
    public void mainScreenWithoutAnAccountOpensSignInAndStops() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without saved credentials, the main screen starts SignInActivity right away.
        ActivityController<MainScreenActivity> mainScreen = Robolectric.buildActivity(MainScreenActivity.class).setup();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(mainScreen.get()).getNextStartedActivity().getComponent().getClassName());
        mainScreen.pause().stop();
    }

    @Test
    public void signOutClearsTheAccountAndOpensSignIn() {
        // Saved credentials make the main screen open signed in, so the sign-out button can be
        // reached.
        AppTestSupport.startAppSignedIn();
        MainScreenActivity mainScreen = Robolectric.buildActivity(MainScreenActivity.class).setup().get();

        mainScreen.findViewById(R.id.signOutButton).performClick();
        Intent started = AppTestSupport.awaitStarted(mainScreen);

        assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(AccountService.getInstance().isSignedIn());
        // The saved phone number is gone too, not just the in-memory state.
        assertNull(mainScreen.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE).getString("phoneNumber", null));
    }
}
