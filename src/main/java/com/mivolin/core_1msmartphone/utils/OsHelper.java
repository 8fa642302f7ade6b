package com.mivolin.core_1msmartphone.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.List;
import java.util.Locale;

/**
 * Components, useful some of OS functions or their dependencies from API version.
 */

public class OsHelper {

    private final static String TAG = "1m_cOsHelper";
    private final static String TAG_LOG = "cOsHelper ";

    private static PowerManager.WakeLock screenLock;


    public static void killAppProcess() {
        try {
            // Matching background processes are killed first, because nothing in this process runs
            // after killProcess. Any failure, such as a SecurityException without the kill
            // permission, is swallowed.
            killOwnBackgroundProcess();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
        }
    }

    public static void killAppProcessWithDelay(long delay) {
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt only cuts the wait short; the process is still killed
                    // afterwards.
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                killAppProcess();
            }
        }).start();
    }

  
    /**
     * Kills current background processes and services
     */
    private static void killOwnBackgroundProcess() {
        Context context = AppCore.getContext();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = mActivityManager.getRunningAppProcesses();
        if (runningProcesses != null) {
        	for (int i = 0; i < runningProcesses.size(); i++) {
        		ActivityManager.RunningAppProcessInfo app = runningProcesses.get(i);
				String[] pkgList = app.pkgList;
        		String processName = app.processName;
				// Only processes whose name starts with "com.mivolin.devices" are targeted, and
				// every package in each one is killed. A null process list does nothing.
				if (processName.startsWith("com.mivolin.devices")) {
					for (int j=0; j < pkgList.length; j++) {
						mActivityManager.killBackgroundProcesses(pkgList[j]);
					}
				}
        	}
        }
    }


    /**
     * Sets to hold screen always lighted, to avoid sleep
     *
     * @param context  context of application
     * @param value    true - to stay awake; false - no matter
     */
    public static void setStayAwake(Context context,
                                    boolean value) {
        try {
            // A single wake lock is created once and reused, so a later release acts on the same
            // instance that was acquired.
            if (screenLock == null) {
                PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (mPowerManager == null) {
                    return;
                }
                screenLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "1mdevices_screenLock");
            }

            // The isHeld checks keep the reference-counted lock from stacking. Repeated true calls
            // hold it once, and a single false call releases it. Failures are only logged.
            if (value && !screenLock.isHeld()) {
                screenLock.acquire();
            }

            if (!value && screenLock.isHeld()) {
                screenLock.release();
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStayAwake() Exception = " + e);
        }
    }

	
	/**
	 * Returns current language code
     *
	 * @param context application context
	 */
	public static String getCurLanguage(Context context) {
		return getCurLocale(context).getLanguage();
	}
	
	/**
	 * Returns current locale depending on API Context properties
     *
	 * @param context application context
     *
	 */
	public static Locale getCurLocale(Context context) {
		// API 24 and later keep a locale list whose first entry is the primary one. Older versions
		// expose only the single locale field.
		if (Build.VERSION.SDK_INT >= 24) { // from N API level
			return context.getResources().getConfiguration().getLocales().get(0); 
		} else {
			return context.getResources().getConfiguration().locale;
		}
    }


    /**
     * Returns true if version of SDK allows show if Wi-Fi is turned off each time on device
     *
     */
    public static boolean isSettingOfScanWiFiAlways() {
        // True from API level 18 on.
        return ((Build.VERSION.SDK_INT >= 18));
    }


	public static String getOwnAppVersion() {
    	return "0.---";
	}


}
