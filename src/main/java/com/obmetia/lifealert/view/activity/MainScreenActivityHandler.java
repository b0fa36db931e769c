/*
 * Routes messages by their what code. UPDATE_LIGHT_VIEW triggers the light/dark switch of the
 * MainScreenActivity carried in obj, and is dropped when obj is anything else. Any other code
 * throws IllegalStateException.
 */
package com.obmetia.lifealert.view.activity;

import android.content.Context;
import android.os.Message;

import com.obmetia.lifealert.view.MessageHandlerSupport;

public class MainScreenActivityHandler extends MessageHandlerSupport {
    public static final int UPDATE_LIGHT_VIEW = 0;

    public MainScreenActivityHandler(Context context) {
        super(context);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_LIGHT_VIEW:
                updateLightView(msg);
                break;
            default:
                throw new IllegalStateException(String.format("Invalid message code: %s", msg.what));
        }
    }

    private void updateLightView(Message msg) {
        if (msg.obj instanceof MainScreenActivity) {
            ((MainScreenActivity) msg.obj).updateLightView();
        }
    }
}
