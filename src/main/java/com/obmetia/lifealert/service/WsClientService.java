package com.obmetia.lifealert.service;

import com.obmetia.lifealert.EmergencyRequestData;
import com.obmetia.lifealert.exception.InvalidCredentialsException;
import com.obmetia.lifealert.exception.UnknownServerResponseException;
import com.obmetia.lifealert.exception.WebServiceInvocationException;
import com.obmetia.lifealert.util.HttpUtils;
import com.obmetia.lifealert.util.XmlUtils;
import com.obmetia.lifealert.wsclient.HttpData;

import java.io.IOException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.kxml2.kdom.Element;

/**
 * Web service client for the emergency backend.
 *
 */
public class WsClientService {

    /**
     * Every endpoint is the phone number appended to this root, for example root +
     * "8005550100/help".
     */
    protected static final String WEBSERVICE_ROOT_URL = System.getProperty("alert.webservice.url", "https://emergency-service.example/users/");

    private static final String ANDROID_OS_VERSION = "Android";

    protected static final String SUCCESS_RESPONSE_STATUS_CODE = "Success";
    protected static final String INVALID_CREDENTIALS_RESPONSE_STATUS_CODE = "Invalid Credentials";

    protected static final String STATUS_CODE_TAG = "status_code";

    private HttpUtils httpUtils;

    /**
     * Created lazily and not synchronized.
     */
    private static WsClientService instance;

    public static WsClientService getInstance() {
        if (instance == null) {
            instance = new WsClientService();
        }

        return instance;
    }

    private WsClientService() {
        this.httpUtils = HttpUtils.getInstance();
    }

    /**
     * Replaces the HTTP helper used for the calls.
     */
    public void setHttpUtils(HttpUtils httpUtils) {
        this.httpUtils = httpUtils;
    }

    /**
     * Sends Sign in request
     *
     * @param phoneNumber not empty
     * @param accessCode not empty
     * @throws WebServiceInvocationException
     * @throws InvalidCredentialsException
     */
    public void signIn(String phoneNumber, String accessCode) throws WebServiceInvocationException, InvalidCredentialsException, UnknownServerResponseException {
        // Neither value is URL-encoded, so they must already be safe to place in a query string.
        String url = String.format("%s%s?password=%s", WEBSERVICE_ROOT_URL, phoneNumber, accessCode);
        String responseXmlContent = callServiceUsingGetAndReturnString(url);
        // An invalid-credentials status raises InvalidCredentialsException. Any other status
        // except success raises UnknownServerResponseException.
        validateServerResponse(responseXmlContent);
    }

    /**
     * Sends access code recovery request
     *
     * @param phoneNumber not empty
     * @throws WebServiceInvocationException
     * @throws InvalidCredentialsException
     */
	public void recoverAccessCode(String phoneNumber) throws WebServiceInvocationException, InvalidCredentialsException, UnknownServerResponseException {
        String url = String.format("%s%s/password", WEBSERVICE_ROOT_URL, phoneNumber);
        String responseXmlContent = callServiceUsingGetAndReturnString(url);
		validateServerResponse(responseXmlContent);
	}

    /**
     * Sends the emergency (and emergency with photo) requests.
     *
     * @param emergencyRequestData containing all data needed to send the emergency request,
     *                             including the optional photo
     * @throws WebServiceInvocationException
     */
    public void sendEmergencyRequest(EmergencyRequestData emergencyRequestData) throws WebServiceInvocationException, UnknownServerResponseException {
        String xml = createEmergencyRequestXml(emergencyRequestData);
        // The phone number in the URL path must be the hyphen-free form.
        String url = String.format("%s%s/help", WEBSERVICE_ROOT_URL, emergencyRequestData.getPhoneNumber());
        String responseXmlContent = callServiceUsingPostAndReturnString(url, xml);
        validateEmergencyRequestServerResponse(responseXmlContent);
    }

    /**
     * The element order is fixed. The location provider element is left out when blank, and the
     * picture element only when there is no picture.
     */
    private String createEmergencyRequestXml(EmergencyRequestData data) {
        StringBuilder sb = new StringBuilder();
        String locationProvider = data.getLocationProvider();

        sb.append("<alarm_request>\n");
        // User-entered values are escaped so they cannot alter the XML structure
        sb.append(String.format("<access_code>%s</access_code>\n", StringEscapeUtils.escapeXml(data.getAccessCode())));
        sb.append(String.format("<phone_number>%s</phone_number>\n", StringEscapeUtils.escapeXml(data.getPhoneNumber())));
        sb.append(String.format("<phone_os>%s</phone_os>\n", ANDROID_OS_VERSION));
        // The numbers are formatted with String.format and the default locale, which decides the
        // decimal separator.
        sb.append(String.format("<latitude>%s</latitude>\n", data.getLatitude()));
        sb.append(String.format("<longitude>%s</longitude>\n", data.getLongitude()));
        sb.append(String.format("<precision>%s</precision>\n", data.getPrecision()));

        if (StringUtils.isNotBlank(locationProvider)) {
            // The provider and condition values are not escaped. They come from the enum and from
            // a constant.
            sb.append(String.format("<location_provider>%s</location_provider>\n", locationProvider));
        }

        sb.append(String.format("<condition>%s</condition>\n", data.getCondition()));

        byte[] picture = data.getPicture();
        if (picture != null) {
            appendPictureElementToXml(picture, sb);
        }

        sb.append("</alarm_request>");

        return sb.toString();
    }

    private void appendPictureElementToXml(byte[] image, StringBuilder sb) {
        String base64StringImage;
        try {
            // Base64 output contains only ASCII characters, so this encoding always exists and the
            // exception branch is never reached in practice.
            base64StringImage = new String(Base64.encodeBase64(image), "ASCII");
        } catch (IOException e) {
            // Unlikely to ever happen
            throw new RuntimeException(e);
        }
        sb.append(String.format("<picture>%s</picture>", base64StringImage));
    }

    /**
     * Invokes an web service using the given url as service url and the given xml as the http request entity for the HTTP POST method.
     *
     * @param url service url for the POST method.
     * @param xml used as the http entity request used for the POST method.
     * @return service response string.
     * @throws WebServiceInvocationException
     */
    private String callServiceUsingPostAndReturnString(String url, String xml) throws WebServiceInvocationException {
        HttpData response = callServiceUsingPost(url, xml);
        return response.getContent();
    }

    /**
     * Invokes the web service using the given url as service url.
     *
     * @param url service url for the GET method.
     * @return service response string.
     * @throws WebServiceInvocationException
     */
    private String callServiceUsingGetAndReturnString(String url) throws WebServiceInvocationException {
        HttpData response = callServiceUsingGet(url);
        return response.getContent();
    }

    /**
     * Invokes an web service using the given url as service url and the given xml as the http request entity for the HTTP POST method.
     *
     * @param url service url for the POST method.
     * @param xml used as the http entity request used for the POST method.
     * @return {@link HttpData} object containing the service response data.
     * @throws WebServiceInvocationException
     */
    private HttpData callServiceUsingPost(String url, String xml) throws WebServiceInvocationException {
        // Every failure, including unchecked ones, is wrapped, so callers only see
        // WebServiceInvocationException.
        try {
            return httpUtils.post(url, xml);
        } catch (Exception e) {
            throw new WebServiceInvocationException(e);
        }
    }

    /**
     * Invokes the web service using the given url as service url.
     *
     * @param url service url for the GET method.
     * @return {@link HttpData} object containing the service response data.
     * @throws WebServiceInvocationException
     */
    private HttpData callServiceUsingGet(String url) throws WebServiceInvocationException {
        try {
            return httpUtils.get(url);
        } catch (Exception e) {
            throw new WebServiceInvocationException(e);
        }
    }
    /**
     * Finds the server status code in the given response content and validates it against
     * possible known values.
     *
     * @param responseXmlContent to look for the server status code.
     * @throws InvalidCredentialsException
     */
    public void validateServerResponse(String responseXmlContent) throws InvalidCredentialsException, UnknownServerResponseException {
        // Only the first status code element counts. A missing element makes the status null,
        // which is reported as an unknown response.
        Element statusCodeElement = XmlUtils.findFirstElement(STATUS_CODE_TAG, responseXmlContent);
        String statusCode = XmlUtils.getText(statusCodeElement);

        // Both comparisons ignore case, so "SUCCESS" and "success" are both accepted.
        if (StringUtils.equalsIgnoreCase(statusCode, INVALID_CREDENTIALS_RESPONSE_STATUS_CODE)) {
            throw new InvalidCredentialsException();
        } else if (!StringUtils.equalsIgnoreCase(statusCode, SUCCESS_RESPONSE_STATUS_CODE)) {
            //If none of above are met, throw a general exception
            throw new UnknownServerResponseException(statusCode);
        }
    }
    /**
     * Finds the server status code in the given response content and validates it against
     * possible known values.
     */
    public void validateEmergencyRequestServerResponse(String responseXmlContent) throws UnknownServerResponseException {
        Element statusCodeElement = XmlUtils.findFirstElement(STATUS_CODE_TAG, responseXmlContent);
        String statusCode = XmlUtils.getText(statusCodeElement);
        //If the status is not success, throw a general exception
        if (!StringUtils.equalsIgnoreCase(statusCode, SUCCESS_RESPONSE_STATUS_CODE)) {
            throw new UnknownServerResponseException(statusCode);
        }
    }

}
