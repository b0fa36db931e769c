/*
 * Click handler that shows the MainScreenActivity light view and then starts it flashing. The
 * clicked view's context must be that activity, or the cast fails.
 */
package com.obmetia.lifealert.view.listener;

import android.view.View;

import com.obmetia.lifealert.view.activity.MainScreenActivity;

public class LightButtonListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        MainScreenActivity mainScreenActivity = (MainScreenActivity)v.getContext();
        mainScreenActivity.showLightView();
        mainScreenActivity.startFlashing();
    }
    


}
