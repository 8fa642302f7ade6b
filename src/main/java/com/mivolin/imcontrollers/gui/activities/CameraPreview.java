/*
 * Registers itself as its holder's callback. It attaches the given camera once the surface exists
 * and restarts the preview on each surface change. Every step is skipped without a camera,
 * exceptions are logged and not rethrown, and surfaceDestroyed does nothing with the camera.
 */
package com.mivolin.imcontrollers.gui.activities;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

/**
 * Surface that shows the camera's preview and hands every frame to the scanner's callback.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG_LOG = "CameraPreview ";

    private final Camera mCamera;
    private final Camera.PreviewCallback mPreviewCallback;
    private final Camera.AutoFocusCallback mAutoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        mCamera = camera;
        mPreviewCallback = previewCb;
        mAutoFocusCallback = autoFocusCb;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "surfaceCreated() Exception = " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }
        try {
            // The preview is stopped first so that orientation, display and callback are set again
            // before each restart.
            mCamera.stopPreview();
            // A fixed 90-degree turn, whatever the device's current rotation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            // The callback receives every preview frame from here on.
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
            // Autofocus is asked for once per restart, and its result goes to the callback given
            // in the constructor.
            mCamera.autoFocus(mAutoFocusCallback);
        } catch (Exception e) {
            // A failure at any step is only logged, so the preview can stay stopped.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "surfaceChanged() Exception = " + e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
