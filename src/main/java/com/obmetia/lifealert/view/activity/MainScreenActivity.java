/*
 * Runs the signed-in home screen. It inflates one layout, wires each button to its listener, and
 * keeps an emergency countdown overlay, an alternating light/dark overlay and the camera torch in
 * step. The countdown is shown, ticked, dismissed and followed by a phone call through public
 * methods that this class never calls itself. Each call's time is stored, so a second alert within
 * two minutes goes to the alternate contact. The light overlay flips once per second through a
 * Timer task, MainScreenActivityHandler and updateLightView, while CameraFlashing toggles the
 * torch on its own thread until dismissLightView stops it.
 */
package com.obmetia.lifealert.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obmetia.lifealert.R;
import com.obmetia.lifealert.service.AccountService;
import com.obmetia.lifealert.service.MainService;
import com.obmetia.lifealert.view.listener.CountdownCancelListener;
import com.obmetia.lifealert.view.listener.EmergencyButtonLongClickListener;
import com.obmetia.lifealert.view.listener.LightAndDarkViewListener;
import com.obmetia.lifealert.view.listener.LightButtonListener;
import com.obmetia.lifealert.view.listener.PhotoButtonListener;
import com.obmetia.lifealert.view.listener.SignOutButtonListener;
import com.obmetia.lifealert.view.listener.YellButtonTouchListener;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main screen activity hosting the emergency, light, yell and photo buttons.
 */
public class MainScreenActivity extends Activity {
    /**
     * The sound choice is kept in this named preference file, which getSharedPreferences makes
     * reachable from any context of the app, while CALL_MADE_AT is kept in the activity's own file
     * from getPreferences.
     */
    private static final String SOUND_PREFS = "Sound_Preferences";
    private static final String SOUND_PREF_NAME = "isYell";
    private static final String CALL_MADE_AT = "callMadeAt";

    private ImageButton emergencyButton;
    private RelativeLayout lightView;
    private TextView countDownTextView;
    private ImageButton countDownCancelButton;
    private RelativeLayout countDownView;
    private ImageButton lightButton;
    private ImageButton photoButton;
    private RelativeLayout darkView;
    private ToggleButton yellButton;
    private View mainScreenLayoutView;
    /**
     * Created lazily by initLightViewTimer, then cancelled and nulled in dismissLightView. A
     * cancelled java.util.Timer cannot schedule again, so each light session needs a fresh one.
     */
    private Timer timer;

    /**
     * Resource id and number of the contact for the next alert. setAlertMobileValues switches both
     * together between the main and the alternate pair, and the id is also handed to the emergency
     * listener.
     */
    private int alertMobileId = R.string.alert_mobile_main;
    private String alertMobilePhoneNumber = "5550100100";
    /**
     * Receives the light-view messages that the timer task posts.
     */
    private MainScreenActivityHandler defaultHandler;

    private MainService mainService;
    private AccountService accountService;

    private EmergencyButtonLongClickListener emergencyButtonLongClickListener;

    private int CAMERA_PERM= 0;
    /**
     * Opened and released only inside CameraFlashing.run; turnOn and turnOff leave the torch alone
     * while this is null.
     */
    private Camera mCamera;
    private Camera.Parameters mParameters;
    /**
     * Torch state flipped by toggleFlashLight. turnOff clears it even without a camera, but turnOn
     * sets it only when a camera is open. Because it starts at true, the first toggle calls
     * turnOff.
     */
    boolean on = true;

    /**
     * When no user is signed in, the layout is never inflated and every view field stays null;
     * onStop then leaves the views alone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainService = MainService.getInstance();
        accountService = AccountService.getInstance();

        // A signed-out user gets SignInActivity started on top, and this activity is not finished.
        if (!accountService.isSignedIn()) {
            launchLogon();
        } else {
            initMainScreenUiComponents();
            setContentView(mainScreenLayoutView);
        }

        defaultHandler = new MainScreenActivityHandler(this);
        // Request code 0 is not handled by any callback in this class.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERM);
    }

    /**
     * commit writes the flag synchronously. The player is then rebuilt with the sound that the new
     * value selects.
     */
    private void setDefaultSoundIsYell(boolean defaultSound) {

        SharedPreferences pref = getSharedPreferences(SOUND_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SOUND_PREF_NAME, defaultSound);

        editor.commit();

        createAndSetSoundIDOfMediaPlayer();
    }

    /**
     * The default is true, so with nothing stored defaultSoundID returns R.raw.help_me; a stored
     * false gives R.raw.whistle.
     */
    private boolean defaultSoundIsYell(){
        return getSharedPreferences(SOUND_PREFS, Context.MODE_PRIVATE).getBoolean(SOUND_PREF_NAME, true);
    }

    public int defaultSoundID(){
        int soundID;

        if(defaultSoundIsYell()==false){
            soundID = R.raw.whistle;
        }else{
            soundID = R.raw.help_me;
        }

        return soundID;
    }

    /**
     * Passes the chosen sound and this context to MainService. This runs on resume and after each
     * menu choice, and onPause closes the player again.
     */
    private void createAndSetSoundIDOfMediaPlayer(){
        mainService.changeSoundIDAndStartPlayer(defaultSoundID(), this);
    }

    private Menu mainMenu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        // onPrepareOptionsMenu looks up items through this field rather than through its own
        // argument.
        mainMenu = menu;
        return true;
    }

    // Checks the menu item matching the stored default sound.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if(defaultSoundIsYell()) {
            MenuItem item = mainMenu.findItem(R.id.yellItem);
            item.setChecked(true);
        }else {
            MenuItem item = mainMenu.findItem(R.id.whistleItem);
            item.setChecked(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that open a submenu are skipped. Any other item is checked and stored, and every
        // id except yellItem counts as whistle. Returning false lets the normal menu processing go
        // on.
        if (item.hasSubMenu() == false) {
            item.setChecked(true);
            setDefaultSoundIsYell(item.getItemId() == R.id.yellItem);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GPS and the player start only when signed in, but onPause stops both in every case.
        if (accountService.isSignedIn()) {
            mainService.enableGps(this);
            createAndSetSoundIDOfMediaPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainService.disableGps();
        mainService.closeMediaPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown left showing is hidden and the buttons are enabled again, so the screen is
        // usable when the user comes back.
        if (mainScreenLayoutView != null) {
            countDownView.setVisibility(View.INVISIBLE);
            setMainScreenEnabled(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initMainScreenUiComponents() {
        LayoutInflater mainScreenLayoutInflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent. Every init helper below searches this view, so
        // it must exist first.
        mainScreenLayoutView = mainScreenLayoutInflater.inflate(R.layout.main_screen, null);

        initEmergencyButton();
        // The cancel listener is given this same object through setHandler, so the emergency
        // button and the cancel button share one listener instance.
        emergencyButtonLongClickListener = new EmergencyButtonLongClickListener(this, this);
        emergencyButtonLongClickListener.setAlertMobileId(alertMobileId);
        emergencyButton.setOnTouchListener(emergencyButtonLongClickListener);

        initCountDownCancelButton();
        CountdownCancelListener countdownCancelListener = new CountdownCancelListener();
        countdownCancelListener.setHandler(emergencyButtonLongClickListener);
        countDownCancelButton.setOnClickListener(countdownCancelListener);

        initLightButton();
        lightButton.setOnClickListener(new LightButtonListener());

        initLightView();
        lightView.setOnClickListener(new LightAndDarkViewListener());
        // Both overlays start disabled. Their enabled flag is what updateLightView and
        // dismissLightView read to tell which overlay is current.
        lightView.setEnabled(false);

        initDarkView();
        darkView.setOnClickListener(new LightAndDarkViewListener());
        darkView.setEnabled(false);

        initYellButton();
        YellButtonTouchListener yellButtonListener = new YellButtonTouchListener(this);
        yellButton.setOnClickListener(yellButtonListener);

        initPhotoButton();
        photoButton.setOnClickListener(new PhotoButtonListener());

        mainScreenLayoutView.findViewById(R.id.signOutButton).setOnClickListener(new SignOutButtonListener(this));

        initCountDownView();
        initCountDownTextView();
    }

    private void launchLogon(){
        Intent logonActivity = new Intent(this, SignInActivity.class);
        startActivity(logonActivity);
        overridePendingTransition(0,0);
    }

    // Uses the alternate number if a call was made within the last two minutes.
    private void setAlertMobileValues() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        long callMadeAt = prefs.getLong(CALL_MADE_AT, 0);
        // With nothing stored, callMadeAt is 0, so the difference is the whole epoch time and the
        // main contact is chosen. A call stored 90000 ms ago gives 90000 < 120000, so the
        // alternate contact is chosen.
        if (System.currentTimeMillis() - callMadeAt < 120000) {
            alertMobileId = R.string.alert_mobile_alt;
            alertMobilePhoneNumber = "5550100200";
        } else {
            alertMobileId = R.string.alert_mobile_main;
            alertMobilePhoneNumber = "5550100100";
        }
    }

    public void showCountDownView() {
        // This runs first so that the message text and the emergency listener both get the contact
        // that was just chosen.
        setAlertMobileValues();

        TextView countDownTextMsg = mainScreenLayoutView.findViewById(R.id.countDownTextMsg);
        // The contact's label fills the placeholder in the countdown_msg format string.
        String msg = String.format(getResources().getString(R.string.countdown_msg),
                getResources().getString(alertMobileId));
        countDownTextMsg.setText(msg);
        emergencyButtonLongClickListener.setAlertMobileId(alertMobileId);

        // Empty text makes the first updateCountDownValue call start the count at 3.
        resetCountDownValue();
        // Only the four main buttons are disabled here; the cancel button is enabled separately
        // below.
        setMainScreenEnabled(false);

        countDownCancelButton.setEnabled(true);
        countDownView.setVisibility(View.VISIBLE);
        countDownView.bringToFront();

        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        countDownView.startAnimation(fadeInAnimation);
    }

    public void dismissCountDownView() {
        emergencyButton.setPressed(false);
        setMainScreenEnabled(true);
        countDownCancelButton.setEnabled(false);
        resetCountDownValue();

        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        countDownView.startAnimation(fadeOutAnimation);
        countDownView.setVisibility(View.INVISIBLE);
    }

    public void turnOn(){
        if(mCamera != null) {
            // The parameters are read fresh from the camera, changed, and written back with
            // setParameters, because setFlashMode by itself only edits this copy.
            mParameters = mCamera.getParameters();
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(mParameters);
            on = true;
        }
    }

    public void turnOff(){
        if(mCamera != null) {
            mParameters = mCamera.getParameters();
            // The flash mode is written only when the torch is actually lit; any other flash mode
            // is left as it is.
            if (mParameters.getFlashMode().equals(android.hardware.Camera.Parameters.FLASH_MODE_TORCH)) {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(mParameters);
            }
        }
        on=false;
    }

    public void toggleFlashLight(){
        if(!on)
            turnOn();
        else
            turnOff();
    }

    /**
     * Enabling this overlay and disabling the other marks it as current. Each call schedules the
     * next switch, so light and dark alternate every second until dismissLightView cancels the
     * timer.
     */
    public void showLightView() {
        setMainScreenEnabled(false);

        Animation fadeInAnimationLight = AnimationUtils.loadAnimation(this, R.anim.fadein);
        lightView.startAnimation(fadeInAnimationLight);

        lightView.setEnabled(true);
        lightView.setVisibility(View.VISIBLE);
        lightView.bringToFront();

        darkView.setEnabled(false);

        initLightViewTimer();
    }

    public void showDarkView() {
        setMainScreenEnabled(false);

        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        darkView.startAnimation(fadeInAnimation);

        darkView.setEnabled(true);
        darkView.setVisibility(View.VISIBLE);
        darkView.bringToFront();

        lightView.setEnabled(false);

        initLightViewTimer();
    }

    // Schedules a light/dark view switch on the handler after one second.
    public void initLightViewTimer() {
        // The timer is reused across switches, and each call schedules a single one-shot task. The
        // chain continues because each handled message leads back here through showLightView or
        // showDarkView.
        if(timer == null){
            timer = new Timer("lightTimer");
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the timer's background thread, so the view change is
                // sent through the handler instead of being made here.
                Message msg = Message.obtain(defaultHandler,
                        MainScreenActivityHandler.UPDATE_LIGHT_VIEW,
                        MainScreenActivity.this);
                defaultHandler.sendMessage(msg);
            }
        }, 1000);
    }

    public void updateLightView() {
        // For example, with the light overlay enabled, showDarkView runs and disables it. The next
        // tick then finds it disabled and shows the light overlay.
        if (lightView.isEnabled()) {
            showDarkView();
        } else {
            showLightView();
        }
    }

    /**
     * The fade-out runs on the view that was showing. cameraFlashing and timer must already be set,
     * which holds once startFlashing and a light/dark view have run.
     */
    public void dismissLightView() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        // This has to be read before the flags are cleared below; after that, both views report
        // disabled.
        boolean lightViewShown = lightView.isEnabled();

        // This ends the flashing loop. The runnable then releases the camera in its finally block
        // after its current sleep.
        cameraFlashing.setKeepFlashing(false);

        lightView.setEnabled(false);
        lightView.setVisibility(View.INVISIBLE);
        darkView.setVisibility(View.INVISIBLE);
        darkView.setEnabled(false);
        if (lightViewShown) {
            lightView.startAnimation(fadeOutAnimation);
        } else {
            darkView.startAnimation(fadeOutAnimation);
        }
        // Cancelling drops any pending switch, and nulling the field makes the next
        // initLightViewTimer create a new Timer.
        timer.cancel();
        timer = null;
        setMainScreenEnabled(true);
    }

    public void makeAlertMobilePhoneCall() {
        // The time is stored before dialing, even when CALL_PHONE is not granted, so
        // setAlertMobileValues picks the alternate contact for the next two minutes.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(CALL_MADE_AT, System.currentTimeMillis());
        editor.commit();

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + alertMobilePhoneNumber));

        // ACTION_CALL dials directly and needs CALL_PHONE. Without that permission the intent is
        // not sent.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            startActivity(callIntent);
        }
    }

    public void updateCountDownValue() {
        int countDownValue;
        try {
            // Empty text fails to parse and gives 3. Otherwise the shown value drops by one per
            // call, e.g. "3" → 2 → 1 → 0; stopping at zero is left to the caller.
            countDownValue = Integer.valueOf(countDownTextView.getText().toString());
            countDownValue -= 1;
        } catch (NumberFormatException e) {
            countDownValue = 3;
        }
        countDownTextView.setText(String.valueOf(countDownValue));
    }

    public void resetCountDownValue() {
        countDownTextView.setText("");
    }

    /**
     * Only these four buttons change; the sign-out button and the overlays are not touched.
     */
    public void setMainScreenEnabled(boolean enabled) {
        emergencyButton.setEnabled(enabled);
        yellButton.setEnabled(enabled);
        lightButton.setEnabled(enabled);
        photoButton.setEnabled(enabled);
    }

    public View getMainScreenLayoutView() {
        return mainScreenLayoutView;
    }

    private void initYellButton() {
        yellButton = mainScreenLayoutView.findViewById(R.id.yellButton);
        // Clearing all three texts leaves only the toggle's background to show its state.
        yellButton.setText(null);
        yellButton.setTextOn(null);
        yellButton.setTextOff(null);
    }

    private void initLightButton() {
        lightButton = mainScreenLayoutView.findViewById(R.id.lightButton);
    }

    private void initPhotoButton() {
        photoButton = mainScreenLayoutView.findViewById(R.id.photoButton);
    }

    private void initEmergencyButton() {
        emergencyButton = mainScreenLayoutView.findViewById(R.id.emergencyButton);
    }

    private void initCountDownCancelButton() {
        countDownCancelButton = mainScreenLayoutView.findViewById(R.id.countDownCancelButton);
    }

    private void initCountDownView() {
        countDownView = mainScreenLayoutView.findViewById(R.id.countDownView);
    }

    private void initCountDownTextView() {
        countDownTextView = mainScreenLayoutView.findViewById(R.id.countDownTextView);
    }

    private void initLightView() {
        // The light overlay is the layout's whiteView.
        lightView = mainScreenLayoutView.findViewById(R.id.whiteView);
    }

    private void initDarkView() {
        darkView = mainScreenLayoutView.findViewById(R.id.darkView);
    }

    /**
     * Leaving out the call to super keeps the back key from finishing the activity.
     */
    @Override
    public void onBackPressed() {
        // The back button is disabled on this screen.
    }

    /**
     * Every call creates a new single-thread executor, whose thread ends with the runnable, and
     * replaces cameraFlashing; an earlier runnable can no longer be stopped through this field.
     */
    public void startFlashing() {
        Log.d("MainScreen", "Flashing");
        cameraFlashing = new CameraFlashing();
        ExecutorService threadService = Executors.newSingleThreadExecutor();
        threadService.submit(cameraFlashing);
        // shutdown only refuses new tasks. The submitted runnable keeps going until keepFlashing
        // is cleared.
        threadService.shutdown();
    }

    // Toggles the camera torch until stopped, then releases the camera.
    class CameraFlashing implements Runnable {
        /**
         * volatile because setKeepFlashing is called from outside the flashing thread, while the
         * loop reads the flag on every pass.
         */
        private volatile boolean keepFlashing = true;
        /**
         * Milliseconds between torch toggles, so one full on/off cycle takes 800 ms.
         */
        private int delay=400;

        public void setKeepFlashing(boolean keepFlashing) {
            this.keepFlashing = keepFlashing;
        }

        @Override
        public void run() {
            try{
                // The default camera is opened only when none is held, and an already open one is
                // reused. The preview is started on a SurfaceTexture that is never shown, so the
                // camera needs no view.
                if(mCamera == null) {
                    Log.d("MainScreen", String.valueOf(mCamera));
                    mCamera = Camera.open();
                    Log.d("MainScreen", String.valueOf(mCamera));
                    try {
                        mCamera.setPreviewDisplay(null);
                        mCamera.setPreviewTexture(new SurfaceTexture(0));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    mCamera.startPreview();
                }
                    // Each pass flips the torch and then sleeps, so clearing keepFlashing ends the
                    // loop within one delay.
                    while (keepFlashing)
                    {
                        toggleFlashLight();
                        Thread.sleep(delay);
                    }
            }
            catch(Exception ex)
            {
                // Failures are only printed, including Camera.open throwing or an interrupted
                // sleep.
                ex.printStackTrace();
            }
            finally
            {
                // The release also runs when the loop ends with an exception.
                if(mCamera != null) {
                    mCamera.stopPreview();
                    mCamera.release();
                    // Nulling the field lets the next run open the camera again.
                    mCamera = null;
                }
            }
        }
    }

    /**
     * Set by startFlashing and read by dismissLightView to stop the current runnable.
     */
    private CameraFlashing cameraFlashing;

}
