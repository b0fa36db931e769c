/*
 * Exercises the signed-in main screen under Robolectric: the held emergency button with its
 * countdown, alarm upload and follow-up call, the photo alarm through the camera preview, the
 * flashing light, the yell sound and its menu, and the camera button receiver. setUp resets the
 * app, stores DONT_ASK, signs in and starts MainScreenActivity, capturing the MediaPlayer it
 * creates. Results are read from alerts, started intents and StandInServer.ALARMS, whose size is
 * taken before each action because entries from earlier tests remain.
 */
package com.obmetia.lifealert.view;

import static com.obmetia.lifealert.AppTestSupport.application;
import static com.obmetia.lifealert.AppTestSupport.awaitAlertMessage;
import static com.obmetia.lifealert.AppTestSupport.idleUntil;
import static com.obmetia.lifealert.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.PopupMenu;

import com.obmetia.lifealert.AppTestSupport;
import com.obmetia.lifealert.receiver.CameraButtonReceiver;
import com.obmetia.lifealert.service.AccountService;
import com.obmetia.lifealert.service.CameraService;
import com.obmetia.lifealert.service.MainService;
import com.obmetia.lifealert.view.activity.MainActivity;
import com.obmetia.lifealert.view.activity.MainScreenActivity;
import com.obmetia.lifealert.view.activity.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import standin.StandInServer;

/**
 * Emergency alarm, photo alarm, light, yell and camera button.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept so a test can drive the activity through pause, stop, restart and resume.
     */
    private ActivityController<MainScreenActivity> controller;
    private MainScreenActivity screen;
    /**
     * Set by the create listener each time a MediaPlayer is built, so it holds the most recent
     * one.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        // Registered before the activity starts so the player made during setup is captured.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // commit writes at once, so the flag is stored before sign-in and the screen starts.
        application().getSharedPreferences(AppTestSupport.ACCOUNT_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("DONT_ASK", true).commit();
        AppTestSupport.startAppSignedIn();
        controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        screen = controller.get();
        // Drops intents from startup so later reads see only what a test triggers.
        shadowOf(application()).clearNextStartedActivities();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private void idle(long millis) {
        // Advances the main looper's clock and runs each delayed callback that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Holds the emergency button until the countdown shows. */
    private void holdEmergencyButton() {
        // A DOWN event with no UP counts as a held press.
        view(R.id.emergencyButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Hidden at 1900 ms and shown by 2000 ms, so the countdown appears after a hold of between
        // 1.9 and 2 seconds.
        idle(1900);
        assertEquals(View.INVISIBLE, view(R.id.countDownView).getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, view(R.id.countDownView).getVisibility());
    }

    private Intent awaitCall() {
        // Waits for a started intent and fails unless it places a call.
        Intent call = AppTestSupport.awaitStarted(screen);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call;
    }

    @Test
    public void heldButtonCountsDownSendsAlarmWithLocationAndCallsAlternateNumberWithinTwoMinutes() {
        // Fixed values let the alarm fields be compared as exact strings.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(40.5);
        fix.setLongitude(-74.25);
        fix.setAccuracy(12f);
        shadowOf(MainService.getInstance().getLocationManager()).simulateLocation(fix);
        int alarms = StandInServer.ALARMS.size();

        holdEmergencyButton();
        assertTrue(text(screen, R.id.countDownTextMsg).contains(screen.getString(R.string.alert_mobile_main)));
        // The countdown starts at 3 and reads 2 after 1000 ms.
        assertEquals("3", text(screen, R.id.countDownTextView));
        idle(1000);
        assertEquals("2", text(screen, R.id.countDownTextView));
        // The first alarm calls 5550100100.
        assertEquals("tel:5550100100", awaitCall().getDataString());
        Map<String, String> alarm = StandInServer.ALARMS.get(alarms);
        // The alarm carries phone, access code, latitude, longitude, accuracy, provider in
        // capitals and the condition Emergency; accuracy 12f arrives as 12.0.
        assertEquals(AppTestSupport.PHONE + " " + AppTestSupport.CODE + " 40.5 -74.25 12.0 NETWORK Emergency",
                String.join(" ", alarm.get("phone_number"), alarm.get("access_code"), alarm.get("latitude"),
                        alarm.get("longitude"), alarm.get("precision"), alarm.get("location_provider"),
                        alarm.get("condition")));

        // the call covers the screen; back on it within 2 min, the next alarm calls the other number
        controller.pause().stop().restart().start().resume();
        // A second hold soon after the first shows the alternate-number message and calls
        // 5550100200, and both alarms are recorded.
        holdEmergencyButton();
        assertTrue(text(screen, R.id.countDownTextMsg).contains(screen.getString(R.string.alert_mobile_alt)));
        assertEquals("tel:5550100200", awaitCall().getDataString());
        assertEquals(alarms + 2, StandInServer.ALARMS.size());
    }

    @Test
    public void cancelledOrFailedAlarmCallsNobodyAndDismissesTheCountdown() {
        int alarms = StandInServer.ALARMS.size();
        holdEmergencyButton();
        // Cancelling mid-countdown, then idling 6 s, shows no alarm fires later and the button is
        // enabled again.
        view(R.id.countDownCancelButton).performClick();
        idle(6000);
        assertEquals(View.INVISIBLE, view(R.id.countDownView).getVisibility());
        assertTrue(view(R.id.emergencyButton).isEnabled());

        AppTestSupport.withoutServer(() -> {
            holdEmergencyButton();
            // With no server reachable, the alarm fails with the web service error text.
            assertEquals(screen.getString(R.string.webservice_invocation_error), awaitAlertMessage());
        });
        // Dismissed so the next awaited alert is a new one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idleUntil(() -> view(R.id.countDownView).getVisibility() == View.INVISIBLE);
        // A wrong access code makes the server refuse the alarm with Invalid Credentials.
        AccountService.getInstance().getAccountData().setAccessCode("wrong1");
        holdEmergencyButton();
        assertEquals("Invalid Credentials", awaitAlertMessage());
        idleUntil(() -> view(R.id.countDownView).getVisibility() == View.INVISIBLE);
        // None of the cancelled or failed attempts added an alarm or placed a call.
        assertEquals(alarms, StandInServer.ALARMS.size());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private void showCameraPreview() {
        view(R.id.photoButton).performClick();
        // The fake holder of CameraLayoutManager.instance never creates a surface itself, so each
        // callback is called by hand to start the preview.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(CameraLayoutManager.instance).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void photoIsTakenRetakenAndSentOrCancelled() {
        showCameraPreview();
        // The camera layout replaces the main layout, so the emergency button is absent during the
        // preview.
        assertNull(view(R.id.emergencyButton));
        view(R.id.takePhotoButton).performClick();
        assertEquals(View.VISIBLE, view(R.id.sendPictureButton).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.retakePhotoButton).getVisibility());
        // Retake hides send and shows take again.
        view(R.id.retakePhotoButton).performClick();
        assertEquals(View.INVISIBLE, view(R.id.sendPictureButton).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.takePhotoButton).getVisibility());
        view(R.id.takePhotoButton).performClick();
        // the stand-in camera hands over an empty JPEG: a real one gives bytes
        CameraService.getInstance().setLastTakenPicture(new byte[] {1, 2, 3});
        int alarms = StandInServer.ALARMS.size();
        AccountService.getInstance().getAccountData().setAccessCode("wrong1");
        view(R.id.sendPictureButton).performClick();
        assertEquals("Invalid Credentials", awaitAlertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // the picture is kept for another try
        AccountService.getInstance().getAccountData().setAccessCode(AppTestSupport.CODE);
        idleUntil(() -> view(R.id.sendPictureButton).isEnabled());
        view(R.id.sendPictureButton).performClick();
        assertEquals(screen.getString(R.string.photo_upload_success_msg), awaitAlertMessage());
        // The server records the upload's size: 3 for the three bytes set above.
        assertEquals("3", StandInServer.ALARMS.get(alarms).get("picture_bytes"));
        // After a successful upload the main layout returns.
        idleUntil(() -> view(R.id.emergencyButton) != null);

        showCameraPreview();
        view(R.id.cancelPreviewButton).performClick();
        idleUntil(() -> view(R.id.emergencyButton) != null);
        // Cancelling the second preview added no alarm, leaving one over the starting count.
        assertEquals(alarms + 1, StandInServer.ALARMS.size());
    }

    @Test
    public void cameraFailureShowsCameraErrorAndTheMainScreen() {
        // a camera reporting no picture sizes cannot be set up
        Camera.open().getParameters().remove("picture-size-values");
        showCameraPreview();
        assertEquals(screen.getString(R.string.camera_error_msg), awaitAlertMessage());
        idleUntil(() -> view(R.id.emergencyButton) != null);
    }

    @Test
    public void lightAlternatesAndFlashesUntilTapped() throws ReflectiveOperationException {
        // every camera opened shares these parameters
        Camera.Parameters torch = Camera.open().getParameters();
        View white = view(R.id.whiteView);
        View dark = view(R.id.darkView);
        view(R.id.lightButton).performClick();
        assertTrue(white.isEnabled() && white.getVisibility() == View.VISIBLE);
        // The dark and white views swap their enabled state in turn.
        idleUntil(dark::isEnabled);
        assertFalse(white.isEnabled());
        idleUntil(white::isEnabled);
        // The flash goes to torch and back to off, following the swaps.
        idleUntil(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(torch.getFlashMode()));
        idleUntil(() -> Camera.Parameters.FLASH_MODE_OFF.equals(torch.getFlashMode()));
        // Reflection reads the activity's private camera so its release can be checked.
        Field field = MainScreenActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(screen);

        // the tap queues behind any switch the timer has posted, as a touch event would
        View front = dark.isEnabled() ? dark : white;
        front.post(front::performClick);
        // Tapping the front view stops the light: camera released, preview stopped, both views
        // hidden, light button enabled.
        idleUntil(() -> shadowOf(camera).isReleased());
        assertFalse(shadowOf(camera).isPreviewing());
        assertEquals(View.INVISIBLE, white.getVisibility());
        assertEquals(View.INVISIBLE, dark.getVisibility());
        assertTrue(view(R.id.lightButton).isEnabled());
    }

    @Test
    public void yellLoopsChosenSoundAtMaxVolumeAndMenuChoiceIsKept() {
        AudioManager audio = screen.getSystemService(AudioManager.class);
        // Volume 3 is set first so the test can see it raised to maximum during the yell and put
        // back afterwards.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        View yell = view(R.id.yellButton);
        // The yell sound is loaded by default.
        assertEquals(R.raw.help_me, shadowOf(player).getSourceResId());
        yell.performClick();
        assertTrue(player.isPlaying() && player.isLooping());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        yell.performClick();
        assertFalse(player.isPlaying());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // PopupMenu only supplies a Menu to pass into the activity's options callbacks.
        Menu menu = new PopupMenu(screen, yell).getMenu();
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(R.id.whistleItem));
        // Choosing whistle stores isYell false; the default true makes a missing key fail.
        assertFalse(screen.getSharedPreferences("Sound_Preferences", Context.MODE_PRIVATE).getBoolean("isYell", true));
        menu = new PopupMenu(screen, yell).getMenu();
        screen.onCreateOptionsMenu(menu);
        // A fresh menu prepared from the stored choice shows whistle checked.
        screen.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.whistleItem).isChecked());
        yell.performClick();
        // The next yell loads the whistle sound into the player.
        assertEquals(R.raw.whistle, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
    }

    @Test
    public void cameraButtonIsTakenAndOpensTheApp() {
        Intent press = new Intent(Intent.ACTION_CAMERA_BUTTON);
        // The first receiver matched for the camera button must be the app's CameraButtonReceiver.
        assertEquals(CameraButtonReceiver.class.getName(),
                application().getPackageManager().queryBroadcastReceivers(press, 0).get(0).activityInfo.name);
        // A one-element array lets the anonymous receiver set a flag.
        boolean[] passedOn = new boolean[1];
        application().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passedOn[0] = true;
            }
        }, new IntentFilter(Intent.ACTION_CAMERA_BUTTON), Context.RECEIVER_EXPORTED);
        // Sent ordered; the test expects delivery to stop before the receiver registered above.
        application().sendOrderedBroadcast(press, null);
        idle(0);
        assertFalse(passedOn[0]);
        Intent started = shadowOf(application()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
