/*
 * Wraps the system JobScheduler to queue the workout upload job and to cancel this app's jobs. The
 * queued job runs LeaderBoadrWorkoutJobService once any network is available. That service calls
 * startWorkoutJob again itself, which keeps its retry loop going.
 */
package com.dalletia.spiritconnect.service.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

public class JobScheduleUitl {

    String TAG = "JobSchedule_Uitl";
    Context mContext;
    JobScheduler mJobScheduler;

    /**
     * constructor
     *
     * @param mContext Context
     */
    public JobScheduleUitl(Context mContext) {
        Log.d("JobSchedule_Uitl", "JobScheduleUitl()");
        this.mContext = mContext;
        mJobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }


    /**
     * 排程：有網路時上傳Workout
     */
    public void startWorkoutJob() {
        Log.d(TAG, "==== startWorkoutJob() ====");
        ComponentName componentName = new ComponentName(mContext.getPackageName(), LeaderBoadrWorkoutJobService.class.getName());
        // Uses the fixed job id 100. Scheduling again with the same id replaces the pending job
        // rather than adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(100, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        mJobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        mJobScheduler.schedule(builder.build());
    }

    /**
     * 取消所有Job
     */
    public void cancelAllJobs() {
        // cancelAll removes every job this app has scheduled, not only job 100.
        mJobScheduler.cancelAll();
    }

}
