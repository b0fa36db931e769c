/*
 * Click handler that asks the hosting MainScreenActivity, taken from the view's context, to
 * dismiss its light view.
 */
package com.obmetia.lifealert.view.listener;

import android.view.View;

import com.obmetia.lifealert.view.activity.MainScreenActivity;

public class LightAndDarkViewListener  implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        ((MainScreenActivity)v.getContext()).dismissLightView();
    }
    


}
