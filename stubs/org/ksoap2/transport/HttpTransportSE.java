// Stand-in for the ksoap2 library's HttpTransportSE: only the members this app calls.
// call() does a real SOAP 1.1 POST: the request is written with kxml2's KXmlSerializer and the
// response body's first element is parsed with KXmlParser into envelope.bodyIn; a SOAP Fault or an
// HTTP error is thrown as an IOException.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = writeEnvelope((SoapObject) envelope.bodyOut);

        // The URL is only parsed here, so a bad URL surfaces as an IOException from call().
        HttpURLConnection connection = (HttpURLConnection) new URL(url.trim()).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            // A SOAP fault comes with status 500, so the error body is read the same way.
            int status = connection.getResponseCode();
            SoapObject body = parseBody(status < 300 ? connection.getInputStream() : connection.getErrorStream());
            if ("Fault".equals(body.getName())) {
                throw new IOException("SOAP Fault: " + body.getProperty("faultstring"));
            }
            if (status >= 300) {
                throw new IOException("HTTP request failed, status " + status);
            }
            envelope.bodyIn = body;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The request element and its properties in the request's namespace, as .NET expects.
     */
    private static byte[] writeEnvelope(SoapObject body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        KXmlSerializer xml = new KXmlSerializer();
        xml.setOutput(bytes, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", SoapEnvelope.ENV);
        xml.startTag(SoapEnvelope.ENV, "Envelope");
        xml.startTag(SoapEnvelope.ENV, "Body");
        xml.setPrefix("", body.getNamespace());
        xml.startTag(body.getNamespace(), body.getName());
        for (int i = 0; i < body.getPropertyCount(); i++) {
            xml.startTag(body.getNamespace(), body.getPropertyName(i));
            xml.text(String.valueOf(body.getProperty(i)));
            xml.endTag(body.getNamespace(), body.getPropertyName(i));
        }
        xml.endTag(body.getNamespace(), body.getName());
        xml.endTag(SoapEnvelope.ENV, "Body");
        xml.endTag(SoapEnvelope.ENV, "Envelope");
        xml.endDocument();
        return bytes.toByteArray();
    }

    /**
     * The first element inside soap:Body, with the text of each child element as a property.
     */
    private static SoapObject parseBody(InputStream in) throws IOException, XmlPullParserException {
        try {
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Envelope");
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Body");
            parser.nextTag();
            SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                result.addProperty(parser.getName(), parser.nextText());
            }
            return result;
        } finally {
            in.close();
        }
    }
}
