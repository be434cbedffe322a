/*
 * Runs every Helper job and a set of AndroidUtil calls once against one Robolectric activity and
 * prints each result, as a walk-through with no assertions. The run method first loads all device
 * state through shadows and settings, then calls Helper.init, then runs the jobs in a fixed order.
 * The two jobs that open dialogs hand off to printDialogAndTap, which reads the dialog, taps its
 * positive button and prints the activity that tap starts.
 */
package com.lj.AndroidHelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.example.testandroid.AndroidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the game engine's part (Unity is not rebuilt): sets the device's state through Robolectric's
 * shadows, calls Helper.init(activity), then each job once, and prints what it returns.
 * Run with: mvn -q test -Dtest=EngineExample
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {

	private Activity activity;

	private void print(String job, Object value) {
		System.out.println(job + " = " + value);
	}

	/**
	 * The main looper is idled before the latest dialog is read, so queued work has run. It is
	 * idled again after the tap, so the click is processed before the started-activity queue is
	 * read. getNextStartedActivity removes the intent from that queue, so later reads see only
	 * newer starts.
	 */
	private void printDialogAndTap(String job) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		print(job + " dialog", shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		print(job + " button starts", started.getAction() + " " + started.getData());
	}

	@Test
	public void run() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Same battery state as the AndroidUtil tests: 45 of 50 reads as 90 percent, with status
		// 2.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 45).putExtra("scale", 50).putExtra("status", 2));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same Wi-Fi info is registered both as the active network and by type, so
		// isNetworkConnect and isWifiConnect both see it connected.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("46000");
		shadowOf(tm).setDeviceId("860000000000001");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
		// This 150 is the system brightness printed at step 17, before step 19 overwrites it with
		// 102.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 150);
		// The stats are 100000 total blocks with 51200 free and 51200 available. With
		// Robolectric's 4096-byte blocks the available part is 200 MB, below the 500 MB asked at
		// step 7, so that step returns false and shows a dialog.
		ShadowStatFs.registerStats("/data", 100000, 51200, 51200);
		// Installs start disallowed so that step 8 first takes the dialog path.
		shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 6144 MB total and 1536 MB available, the same figures that HelperTest's memory test
		// checks.
		memory.totalMem = 6144L * 1024 * 1024;
		memory.availMem = 1536L * 1024 * 1024;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// init is called after all device state is in place and before any Helper job.
		Helper.init(activity);
		print("1 init", "done");
		print("2 getAssetSize(data.txt)", Helper.getAssetSize("data.txt"));
		print("3 getAssetBytes(data.txt)", new String(Helper.getAssetBytes("data.txt")).trim());
		print("4 getCurrentAvailableMemorySize", Helper.getCurrentAvailableMemorySize());
		print("5 getMemorySize", Helper.getMemorySize());
		print("6 getCurrentBatteryLevel", Helper.getCurrentBatteryLevel());
		print("7 checkStorageTotalSize(/data, 500 MB)", Helper.checkStorageTotalSize("/data", 500L * 1024 * 1024));
		printDialogAndTap("7 checkStorageTotalSize");
		// With installs disallowed this returns false and shows a dialog whose positive button
		// opens the unknown-sources settings.
		print("8 installApk(/sdcard/update.apk)", Helper.installApk("/sdcard/update.apk"));
		printDialogAndTap("8 installApk");
		// Once the dialog has been answered and installs are allowed, the second call returns true
		// and starts the install view.
		shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
		print("8 installApk, once allowed", Helper.installApk("/sdcard/update.apk"));
		// printDialogAndTap already took the settings intent off the queue, so the next started
		// activity is the ACTION_VIEW for the APK, printed with its file Uri and package-archive
		// type.
		Intent view = shadowOf(activity).getNextStartedActivity();
		print("8 installApk starts", view.getAction() + " " + view.getData() + " " + view.getType());
		print("9 getExternalStoragePath", Helper.getExternalStoragePath());
		print("10 getDeviceID", Helper.getDeviceID());
		print("11 getIMEI", Helper.getIMEI());
		print("12 getMac", Helper.getMac());
		print("13 isNetworkConnect", AndroidUtil.isNetworkConnect(activity));
		print("14 isWifiConnect", AndroidUtil.isWifiConnect(activity));
		print("15 getMobileOperators", AndroidUtil.getMobileOperators(activity));
		print("16 getMonitorBatteryState", AndroidUtil.getMonitorBatteryState(activity));
		print("17 getSystemBrightness", AndroidUtil.getSystemBrightness(activity));
		// A level of 51 out of 255 makes the window brightness 0.2. Step 19's 102 makes it 0.4 and
		// also writes 102 to system settings.
		AndroidUtil.changeAppBrightness(activity, 51);
		print("18 changeAppBrightness(51) window", activity.getWindow().getAttributes().screenBrightness);
		AndroidUtil.setScreenBrightness(activity, 102);
		print("19 setScreenBrightness(102) window", activity.getWindow().getAttributes().screenBrightness
				+ ", system " + AndroidUtil.getSystemBrightness(activity));
		print("20 isScreenLocked", AndroidUtil.isScreenLocked(activity));
	}
}
