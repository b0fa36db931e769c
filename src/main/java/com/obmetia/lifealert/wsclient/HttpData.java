package com.obmetia.lifealert.wsclient;

import java.util.HashMap;
import java.util.Map;

/**
 * VO (Value Object) containing the data of an HTTP response: its content, headers and cookies.
 *
 */
public class HttpData {

    private String content;
    /**
     * Both maps are created with the object and have no setters, so they are never null and
     * callers fill them through the getters.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> cookies = new HashMap<String, String>();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }
}
