/*
 * Shows a launch screen and, one second after creation, prepares messaging and background work,
 * then chooses the next page. It enables Firebase Cloud Messaging auto-init and asks for the
 * registration token, cancels scheduled jobs and starts the workout job again. With stored auth it
 * calls the refresh-token API and goes to the main page on success or to login on error; without
 * auth it goes straight to login. The token request is not awaited, so the page can change before
 * the token is saved.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.service.job.JobScheduleUitl;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 *  Splash Load Activity
 */
public class SplashActivity extends BaseActivity {
    private String TAG = "act_splash";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Log.d(TAG,"onCreate");
        // A Handler built without a Looper uses the current thread's looper, here the main thread,
        // so run executes on the UI thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {

            // Using handler with postDelayed called runnable run method
            @Override
            public void run() {
                // get FCM token
                setUpFCM();
                // start workout servive
                startWorkoutService();
                // refresh token
                if (mSharedUtil.getAuth() != null) {
                    // Only a stored auth object leads to a refresh, and either result of the
                    // refresh leaves this screen.
                    refreshToken();
                }else{
                    gotoLogin();
                }
            }
        }, 1000);


    }
    //***************************************************************************
    /**
     *  Refresh token
     */
    private void refreshToken(){
            // A failed refresh is not retried; any error sends the user to the login page.
            mApiHelper.callRefreshToken(new APIHepler.OnCallCompletedListener<OrgLoginRes>() {
            @Override
            public void onSuccess(OrgLoginRes orgLoginRes) {
                // goto main page
                gotoMain();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // api call error change page login
                gotoLogin();
            }
        });
    }
    //***************************************************************************
    /**
     *  Set FCM
     */
    private void setUpFCM(){
        Log.d(TAG,"setUpFCM");
        // set true auto init fcm
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        /**
         * 取得 FCM token
         */
        // Get token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the exception is logged and nothing is stored, so the splash
                        // flow goes on without a new token.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        // log token
                        Log.d(TAG, "FCM token:" + token);
                        // set fcm token
                        mSharedUtil.setFCMToken(token);
                    }
                });
    }
    //***************************************************************************
    private void startWorkoutService(){
        Log.d(TAG,"startWorkoutService");
        //start workout schedule service
        JobScheduleUitl scheduleUitl = new JobScheduleUitl(SplashActivity.this);
        //cancel all works
        scheduleUitl.cancelAllJobs();
        // start job
        scheduleUitl.startWorkoutJob();
    }
}
