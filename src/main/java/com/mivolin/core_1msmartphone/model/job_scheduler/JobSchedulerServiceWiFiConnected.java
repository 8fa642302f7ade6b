/*
 * Handles both jobs built by JobBuilder. For either known ID, it starts a DaemonThread that runs
 * NetworkStateReceiver.checkNetworkState_AppClosed() off the main thread and then calls
 * jobFinished. Returning true from onStartJob tells JobScheduler the work continues until
 * jobFinished is called. onStopJob re-runs the check synchronously for the Wi-Fi job only and asks
 * for a reschedule; for other IDs it asks for none.
 */
package com.mivolin.core_1msmartphone.model.job_scheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.network.NetworkStateReceiver;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class JobSchedulerServiceWiFiConnected extends JobService {

    private static final String TAG = "1m_cJobSchedulerServiceWiFiConnected";
    private static final String TAG_LOG = "cJobSchedulerServiceWiFiConnected ";

    @Override
    public boolean onStartJob(final JobParameters params) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartJob() jobId = " + params.getJobId());

        DaemonThread daemonThread;

        switch (params.getJobId()){

            // Both cases run the same check, so the two jobs differ only in when the system
            // triggers them: periodically, or on an unmetered network.
            case JobBuilder.JOB_ID_CHECK_NETWORK:

                daemonThread = new DaemonThread(new Runnable() {

                    @Override
                    public void run() {

                        MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                                "onStartJob() call JOB_ID_CHECK_NETWORK NetworkStateReceiver.checkNetworkState_AppClosed()"
                        );

                        NetworkStateReceiver.checkNetworkState_AppClosed();

                        // Called from the worker thread once the check returns. true asks
                        // JobScheduler to reschedule this run under its backoff policy.
                        jobFinished(params, true);
                    }
                });
                daemonThread.start();
                break;
            case JobBuilder.JOB_ID_WIFI_CONNECTED:

                daemonThread = new DaemonThread(new Runnable() {

                    @Override
                    public void run() {

                        MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                                "onStartJob() call JOB_ID_WIFI_CONNECTED NetworkStateReceiver.checkNetworkState_AppClosed()"
                        );

                        NetworkStateReceiver.checkNetworkState_AppClosed();

                        jobFinished(params, true);
                    }
                });

                daemonThread.start();
                break;
            default:
                // An unknown ID starts no thread yet still reports the work as ongoing.
                return true;

        }

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        int jobId = parameters.getJobId();

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStopJob() jobId = " + jobId);

        // onStopJob runs on the main thread, so for the Wi-Fi job the check below blocks that
        // thread until it returns.
        if(parameters.getJobId() != JobBuilder.JOB_ID_WIFI_CONNECTED){
            return false;
        }

        NetworkStateReceiver.checkNetworkState_AppClosed();

        return true;
    }
}
