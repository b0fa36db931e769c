/*
 * Checks AccountService against the preferences file the app uses, with each test starting from a
 * reset app. A failed sign-in must leave nothing saved. A successful one keeps the normalized
 * phone number and access code in memory, while the preferences get the values as typed. A saved
 * account counts as signed in only when both values are present.
 */
package com.obmetia.lifealert.service;

import static com.obmetia.lifealert.AppTestSupport.ACCOUNT_PREFS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmetia.lifealert.AccountData;
import com.obmetia.lifealert.AppTestSupport;
import com.obmetia.lifealert.exception.InvalidCredentialsException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What AccountService keeps in memory and in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        prefs = AppTestSupport.application().getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
    }

    @Test
    public void signInKeepsServerFormInMemoryAndTypedFormSaved() throws Exception {
        AccountService service = AccountService.getInstance(prefs);
        try {
            // "wrong1" is not this account's code, so the rejection must surface as
            // InvalidCredentialsException.
            service.signIn(AppTestSupport.application(), "800-555-0123", "wrong1");
            fail();
        } catch (InvalidCredentialsException expected) {
        }
        assertFalse(service.isSignedIn());
        assertNull(prefs.getString("phoneNumber", null));

        service.signIn(AppTestSupport.application(), "800-555-0123", "ABC123");
        AccountData account = service.getAccountData();
        // In memory the hyphens are gone and the code is lower-case: "800-555-0123" and "ABC123"
        // become "8005550123" and "abc123".
        assertEquals("8005550123", account.getPhoneNumber());
        assertEquals("abc123", account.getAccessCode());
        assertEquals("800-555-0123", prefs.getString("phoneNumber", null));
        assertEquals("ABC123", prefs.getString("accessCode", null));
    }

    @Test
    public void savedAccountIsRestoredOnlyWithBothValues() {
        prefs.edit().putString("phoneNumber", AppTestSupport.PHONE).putString("accessCode", "").commit();
        assertFalse(AccountService.getInstance(prefs).isSignedIn());

        // Resetting clears the singleton so getInstance reads the preferences again. The phone
        // number stored in the first step is still there, and only the access code is now filled.
        AppTestSupport.resetApp();
        // DONT_ASK is an unrelated key, added so the sign-out check shows that everything is
        // removed, not just the account values.
        prefs.edit().putString("accessCode", AppTestSupport.CODE).putBoolean("DONT_ASK", true).commit();
        AccountService service = AccountService.getInstance(prefs);
        assertTrue(service.isSignedIn());

        service.signOut();
        assertTrue("the whole preferences file is cleared", prefs.getAll().isEmpty());
    }
}
