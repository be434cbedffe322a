/*
 * Static helpers that ask Android system services about connectivity, the SIM operator, battery,
 * screen brightness and keyguard state, and change brightness for one window or in system
 * settings. They keep no shared state; each call takes the Context or Activity it works on.
 * setScreenBrightness applies a value to the window first and then stores it through
 * saveBrightness.
 */
package com.example.testandroid;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

public class AndroidUtil {
	
	/**
	 * 网络是否连接
	 */
	public static boolean isNetworkConnect(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Only the CONNECTED state gives true; a null active network and states such as CONNECTING
        // or SUSPENDED all give false.
        if(networkInfo != null && networkInfo.getState()!= NetworkInfo.State.DISCONNECTED){
        	if(networkInfo.getState() == NetworkInfo.State.CONNECTED){
        		return true;
        	}
        }
        return false;
	}
	
	public static boolean isWifiConnect(Context context){
		 ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 // getNetworkInfo(TYPE_WIFI) can return null on devices without Wi-Fi, and the null check
		 // turns that into false.
		 NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 return mWifi != null && mWifi.isConnected();
	}
	
	/**
	 * 获取手机运营商
	 */
	public static String getMobileOperators(Context context){
		TelephonyManager telephonyManager =((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		// Gives null when there is no telephony service; otherwise the SIM's MCC+MNC string, which
		// may be empty with no SIM.
		return telephonyManager != null ? telephonyManager.getSimOperator() : null;
	}
	
	/**
	 * 获取电池状态
	 */
	public static String getMonitorBatteryState(Context context) {
		
		String targetStr = "";
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED); 
		// Passing a null receiver for the sticky battery broadcast returns the last Intent without
		// subscribing.
		Intent intent = context.registerReceiver(null, iFilter);
		int level = intent.getIntExtra("level", 0);
		int scale = intent.getIntExtra("scale", 0);
		int status = intent.getIntExtra("status", 0);

		
		// Example: level 45, scale 50, status 2 gives 45*100/50 = 90 and "90|2"; a zero or missing
		// level or scale leaves the result empty.
		if (level > 0 && scale > 0) {
			level = (level * 100) / scale;

			targetStr = level + "|" + status;
		}

		return targetStr;
	}
	
	public static int getSystemBrightness(Context mcontext){ 
		int systemBrightness = 0; 
		try 
		{ 
			// If the setting is not found, the trace is printed and 0 is returned.
			systemBrightness = Settings.System.getInt(mcontext.getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS); 
		} 
		catch (Settings.SettingNotFoundException e) 
		{ 
			e.printStackTrace(); 
		} 
		return systemBrightness; 
	}

	public static void changeAppBrightness(Activity activity,int brightness)
	{ 
		Window window = activity.getWindow(); 
		WindowManager.LayoutParams lp = window.getAttributes(); 
		// -1 hands brightness back to the system; other values are divided by 255 into the
		// window's 0..1 range, with values of 0 or below raised to 1 so the window never goes
		// fully dark, e.g. 128 gives about 0.502.
		if (brightness == -1) 
		{ 
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE; 
			} 
		else
		{ 
			lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f; 
			} 
		window.setAttributes(lp); 
	}
	
	
	public static void setScreenBrightness(Activity activity , int brightness){
		final WindowManager.LayoutParams  layoutParams = activity.getWindow().getAttributes();  
		// Unlike changeAppBrightness there is no clamp or -1 case here, e.g. 255 gives 1.0.
		layoutParams.screenBrightness = brightness / 255.0F;
		activity.getWindow().setAttributes(layoutParams);
		saveBrightness(activity.getContentResolver(), brightness);
	}
	
	public static void saveBrightness(ContentResolver resolver, int brightness) {
		  // Switching to manual mode first makes the stored value take effect instead of auto
		  // brightness; notifyChange then tells observers of the brightness URI. Writing system
		  // settings needs the WRITE_SETTINGS permission.
		  Uri uri = android.provider.Settings.System.getUriFor("screen_brightness");
		  //设置系统亮度
		  android.provider.Settings.System.putInt(resolver, "screen_brightness_mode", android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		  android.provider.Settings.System.putInt(resolver, "screen_brightness", brightness);
		  resolver.notifyChange(uri, null);

		 }
	
	
	/**
	 * 判断屏幕是否锁屏
	 */
	@SuppressWarnings("deprecation")
	public static boolean isScreenLocked(Context context){
        KeyguardManager mKeyguardManager = 
                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, i.e. the screen is locked.
        return mKeyguardManager.inKeyguardRestrictedInputMode();
	}
	

}
