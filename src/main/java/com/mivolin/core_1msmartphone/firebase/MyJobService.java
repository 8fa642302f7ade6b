/*
 * Firebase JobDispatcher service whose callbacks only write to the app log. onStartJob returns
 * false, so the job counts as finished at once, and onStopJob returns false, so a stopped job is
 * not rescheduled.
 */
package com.mivolin.core_1msmartphone.firebase;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class MyJobService extends JobService
{
    private static final String TAG = "1m_cMyJobService";
    private static final String TAG_LOG = "cMyJobService ";

    @Override
    public boolean onStartJob(JobParameters job)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartJob() ");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStopJob() ");
        return false;
    }
}
