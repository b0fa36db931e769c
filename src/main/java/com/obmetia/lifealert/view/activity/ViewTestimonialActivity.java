/*
 * Shows one testimonial passed in through the intent extras HEADER and DETAIL, together with a
 * record count. The header is rendered as HTML and the detail as plain text. One click listener
 * serves the back, subscribe and call buttons.
 */
package com.obmetia.lifealert.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ViewTestimonialActivity extends Activity {
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_testimonial);
        TextView title = findViewById(R.id.title_text);
        title.setText("Testimonials");
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        ImageButton btn_subscribe = findViewById(R.id.btn_subscribe);
        ImageButton btn_call_info = findViewById(R.id.btn_call_life_bottom);
        final TextView textHeader = findViewById(R.id.text1);
        final TextView textDetail = findViewById(R.id.text2);
        TextView total_records = findViewById(R.id.total_records);
         intent = getIntent();
        String header= intent.getStringExtra("HEADER");
        String detail= intent.getStringExtra("DETAIL");
        // TestimonialListAdapter puts the total record count under "record"; 0 when missing.
        int records=intent.getIntExtra("record",0);
        Log.e("record",""+records);
        total_records.setText(String.valueOf(records));
        // Html.fromHtml(String) is deprecated from API 24 (N), so newer devices use the overload
        // that takes a flag; both render the header's markup as styled text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textHeader.setText( Html.fromHtml(header,Html.FROM_HTML_MODE_COMPACT)) ;
        } else {

            textHeader.setText(Html.fromHtml(header));
        }
        // The detail is set as a plain string, so any markup in it appears as literal text.
        textDetail.setText(detail);
        btn_back.setOnClickListener(listener);
        btn_call_info.setOnClickListener(listener);
        btn_subscribe.setOnClickListener(listener);
    }

    /**
     * Chooses the action by view id; onCreate registers all three buttons on this single instance.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_subscribe:
                    // Built from the application context, and starts SubscribeActivity with no
                    // extras.
                    Intent i = new Intent(getApplicationContext(), SubscribeActivity.class);
                    startActivity(i);
                    break;
                // ACTION_CALL dials straight away and needs the CALL_PHONE permission; without it
                // no call is placed.
                case R.id.btn_call_life_bottom:
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:18005550100"));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (ActivityCompat.checkSelfPermission(ViewTestimonialActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                    }
                    break;
                case R.id.btn_back:
                    // Finishing returns to the previous activity on the back stack.
                    finish();
                    break;
            }
        }
    };
}
