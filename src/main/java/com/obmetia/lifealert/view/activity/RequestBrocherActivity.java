/*
 * Collects a brochure request form, checks it locally, verifies the contact details with a remote
 * service, and then sends the form as a SOAP call. A submit click shows the progress dialog and
 * runs clickedSubmitButton on a worker thread. If any check fails, one of the showDialog methods
 * closes the progress dialog and shows a message. If every check passes, submit sends an HTTP GET
 * to the verification service and parses its JSON reply. If neither the phone nor the email status
 * is "invalid", an AsyncTask runs sendRequest. The trimmed field strings are shared state:
 * clickedSubmitButton writes them and submit reads them.
 */
package com.obmetia.lifealert.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RequestBrocherActivity extends Activity {
	EditText fname, lname, email, address, city, state, zipcode, phone;
	/**
	 * The first eight hold the trimmed form values. status_phone, status_email and status_address
	 * receive the statuses from the verification reply.
	 */
	String first_name, last_name, email_id, street_name, city_name, state_name,
			zip, phone_no, status_phone, status_email, status_address,
			status_name, status_city, status_state, status_zipcode;
	JSONObject jsonObject;
	/**
	 * Shown on every submit click. It is closed by either showDialog method or by onPostExecute,
	 * so every path out of a submit must reach one of those.
	 */
	ProgressDialog progressDialog;
	// SOAP Attributes
	String METHOD_NAME = "BrochureRequest";
	String SOAP_ACTION = "http://tempuri.org/BrochureRequest";
	String NAMESPACE = "http://tempuri.org/";
	/**
	 * The endpoint comes from the system property alert.brochure.url when it is set.
	 */
	String URL = System.getProperty("alert.brochure.url", "  ");
	/**
	 * Written by the AsyncTask's background step and read in onPostExecute; null means the SOAP
	 * call threw.
	 */
	String responseMessage = null;

	String verifyURL = null;
	String api_key_hud = "YOUR_HUD_API_KEY";
	/**
	 * Sent as the apikey parameter of the verification query.
	 */
	String api_key_la = "YOUR_LA_API_KEY";
	/**
	 * One listener serves the submit button, the back button and the state field; each view is
	 * told apart by its id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit_btn:
				progressDialog.show();
				// The submit path does blocking network calls, so it runs on a worker thread that
				// ends with it. The progress dialog is shown first and is dismissed later by
				// showDialog or onPostExecute.
				ExecutorService worker = Executors.newSingleThreadExecutor();
				worker.submit(new Runnable() {
					@Override
					public void run() {
						clickedSubmitButton();
					}
				});
				// shutdown lets the queued task finish but accepts no new ones, so the thread ends
				// when clickedSubmitButton returns.
				worker.shutdown();
				break;

			case R.id.btn_back:
				finish();
				break;

			case R.id.et_state:
				showDropdownList();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_brochure);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Processing");
		progressDialog.setMessage("Please wait...");
		// Not cancelable, so the user cannot dismiss it while the network work is still running.
		progressDialog.setCancelable(false);

		TextView title_text = findViewById(R.id.title_text);
		title_text.setText("Request Brochure");

		fname = findViewById(R.id.et_fname);
		lname = findViewById(R.id.et_lname);
		email = findViewById(R.id.et_email);
		address = findViewById(R.id.et_address);
		city = findViewById(R.id.et_city);
		state = findViewById(R.id.et_state);
		zipcode = findViewById(R.id.et_zipcode);
		phone = findViewById(R.id.et_phone);

		ImageButton btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);

		Button btn_submit = findViewById(R.id.submit_btn);
		btn_submit.setOnClickListener(listener);
		btn_back.setOnClickListener(listener);
		// Clicking the state field opens the state picker.
		state.setOnClickListener(listener);

	}

	/**
	 * Runs on the worker thread. Checks run in this order: empty fields, ZIP pattern, phone
	 * length, email pattern. The first failure shows its message and stops. submit runs, still on
	 * this thread, only when all checks pass.
	 */
	private void clickedSubmitButton() {
		first_name = fname.getText().toString().trim();
		last_name = lname.getText().toString().trim();
		email_id = email.getText().toString().trim();
		street_name = address.getText().toString().trim();
		city_name = city.getText().toString().trim();
		state_name = state.getText().toString().trim();

		// Kept as text, so a leading zero stays ("02134"); the pattern check below refuses the rest.
		zip = zipcode.getText().toString().trim();

		try {
			// Only the digits count, so "(555) 123-4567" becomes "5551234567". A leading zero is
			// dropped, so the number no longer has 10 digits.
			phone_no = "" + Long.parseLong(phone.getText().toString().replaceAll("[^0-9]", ""));
		} catch (Exception e) {
			// "abc" has no digits, so parseLong("") throws; the empty value then fails the
			// empty-field check below.
			phone_no = "";
			e.printStackTrace();
		}
		
		  // Writes the normalized values back on the UI thread, so the user sees them, e.g. the
		  // phone field then shows "5551234567". The state field is left out because its value
		  // comes from the picker.
		  runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fname.setText(first_name);
					lname.setText(last_name);
					email.setText(email_id);
					address.setText(street_name);
					city.setText(city_name);
					phone.setText(phone_no);
					zipcode.setText(zip);
				}
				});
		// equalsIgnoreCase("") is true only for an empty string, so these branches catch fields
		// that were blank after trimming.
		if (first_name.equalsIgnoreCase("")) {
			showDialog("Please fill out all fields.");

		} else if (last_name.equalsIgnoreCase("")) {
			showDialog("Please fill out all fields.");

		} else if (email_id.equalsIgnoreCase("")) {
			showDialog("Please fill out all fields.");

		} else if (street_name.equalsIgnoreCase("")) {
			showDialog("Please fill out all fields.");

		} else if (city_name.equalsIgnoreCase("")) {
			showDialog("Please fill out all fields.");

		} else if (state_name.equalsIgnoreCase("")) {
			showDialog("Please fill out all fields.");

		} else if (zip.equalsIgnoreCase("")) {
			showDialog("Please fill out all fields.");

		} else if (phone_no.equalsIgnoreCase("")) {
			showDialog("Please fill out all fields.");

		}
		else {
			// Accepts 5 digits with an optional "-" and 4 digits.
			String zipCodePattern = "^\\d{5}(-\\d{4})?$";

			if (!zip.matches(zipCodePattern)) {
				showDialog("Please enter valid US Zip Code.");
			} else if (phone_no.length() != 10) {
				showDialog("Please enter valid phone number.");
			} else {
				String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
				if (!email_id.matches(emailPattern)) {
					showDialog("Please enter valid Email Id.");
				} else {

					submit();

				}

			}

		}
	}

	/**
	 * Sending Soap Request
	 */
	private String sendRequest() {
		// Create request
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// The values are read from the fields again, not from the stored strings, so they carry
		// whatever the fields show at this point.
		request.addProperty("FirstName", fname.getText().toString());
		request.addProperty("LastName", lname.getText().toString());
		request.addProperty("Email", email.getText().toString());
		request.addProperty("Address", address.getText().toString());
		request.addProperty("City", city.getText().toString());
		request.addProperty("State", state.getText().toString());
		request.addProperty("ZipCode", zipcode.getText().toString());
		request.addProperty("PhoneNo", phone.getText().toString());
		request.addProperty("DeviceType", "");
		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// With dotNet set, ksoap2 encodes the request the way .NET-style SOAP services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		String s;
		try {
			// Invoke web service
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// Get the response
			s = envelope.bodyIn.toString();

		} catch (Exception e) {
			// Any failure, network or SOAP fault, returns null, which onPostExecute reports as a
			// duplicate or technical issue.
			Log.e("BrochureRequest", String.valueOf(e.getMessage()));
			e.printStackTrace();
			s = null;

		}
		return s;

	}

	/**
	 * Safe to call from the worker thread: the dialog is built here and is shown on the UI thread.
	 * Its Ok button closes only the dialog, so the form stays open for corrections.
	 */
	private void showDialog(String message) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		alertDialogBuilder.setTitle("Request Brochure");
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

					}
				});

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				progressDialog.dismiss();
				alertDialogBuilder.create().show();
			}
		});
	}

	/**
	 * Used for success: its Ok button also finishes the activity.
	 */
	private void showDialog(String msg, String title) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();

					}

				});

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				alertDialogBuilder.create().show();
			}
		});
	}

	/**
	 * The array is loaded again on each pick so that the clicked position can be mapped to the
	 * state name written into the field.
	 */
	private void showDropdownList() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select a State").setItems(R.array.us_state_list,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						String[] array = getResources().getStringArray(
								R.array.us_state_list);
						state.setText(array[pos]);
					}
				});
		Dialog d = builder.create();
		d.show();
	}

	/**
	 * Method returns the InputStream of given url, or null on a network error
	 */

	private static InputStream getInputStreamFromUrl(String url) {
		InputStream content = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(url));
			content = response.getEntity().getContent();
		} catch (Exception e) {
			Log.d("[GET REQUEST]", "Network exception", e);
		}
		return content;
	}

	/**
	 * Method parse the InputStream to get received Response in the String format
	 */

	private static String getStringFromInputStream(InputStream is) {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(is));
			String line;

			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Encodes a value for use as a query parameter
	 */
	private static String encodeParam(String value) {
		try {
			// UTF-8 is a charset every Java platform supports. Spaces encode as "+", so "12 Main
			// St" becomes "12+Main+St".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Method called when clicked on Submit button to send a request
	 */

	private void submit() {

		// The base URL comes from the system property alert.verify.url when it is set, otherwise
		// from the default shown. Each value is URL-encoded before it is appended.
		verifyURL = System.getProperty("alert.verify.url", "https://api.briteverify.com/contacts.json") + "?&contact[email]="
				+ encodeParam(email_id)
				+ "&contact[phone]="
				+ encodeParam(phone_no)
				+ "&contact[street]="
				+ encodeParam(street_name)
				+ "&contact[city]="
				+ encodeParam(city_name)
				+ "&contact[state]="
				+ encodeParam(state_name)
				+ "&contact[zip]="
				+ encodeParam(zip)
				+ "&apikey=" + api_key_la;

		// Encoded values contain no spaces, so this only affects spaces in the base URL.
		verifyURL = verifyURL.replaceAll(" ", "%20");

		InputStream is = getInputStreamFromUrl(verifyURL);
		// null means the GET threw, for example when there is no connection.
		if (is == null) {
			showDialog("There is some Network issue , Please try again later");
		} else {
			String is_response = getStringFromInputStream(is);
			if (is_response != null) {
				try {
					// The reply must have top-level objects address, email and phone, each with a
					// status string. Any missing key throws JSONException.
					jsonObject = new JSONObject(is_response);
					JSONObject jAddress = jsonObject
							.getJSONObject("address");
					JSONObject jEmail = jsonObject
							.getJSONObject("email");
					JSONObject jPhone = jsonObject
							.getJSONObject("phone");

					status_phone = jPhone
							.getString("status");
					status_email = jEmail
							.getString("status");
					status_address = jAddress
							.getString("status");
				} catch (JSONException e) {
					showDialog("There is some problem. Please try again later.");
					Log.e("JSON Parser",
							"Error parsing data " + e.toString());
					// Statuses of an earlier reply must not decide this request.
					return;
				}
			}
			// Only "invalid", compared without case, stops the request; any other phone or email
			// status goes on to the SOAP call.
			if (status_phone.equalsIgnoreCase("invalid")) {
				showDialog("Please Enter Valid Phone No.");
			} else if (status_email.equalsIgnoreCase("invalid")) {
				showDialog("Please Enter Valid Email.");
			} else {
				// doInBackground does the blocking SOAP call off the UI thread, and onPostExecute
				// runs on the UI thread to report the result.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Void doInBackground(Void... params) {
						responseMessage = sendRequest();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						progressDialog.dismiss();
						if (responseMessage != null) {
							// Success uses the two-argument dialog, so pressing Ok closes the
							// activity.
							showDialog("A Life Alert representative will contact you shortly.",
									"Thanks!");
						} else {
							showDialog("Duplicate record or technical issue.");
						}
						super.onPostExecute(result);
					}
				}.execute();
			}
		}
	}
}
