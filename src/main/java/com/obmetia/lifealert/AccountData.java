/*
 * Holds a phone number and access code pair as mutable bean properties, and derives a hyphen-free
 * phone number on demand.
 */
package com.obmetia.lifealert;

/**
 * VO (Value Object) containing the account data.
 *
 */
public class AccountData {

    private String phoneNumber;
    private String accessCode;

    public AccountData(String phoneNumber, String accessCode) {
        setPhoneNumber(phoneNumber);
        setAccessCode(accessCode);
    }

    public AccountData() {

    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getAccessCode() {
        return accessCode;
    }

    /**
     * Removes every hyphen and nothing else, so "555-0100" gives "5550100"; a null phone number
     * yields null.
     */
    public String getUnformattedPhoneNumber() {
        String unformattedPhoneNumber = null;
        if (phoneNumber != null) {
            unformattedPhoneNumber = phoneNumber.replace("-", "");
        }
        return unformattedPhoneNumber;
    }
}
