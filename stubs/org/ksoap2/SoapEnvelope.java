// Stand-in for the ksoap2 library's SoapEnvelope: only the members this app calls.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    /** SOAP 1.1 envelope namespace. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;

    /** The request body, written by the transport. */
    public Object bodyOut;

    /** The response body, set by the transport after a successful call. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
