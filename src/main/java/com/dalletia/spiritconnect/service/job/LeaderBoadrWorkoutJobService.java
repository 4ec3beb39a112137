/*
 * Background upload loop for finished class records. Each start first purges records that have
 * failed ten uploads, then selects finished records with fewer than ten attempts and uploads them
 * one at a time. Each API callback deletes the batch on success or bumps its attempt counter on
 * failure, then advances the same cursor. When the cursor is exhausted, the service waits 30
 * seconds and schedules itself again through JobScheduleUitl, so the cycle repeats whether or not
 * rows remain.
 */
package com.dalletia.spiritconnect.service.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.dalletia.spiritconnect.data.apiModels.OrgGroupTrainingWorkoutDataReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.service.sqlite.SpiritDB;

public class LeaderBoadrWorkoutJobService extends JobService {

    private String TAG = "PushClassNoticeService";
    private SpiritDB mSpiritDB;
    private APIHepler mApiHelper =null;
    private Context mContext;
    private JobScheduleUitl mJobScheduleUitl;


    /**
     * Returning true tells the system the work continues asynchronously in the API callbacks after
     * this method returns. The purge runs before the query, so records at ten attempts are gone
     * before selection.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG,"==== onStartJob() ====");
        mContext = this;
        mSpiritDB = new SpiritDB(mContext);
        mApiHelper = new APIHepler(mContext);
        mJobScheduleUitl = new JobScheduleUitl(mContext);
        delOver10Upload();
        Cursor cur = mSpiritDB.select("select * from ClassRecord where isEnd=1 and upload_num < 10");
        Log.d(TAG,"find count =>"+cur.getCount());
        uploadWorkout(cur);
        return true;
    }

    /**
     * Returning false asks the system not to reschedule the job if it is stopped early.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG,"==== onStopJob() ====");
        return false;
    }

    /**
     * 確認10次都上傳有誤的，刪除。
     */
    private void delOver10Upload(){
        Log.d(TAG,"delOver10Upload");

        String delWorkoutDetailSql = " Delete From MachineWorkoutDetail";
        delWorkoutDetailSql += String.format(" where client_workout_id in (%s) "
                , " select client_workout_id from MachineWorkout"
                + String.format(" where batch_id in (%s)"
                ,"select batch_id from ClassRecord where upload_num >= 10"));
        String delWorkoutSql = " Delete From MachineWorkout";
        delWorkoutSql += String.format(" where batch_id in (%s)","select batch_id from ClassRecord where upload_num >= 10");
        String delClassRecordSql = " Delete From ClassRecord where upload_num >= 10";

        SQLiteDatabase dbw = mSpiritDB.getWritableDatabase();

        try{
            dbw.execSQL(delWorkoutDetailSql);
            dbw.execSQL(delWorkoutSql);
            dbw.execSQL(delClassRecordSql);
        }catch (Exception ex){
            Log.d(TAG,"delOver10Upload ex =>"+ex.getMessage());
        }finally {
            dbw.close();
        }
    }

    /**
     * 上傳Workout
     */
    private void uploadWorkout(Cursor cursor){
        Log.d(TAG,"uploadWorkout");

        if(!cursor.moveToNext()){
            Log.d(TAG,"no data");
            cursor.close();
            repeatService();
            return;
        }

        String batch_id = cursor.getString(cursor.getColumnIndex("batch_id"));
        String class_id= cursor.getString(cursor.getColumnIndex("class_id"));
        String upload_num= cursor.getString(cursor.getColumnIndex("upload_num"));
        Log.d(TAG,"batch_id =>"+batch_id+", upload_num=>"+upload_num);
        OrgGroupTrainingWorkoutDataReq workoutDataReq = mSpiritDB.getTrainingWorkoutData(batch_id,class_id);

        mApiHelper.callBoardWorkout(workoutDataReq, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object result) {
                Log.d(TAG,"re upload success");
                mSpiritDB.deleteBatch(batch_id);
                uploadWorkout(cursor);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

                Log.d(TAG,"re upload error =>"+errorCode+",errorMsg=>"+errorMsg);
                mSpiritDB.classRecordUploadMark(batch_id);
                uploadWorkout(cursor);
            }
        });
    }

    /**
     * 30秒後重新排程
     */
    private void repeatService(){
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                Log.d(TAG,"repeatService");
                mJobScheduleUitl.startWorkoutJob();
            }
        };
        handler.postDelayed(r, 30000);

    }
}
