/*
 * Shows a static about screen with a header title and a partly red paragraph. Its three buttons
 * share one click listener that switches on the tapped view's id. The back button finishes the
 * activity, the call button places a phone call, and the subscribe button opens SubscribeActivity.
 */
package com.obmetia.lifealert.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutUsActivity extends Activity {
    /**
     * Shared by all three buttons wired in onCreate; any other id falls through the switch and
     * nothing happens.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_call_life_bottom:
                    Intent callIntent = new Intent(Intent.ACTION_CALL);

                    callIntent.setData(Uri.parse("tel:"+ "18005550100"));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // ACTION_CALL dials without asking the user and needs CALL_PHONE, so the
                    // intent is started only when that permission is already granted; otherwise
                    // the tap has no effect.
                    if (ActivityCompat.checkSelfPermission(AboutUsActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                    }

                    break;
                case R.id.btn_subscribe:
                    Intent intent = new Intent(getApplicationContext(), SubscribeActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);

        TextView title_text = findViewById(R.id.title_text);
        title_text.setText("About Life Alert");

        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        ImageButton btn_subscribe = findViewById(R.id.btn_subscribe);
        ImageButton btn_call_info = findViewById(R.id.btn_call_life_bottom);

        // the last 13 characters of the about text are shown in red
        int redColor = getResources().getColor(R.color.text_color_red);

        String text = getString(R.string.about_life_alert);

        SpannableString spannable = new SpannableString(text);
        // The span covers indices from length minus 13 up to length, so for a 100-character string
        // characters 87 through 99 turn red; the string resource needs at least 13 characters for
        // the start index to stay non-negative.
        spannable.setSpan(new ForegroundColorSpan(redColor), text.length()-13, text.length(), 0);
        TextView red_text = findViewById(R.id.red_text);
        red_text.setText(spannable);

        btn_back.setOnClickListener(listener);
        btn_call_info.setOnClickListener(listener);
        btn_subscribe.setOnClickListener(listener);

    }
}
