/*
 * Owns the single open Camera: initPreview opens it, configures JPEG capture and attaches a
 * preview surface, and stopPreview releases it and discards the stored picture. Picture and
 * preview sizes are chosen by sorting the supported list on width and taking the widest entry that
 * fits the preferred bound, falling back to the narrowest. The processing flag is true only while
 * opening or closing runs, and takePicture needs the camera opened by initPreview first.
 */
package com.obmetia.lifealert.service;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera service.
 * Used to open and close the camera, and to take pictures.
 *
 */
public class CameraService {
    private Camera camera;

    /**
     * Stored by callers through setLastTakenPicture; stopPreview resets it to null.
     */
    private byte[] lastTakenPicture;

    public static CameraService instance;

    private boolean processing;

    private CameraService() {

    }

    public static CameraService getInstance() {
        if (instance == null) {
            instance = new CameraService();
        }
        return instance;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return this.camera;
    }

    public void initPreview(SurfaceHolder surfaceHolder) {
        // The finally block clears the flag even when opening or configuring throws, so
        // isProcessing cannot stay true after a failure.
        setProcessing(true);
        try {
            camera = Camera.open();
            // All the configurations to take pictures must be done here, on the preview-state
            Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(PixelFormat.JPEG);
            // setRotation affects the saved JPEG, while setDisplayOrientation below turns only the
            // on-screen preview; that method exists only from API level 8, hence the version
            // check.
            parameters.setRotation(90);
            parameters.setJpegQuality(100);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                camera.setDisplayOrientation(90);
            }

            // The picture size is the largest supported size that fits within 800x600
            Size preferredSize = camera.new Size(800, 600);
            Size pictureSize = getMostSuitablePictureSize(parameters, preferredSize);

            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            camera.setParameters(parameters);

            try {
            	camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
            	// The checked IOException from attaching the surface is rethrown unchecked, so
            	// callers see a RuntimeException.
            	throw new RuntimeException(e);
            }

            camera.startPreview();
        } finally {
            setProcessing(false);
        }
    }

    public Size getMostSuitablePictureSize(Parameters parameters, Size preferredSize) {
        List<Size> supportedPictureSizes = parameters.getSupportedPictureSizes();

        // Sorts the list taken from the parameters in place, widest first; only width is compared,
        // so height plays no part in the order.
        Collections.sort(supportedPictureSizes, getScreenSizeComparator(true));

        Size pictureSize = null;
        for (Size supportedSize : supportedPictureSizes) {
            // Both dimensions must fit: with 1024x768, 800x600 and 640x480 supported and 800x600
            // preferred, 1024x768 is skipped and 800x600 is returned.
            if (supportedSize.width <= preferredSize.width && supportedSize.height <= preferredSize.height) {
                pictureSize = supportedSize;
                break;
            }
        }

        if (pictureSize == null) {
            // Reached when no size fits the bound, for example with only 1280x720 and 1024x768
            // supported; then the narrowest, 1024x768, is used.
            pictureSize = getSmallestSupportedSize(supportedPictureSizes);
        }

        return pictureSize;
    }

    public Size getMostSuitablePreviewSize(Parameters parameters, Size preferredSize) {
        List<Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();

        // Same width-descending selection as for picture sizes, applied to the preview list.
        Collections.sort(supportedPreviewSizes, getScreenSizeComparator(true));

        Size previewSize = null;
        for (Size supportedSize : supportedPreviewSizes) {
        	boolean widthIsOk = supportedSize.width <= preferredSize.width;
        	boolean heightIsOk = supportedSize.height <= preferredSize.height;
            if (widthIsOk && heightIsOk) {
                previewSize = supportedSize;
                break;
            }
        }

        if (previewSize == null) {
            previewSize = getSmallestSupportedSize(supportedPreviewSizes);
        }

        return previewSize;
    }

    private Size getSmallestSupportedSize(List<Size> supportedSizes) {
        Collections.sort(supportedSizes, getScreenSizeComparator(false));

        // Sorted ascending by width, so index zero is the narrowest; an empty list makes get(0)
        // throw.
        return supportedSizes.get(0);
    }

    public void stopPreview() {
        setProcessing(true);
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            // Cleared even when no camera was open.
            lastTakenPicture = null;
        } finally {
            setProcessing(false);
        }
    }

    public void takePicture(PictureCallback pictureCallback) {
        // The shutter and raw callbacks are null, so only the JPEG data reaches pictureCallback.
        camera.takePicture(null, null, pictureCallback);
    }

    public void setLastTakenPicture(byte[] lastTakenPicture) {
        this.lastTakenPicture = lastTakenPicture;
    }

    public byte[] getLastTakenPicture() {
        return lastTakenPicture;
    }

    /**
     * Creates a screen size comparator by camera size (width).
     * In inverse order a greater size comes before a lesser one.
     *
     * @param inverseOrder Reports whether the order should be inversed or not
     */
    public Comparator<Size> getScreenSizeComparator(boolean inverseOrder) {
        return new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                // Compares widths only; negating turns ascending into descending order, and sizes
                // of equal width compare as equal.
                int result = Integer.valueOf(lhs.width).compareTo(rhs.width);

                if (inverseOrder) {
                    result = -result;
                }

                return result;
            }
        };
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public boolean isProcessing() {
        return processing;
    }
}
