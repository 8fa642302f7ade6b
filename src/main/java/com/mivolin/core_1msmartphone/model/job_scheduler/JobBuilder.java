/*
 * Schedules two persisted JobScheduler jobs, and both target JobSchedulerServiceWiFiConnected. One
 * is a one-shot job that waits for an unmetered network. The other is periodic and uses the
 * platform minimum period and flex. startNetworkStatesJobs runs the two in order, does nothing
 * below API 21, and logs rather than propagates exceptions. The package-visible IDs let the
 * service tell which job woke it. Scheduling again with the same ID replaces the pending job, so
 * repeated calls do not pile up duplicates.
 */
package com.mivolin.core_1msmartphone.model.job_scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class JobBuilder {

    private static final String TAG = "1m_cJobBuilder";
    private static final String TAG_LOG = "cJobBuilder ";

    /**
     * The service switches on these values, so renumbering one here without matching it there
     * sends that job to the service's default branch.
     */
    static final int JOB_ID_WIFI_CONNECTED = 1;
    static final int JOB_ID_CHECK_NETWORK = 2;

    public static void startNetworkStatesJobs(){
        try {
            // JobScheduler exists only from API 21, so earlier devices schedule nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }

            startJobTask_WiFiConnected();
            startJobTask_CheckNetwork();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startNetworkStatesJobs() Exception = " + e);
        }
    }

    public static void startJobTask_WiFiConnected() {
        ComponentName serviceComponent = new ComponentName(AppCore.getContext(),
                JobSchedulerServiceWiFiConnected.class);

        JobInfo.Builder builder = null;
        // Both branches build the same unmetered, persisted job, so the version check does not
        // change what is scheduled. Persisting keeps the job across reboots.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder = new JobInfo.Builder(JOB_ID_WIFI_CONNECTED, serviceComponent)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .setPersisted(true);
        }else{
            builder = new JobInfo.Builder(JOB_ID_WIFI_CONNECTED, serviceComponent)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .setPersisted(true);
        }


        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startJobTask_WiFiConnected() JobScheduler JOB_ID_WIFI_CONNECTED");

        JobScheduler jobScheduler = (JobScheduler) AppCore.getContext()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // getSystemService can return null; then no job is scheduled and nothing signals that
        // beyond the log line above.
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        }
    }

    private static void startJobTask_CheckNetwork() {
        long intervalMs;
        long flexTime;
        // min Android 7.0 - Minimum Scheduling
        //Job scheduling and service run intervals for periodic tasks are now limited to
        // a minimum interval of 15 minutes (900000 ms) and a flex time interval of 5 minutes (300000 ms).
        //The previous limit was 5 minutes for regular periodic jobs with no limit on flex time.
        //The new minimum interval and flex time can be queried with JobInfo.getMinPeriodMillis()
        // and JobInfo.getMinFlexMillis() respectively.


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24, the platform minimum is queried rather than hard-coded, so a later
            // change to the limit is followed automatically.
            intervalMs = JobInfo.getMinPeriodMillis();
        }else{
            // 15 * 60 * 1000 = 900000 ms, matching the 15-minute minimum noted above.
            intervalMs = 15 * 60 * 1000;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            flexTime = JobInfo.getMinFlexMillis();
        }else{
            // 5 * 60 * 1000 = 300000 ms. It is unused on this path, because the pre-N builder
            // calls setPeriodic without a flex value.
            flexTime = 5 * 60 * 1000;
        }

        // Same service as the Wi-Fi job; only the job ID tells the two apart when it runs.
        ComponentName serviceComponent = new ComponentName(AppCore.getContext(),
                JobSchedulerServiceWiFiConnected.class);

        JobInfo.Builder builder = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder = new JobInfo.Builder(JOB_ID_CHECK_NETWORK, serviceComponent)
                    .setPeriodic(intervalMs, flexTime)
                    .setPersisted(true);
        }else{
            builder = new JobInfo.Builder(JOB_ID_CHECK_NETWORK, serviceComponent)
                    .setPeriodic(intervalMs)
                    .setPersisted(true);
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startJobTask_CheckNetwork() JobScheduler JOB_ID_CHECK_NETWORK");

        JobScheduler jobScheduler = (JobScheduler) AppCore.getContext()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // Rescheduling under the same ID replaces any existing periodic job and restarts its
            // timing.
            jobScheduler.schedule(builder.build());
        }
    }
}
