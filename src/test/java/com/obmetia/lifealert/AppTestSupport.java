package com.obmetia.lifealert;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obmetia.lifealert.service.AccountService;
import com.obmetia.lifealert.service.AudioService;
import com.obmetia.lifealert.service.CameraService;
import com.obmetia.lifealert.service.MainService;
import com.obmetia.lifealert.service.WsClientService;
import com.obmetia.lifealert.view.CameraLayoutManager;
import com.obmetia.lifealert.view.activity.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/**
 * What the tests share: the stand-in servers, a fresh app state, and waiting for the app's threads.
 */
public final class AppTestSupport {

    /** An account of stubs/standin/accounts.txt. */
    public static final String PHONE = "8005550123";
    public static final String CODE = "abc123";
    public static final String ACCOUNT_PREFS = "LifeAlertAccountData";

    private static int port;

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in servers once per JVM (before the app's classes read their URLs), clears
     * the app's singletons, grants the permissions and lets MediaPlayer.create work.
     */
    public static void resetApp() {
        // An unset property means no server has started in this JVM yet; the returned port is kept
        // so withoutServer restarts on the same one.
        if (System.getProperty("alert.webservice.url") == null) {
            port = StandInServer.start(0);
        }
        // These singletons keep a private instance field, cleared by reflection so the next
        // getInstance builds fresh state.
        clearStatic(AccountService.class);
        clearStatic(MainService.class);
        clearStatic(WsClientService.class);
        AudioService.instance = null;
        CameraService.instance = null;
        CameraLayoutManager.instance = null;
        // Granted up front so calls, camera and location code paths run without permission
        // prompts.
        shadowOf(application()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Every data source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Stops the stand-in servers, runs the action, then starts them again on the same port. */
    public static void withoutServer(Runnable action) {
        StandInServer.stop();
        try {
            action.run();
        } finally {
            // Restarted in finally so a failing action does not leave later tests without a
            // server.
            StandInServer.start(port);
        }
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores credentials as a past sign-in left them, then starts the app as the launcher does. */
    public static MainActivity startAppSignedIn() {
        // commit, not apply, so the values are written before MainActivity reads them.
        application().getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE).edit()
                .putString("phoneNumber", PHONE).putString("accessCode", CODE).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for the app's own threads and timers. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // idleFor runs tasks due in the next 50 ms of looper time; the real sleep gives
            // background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for an alert dialog (not a progress dialog) showing and returns its message. */
    public static String awaitAlertMessage() {
        // ProgressDialog is a subclass of AlertDialog, so a progress dialog still showing would
        // otherwise be taken for the answer.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // The one-element array is a holder the lambda can assign. Each getNextStartedActivity
        // call consumes one intent.
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clearStatic(Class<?> type) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A class without an instance field fails the setup here instead of leaving stale
            // state.
            throw new IllegalStateException(e);
        }
    }
}
