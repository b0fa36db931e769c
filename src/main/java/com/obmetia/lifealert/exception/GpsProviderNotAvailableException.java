/*
 * Checked exception with no fields; it has only the implicit no-argument constructor.
 */
package com.obmetia.lifealert.exception;

public class GpsProviderNotAvailableException extends Exception {

}
