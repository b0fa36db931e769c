/*
 * Shows a paged list of testimonials fetched as JSON over HTTP. onCreate binds a LoadMoreListView
 * to an adapter over details_arrayList and, if a network is connected, starts the first
 * TestimonialResponse task. Each task increments pageIndex, downloads that page, turns its Author,
 * Story and Submitted fields into TestimonialDetailsHelper objects and stores TotalRecords in
 * records. onPostExecute then appends the page, refreshes the adapter and the count label, and
 * installs the load-more listener that starts the next task. pageIndex, records and the progress
 * dialog fields are shared between the activity and its tasks.
 */
package com.obmetia.lifealert.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmetia.lifealert.utility.TestimonialDetailsHelper;
import com.obmetia.lifealert.utility.TestimonialListAdapter;
import com.costum.android.widget.LoadMoreListView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestimonialActivity extends Activity {
    LoadMoreListView loadMoreListView;
    /**
     * Base address of the feed, which the system property alert.testimonial.url can override; the
     * page number is appended directly, so any value must end with the page query parameter and
     * its "=".
     */
    public static final String JSON_URL= System.getProperty("alert.testimonial.url", "http://www.service.example:2052/WCFServices.svc/GetTestimonialService?PageIndex=");

     /**
      * Counts the progress dialogs shown; once it is 1, later pages load without a dialog.
      */
     int shownProgressDialogs=0;
    ProgressDialog progressDialog;
    TestimonialDetailsHelper testimonialDetailsHelper;
    /**
     * Page number of the last request. It starts at 0 and is incremented before each request, so
     * the first request asks for page 1; it is never reset.
     */
    int pageIndex=0;
    /**
     * TotalRecords from the latest response; it stays 0 until the first page arrives.
     */
    int records=0;
    TextView detail_tod;
    TestimonialListAdapter adapter;
     /**
      * Shared backing list for the adapter; every page is appended here on the UI thread, so it
      * grows across loads and is never cleared.
      */
     ArrayList<TestimonialDetailsHelper> details_arrayList = new ArrayList<TestimonialDetailsHelper>();
     private TextView header_tod,total_records;
    View childView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimonial);
        loadMoreListView = findViewById(R.id.loadmoreList);

        TextView title = findViewById(R.id.title_text);
        total_records= findViewById(R.id.total_records);
        title.setText("Testimonials");
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);

        // The adapter receives records while it is still 0; since an int is passed by value, later
        // totals reach it only through each helper's setTotal_record.
        adapter = new TestimonialListAdapter(TestimonialActivity.this,details_arrayList,records);
        loadMoreListView.setAdapter( adapter );

        btn_back.setOnClickListener(listener);

        // Without a connection no task starts, and no load-more listener is set, because
        // onPostExecute is the only place that installs one.
        if(isNetworkAvailable()) {
            new TestimonialResponse().execute();
        }
        else {
            Toast.makeText(this, "No Intenet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks its action by view id; onCreate registers it only on the back button.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_subscribe:
                    Intent i = new Intent(getApplicationContext(), SubscribeActivity.class);
                    startActivity(i);
                    break;
                case R.id.btn_call_life_bottom:
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:18005550100"));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The call is placed only if CALL_PHONE is already granted; otherwise the
                    // click does nothing.
                    if (ActivityCompat.checkSelfPermission(TestimonialActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                    }
                    break;
                case R.id.btn_back:
                    finish();
                    break;
            }
        }
    };


    /**
     * Opens ViewTestimonialActivity with the header and detail text of the clicked row. It finds
     * them by going two levels up from the clicked view, so the row layout must keep that nesting
     * with a LinearLayout at the top or the cast throws.
     */
    View.OnClickListener readMoreOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            View parent = (View) v.getParent();

            LinearLayout mainlayout = (LinearLayout) parent.getParent();
            TextView tv_header = mainlayout.findViewById(R.id.header);
            TextView tv_detail = mainlayout.findViewById(R.id.detail);
           Intent intent = new Intent(TestimonialActivity.this, ViewTestimonialActivity.class);
            intent.putExtra("HEADER", tv_header.getText().toString());
            intent.putExtra("DETAIL", tv_detail.getText().toString());
            startActivity(intent);
        }
    };
    /**
     * Joins the lines with no separator, so line breaks in the body are dropped; the JSON parser
     * does not need them. The stream is closed only after a full read.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }
    /**
     * Fetches one page into resultList and appends it to details_arrayList on the UI thread; each
     * instance runs once, so every page needs a new task.
     */
    class TestimonialResponse extends AsyncTask<String, Void,  ArrayList<TestimonialDetailsHelper>> {
        ArrayList<TestimonialDetailsHelper> resultList = new ArrayList<TestimonialDetailsHelper>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog is created for every task, even when it is not shown, so onPostExecute can
            // always call isShowing on it.
            progressDialog = new ProgressDialog(TestimonialActivity.this);
            progressDialog.setMessage("Loading...");
            // the dialog is only shown for the first page
            if(shownProgressDialogs==0) {
                progressDialog.show();
                shownProgressDialogs++;
            }
            progressDialog.setCancelable(false);
        }
        @Override
        protected ArrayList<TestimonialDetailsHelper> doInBackground(String... strings) {
            HttpURLConnection urlConnection = null;
            try {
                   pageIndex=pageIndex+1;

                    URL url = new URL(JSON_URL+pageIndex);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    // The status is only logged. For an error status, getInputStream throws an
                    // IOException, which the catch below handles.
                    int code=urlConnection.getResponseCode();
                    Log.e("code",code+"");

                Log.e("index",""+pageIndex);
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    String response =convertInputStreamToString(inputStream);
                    JSONObject jsonObj = new JSONObject(response);
                Log.d("response",response);
                // records is written on the background thread and read in onPostExecute on the UI
                // thread.
                records = jsonObj.getInt("TotalRecords");
                    JSONArray detail_jsonArray = jsonObj.getJSONArray("TestimonialDetails");
                Log.d("TestimonialDetails",detail_jsonArray.toString());

                    // A missing key throws JSONException and ends the loop, but entries added
                    // before it stay in resultList.
                    for (int i = 0; i <  detail_jsonArray.length(); i++) {
                        String name = detail_jsonArray.getJSONObject(i).getString("Author");
                        String description = detail_jsonArray.getJSONObject(i).getString("Story");
                        String date = detail_jsonArray.getJSONObject(i).getString("Submitted");
                        testimonialDetailsHelper = new TestimonialDetailsHelper(name,description,date);
                        testimonialDetailsHelper.setTotal_record(records);
                       resultList.add(testimonialDetailsHelper);
                    }


            }
            catch (JSONException e) {
                // Each failure is only printed, and the task still returns resultList, which may
                // be empty, so the list still finishes its loading state.
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Disconnecting in finally releases the connection whether or not the parse
                // succeeded.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }


            // Only this page's entries; onPostExecute adds them to the shared list.
            return resultList;
        }
        @Override
        protected void onPostExecute(ArrayList<TestimonialDetailsHelper> myArrList) {
            super.onPostExecute(myArrList);
            // Only the first task shows its dialog, so only that one has anything to dismiss.
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The adapter's list changes here on the UI thread, and the adapter is told at once.
            total_records.setText(String.valueOf(records));
            details_arrayList.addAll(myArrList);
            adapter.notifyDataSetChanged();
            loadMoreListView.onLoadMoreComplete();
            // Re-registered after every load, and it only starts a new page when a network is
            // available; otherwise the list leaves its loading state for a later try.
            loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(isNetworkAvailable()) {
                    new TestimonialResponse().execute();
                } else {
                    loadMoreListView.onLoadMoreComplete();
                }
            }
        });



        }
    }
    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
