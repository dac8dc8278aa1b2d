/*
 * Opens a camera, where -1 means the default camera, and checks whether that camera offers a flash
 * mode other than off; isFlashSupported accepts a null camera and reports false.
 */
package me.dm7.barcodescanner.core;

import android.hardware.Camera;

import java.util.List;

public class CameraUtils {

    public static Camera getCameraInstance() {
        return getCameraInstance(-1);
    }

    public static Camera getCameraInstance(int cameraId) {
        Camera camera = null;

        // An explicit id is opened without a try, so its failure reaches the caller, while the
        // default path swallows any exception and returns null.
        if(cameraId != -1) {
            camera = Camera.open(cameraId);
        } else {
            try {
                camera = Camera.open();
            } catch(Exception e) {
            }
        }

        return camera;
    }

    public static boolean isFlashSupported(Camera camera) {
        if(camera == null) {
            return false;
        }

        Camera.Parameters parameters = camera.getParameters();

        if(parameters.getFlashMode() == null) {
            return false;
        }

        List<String> supportedFlashModes = parameters.getSupportedFlashModes();

        // A list of only "off" gives false, while "off" plus "torch" gives true.
        if(        supportedFlashModes == null
                || supportedFlashModes.isEmpty()
                || (supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
            return false;
        }

        return true;
    }
}
