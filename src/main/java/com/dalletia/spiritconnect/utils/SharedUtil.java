/*
 * Keeps the signed-in session in the app's default SharedPreferences: the login response, the
 * refresh token, the selected club and that club's job info, the company/club list and the push
 * token. Object values are stored as Gson JSON strings under the public key constants and parsed
 * back on read. An empty stored string reads back as null. Every write uses commit(), so the value
 * is on disk before the setter returns and a following getter sees it. setCurrentClubId and
 * getStaffQRCode read the stored login, so setAuth must run before them.
 */
package com.dalletia.spiritconnect.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalletia.spiritconnect.data.apiModels.JobInfo;
import com.dalletia.spiritconnect.data.apiModels.MyQRCode;
import com.dalletia.spiritconnect.data.apiModels.OrgGroupDataRes;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class SharedUtil {

    /**
     * Preference key names. Each getter and setter below reads and writes under one of these, so
     * changing a value orphans data already saved on the device.
     */
    public static String LoginAuth = "LoginAuth";
    public static String RefreshToken = "RefreshToken";
    public static String CurrentClubId = "CurrentClubId";
    public static String CurrentJob = "CurrentJob";
    public static String CompanyWithClubs = "CompanyWithClubs";
    public static String FCMToken = "FCMToken";


    private String TAG = "util_share";
    private SharedPreferences mSharedPreferences;
    private Context mContext;

    public SharedUtil(Context context) {
        this.mContext = context;
        // Every instance uses the app-wide default preferences file, so values written through one
        // SharedUtil are visible to every other.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Logs out by removing the session keys only; CompanyWithClubs and FCMToken stay stored.
     */
    public void clearAll() {
        SharedPreferences.Editor fEditor = mSharedPreferences.edit();
        fEditor.remove(LoginAuth);
        fEditor.remove(RefreshToken);
        fEditor.remove(CurrentClubId);
        fEditor.remove(CurrentJob);
        fEditor.commit();
    }

    /**
     * Serialises the whole list to a JSON array and replaces the previous value; the before and
     * after logs show the old and new JSON.
     */
    public void setCompanyWithClubs(List<OrgGroupDataRes> data) {
        Log.d(TAG, "setCompanyWithClubs");
        Log.d(TAG, "before:" + mSharedPreferences.getString(CompanyWithClubs, ""));

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(data);
        Log.d(TAG, "after:" + json);
        editor.putString(CompanyWithClubs, json);
        editor.commit();
    }

    public List<OrgGroupDataRes> getCompanyWithClubs() {
        String input_string = mSharedPreferences.getString(CompanyWithClubs, "");
        Log.d(TAG, "getCompanyWithClubs:" + input_string);
        // An unset key reads back as the empty default, so callers get null rather than an empty
        // list; a stored empty list comes back as an empty list.
        if (input_string.length() == 0) return null;

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // OrgGroupDataRes objects instead of generic maps.
        Type listType = new TypeToken<List<OrgGroupDataRes>>() {
        }.getType();
        return gson.fromJson(input_string, listType);
    }


    public void setAuth(OrgLoginRes data) {
        Log.d(TAG, "setAuth");
        Log.d(TAG, "before:" + mSharedPreferences.getString(LoginAuth, ""));

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(data);
        Log.d(TAG, "after:" + json);
        editor.putString(LoginAuth, json);
        editor.commit();
    }

    public OrgLoginRes getAuth() {
        String input_string = mSharedPreferences.getString(LoginAuth, "");
        Log.d(TAG, "getAuth:" + input_string);
        // Null means no login has been stored, or it was cleared by clearAuth or clearAll.
        if (input_string.length() == 0) return null;

        Gson gson = new Gson();
        return gson.fromJson(input_string, OrgLoginRes.class);
    }

    public void clearAuth() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(LoginAuth);
        editor.commit();
    }

    public void setRefreshToken(String refresh_token) {
        Log.d(TAG, "setRefreshToken");

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(RefreshToken, refresh_token);
        editor.commit();
    }

    /**
     * Returns the empty string, not null, when no token is stored.
     */
    public String getRefreshToken() {
        return mSharedPreferences.getString(RefreshToken, "");
    }

    public void clearRefreshToken() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(RefreshToken);
        editor.commit();
    }

    /**
     * Saves the selected club, then replaces CurrentJob with the entry keyed by that club in the
     * stored login's map_job_info. Expects setAuth to have been called before.
     */
    public void setCurrentClubId(String clubId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CurrentClubId, clubId);
        editor.commit();

        // Store the job info matching the selected club as the current job
        OrgLoginRes mOrgLoginRes = getAuth();
        // If clubId has no entry in map_job_info, the club id is still saved and CurrentJob is
        // left cleared.
        clearCurrentJob();
        // Keys are matched by exact string equality; a null clubId matches no key, so CurrentJob
        // stays cleared.
        for (String mKey : mOrgLoginRes.map_job_info.keySet()) {
            if (mKey.equals(clubId)) {
                // The entry is mapped from the JsonObject tree into JobInfo, and setCurrentJob
                // then serialises it again for storage.
                JsonObject data = mOrgLoginRes.map_job_info.getAsJsonObject(clubId);
                Gson gson = new Gson();
                JobInfo info = gson.fromJson(data, JobInfo.class);
                setCurrentJob(info);
                break;
            }
        }
    }

    /**
     * Empty string when no club has been selected or after clearCurrentClubId.
     */
    public String getCurrentClubId() {
        return mSharedPreferences.getString(CurrentClubId, "");
    }

    public void clearCurrentClubId() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(CurrentClubId);
        editor.commit();
    }

    public void setCurrentJob(JobInfo data) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString(CurrentJob, json);
        Log.d(TAG, "setCurrentJob:" + json);
        editor.commit();
    }

    public JobInfo getCurrentJob() {
        String input_string = mSharedPreferences.getString(CurrentJob, "");
        // No stored job, for example a club with no job entry, reads back as null.
        if (input_string.length() == 0) return null;

        Gson gson = new Gson();
        return gson.fromJson(input_string, JobInfo.class);
    }

    public void clearCurrentJob() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(CurrentJob);
        editor.commit();
    }

    /**
     * Builds the staff QR payload from the stored login's user fields with a fixed category of
     * "gym"; expects a stored login. The JSON string is built only for the log, and the object
     * itself is returned.
     */
    public MyQRCode getStaffQRCode() {
        OrgLoginRes mLonginRes = getAuth();
        MyQRCode mQrCode = new MyQRCode();
        mQrCode.category = "gym";
        mQrCode.userId = mLonginRes.user_id;
        mQrCode.photoUrl = mLonginRes.photo_url;
        mQrCode.email = mLonginRes.email;
        mQrCode.firstName = mLonginRes.first_name;
        mQrCode.lastName = mLonginRes.last_name;

        Log.d(TAG, "getStaffQRCode:" + mQrCode.photoUrl);
        Gson gson = new Gson();
        String json = gson.toJson(mQrCode);
        Log.d(TAG, "getStaffQRCode:" + json);
        return mQrCode;
    }


    public void setFCMToken(String token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(FCMToken, token);
        editor.commit();
    }
    /**
     * Empty string when no push token has been saved.
     */
    public String getFCMToken() {
        return mSharedPreferences.getString(FCMToken, "");
    }

}
