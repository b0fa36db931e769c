// Stand-in for the ksoap2 library's SoapFault: thrown by the transport when the response body
// holds a SOAP Fault. The message is the faultstring.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring != null ? faultstring : "SOAP Fault " + faultcode);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
