/*
 * Runs the QR-code import screen: it starts a scanner activity, asks for camera and fine-location
 * permissions as each is needed, and hands the scanned text to the app model, which then reports
 * progress back through the UiImportListener callbacks. When systems are already stored, a warning
 * and a start button come first; otherwise scanning starts at once. After a scan, the circle
 * "searching" dialog, then a horizontal progress dialog during packet reception, then a "wait"
 * circle dialog are shown in turn until success or failure finishes the activity. The open dialogs
 * and the last scanner result are held in fields shared by these callbacks. The listener is
 * registered in onStart and onActivityResult and removed in onStop.
 */
package com.mivolin.imcontrollers.gui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.IModel;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.OsHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.CircleServiceDialog;
import com.mivolin.imcontrollers.gui.export_import.ImportErrorUtils;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.Collection;

public class ImportActivity extends AppCompatActivity implements UiImportListener {

    /**
     * Prefix for every entry written to MivoLinLogWriter from this activity.
     */
    private static final String TAG_LOG = "cImportActivity ";

    /**
     * Request code for CameraScanQrActivity; matched in onActivityResult to route the scan result.
     */
    private final static int CAMERA_ACTIVITY_ID = 1;

    /**
     * Request code for the system app-details screen; on return, permissions are checked again.
     */
    private final static byte APP_SETTINGS_FOR_PERMISSION = 2;

    /**
     * Permission request codes; the AFTER_RATIONAL variant marks a request made after the user
     * accepted the rationale dialog, so a denial then only shows a toast instead of opening the
     * dialog again.
     */
    private final static byte PERMISSIONS_CAMERA = 51;
    private final static byte PERMISSIONS_CAMERA_AFTER_RATIONAL = 52;

    /**
     * Same pair for fine location, which is needed before a scan result is passed to the model.
     */
    private final static byte PERMISSIONS_LOCATION = 53;
    private final static byte PERMISSIONS_LOCATION_AFTER_RATIONAL = 54;

    private final static String TAG = "1m_c" + "ImportActivity";

    /**
     * Explicit reference to the activity for use inside anonymous listeners and runnables, where
     * this names the inner object.
     */
    private ImportActivity thisActivity;
    /**
     * App model obtained in initInnerObjects; receives scan results and cancel requests and calls
     * back through UiImportListener.
     */
    private IModel mModel;
    /**
     * Resources from the application context, filled in initInnerObjects; the rationale dialog
     * title and listener messages read strings from it.
     */
    private Resources r;

    /**
     * These three views are switched together; each show/hide helper sets all three visibilities
     * at once.
     */
    private TextView tvDataEraseWarning;
    private RelativeLayout butStartImport;
    private ScrollView svSourcesAbsent;

    /**
     * Progress dialog for packet reception: created in onStartReceivingData, dismissed and set to
     * null in onReceiveAllPackets or onImportFailed.
     */
    private ProgressDialog progressBarDialog;
    private String circleDialogMessage = "";
    /**
     * Current circle dialog; showCircleDialog stops the previous one first, so at most one is kept
     * here.
     */
    private Dialog dialog;

    /**
     * Last result from the scanner, kept so the scan can still be processed after a later location
     * grant or a return from settings.
     */
    private Intent mCameraActivityIntent;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before the layout is inflated so the views pick it up.
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        // initViewObjects must run before the branch below, because both branches touch the views
        // it looks up.
        initToolbar();
        initInnerObjects();
        initViewObjects();

        // With no stored systems there is nothing to overwrite, so scanning begins immediately;
        // otherwise the erase warning and start button wait for the user.
        if (ControllersSystemsManager.getInstance().getAllSystemsKeys().size() == 0) {
            if (PermissionsHelper.isPermissionGranted(
                    AppCore.getContext(),
                    Manifest.permission.CAMERA)
            ) {
                startScanQr();
            } else {
                requestPermissionWithRationaleIfNecessary(Manifest.permission.CAMERA);
            }
        } else {
            showExistDataEraseWarning();
        }

        // Tells the model the app is now in import mode, after the first screen state has been
        // chosen.
        mModel.onUserSetImportMode();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.action_import));
            // Chevron icon loaded without a theme.
            toolbar.setNavigationIcon(
                    VectorDrawableCompat.create(
                            AppCore.getContext().getResources(),
                            R.drawable.chevron_left,
                            /** Resources theme **/ null));
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
            }
            // Toolbar back arrow simply finishes the activity.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            setTitleTypeface();
        }
    }

    /**
     * The title TextView is looked up through ViewHelper; if none is found, the default typeface
     * stays.
     */
    private void setTitleTypeface() {
        final TextView titleAsTextView = ViewHelper.getToolBarTitleAsTextView(toolbar);
        if (titleAsTextView != null) {
            titleAsTextView.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }
    }

    private void showExistDataEraseWarning() {
        // Shows the warning and start button and hides the sources-not-found panel, posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDataEraseWarning.setVisibility(View.VISIBLE);
                butStartImport.setVisibility(View.VISIBLE);
                svSourcesAbsent.setVisibility(View.GONE);
            }
        });
    }

    private void initInnerObjects() {
        thisActivity = this;
        mModel = AppCore.getModel();
        r = AppCore.getContext().getResources();
    }

    private void initViewObjects() {

        svSourcesAbsent = findViewById(R.id.sv_import_sources_absent);

        initButStartImport();
        initTextViewDataEraseWarning();
    }

    private void initButStartImport() {
        butStartImport = findViewById(R.id.but_start_import);
        butStartImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VibrateHelper.vibrateIfNecessary();
                // Hiding all three views, the button included, keeps it from being pressed again
                // while the scanner or permission dialog is open.
                hideImportSourcesNotFound();
                if (PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.CAMERA)) {
                    startScanQr();
                } else {
                    requestPermissionWithRationaleIfNecessary(Manifest.permission.CAMERA);
                }
            }
        });

    }

    /**
     * If the system says a rationale should be shown, the rationale dialog opens with the
     * never-ask-again flag false, so its positive button asks again; otherwise the permission is
     * requested directly with the plain request code.
     */
    public void requestPermissionWithRationaleIfNecessary(String label) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, label)) {
            // Current permission is NOT denied with "Don't ask again"
            showPermissionRationaleDialog(label, false);

        } else {
            // current permission is denied with "Don't ask again" or permission request was never started
            requestPermissionByLabel(label, /** after rationale **/ false);
        }
    }

    /**
     * Shows the explanation for a permission. When no rationale text exists, the permission is
     * requested directly. With permissionDeniedWithNeverAskAgain true, the positive button shows a
     * toast and opens app settings, since a new request would not show a system prompt; with
     * false, it requests again with the after-rationale code. The negative button returns to the
     * start button and shows a restrictions toast.
     */
    private void showPermissionRationaleDialog(final String label, final boolean permissionDeniedWithNeverAskAgain) {
        String message = PermissionsHelper.getPermissionRationale(AppCore.getContext(), label);
        if (message.equals("")) {
            requestPermissionByLabel(label, false);

        } else {

            // Local copy that shadows the field of the same name.
            final Resources r = AppCore.getContext().getResources();

            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

            builder.setCustomTitle(createDialogTitleForPermissionRationale());

            builder.setMessage(message);

            // positive button
            String positiveButtonText = r.getString(R.string.permission_rationale_dialog_but_positive);

            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    VibrateHelper.vibrateIfNecessary();
                    if (permissionDeniedWithNeverAskAgain) {
                        String message = AppCore.getContext().getString(R.string.permission_rationale_app_settings,
                                PermissionsHelper.getPermissionGroupTitle(AppCore.getContext(), label));
                        ToastUtils.showToast(AppCore.getContext(), message);
                        openApplicationSettings();
                    } else {
                        requestPermissionByLabel(label, /** after rationale **/ true);
                    }
                    dialogInterface.dismiss();
                }
            });

            // negative button
            String negativeButtonText = r.getString(R.string.permission_rationale_dialog_but_negative);
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    VibrateHelper.vibrateIfNecessary();
                    // show info about permission absent and restricted functions
                    showButStartImportOnly();
                    // Camera is checked first, so when both permissions are missing only the
                    // camera restriction toast appears.
                    if (!PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.CAMERA)) {
                        showToastCameraDeniedRestricts();

                    } else if (!PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showToastLocationDeniedRestricts();

                    }

                    dialogInterface.dismiss();
                }
            });
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false);

            final AlertDialog alertDialog = builder.create();

            // Buttons are styled once the dialog is shown, when they exist.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), alertDialog);
                }
            });

            alertDialog.show();
        }
    }

    private View createDialogTitleForPermissionRationale() {
        // Inflated without a parent; the layout's root must be a TextView for the cast below.
        View title = thisActivity.getLayoutInflater().inflate(R.layout.dialog_title, null);

        String titleText = r.getString(R.string.permission_rationale_dialog_title);
        ((TextView)title).setText(titleText);

        return title;
    }

    /**
     * Only camera and fine location are handled; any other label requests nothing.
     */
    private void requestPermissionByLabel(String label, boolean afterRationale) {
        if (label.equals(Manifest.permission.CAMERA)) {
            requestPermissionCamera(afterRationale);
        } else if (label.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissionLocation(afterRationale);
        }
    }

    private void requestPermissionCamera(boolean afterRationale) {
        // The request code chosen here decides which handler in onRequestPermissionsResult
        // receives the answer.
        ActivityCompat.requestPermissions(
                this,
                new String[] {Manifest.permission.CAMERA},
                afterRationale ? PERMISSIONS_CAMERA_AFTER_RATIONAL : PERMISSIONS_CAMERA);
    }

    private void requestPermissionLocation(boolean afterRationale) {
        ActivityCompat.requestPermissions(
                this,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                afterRationale ? PERMISSIONS_LOCATION_AFTER_RATIONAL : PERMISSIONS_LOCATION);
    }

    private void openApplicationSettings() {
        // Opens this app's system details page; coming back arrives in onActivityResult with
        // APP_SETTINGS_FOR_PERMISSION.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));

        startActivityForResult(intent, APP_SETTINGS_FOR_PERMISSION);
    }

    private void showToastCameraDeniedRestricts() {
        // Shows as an error toast the text PermissionsHelper gives for what camera denial
        // restricts.
        String result = PermissionsHelper.getPermissionDeniedRestrictions(thisActivity, Manifest.permission.CAMERA);
        ToastUtils.showErrToast(thisActivity, result);
    }

    private void showToastLocationDeniedRestricts() {
        String result = PermissionsHelper.getPermissionDeniedRestrictions(thisActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        ToastUtils.showErrToast(thisActivity, result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Each request asks for one permission, so only a one-element result is handled; any other
        // length, such as an empty array, is ignored.
        switch (requestCode) {

            case PERMISSIONS_CAMERA:
                if (grantResults.length == 1) {
                    handlePermissionCameraResponse(grantResults[0]);
                }
                break;

            case PERMISSIONS_CAMERA_AFTER_RATIONAL:
                if (grantResults.length == 1) {
                    handlePermissionCameraResponseAfterRational(grantResults[0]);
                }
                break;

            case PERMISSIONS_LOCATION:
                if (grantResults.length == 1) {
                    handlePermissionLocationResponse(grantResults[0]);
                }
                break;

            case PERMISSIONS_LOCATION_AFTER_RATIONAL:
                if (grantResults.length == 1) {
                    handlePermissionLocationResponseAfterRational(grantResults[0]);
                }
                break;
        }

        // The base class is called after the handlers run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void handlePermissionCameraResponse(int grantResult) {
        if (grantResult == PackageManager.PERMISSION_DENIED) {
            // Called after a denial, a false rationale check means the user chose "don't ask
            // again", so the dialog will offer the settings page instead of a new request.
            boolean permissionDeniedWithNeverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            showButStartImportOnly();
            showPermissionRationaleDialog(Manifest.permission.CAMERA, permissionDeniedWithNeverAskAgain);

        } else {
            // Granted: the scanner opens right away.
            startScanQr();
        }
    }

    private void handlePermissionCameraResponseAfterRational(int grantResult) {
        // Denial after the rationale shows only a toast, so the user is not sent back into the
        // same dialog.
        if (grantResult == PackageManager.PERMISSION_DENIED) {
            showButStartImportOnly();
            showToastCameraDeniedRestricts();
        } else {
            startScanQr();
        }
    }

    private void handlePermissionLocationResponse(int grantResult) {
        if (grantResult == PackageManager.PERMISSION_DENIED) {
            boolean permissionDeniedWithNeverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
            showButStartImportOnly();
            showPermissionRationaleDialog(Manifest.permission.ACCESS_FINE_LOCATION, permissionDeniedWithNeverAskAgain);

        } else {
            // Granted: the scan saved by onActivityResult_Camera is now handed to the model.
            onImportQrCodeScanned(mCameraActivityIntent);
        }
    }

    private void handlePermissionLocationResponseAfterRational(int grantResult) {
        if (grantResult == PackageManager.PERMISSION_DENIED) {
            showButStartImportOnly();
            showToastLocationDeniedRestricts();
        } else {
            // Same as the plain location handler: a grant processes the stored scan.
            onImportQrCodeScanned(mCameraActivityIntent);
        }
    }

    private void onImportQrCodeScanned(Intent data) {
        // The scanner's text is read from the "scan_result" extra; if that extra is absent,
        // getStringExtra gives null and that is what the model receives.
        String scanResult = data.getStringExtra("scan_result");
        mModel.onImportQrCodeScanned(scanResult);
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    private void startScanQr() {
        Intent intent = new Intent(this, CameraScanQrActivity.class);
        // The answer comes back to onActivityResult with CAMERA_ACTIVITY_ID.
        startActivityForResult(intent, CAMERA_ACTIVITY_ID);
    }

    private void initTextViewDataEraseWarning() {
        tvDataEraseWarning = findViewById(R.id.tv_import_data_will_be_erased);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-registers the listener that onStop removed while the scanner or settings screen
        // covered this activity, so callbacks started below reach it.
        mModel.setUiImportListener(thisActivity);

        // resultCode is not examined; the camera branch decides only by whether data is null, and
        // unknown request codes do nothing.
        switch (requestCode) {

            case CAMERA_ACTIVITY_ID:
                onActivityResult_Camera(data);
                break;

            case APP_SETTINGS_FOR_PERMISSION:
                onActivityResult_SettingsForPermission();
                break;
        }
    }

    private void onActivityResult_Camera(Intent data) {
        // Stored even when null, so a later return from settings does not process an older scan.
        mCameraActivityIntent = data;
        if (data == null) {
            // Scanner closed without a result: the start button lets the user scan again.
            showButStartImportOnly();
            return;
        }
        // Fine location must be granted before the scan goes to the model; otherwise the request
        // path runs, and its grant handlers use the stored intent.
        if (PermissionsHelper.isPermissionGranted(
                AppCore.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            onImportQrCodeScanned(mCameraActivityIntent);

        } else {
            requestPermissionWithRationaleIfNecessary(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void onActivityResult_SettingsForPermission() {
        // Checks camera first, then location; only when both are granted and a scan is stored is
        // it processed. If both are granted but no scan is stored, the screen is left as it was.
        if (!PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.CAMERA)) {
            showButStartImportOnly();
            showToastCameraDeniedRestricts();

        } else if (!PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            showButStartImportOnly();
            showToastLocationDeniedRestricts();
        } else {
            if (mCameraActivityIntent != null) {
                onImportQrCodeScanned(mCameraActivityIntent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Asks the model to cancel any running task before the activity is closed.
        mModel.cancelCurrentTaskFromUi();
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keep-screen-on follows the user preference while visible and is cleared in onStop.
        setStayAwake(PreferencesHelper.isKeepAwake());
        // Paired with removeUiImportListener in onStop.
        mModel.setUiImportListener(thisActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCore.setState(AppState.ExportImport);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the circle dialog whenever the activity leaves the foreground, including when
        // it finishes.
        stopDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        setStayAwake(false);
        mModel.removeUiImportListener();
    }

    private void stopDialog() {
        // Dismissal is posted to the UI thread; inside the runnable the field is checked again,
        // because it may change before the runnable runs. A failure to dismiss is logged, and the
        // field is cleared either way.
        if (dialog == null) {
            return;
        }

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        }
                        catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog() Exception = " + e);
                            e.printStackTrace();
                        }
                    }
                    dialog = null;
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * Dismisses the dialog directly on the calling thread.
     */
    private void stopDialog_CurrentThread() {
        // Dismisses without posting, so the dialog is closed before the next statement runs;
        // onStartReceivingData relies on this before creating the progress dialog. If dismissal
        // throws, it falls back to the posted stopDialog.
        if (dialog == null) {
            return;
        }

        try {
            if(dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog_CurrentThread() call stopDialog(), 1 Exception = " + e);
                    stopDialog();
                }
            }
            dialog = null;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog_CurrentThread() call stopDialog(), 2 Exception = " + e);
            stopDialog();
        }

    }

    private void showCircleDialog(final String message) {
        // The message is recorded, then on the UI thread any previous dialog is stopped and a new
        // CircleServiceDialog replaces it. Because runOnUiThread runs at once when already on the
        // UI thread, the inner stopDialog clears the old field before the new dialog is assigned.
        circleDialogMessage = message;
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopDialog();
                    dialog = new CircleServiceDialog(thisActivity, message);

                    // Touches outside are ignored, but the back key still cancels, and that asks
                    // the model to cancel the current task.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            VibrateHelper.vibrateIfNecessary();
                            mModel.cancelCurrentTaskFromUi();
                        }
                    });
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            VibrateHelper.vibrateIfNecessary();
                            // Each time a circle dialog appears, the model's canceled flag is
                            // reset to false.
                            mModel.setCurrentTaskCanceledFromUi(/** value **/ false);
                        }
                    });
                    dialog.show();
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImportSourcesSearchingFailed() {
        stopDialog();
        showImportSourcesNotFound();
    }

    @Override
    public void onExportRequestAnswerReceived() {
        // The searching dialog is replaced by one saying the export side has answered.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopDialog();

                circleDialogMessage = r.getString(R.string.import_answer_of_request_for_export_received_circle_dialog);
                showCircleDialog(circleDialogMessage);

                hideImportSourcesNotFound();
            }
        });
    }

    private void showImportSourcesNotFound() {
        // Hides the erase warning and shows the start button with the sources-not-found panel.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDataEraseWarning.setVisibility(View.GONE);
                butStartImport.setVisibility(View.VISIBLE);
                svSourcesAbsent.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStartReceivingData(int packetsCount) {
        // The circle dialog is closed on the UI thread and a progress bar is opened with
        // packetsCount as its maximum; for example, with 10 packets, onReceivePacket(4) shows 4 of
        // 10. Cancelling it only sets the model's canceled flag to true.
        hideImportSourcesNotFound();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopDialog_CurrentThread();

                progressBarDialog = new ProgressDialog(thisActivity);
                progressBarDialog.setTitle(getResources().getString(R.string.importing));
                progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressBarDialog.setMax(packetsCount);
                progressBarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        mModel.setCurrentTaskCanceledFromUi(/** value **/ true);
                    }
                });
                progressBarDialog.setCanceledOnTouchOutside(false);
                progressBarDialog.show();
            }
        });
    }

    @Override
    public void onReceivePacket(int packetNumber) {
        // The progress is set only when the dialog exists and is showing at call time; a failure
        // during the update is logged.
        if (progressBarDialog != null) {
            if (progressBarDialog.isShowing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressBarDialog.setProgress(packetNumber);
                        } catch(Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSentExportPacket() Exception = " + e);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onReceiveAllPackets() {
        // Closes the progress dialog and shows the "wait" circle dialog until onImportSuccess or
        // onImportFailed arrives. If the progress dialog is already null, the exception this
        // causes is caught and logged.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveAllPackets() ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBarDialog.dismiss();
                }
                catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onExportSuccess() Exception = " + e);
                }
                progressBarDialog = null;

                showCircleDialog(AppCore.getContext().getString(R.string.wait_done_task));
            }
        });
    }

    private void hideImportSourcesNotFound() {
        // Hides all three views, the start button included.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDataEraseWarning.setVisibility(View.GONE);
                butStartImport.setVisibility(View.GONE);
                svSourcesAbsent.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onImportSuccess(Collection<String> systemsKeys) {
        // Logs how many systems were imported, or "NULL" when no collection was passed.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onImportSuccess() systemsKeys.size = " + ((systemsKeys == null) ? "NULL" : systemsKeys.size()));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The circle dialog is closed, a success toast shown, and the screen finished.
                stopDialog();

                ToastUtils.showSuccessToast(thisActivity, r.getString(R.string.import_success));

                finish();
            }
        });

    }

    @Override
    public void onImportFailed() {
        // The progress dialog is closed, an error toast shown and the activity finished; a circle
        // dialog still open is dismissed by onPause as the activity goes away.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onImportFailed() ");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    progressBarDialog.dismiss();
                }
                catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onExportSuccess() Exception = " + e);
                }
                progressBarDialog = null;

                ToastUtils.showErrToast(thisActivity, r.getString(R.string.import_failed));

                finish();
            }
        });

    }

    @Override
    public void onStartImport() {
        // Shows the searching message in the circle dialog.
        circleDialogMessage = r.getString(R.string.import_search_circle_dialog);
        showCircleDialog(circleDialogMessage);

    }

    @Override
    public void onStartImportFailed(String message) {
        // The failure text is shown as an error toast, and the start button is offered again for a
        // retry.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartImportFailed() message = " + message);
        ToastUtils.showErrToast(thisActivity, message);
        showButStartImportOnly();
    }

    @Override
    public void notifyUserImportError(int importErrorCode, int errorType) {
        // The shown text is built from the error code and error type by ImportErrorUtils.
        String message = ImportErrorUtils.createMessage(AppCore.getContext(), importErrorCode, errorType);
        ToastUtils.showErrToast(AppCore.getContext(), message);
    }

    private void showButStartImportOnly() {
        // Hides the warning and the not-found panel and leaves only the start button, posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDataEraseWarning.setVisibility(View.GONE);
                butStartImport.setVisibility(View.VISIBLE);
                svSourcesAbsent.setVisibility(View.GONE);
            }
        });
    }

    private void setStayAwake(boolean needStayAwake) {
        // The window flag is set or cleared here, and OsHelper applies the same setting at the app
        // level.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStayAwake() needStayAwake = " + needStayAwake);

        WindowManager.LayoutParams layoutParams = thisActivity.getWindow().getAttributes();
        if (needStayAwake) {
            // Turning on ORs the flag into the window attributes and applies them again; turning
            // off uses clearFlags.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            thisActivity.getWindow().setAttributes(layoutParams);
        } else {
            thisActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        OsHelper.setStayAwake(AppCore.getContext(), needStayAwake);
    }

}
