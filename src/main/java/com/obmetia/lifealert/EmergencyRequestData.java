/*
 * Holds what one emergency request carries, through plain getters and setters: the caller's phone
 * number and access code, a position with its precision and provider, a condition text and the
 * picture bytes. Nothing is validated or derived. Each field keeps whatever was last set, and an
 * unset field stays null or 0.0.
 */
package com.obmetia.lifealert;

/**
 * VO (Value Object) containing the data of an emergency request, with the optional picture.
 *
 */
public class EmergencyRequestData {

    /**
     * Location providers known to the emergency service.
     */
    public enum LocationProviderValues {
        GPS, NETWORK;

        /**
         * The name the emergency service knows the provider by.
         */
        public String getLifeAlertName() {
            // Returns the constant's own name, so GPS gives "GPS" and NETWORK gives "NETWORK".
            return name();
        }
    }

    private String phoneNumber;
    private String accessCode;
    private double latitude;
    private double longitude;
    private double precision;
    /**
     * Held as a String, not as the enum; nothing here checks that it matches a
     * LocationProviderValues name.
     */
    private String locationProvider;
    private String condition;
    private byte[] picture;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getPrecision() {
        return precision;
    }

    public void setPrecision(double precision) {
        this.precision = precision;
    }

    public String getLocationProvider() {
        return locationProvider;
    }

    public void setLocationProvider(String locationProvider) {
        this.locationProvider = locationProvider;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public byte[] getPicture() {
        return picture;
    }

    public void setPicture(byte[] picture) {
        // Stores the array reference itself, so later writes to the caller's array show through
        // getPicture.
        this.picture = picture;
    }
}
