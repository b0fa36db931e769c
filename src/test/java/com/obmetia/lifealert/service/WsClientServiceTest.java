/*
 * Feeds WsClientService's validators small XML responses built by status(). It checks which status
 * codes pass, which throw InvalidCredentialsException, and which throw
 * UnknownServerResponseException with the status text as message. Regular responses accept success
 * and map invalid credentials to their own exception, whatever the letter case. Emergency request
 * responses accept only success.
 */
package com.obmetia.lifealert.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.obmetia.lifealert.AppTestSupport;
import com.obmetia.lifealert.exception.InvalidCredentialsException;
import com.obmetia.lifealert.exception.UnknownServerResponseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the emergency service's answers become results and exceptions.
 */
@RunWith(RobolectricTestRunner.class)
public class WsClientServiceTest {

    private WsClientService service;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        service = WsClientService.getInstance();
    }

    private static String status(String code) {
        return "<response><status_code>" + code + "</status_code></response>";
    }

    /** Returns the message of the UnknownServerResponseException the response raises. */
    private String unknownStatus(String response) throws InvalidCredentialsException {
        try {
            // A response that passes without throwing falls through to the AssertionError below.
            service.validateServerResponse(response);
        } catch (UnknownServerResponseException e) {
            return e.getMessage();
        }
        throw new AssertionError("accepted: " + response);
    }

    @Test
    public void statusCodesAreComparedIgnoringCase() throws Exception {
        service.validateServerResponse(status("SUCCESS"));
        try {
            service.validateServerResponse(status("invalid credentials"));
            fail();
        } catch (InvalidCredentialsException expected) {
        }
        assertEquals("Account Locked", unknownStatus(status("Account Locked")));
        // With no status_code element, the response still counts as unknown, but the exception's
        // message is null.
        assertNull("no status code at all", unknownStatus("<response/>"));
    }

    @Test
    public void emergencyRequestsAcceptOnlySuccess() throws Exception {
        service.validateEmergencyRequestServerResponse(status("success"));
        try {
            // For emergency requests even invalid credentials is not special: it becomes
            // UnknownServerResponseException with the status as message.
            service.validateEmergencyRequestServerResponse(status("Invalid Credentials"));
            fail();
        } catch (UnknownServerResponseException e) {
            assertEquals("Invalid Credentials", e.getMessage());
        }
    }
}
