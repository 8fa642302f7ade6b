/*
 * Asks the Play Store whether a newer build exists, using Play Core's in-app update API, and can
 * start an immediate update. checkUpdate creates an AppUpdateManager, registers an install-state
 * listener that only logs, and requests update info. The success listener stores that info and,
 * when an update is available, passes its version code to the given callback. updateImmediate
 * needs the stored info and manager, so it does nothing until a checkUpdate request has succeeded.
 */
package com.mivolin.core_1msmartphone.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class AppVersionUtils {

    private static final String TAG = "1m_cAppVersionUtils";
    private static final String TAG_LOG = "c" + AppVersionUtils.class.getSimpleName() + " ";

    private static AppVersionUtils mInstance;

    private AppUpdateManager mManager;

    private AppUpdateInfo mAppUpdateInfo;

    private InstallStateUpdatedListener mInstallStateUpdatedListener;
    /**
     * A raw OnSuccessListener, so the result arrives as Object and is cast in onSuccess.
     */
    private OnSuccessListener mOnSuccessListener;

    /**
     * The last callback given to checkUpdate; each call replaces it, so only the latest caller is
     * notified.
     */
    private IAppVersionCallback mCallback;

    public interface IAppVersionCallback {
        void onNewAppVersionAvailable(final int version_code);
    }

    private AppVersionUtils() {
        initObjects();
    }

    public static synchronized AppVersionUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AppVersionUtils();
        }
        return mInstance;
    }

    /**
     * Builds both listeners once, in the constructor, so every checkUpdate call registers the same
     * objects.
     */
    private void initObjects() {
        initInstallStateUpdatedListener();
        initOnSuccessListener();
    }

    private void initInstallStateUpdatedListener() {
        mInstallStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                MivoLinLogWriter mivoLinLogWriter = MivoLinLogWriter.getInstance();
                mivoLinLogWriter.addLog(TAG_LOG + "onStateUpdate() " + "state = " + state);
            }
        };
    }

    private void initOnSuccessListener() {
        mOnSuccessListener = new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                try {
                    // Stored even when no update is available, because updateImmediate only needs
                    // it to be non-null; a failed cast is caught and logged below.
                    mAppUpdateInfo = (AppUpdateInfo)o;
                    int availability = mAppUpdateInfo.updateAvailability();

                    MivoLinLogWriter mivoLinLogWriter = MivoLinLogWriter.getInstance();
                    mivoLinLogWriter.addLog(TAG_LOG + "onSuccess() " + "appUpdateInfo = " + availability);

                    if (availability == UpdateAvailability.UPDATE_AVAILABLE) {
                        if (mCallback != null) {
                            mCallback.onNewAppVersionAvailable(mAppUpdateInfo.availableVersionCode());
                        }
                    }
                } catch (Exception e) {
                    MivoLinLogWriter mivoLinLogWriter = MivoLinLogWriter.getInstance();
                    mivoLinLogWriter.addLog(TAG_LOG + "onSuccess() " + "Exception = " + e);
                }
            }
        };
    }

    /**
     * Delegates to StringHelper with "." as the separator between version parts.
     */
    public static boolean isFirstVersionNewerThanSecond(String v1, String v2) {
        return StringHelper.compareByPart_isFirstStringMoreThanSecondByOktant(v1, v2, ".");
    }

    /**
     * Each call creates a new AppUpdateManager and replaces mManager; the result arrives later
     * through mOnSuccessListener.
     */
    public void checkUpdate(Context context, IAppVersionCallback callback) {

        mCallback = callback;

        mManager = AppUpdateManagerFactory.create(context);

        mManager.registerListener(mInstallStateUpdatedListener);

        mManager.getAppUpdateInfo().addOnSuccessListener(mOnSuccessListener);
    }

    /**
     * requestCode identifies the result delivered to the activity; a SendIntentException from
     * starting the flow is logged and not rethrown.
     */
    public void updateImmediate(Activity activity, int requestCode) {

        // Null until a checkUpdate request succeeds, which also means mManager has been set.
        if (mAppUpdateInfo == null) {
            MivoLinLogWriter mivoLinLogWriter = MivoLinLogWriter.getInstance();
            mivoLinLogWriter.addLog(TAG_LOG + "updateImmediate() " + "RETURN, mAppUpdateInfo == NULL");
            return;
        }

        try {
            mManager.startUpdateFlowForResult(mAppUpdateInfo, AppUpdateType.IMMEDIATE, activity, requestCode);
        } catch (IntentSender.SendIntentException e) {
            MivoLinLogWriter mivoLinLogWriter = MivoLinLogWriter.getInstance();
            mivoLinLogWriter.addLog(TAG_LOG + "updateImmediate() " + "Exception = " + e);
        }
    }
}
