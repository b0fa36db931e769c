/*
 * Click toggle for the shared MainService yell. When idle, a click marks the view pressed and
 * starts yelling; otherwise it stops yelling. The constructor's Activity argument is ignored.
 */
package com.obmetia.lifealert.view.listener;

import android.app.Activity;
import android.view.View;

import com.obmetia.lifealert.service.MainService;

public class YellButtonTouchListener implements View.OnClickListener
{



	private MainService mainService = MainService.getInstance();

	public YellButtonTouchListener(Activity activity)
	{
	}
	
    @Override
    public void onClick(View v)
    {
    	if(!mainService.isYelling()) {
    	    	v.setPressed(true);
    	    	mainService.yell();    	    
    	} else {
    	    mainService.stopYelling();
    	}
    }
    


}
