package com;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads device identifiers for com.lj.AndroidHelper.Helper.
 */
@SuppressWarnings("deprecation")
public class Stack {

	public static String secureGetString(ContentResolver resolver, String name) {
		return Settings.Secure.getString(resolver, name);
	}

	public static String getDeviceId() {
		// No Context is handed in, so the running application is taken from ActivityThread.
		try {
			Context context = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
			return null;
		}
	}

}
