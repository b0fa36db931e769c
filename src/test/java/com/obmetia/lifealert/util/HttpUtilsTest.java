/*
 * Starts a JDK HttpServer on a free loopback port whose handler echoes the request body and adds a
 * Set-Cookie header. It then drives HttpUtils' post and get against that server.
 */
package com.obmetia.lifealert.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmetia.lifealert.wsclient.HttpData;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * HttpUtils against a local server that echoes the request body and sets a cookie.
 */
public class HttpUtilsTest {

    @Test
    public void postsFormParametersAndKeepsCookies() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("Set-Cookie", "session=1");
            // Length -1 tells the JDK server that no body follows, which an empty request such as
            // the GET needs; 0 would mean a chunked body.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("phone", "800 555");
            params.put("code", "a&b");
            HttpData posted = HttpUtils.getInstance().post(url, params);
            // The echo shows the form encoding: the space becomes "+" and "&" inside a value
            // becomes "%26". The order follows insertion, thanks to the LinkedHashMap.
            assertTrue(posted.getContent(), posted.getContent().startsWith("phone=800+555&code=a%26b"));
            assertTrue(posted.getCookies().toString(), posted.getCookies().containsValue("[session=1]"));
            assertEquals(1, HttpUtils.getInstance().get(url).getCookies().size());
        } finally {
            server.stop(0);
        }
    }
}
