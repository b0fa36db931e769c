/*
 * Runs the app's emergency actions as a singleton built on the shared AccountService,
 * WsClientService and AudioService instances. An emergency request combines the signed-in account
 * with the latest held location, using zero coordinates when none is held, and posts it through
 * WsClientService, optionally with a photo. Callers inject the LocationManager and listener
 * through setters, then enableGps seeds a last known fix and subscribes for updates, and
 * disableGps unsubscribes. Audio calls pass straight through to AudioService.
 */
package com.obmetia.lifealert.service;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.obmetia.lifealert.AccountData;
import com.obmetia.lifealert.EmergencyRequestData;
import com.obmetia.lifealert.exception.UnknownServerResponseException;
import com.obmetia.lifealert.exception.WebServiceInvocationException;
import com.obmetia.lifealert.util.AssertUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Main service.
 *
 */
public class MainService {

    public static final String ALERT_MOBILE_PHONE_NUMBER_MAIN = "8005550100";
    public static final String ALERT_MOBILE_PHONE_NUMBER_ALT = "8005550199";

    private static final String EMERGENCY_CONDITION = "Emergency";

    private WsClientService wsClientService;
    private AccountService accountService;
    private AudioService audioService;

    private LocationManager locationManager;
    private LocationListener gpsLocationListener;
    /**
     * Seeded by enableGps, replaced through setCurrentLocation and reset to null by disableGps;
     * while null, requests carry zero coordinates.
     */
    private Location currentLocation;
    /**
     * Set only by enableGps, and disableGps reads it. Before enableGps there is nothing to disable.
     */
    Context context;
    private static MainService instance;

    /**
     * AccountService receives these preferences only if it has not been created yet; otherwise its
     * existing instance and preferences stay.
     */
    private MainService(SharedPreferences sharedPreferences) {
        this.accountService = AccountService.getInstance(sharedPreferences);
        this.wsClientService = WsClientService.getInstance();
        this.audioService = AudioService.getInstance();
    }

    /**
     * Returns null until getInstance(SharedPreferences) has created the instance.
     */
    public static MainService getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance; preferences passed on later calls are ignored.
     */
    public static MainService getInstance(SharedPreferences sharedPreferences) {
        if (instance == null) {
            instance = new MainService(sharedPreferences);
        }
        return instance;
    }

    public void sendEmergencyRequest() throws WebServiceInvocationException, UnknownServerResponseException {
        EmergencyRequestData emergencyRequestData = obtainCurrentEmergencyRequestData();
        wsClientService.sendEmergencyRequest(emergencyRequestData);
    }

    public void sendEmergencyPhotoRequest(byte[] picture) throws WebServiceInvocationException, UnknownServerResponseException {
        // The photo variant checks the picture with AssertUtils, then sends the same data as
        // sendEmergencyRequest plus the picture bytes.
        AssertUtils.assertNotEmpty("picture", picture);

        EmergencyRequestData emergencyRequestData = obtainCurrentEmergencyRequestData();
        emergencyRequestData.setPicture(picture);
        wsClientService.sendEmergencyRequest(emergencyRequestData);
    }
    // region Audio Service Delegate Methods
    public void changeSoundIDAndStartPlayer(int newID, Context context) {
    	audioService.changeSoundIDAndStartPlayer(newID, context);
    }
    public void closeMediaPlayer() {
        audioService.closeMediaPlayer();
    }
    public void yell(){
    	audioService.yell();
    }
    public void stopYelling(){
    	audioService.stopYelling();
    }
    public boolean isYelling(){
    	return audioService.isYelling();
    }
    // endregion
    private EmergencyRequestData obtainCurrentEmergencyRequestData() {
        double latitude = 0d;
        double longitude = 0d;
        double precision = 0d;
        String locationProvider = null;

        if (currentLocation != null) {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
            precision = currentLocation.getAccuracy();
            Log.e("lat", currentLocation.getLatitude() + "");
            Log.e("long", currentLocation.getLongitude() + "");
            // The provider name is uppercased, so "gps" is looked up as "GPS", and matched by
            // exact constant name; Enum.valueOf throws IllegalArgumentException when no constant
            // matches, and the matched constant's getLifeAlertName value is what gets sent.
            String originalProvider = currentLocation.getProvider().toUpperCase();
            if (StringUtils.isNotBlank(originalProvider)) {
                EmergencyRequestData.LocationProviderValues providerEnumValue = EmergencyRequestData.LocationProviderValues.valueOf(originalProvider);
                locationProvider = providerEnumValue.getLifeAlertName();
            }
        }

        EmergencyRequestData requestData = new EmergencyRequestData();

        // The user must be signed in, since the account data is read here without a null check.
        AccountData accountData = accountService.getAccountData();
        // The unformatted number is used, so hyphens are removed whether the account came from
        // sign-in or from stored preferences.
        requestData.setPhoneNumber(accountData.getUnformattedPhoneNumber());
        requestData.setAccessCode(accountData.getAccessCode());

        requestData.setLatitude(latitude);
        requestData.setLongitude(longitude);
        requestData.setPrecision(precision);
        // With no location or a blank provider the value becomes an empty string, never null.
        requestData.setLocationProvider(StringUtils.defaultIfEmpty(locationProvider, ""));
        requestData.setCondition(EMERGENCY_CONDITION);

        return requestData;
    }
    /**
     * Returns the best enabled location provider offering fine accuracy.
     * @return the provider name
     */
    private String obtainBestGpsProvider() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Passing true limits the choice to enabled providers, preferring one that meets the
        // fine-accuracy criterion.
        return locationManager.getBestProvider(criteria, true);
    }
    /**
     * Method to enable gps
     * @param context
     */
    public void enableGps(Context context) {
        // Nothing happens unless setGpsLocationListener was called; setLocationManager must also
        // have been called, since locationManager is used without a check.
        if ( gpsLocationListener != null) {
            // Stored before the permission check, so it is set even when neither location
            // permission is granted.
            this.context = context;
            // Either fine or coarse permission is enough to proceed; with neither granted the
            // method returns without touching location state.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                String provider;
                //If there are no last known gps information, try with network one. GPS needs the fine permission.
                currentLocation = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
                if (currentLocation != null) {
                    provider = LocationManager.GPS_PROVIDER;
                } else {
                    // The network provider is chosen because GPS has no last fix or no fine permission,
                    // not because GPS is disabled.
                    provider = LocationManager.NETWORK_PROVIDER;
                    // With only coarse permission this branch is always taken, and the network fix
                    // may also be null, leaving currentLocation null until a later
                    // setCurrentLocation.
                    currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }


                //Request updates every 15 seconds or 2 meters
                locationManager.requestLocationUpdates(provider, 15000, 2, gpsLocationListener);

            }
        }
    }
    public void disableGps(){

        // Unsubscribing needs the listener, a context from an earlier enableGps and one of the two
        // location permissions; if any is missing, the subscription and currentLocation are left
        // as they are.
        if (gpsLocationListener != null && context != null && (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED)) {

            locationManager.removeUpdates(gpsLocationListener);

            // Clearing the fix makes later emergency requests send zero coordinates and an empty
            // provider until a new location is set.
            currentLocation = null;
        }
    }
    //region getters & setters
    public LocationManager getLocationManager() {
        return locationManager;
    }
    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }
    public void setGpsLocationListener(LocationListener gpsLocationListener) {
        this.gpsLocationListener = gpsLocationListener;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }
    //endregion
}
