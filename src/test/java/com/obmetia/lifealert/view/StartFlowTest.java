/*
 * Covers the start of the app under Robolectric: splash routing, the introduction screen's
 * DONT_ASK checkbox, and the member check with its permission request and choices. Routing depends
 * on the account preferences, where DONT_ASK and a stored phoneNumber and accessCode pick the next
 * screen, so tests commit those values before building a screen.
 */
package com.obmetia.lifealert.view;

import static com.obmetia.lifealert.AppTestSupport.ACCOUNT_PREFS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.obmetia.lifealert.AppTestSupport;
import com.obmetia.lifealert.view.activity.CheckMemeberActivity;
import com.obmetia.lifealert.view.activity.GuestDashboardActivity;
import com.obmetia.lifealert.view.activity.IntroductionActivity;
import com.obmetia.lifealert.view.activity.MainActivity;
import com.obmetia.lifealert.view.activity.MainScreenActivity;
import com.obmetia.lifealert.view.activity.R;
import com.obmetia.lifealert.view.activity.SignInActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Splash, introduction and member check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private SharedPreferences accountPrefs;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        // The same preference file the app reads for its routing, named by
        // AppTestSupport.ACCOUNT_PREFS.
        accountPrefs = AppTestSupport.application().getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Builds the splash and returns the class name of the screen it starts; with waitForSplash it
     * first checks nothing has started, then advances the clock 3 s.
     */
    private String splashTarget(boolean waitForSplash) {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (waitForSplash) {
            assertNull("nothing before 3 s", shadowOf(splash).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // With waitForSplash false, the start must already have happened during setup, with no
        // delay.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashLeadsToIntroductionThenHonoursDontAsk() {
        // With nothing stored, the splash leads to the introduction.
        assertEquals(IntroductionActivity.class.getName(), splashTarget(true));

        accountPrefs.edit().putBoolean("DONT_ASK", true).commit();
        // DONT_ASK skips the introduction and goes to the member check after the delay.
        assertEquals(CheckMemeberActivity.class.getName(), splashTarget(true));

        accountPrefs.edit().putString("phoneNumber", AppTestSupport.PHONE)
                .putString("accessCode", AppTestSupport.CODE).commit();
        // Stored credentials lead to the main screen without the 3 s wait.
        assertEquals(MainScreenActivity.class.getName(), splashTarget(false));
    }

    @Test
    public void introductionStoresDontAskAndRoutesByStoredCredentials() {
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        ((CheckBox) intro.findViewById(R.id.check_me_again)).setChecked(true);
        // With the box checked, next stores DONT_ASK true and opens the member check.
        intro.findViewById(R.id.btn_next).performClick();
        assertTrue(accountPrefs.getBoolean("DONT_ASK", false));
        assertEquals(CheckMemeberActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        accountPrefs.edit().putString("phoneNumber", AppTestSupport.PHONE)
                .putString("accessCode", AppTestSupport.CODE).commit();
        // The same button, once credentials are stored, opens the main screen.
        intro.findViewById(R.id.btn_next).performClick();
        assertEquals(MainScreenActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberCheckAsksPermissionsAndRoutesEachChoice() {
        CheckMemeberActivity check = Robolectric.buildActivity(CheckMemeberActivity.class).setup().get();
        // Three permissions are requested when the member check starts.
        assertEquals(3, shadowOf(check).getLastRequestedPermission().requestedPermissions.length);

        // refused while the system still allows a rationale: the dialog explains and asks again
        shadowOf(AppTestSupport.application().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Request code 200 returns location and call granted and the camera denied.
        check.onRequestPermissionsResult(200, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE}, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Denied with a rationale allowed, the screen shows a dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        check.findViewById(R.id.btn_number).performClick();
        Intent call = shadowOf(check).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());

        // Member leads to sign-in; not a member leads to the guest dashboard and finishes the
        // check screen.
        check.findViewById(R.id.check_member).performClick();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(check).getNextStartedActivity().getComponent().getClassName());

        check.findViewById(R.id.check_not_member).performClick();
        assertEquals(GuestDashboardActivity.class.getName(),
                shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertTrue(check.isFinishing());

        // remembered: the next start goes straight to the guest dashboard
        CheckMemeberActivity again = Robolectric.buildActivity(CheckMemeberActivity.class).setup().get();
        assertEquals(GuestDashboardActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
