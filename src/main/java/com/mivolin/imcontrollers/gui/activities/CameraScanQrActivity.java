/*
 * Scans a QR code from the camera preview with ZBar and returns its text to the caller. onResume
 * opens the camera, configures a scanner and attaches a preview view given previewCb for frames
 * and autoFocusCB for focus events; onPause releases the camera and removes that view, so each
 * resume starts fresh. The first frame in which ZBar finds a symbol stops the preview and finishes
 * with RESULT_OK and the data under "scan_result". mPreviewing is shared by the frame, focus and
 * release paths and ends the refocus loop once false.
 */
package com.mivolin.imcontrollers.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 *  Activity сканирования qr кодов с помощью камеры (ZBar)
 */
@SuppressWarnings("deprecation")
public class CameraScanQrActivity extends Activity {

    private static final String TAG_LOG = "CameraScanQrActivity ";
    private static final String TAG = "1m_CameraScanQrActivity";

    static {
        // Loaded once at class initialization, before any ZBar scanner in this activity is
        // created.
        System.loadLibrary("iconv");
    }

    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler mAutoFocusHandler;
    private ImageScanner mScanner;

    private boolean mPreviewing = true;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_scan_qr);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mAutoFocusHandler = new Handler();

    }

    public void onResume() {
        super.onResume();

        mCamera = getCameraInstance();
        mScanner = new ImageScanner();
        // Density 3 in each direction makes ZBar examine every third row and column of the frame,
        // trading detail for speed.
        mScanner.setConfig(0, Config.X_DENSITY, 3);
        mScanner.setConfig(0, Config.Y_DENSITY, 3);

        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        FrameLayout preview = findViewById(R.id.cameraPreview);
        preview.addView(mPreview);

    }

    public void onPause() {
        super.onPause();
        releaseCamera();
        FrameLayout preview = findViewById(R.id.cameraPreview);
        preview.removeView(mPreview);
    }

    /**
     * Returns null when the camera cannot be opened; the failure is only logged.
     */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open();
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCameraInstance() Camera.open() Exception = " + e);
        }
        return c;
    }

    private void releaseCamera() {
        try {
            if (mCamera != null) {
                // Cleared first so a pending doAutoFocus run does not refocus the camera being
                // released.
                mPreviewing = false;
                mCamera.setPreviewCallback(null);
                // Unhooks the preview view from its surface holder before the camera is released.
                mPreview.getHolder().removeCallback(mPreview);
                mCamera.release();
                mCamera = null;
            }
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "releaseCamera() Exception = " + e);
        }
    }

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (mPreviewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {

            // Fallback size used when the parameters cannot be read; otherwise the real preview
            // size replaces it.
            int imageWidth = 640;
            int imageHeight = 480;
            try {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();
                imageWidth = size.width;
                imageHeight = size.height;
            }
            catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onPreviewFrame() Exception = " + e);
            }

            // Y800 is ZBar's 8-bit grey format: it reads width*height bytes, e.g. 640*480 =
            // 307200, which is the luminance plane at the start of an NV21 frame.
            Image barcode = new Image(imageWidth, imageHeight, "Y800");
            barcode.setData(data);

            final int result = mScanner.scanImage(barcode);

            if (result != 0) {
                // Frame delivery and the refocus loop stop before results are read, so no further
                // frame is scanned.
                mPreviewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet symbols = mScanner.getResults();
                for (Symbol sym : symbols) {

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("scan_result", sym.getData());
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each completed focus schedules another attempt one second later through doAutoFocus,
            // which repeats while mPreviewing is true.
            mAutoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };
}
