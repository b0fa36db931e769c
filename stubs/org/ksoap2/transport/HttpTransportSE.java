// Stand-in for the ksoap2 library's HttpTransportSE: only the members this app calls.
// call() does a real SOAP 1.1 POST: the request is written with kxml2's KXmlSerializer and the
// response is parsed with KXmlParser into envelope.bodyIn, or thrown as a SoapFault.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    private static final int TIMEOUT_MILLIS = 20000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope)
            throws IOException, XmlPullParserException {
        byte[] request = writeEnvelope(envelope);

        // The URL is only parsed here, so a bad URL surfaces as an IOException from call().
        HttpURLConnection connection = (HttpURLConnection) new URL(url.trim()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            byte[] response = readAll(ok ? connection.getInputStream() : connection.getErrorStream());

            if (ok) {
                envelope.bodyIn = parseBody(response);
                return;
            }
            // A SOAP fault normally comes with status 500; anything else is an HTTP error.
            try {
                parseBody(response);
            } catch (XmlPullParserException e) {
                // Not a SOAP body; reported as an HTTP error below.
            } catch (SoapFault fault) {
                throw fault;
            } catch (IOException e) {
                // Not a SOAP body; reported as an HTTP error below.
            }
            throw new IOException("HTTP request failed, status " + status + " "
                    + connection.getResponseMessage());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] writeEnvelope(SoapEnvelope envelope) throws IOException {
        SoapObject body = (SoapObject) envelope.bodyOut;
        boolean dotNet = envelope instanceof SoapSerializationEnvelope
                && ((SoapSerializationEnvelope) envelope).dotNet;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        KXmlSerializer xml = new KXmlSerializer();
        xml.setOutput(bytes, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", SoapEnvelope.ENV);
        xml.startTag(SoapEnvelope.ENV, "Envelope");
        xml.startTag(SoapEnvelope.ENV, "Body");
        if (body != null) {
            String namespace = body.getNamespace() == null ? "" : body.getNamespace();
            // .NET expects the properties in the request's namespace, so it becomes the default
            // namespace. Otherwise the request gets a prefix and the properties no namespace.
            xml.setPrefix(dotNet ? "" : "n0", namespace);
            xml.startTag(namespace, body.getName());
            String childNamespace = dotNet ? namespace : "";
            for (int i = 0; i < body.getPropertyCount(); i++) {
                Object value = body.getProperty(i);
                xml.startTag(childNamespace, body.getPropertyName(i));
                if (value != null) {
                    xml.text(value.toString());
                }
                xml.endTag(childNamespace, body.getPropertyName(i));
            }
            xml.endTag(namespace, body.getName());
        }
        xml.endTag(SoapEnvelope.ENV, "Body");
        xml.endTag(SoapEnvelope.ENV, "Envelope");
        xml.endDocument();
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in == null) {
            return bytes.toByteArray();
        }
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    /**
     * Returns the first element inside soap:Body as a SoapObject, or null for an empty body.
     * Throws a SoapFault if that element is a Fault.
     */
    private static SoapObject parseBody(byte[] response) throws IOException, XmlPullParserException {
        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(response), null);

        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Envelope");
        // Skip a Header, if any, up to the Body.
        while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
            skipElement(parser);
        }
        parser.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Body");

        if (parser.nextTag() != XmlPullParser.START_TAG) {
            return null;
        }
        SoapObject result = (SoapObject) readElement(parser, true);
        if (SoapEnvelope.ENV.equals(result.getNamespace()) && "Fault".equals(result.getName())) {
            throw new SoapFault(stringOf(result.getProperty("faultcode")),
                    stringOf(result.getProperty("faultstring")));
        }
        return result;
    }

    /**
     * Reads the element the parser is on. An element with child elements (or when asObject is
     * set) becomes a SoapObject whose properties are its children; otherwise its text.
     */
    private static Object readElement(XmlPullParser parser, boolean asObject)
            throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                hasChildren = true;
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser, false));
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
        return hasChildren || asObject ? object : text.toString();
    }

    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
    }

    private static String stringOf(Object value) {
        return value == null ? null : value.toString();
    }
}
