package com.obmetia.lifealert.exception;

/**
 * Exception throwed when the user inform invalid credentials for the sign in
 *
 */
public class InvalidCredentialsException extends Exception {

}
