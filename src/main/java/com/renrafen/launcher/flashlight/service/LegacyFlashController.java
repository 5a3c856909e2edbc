/*
 * Turns the flash on and off with the older Camera API by setting the camera's flash mode. The
 * first turnOn or turnOff opens the default camera, reads its parameters and starts a preview.
 * Later calls change the flash mode on the open camera. release switches the flash off and frees
 * the camera, after which the next call opens it again.
 */
package com.renrafen.launcher.flashlight.service;

import android.hardware.Camera;

/**
 * API < Lollipop, or no back camera with flash found
 *
 * Use Camera Api
 *
 */
public class LegacyFlashController implements FlashController {

    /**
     * True until start runs, and set again by release.
     */
    private boolean paused = true;

    private Camera camera;
    private Camera.Parameters parameters;

    public LegacyFlashController() {

    }

    public void start() {
        paused = false;
        if (camera == null) {
            // Camera.open returns null when the device has no back-facing camera, which every
            // later step checks for.
            camera = Camera.open();
        }
        if (camera != null) {
            parameters = camera.getParameters();
            if (parameters != null) {
                camera.startPreview();
            }
        }
    }

    @Override
    public void release() {
        paused = true;
        // Does nothing unless start or turnOn has fetched parameters from an open camera.
        if (parameters != null && camera != null) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            camera.release();
            camera = null;
            parameters = null;
        }
    }

    @Override
    public void turnOn() {
        if (paused) {
            start();
        }
        if (camera == null) {
            camera = Camera.open();
        }
        if (camera != null) {
            // The parameters are read afresh on each call before torch mode is set.
            parameters = camera.getParameters();
            if (parameters != null) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
        }
    }

    @Override
    public void turnOff() {
        // Even turning off opens the camera and starts the preview when paused.
        if (paused) {
            start();
        }
        if (parameters != null && camera != null) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

}
