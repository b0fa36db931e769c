package com.obmetia.lifealert.util;

import com.obmetia.lifealert.wsclient.HttpData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * The Class HttpUtils.
 */
public class HttpUtils {
	
	/** The Constant DEFAULT_TIMEOUT. */
	public static final int DEFAULT_TIMEOUT = 15000;

	/** The instance. */
	private static HttpUtils instance;

	/**
	 * Private constructor.
	 */
	private HttpUtils() {
	}

	/**
	 * Gets the single instance of HttpUtils.
	 * 
	 * @return single instance of HttpUtils
	 */
	public static HttpUtils getInstance() {
		if (instance == null) {
			instance = new HttpUtils();
		}

		return instance;
	}

	/**
	 * Performs a GET request.
	 * 
	 * @param url the URL
	 * 
	 * @return the http data
	 */
	public HttpData get(String url) {
		try {
			HttpData returnedData = new HttpData();
			BufferedReader reader;
			StringBuilder sb = new StringBuilder();
			URL urlObject = new URL(url);

			// create and setup connection
			URLConnection con = urlObject.openConnection();
			// Only connecting is bounded, at 15000 ms. No read timeout is set here.
			con.setConnectTimeout(DEFAULT_TIMEOUT);
			con.setUseCaches(false);

			// get the returned content
			reader = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			try {
				String line;

				// readLine drops line breaks, so a body of "a\nb" is returned as "ab".
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				IOUtils.closeQuietly(reader);
			}

			returnedData.setContent(sb.toString());

			// read headers and cookies
			Map<String, List<String>> headers = con.getHeaderFields();
			Set<Map.Entry<String, List<String>>> headersEntrySet = headers
					.entrySet();
			for (Map.Entry<String, List<String>> headerEntry : headersEntrySet) {
				// Multiple header values are joined through List.toString, so values x and y are
				// stored as "[x, y]".
				returnedData.getHeaders().put(headerEntry.getKey(),
						headerEntry.getValue().toString());

				// A "Set-Cookie" header, in any case, is copied into the cookies. The whole value
				// list is stored as one string, e.g. "[a=1, b=2]".
				if ("set-cookie".equalsIgnoreCase(headerEntry.getKey())) {
					returnedData.getCookies().put(headerEntry.getKey(),
							headerEntry.getValue().toString());
				}
			}

			return returnedData;
		} catch (Exception e) {
			// Any failure, including URL, connect or read errors, is rethrown unchecked with the
			// original cause attached.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Post request.
	 * 
	 * @param url
	 *            the url
	 * @param params
	 *            the params
	 * @return the http data
	 */
	public HttpData post(String url, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			Set<Map.Entry<String, String>> entrySet = params.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				// Both key and value are URL-encoded as UTF-8 before being joined with "=".
				body.append(URLEncoder.encode(key, "UTF-8")).append("=").append(
						URLEncoder.encode(params.get(key), "UTF-8")).append("&");
			}
			return post(url, body.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Post request.
	 * 
	 * @param url     the url
	 * @param body    the body
	 * @return the http data
	 */
	public HttpData post(String url, String body) {
		try {
			// variables
			StringBuilder responseBody = new StringBuilder();
			HttpData response = new HttpData();
			BufferedReader reader = null;
			Map<String, List<String>> headers;
			Set<Map.Entry<String, List<String>>> hKeys;
			Iterator<Map.Entry<String, List<String>>> i;

			// create & setup connection
			URL urlObject = new URL(url);
			URLConnection conn = urlObject.openConnection();
			conn.setRequestProperty("Content-Type", "application/xml");
			conn.setDefaultUseCaches(false);
			conn.setConnectTimeout(DEFAULT_TIMEOUT);
			conn.setDoOutput(true);

			// post
			OutputStreamWriter writer = new OutputStreamWriter(conn
					.getOutputStream());
			try {
				writer.write(body);
				writer.flush();

				// read the returned headers and save cookies
				headers = conn.getHeaderFields();
				hKeys = headers.entrySet();
				i = hKeys.iterator();

				while (i.hasNext()) {
					Map.Entry<String, List<String>> m = i.next();
					response.getHeaders().put(m.getKey(), m.getValue().toString());

					if ("set-cookie".equalsIgnoreCase(m.getKey())) {
						response.getCookies().put(m.getKey(),
								m.getValue().toString());
					}
				}

				// read response contents
				reader = new BufferedReader(new InputStreamReader(conn
						.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					responseBody.append(line);
				}
				response.setContent(responseBody.toString());

				return response;
			} finally {
				// Both closes run even if the reader was never opened, because closeQuietly
				// ignores null.
				IOUtils.closeQuietly(writer);
				IOUtils.closeQuietly(reader);
			}
		} catch (Exception e) {
			// Any failure is rethrown unchecked with the original cause attached.
			throw new RuntimeException(e);
		}
	}
}
