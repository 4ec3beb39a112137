/*
 * Collects device and app details for the given Context: a device identifier, the OS level and its
 * name, the locale language, time zone and model, and the installed package's version name and
 * code. The lookups that can fail catch the exception, log it under the util_device tag and return
 * a fallback such as an empty string, "UNKNOW" or 0. details() gathers most of these, plus raw
 * Build fields, into one text block that it only writes to the debug log.
 */
package com.dalletia.spiritconnect.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtil {

	private String TAG = "util_device";

	private Context mContext = null;
	private TelephonyManager mTelephonyManager = null;
	
	public DeviceUtil(Context context){
		mContext=context;
		// The telephony service is fetched once here and reused by getId on devices below Android
		// 10.
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}


	//取得手機ID
	@SuppressLint("MissingPermission")
	public String getId(){
		String deviceId = "";
		try {
			// From Android 10 (Q) on, the settings ANDROID_ID is used; any lower SDK tries the
			// telephony identifier first.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			} else if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)){
				// On Android 8 and 9 without READ_PHONE_STATE, the method returns an empty string
				// at once instead of falling back to ANDROID_ID.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					return "";
				}
				// A non-null getDeviceId serves as the check that a telephony identifier exists;
				// on Android 8 and 9, the value returned then comes from getImei instead.
				if (mTelephonyManager.getDeviceId()!= null){
					deviceId =(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)? mTelephonyManager.getImei():mTelephonyManager.getDeviceId();
				}else{
					deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
			}
		} catch (Exception e) {
			// Any exception is only logged, so the caller gets whatever deviceId held when it was
			// thrown, an empty string if nothing was assigned yet.
			Log.d(TAG,e.toString());
		}
		return deviceId;
	}

	//取得手機的系統名稱
	public String getOSName(){
		String sMsg="";
		try {
			// Scans the public constants of Build.VERSION_CODES by reflection and takes the name
			// of the first one, in getFields order, whose value equals the running SDK level. If
			// none matches, the result stays an empty string.
			Field[] fields = Build.VERSION_CODES.class.getFields();
			for (Field field : fields) {
				if (field.getInt(null) == android.os.Build.VERSION.SDK_INT) {
					sMsg = field.getName();
					break;
				}
			}
		} catch (Exception e) {
			sMsg="UNKNOW";
			Log.d(TAG,"getOSName error:" + e.toString());
		}
		return sMsg;
	}
	
	//取得手機的系統版號
	public String getOSVersion(){
		// Gives the numeric API level as text, for example "29" on Android 10, while
		// getSystemVersion gives the release string.
		return android.os.Build.VERSION.SDK_INT+"";
	}
	
	//取得手機的系統語系
	public String getSystemLang() {
		Locale locale = Locale.getDefault();
		return locale.getLanguage();
	}

	//取得手機的系統版本
	public String getSystemVersion(){
		return android.os.Build.VERSION.RELEASE;
	}
	
	//取得手機的型號 
	public String getSystemModel(){
		return android.os.Build.MODEL;
	}
	
	//取得手機的時區
	public String getTimeZone(){
		TimeZone tz = TimeZone.getDefault();     
		return tz.getID();
	}
	

	public String GetCurrentVersionName() {
		String sMsg="";
		try {
			PackageManager mPM = mContext.getPackageManager();
			PackageInfo mPI = mPM.getPackageInfo(mContext.getPackageName(),0);
			sMsg = mPI.versionName;
		} catch (Exception e) {
			Log.d(TAG,e.getMessage());
			sMsg="";
		}
		Log.d(TAG,"GetCurrentVersionName():" + sMsg);
		return sMsg;
	}
	
	/**
	 * Returns 0 if the package lookup throws.
	 */
	public int GetCurrentVersionCode() {
		int iVerCode = 0;
		try {
			PackageManager mPM = mContext.getPackageManager();
			PackageInfo mPI = mPM.getPackageInfo(mContext.getPackageName(),0);
			iVerCode = mPI.versionCode;
		} catch (Exception e) {
			Log.d(TAG,e.getMessage());
		}
		Log.d(TAG,"GetCurrentVersionName():" + iVerCode);
		return iVerCode;
	}

	/**
	 * Builds the report by string concatenation and only logs it, returning nothing. It calls
	 * getId, so it goes through the same permission checks.
	 */
	public void details(){
		String sMsgLog="\n";
		sMsgLog += "DeviceID : " + getId() + "\n";
		sMsgLog += "OS VERSION : " + getOSVersion() + "\n";
		sMsgLog += "Lang : " + getSystemLang() + "\n";
		sMsgLog += "System Version : " + getSystemVersion() + "\n";
		sMsgLog += "System Name : " + android.os.Build.VERSION.CODENAME + "\n";
		sMsgLog += "BOARD : " + android.os.Build.BOARD + "\n";
		sMsgLog += "BOOTLOADER : " + android.os.Build.BOOTLOADER + "\n";
		sMsgLog += "BRAND : " + android.os.Build.BRAND + "\n";
		sMsgLog += "DISPLAY : " + android.os.Build.DISPLAY + "\n";
		sMsgLog += "FINGERPRINT : " + android.os.Build.FINGERPRINT + "\n";
		sMsgLog += "HARDWARE : " + android.os.Build.HARDWARE + "\n";
		sMsgLog += "HOST : " + android.os.Build.HOST + "\n";
		sMsgLog += "ID : " + android.os.Build.ID + "\n";
		sMsgLog += "MANUFACTURER : " + android.os.Build.MANUFACTURER + "\n";
		sMsgLog += "MODEL : " + android.os.Build.MODEL + "\n";
		sMsgLog += "PRODUCT : " + android.os.Build.PRODUCT + "\n";
		sMsgLog += "SERIAL : " + android.os.Build.SERIAL + "\n";
		sMsgLog += "TAGS : " + android.os.Build.TAGS + "\n";
		sMsgLog += "TIME : " + android.os.Build.TIME + "\n";
		sMsgLog += "TYPE : " + android.os.Build.TYPE + "\n";
		sMsgLog += "UNKNOWN : " + android.os.Build.UNKNOWN + "\n";
		sMsgLog += "USER : " + android.os.Build.USER + "\n";
		sMsgLog += "Time Zone : " + TimeZone.getDefault().getID();
		Log.d(TAG,sMsgLog);
	}
}
