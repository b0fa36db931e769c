/*
 * Drives RequestBrocherActivity under Robolectric through its form: each check fills the eight
 * fields in FIELDS order, clicks submit and reads back the message of the alert that follows. One
 * test covers the state picker and the messages raised for a missing field or a badly formed zip,
 * phone or email. The other covers rejections from the verification service, a request recorded in
 * StandInServer.BROCHURES, a verification reply that stops the request, and a repeated email.
 */
package com.obmetia.lifealert.view;

import static com.obmetia.lifealert.AppTestSupport.awaitAlertMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.obmetia.lifealert.AppTestSupport;
import com.obmetia.lifealert.view.activity.R;
import com.obmetia.lifealert.view.activity.RequestBrocherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * Brochure request: the screen's own checks, then the verification service, then the SOAP call.
 */
@RunWith(RobolectricTestRunner.class)
public class BrochureRequestTest {

    /**
     * Order matters: submit sets value i into FIELDS[i], so callers pass first name, last name,
     * email, address, city, state, zip and phone in this order.
     */
    private static final int[] FIELDS = {R.id.et_fname, R.id.et_lname, R.id.et_email, R.id.et_address,
            R.id.et_city, R.id.et_state, R.id.et_zipcode, R.id.et_phone};

    private RequestBrocherActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        // setup() takes the activity through create, start and resume, so views and click
        // listeners exist before a test clicks them.
        activity = Robolectric.buildActivity(RequestBrocherActivity.class).setup().get();
    }

    /** Fills first name, last name, email, address, city, state, zip, phone; submits; returns the message. */
    private String submit(String... values) {
        // Needs at least eight values: fewer throw ArrayIndexOutOfBoundsException, and any beyond
        // eight are ignored.
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
        activity.findViewById(R.id.submit_btn).performClick();
        return awaitAlertMessage();
    }

    private String submit(String email, String zip, String phone) {
        // Name, address, city and state stay fixed and filled, so only email, zip and phone vary
        // between checks.
        return submit("Ann", "Lee", email, "1 Main St", "Springfield", "Ohio", zip, phone);
    }

    @Test
    public void statePickerAndFieldChecks() {
        activity.findViewById(R.id.et_state).performClick();
        // Item 4 of the picker's list is expected to be California, and the chosen name is written
        // into the state field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("California", AppTestSupport.text(activity, R.id.et_state));

        // The empty first name gets the all-fields message even though the other fields are valid.
        assertEquals("Please fill out all fields.", submit("", "Lee", "a@b.com", "1 Main St", "Springfield", "Ohio",
                "43004", "2125550100"));
        // A four-digit zip, a nine-digit phone and an email with no dot each get their own
        // message.
        assertEquals("Please enter valid US Zip Code.", submit("a@b.com", "4300", "2125550100"));
        assertEquals("Please enter valid phone number.", submit("a@b.com", "43004", "212555010"));
        assertEquals("Please enter valid Email Id.", submit("a@b", "43004", "2125550100"));
    }

    @Test
    public void verificationThenBrochureRequestThenDuplicate() throws InterruptedException {
        // nanoTime makes the address unique to this run, so the later duplicate check matches only
        // the request made here.
        String email = "guest" + System.nanoTime() + "@example.com";
        // Both values pass the screen's own checks, yet the replies differ in wording from those
        // checks: 1234567890 as a phone and an email ending in ".c".
        assertEquals("Please Enter Valid Phone No.", submit(email, "43004", "1234567890"));
        assertEquals("Please Enter Valid Email.", submit("guest@example.c", "43004", "2125550100"));

        // Read first so the count checks hold whatever earlier tests left in the list.
        int before = StandInServer.BROCHURES.size();
        // The zip 02134 keeps its leading zero on the way to the server.
        assertTrue(submit(email, "02134", "2125550100").endsWith("will contact you shortly."));
        // Kept so its button can be pressed at the end, after later dialogs have shown.
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thanks!", String.valueOf(shadowOf(thanks).getTitle()));
        assertEquals(before + 1, StandInServer.BROCHURES.size());
        assertEquals(email, StandInServer.BROCHURES.get(before).get("Email"));
        assertEquals("02134", StandInServer.BROCHURES.get(before).get("ZipCode"));

        // a verification reply without its statuses stops the request, whatever an earlier reply said
        String verify = System.getProperty("alert.verify.url");
        System.setProperty("alert.verify.url", System.getProperty("alert.testimonial.url").replace("?PageIndex=", ""));
        try {
            assertEquals("There is some problem. Please try again later.", submit("other" + email, "43004", "2125550100"));
        } finally {
            System.setProperty("alert.verify.url", verify);
        }
        Thread.sleep(500); // time enough for a wrongly sent request to reach the server
        // Runs callbacks posted during the wait before the count is read again.
        shadowOf(Looper.getMainLooper()).idle();
        // Still exactly one more than before, so the refused verification sent no request.
        assertEquals(before + 1, StandInServer.BROCHURES.size());

        // The first email again: the server refuses it as a duplicate.
        assertEquals("Duplicate record or technical issue.", submit(email, "43004", "2125550100"));
        // The neutral button on the earlier Thanks dialog is expected to finish the screen;
        // idleUntil loops until it does.
        thanks.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestSupport.idleUntil(activity::isFinishing);
    }
}
