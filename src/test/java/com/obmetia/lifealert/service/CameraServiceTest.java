/*
 * Checks CameraService.getMostSuitablePictureSize against an 800x600 limit by writing the
 * supported sizes straight into a Robolectric camera's parameters.
 */
package com.obmetia.lifealert.service;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The picture size a photo alarm is taken with.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraServiceTest {

    private String pictureSizeOf(String supportedSizes) {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("picture-size-values", supportedSizes);
        Camera.Size size = CameraService.getInstance().getMostSuitablePictureSize(parameters, camera.new Size(800, 600));
        return size.width + "x" + size.height;
    }

    @Test
    public void largestSizeWithin800x600ElseTheNarrowest() {
        // 800x800 is too tall, so 800x600 is the largest size that fits.
        assertEquals("800x600", pictureSizeOf("320x240,1024x768,800x800,800x600,640x480"));
        // No size fits within 800x600 here, so the narrowest, 1024 wide, wins over 1280 and 1600.
        assertEquals("1024x768", pictureSizeOf("1600x1200,1024x768,1280x960"));
    }
}
