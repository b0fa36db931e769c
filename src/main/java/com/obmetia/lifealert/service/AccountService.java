/*
 * Keeps the signed-in account as a process-wide singleton, restoring it from SharedPreferences
 * when created and writing it back there after a successful sign-in. Sign-in and access code
 * recovery strip hyphens from the phone number and hand the remote call to WsClientService, whose
 * exceptions reach the caller unchanged. Sign-out clears both the in-memory account and the stored
 * preferences.
 */
package com.obmetia.lifealert.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmetia.lifealert.AccountData;
import com.obmetia.lifealert.exception.InvalidCredentialsException;
import com.obmetia.lifealert.exception.UnknownServerResponseException;
import com.obmetia.lifealert.exception.WebServiceInvocationException;
import com.obmetia.lifealert.util.AssertUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Account management service.
 *
 */
public class AccountService {

    private AccountData accountData;
    private static AccountService instance;
    private WsClientService wsClientService;

    private SharedPreferences savedAccountData;

    public static AccountService getInstance() {
        return getInstance(null);
    }

    /**
     * Only the first call creates the instance, so the preferences passed then are the ones used;
     * later arguments are ignored, and a first call through getInstance() starts with no
     * preferences.
     */
    public static AccountService getInstance(SharedPreferences savedAccountData) {
        if (instance == null) {
            instance = new AccountService(savedAccountData);
        }
        return instance;
    }

    private AccountService(SharedPreferences savedAccountData) {
        this.wsClientService = WsClientService.getInstance();

        this.savedAccountData = savedAccountData;

        if (this.savedAccountData != null) {
            String phoneNumber = this.savedAccountData.getString("phoneNumber", null);
            String accessCode = this.savedAccountData.getString("accessCode", null);

            // An account is restored only when both stored values are non-empty; otherwise the
            // service starts signed out.
            if (!StringUtils.isEmpty(phoneNumber) && !StringUtils.isEmpty(accessCode)) {
                setAccountData(new AccountData(phoneNumber, accessCode));
            }
        }
    }

    /**
     * Reflects only the in-memory account, not whether the server still accepts the credentials.
     */
    public boolean isSignedIn() {
        return getAccountData() != null;
    }

    public void signIn(Context context, String phoneNumber, String accessCode) throws WebServiceInvocationException, InvalidCredentialsException, UnknownServerResponseException {
        AssertUtils.assertNotEmpty("phoneNumber", phoneNumber);
        AssertUtils.assertNotEmpty("accessCode", accessCode);

        String phoneNumberWithoutHyphen = StringUtils.replace(phoneNumber, "-", "");
        // The remote check runs before any state change, so a thrown exception leaves the current
        // account and preferences untouched.
        wsClientService.signIn(phoneNumberWithoutHyphen, accessCode);

        // The constructor values are overwritten: in memory the phone number loses its hyphens and
        // the access code is lowercased, while the preferences receive the raw input, e.g.
        // "555-0100"/"AbC" is held as "5550100"/"abc" but stored as "555-0100"/"AbC".
        accountData = new AccountData(phoneNumber, accessCode);
        accountData.setPhoneNumber(phoneNumberWithoutHyphen);
        accountData.setAccessCode(accessCode.toLowerCase());

        saveAccountData(phoneNumber, accessCode);
    }

    public void recoverAccessCode(String phoneNumber) throws WebServiceInvocationException, InvalidCredentialsException, UnknownServerResponseException {
        AssertUtils.assertNotEmpty("phoneNumber", phoneNumber);
        String phoneNumberWithoutHyphen = StringUtils.replace(phoneNumber, "-", "");

        wsClientService.recoverAccessCode(phoneNumberWithoutHyphen);
    }

    public void signOut() {
        setAccountData(null);
        removeAccountData();
    }

    private void saveAccountData(String phoneNumber, String accessCode) {
        SharedPreferences.Editor editor = savedAccountData.edit();
        editor.putString("phoneNumber", phoneNumber);
        editor.putString("accessCode", accessCode);

        editor.commit();
    }

    private void removeAccountData() {
        SharedPreferences.Editor editor = savedAccountData.edit();
        // clear() removes every key in these preferences, not only the two written by
        // saveAccountData.
        editor.clear();

        editor.commit();
    }

    public AccountData getAccountData() {
        return accountData;
    }

    public void setAccountData(AccountData accountData) {
        this.accountData = accountData;
    }

    public void setSavedAccountData(SharedPreferences sharedPreferences) {
        this.savedAccountData = sharedPreferences;
    }
}
