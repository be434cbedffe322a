/*
 * Static helper bound to one Activity: init must run first, because the other methods use the
 * activity, asset manager and activity manager fields it sets. It reads asset sizes (cached per
 * path) and bytes, memory, battery and free storage, and builds the device's identifiers and Wi-Fi
 * or Ethernet MAC address. The storage check and the APK install flow post AlertDialogs to the
 * main looper through a Handler, so they may be called off the UI thread and return before the
 * user answers. requestPermissionsing makes installApk refuse further calls while its
 * install-permission dialog is pending.
 */
package com.lj.AndroidHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;

import com.Stack;

import java.io.DataInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Hashtable;

@SuppressWarnings("deprecation")
public class Helper {

	/**
	 * Set by init and used as the Context for every system and UI call below.
	 */
	static Activity _activity = null;
	private static AssetManager _assetManager = null;
	private static ActivityManager _activityManager = null;
	/**
	 * Cache from asset path to size, holding -1 for assets that failed to open; entries are never
	 * removed.
	 */
	private static Hashtable<String, Integer> _fileSizeTable = new Hashtable<String, Integer>();
	/**
	 * Set when the install-permission dialog is posted and cleared only by that dialog's settings
	 * button.
	 */
	static boolean requestPermissionsing = false;


	public static void init(Object activity) {
		_activity = (Activity) activity;
		_assetManager = _activity.getAssets();
		_activityManager = (ActivityManager) _activity.getSystemService(Activity.ACTIVITY_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}
	}

	public static int getAssetSize(String path) {
		// Failures are cached too, so a missing asset is not opened again and keeps returning -1.
		if (!_fileSizeTable.containsKey(path)) {
			try {
				InputStream input = _assetManager.open(path);

				_fileSizeTable.put(path, input.available());
				input.close();
			} catch (Exception e) {
				_fileSizeTable.put(path, -1);
			}
		}
		return _fileSizeTable.get(path);
	}

	public static byte[] getAssetBytes(String path) {
		InputStream input = null;
		int length = 0;
		byte[] mBytes = null;
		try {
			// Returns null if opening fails; if the read fails after allocation, the partly filled
			// array is returned.
			input = _assetManager.open(path);
			length = input.available();
			mBytes = new byte[length];
			new DataInputStream(input).readFully(mBytes);
			input.close();
		} catch (Exception e) {
			System.out.print(e);
		}
		return mBytes;
	}

	public static long getCurrentAvailableMemorySize() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		_activityManager.getMemoryInfo(mi);
		return mi.availMem;
	}

	public static long getMemorySize() {

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		_activityManager.getMemoryInfo(mi);
		// The larger of a third of total RAM and currently free RAM, e.g. 3 GB total and 800 MB
		// free gives 1 GB.
		return Math.max(mi.totalMem/3,mi.availMem);
		
	}

	public static float getCurrentBatteryLevel() {
		Intent intent = _activity.getApplicationContext().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(
				BatteryManager.EXTRA_SCALE, -1);
		// Fraction from 0 to 1, e.g. level 45 of scale 50 gives 0.9.
		return (float) level / scale;
	}

	public static boolean checkStorageTotalSize(String path, long checkSize) {
		StatFs sf = new StatFs(path);
		// Before API 18 the block count is cast to long before multiplying so large volumes don't
		// overflow int.
		long availableSize = Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ?
				(long) sf.getAvailableBlocks() * sf.getBlockSize() : sf.getAvailableBytes();
		Log.i("Unity", "checkStorageTotalSize checkSize = " + checkSize + ", availableSize = " + availableSize);
		// Integer division truncates, so a shortfall under 1 MB counts as 0 and the check passes.
		final long shortSize = (checkSize - availableSize) / 1024 / 1024;
		if (shortSize <= 0) {
			return true;
		} else {
			// The dialog is shown later on the main thread; cancelling it ends the process and its
			// button opens internal storage settings.
			new Handler(_activity.getMainLooper(), new Handler.Callback() {

				@Override
				public boolean handleMessage(Message message) {
					new AlertDialog.Builder(_activity).setTitle("存储空间不足")
							.setMessage("为保证游戏流畅运行，还需要" + shortSize + "MB存储空间")
							.setOnCancelListener(new AlertDialog.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									System.exit(0);
								}
							}).setPositiveButton("前去清理垃圾", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						    Intent intent = new Intent("android.settings.INTERNAL_STORAGE_SETTINGS");
							_activity.startActivity(intent);
						}
					}).show();
					return false;
				}
			}).sendEmptyMessage(0);
			return false;
		}
	}

	public static boolean installApk(String apkPathString) {
		if (!requestPermissionsing) {
			// From API 26 each app needs the install-unknown-apps permission; without it a dialog
			// with the app's label and icon is posted, whose button opens this package's settings
			// page.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					&& !_activity.getPackageManager().canRequestPackageInstalls()) {
				new Handler(_activity.getMainLooper(), new Handler.Callback() {
					@Override
					public boolean handleMessage(Message message) {
						try {
							PackageManager pm = _activity.getPackageManager();
							ApplicationInfo appInfo = pm.getApplicationInfo(_activity.getPackageName(), 0);

							new AlertDialog.Builder(_activity)
									.setTitle(appInfo.loadLabel(pm).toString())
									.setIcon(appInfo.loadIcon(pm))
									.setMessage("出于安全考虑，已禁止您的手机安装来自此来源的位置应用。")
									.setPositiveButton("设置", new AlertDialog.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											Uri packageURI = Uri.parse("package:" + _activity.getPackageName());
											Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
											_activity.startActivity(intent);
											requestPermissionsing = false;
										}
									}).show();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						return false;
					}
				}).sendEmptyMessage(0);
				requestPermissionsing = true;
				return false;
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + apkPathString), "application/vnd.android.package-archive");
				_activity.startActivity(intent);
				return true;
			}
		} else {
			return false;
		}
	}

	public static String getExternalStoragePath(){
		String status = Environment.getExternalStorageState();
		// Falls back to the system root directory when external storage is not mounted.
		String rootPath = status.equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getPath() :
				Environment.getRootDirectory().getPath();
		return rootPath;
	}

	public static String getDeviceID() {

		// ANDROID_ID read through Stack.secureGetString with this activity's ContentResolver.
		return Stack.secureGetString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getIMEI() {

		return Stack.getDeviceId();
	}

	@SuppressLint("DefaultLocale")
	public static String getMac() {
		String str = "";
		String macSerial = "";
		try {
			// Takes the first line printed by cat for wlan0, trimmed; if nothing is read or the
			// command fails, macSerial stays empty.
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (; null != str; ) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The eth0 fallback is upper-cased and cut to 17 characters, the length of
		// "AA:BB:CC:DD:EE:FF"; a missing or shorter file leaves the result empty.
		if (macSerial == null || "".equals(macSerial)) {
			try {

				macSerial = loadFileAsString("/sys/class/net/eth0/address")
						.toUpperCase().substring(0, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return macSerial;
	}

	static String loadFileAsString(String fileName) throws Exception {
		FileReader reader = new FileReader(fileName);
		String text = loadReaderAsString(reader);
		reader.close();
		return text;
	}

	/**
	 * Reads 4096-char chunks until read returns -1 and joins them.
	 */
	static String loadReaderAsString(Reader reader) throws Exception {
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		while (readLength >= 0) {
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		return builder.toString();
	}

}
