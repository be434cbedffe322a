/*
 * Tests each Helper job against a Robolectric activity by setting device state through shadows,
 * calling the static Helper method and asserting what it returns. For the dialog paths the tests
 * also check the dialog's text and the intent its positive button starts. setUp builds a fresh
 * activity, clears Helper's requestPermissionsing flag and calls Helper.init, so every test begins
 * from freshly initialised Helper state. shownDialog and tap idle the main looper around dialog
 * display and clicks.
 */
package com.lj.AndroidHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

	/**
	 * One megabyte in bytes. Because MB is long, products such as 500 * MB are computed as long.
	 */
	private static final long MB = 1024 * 1024;

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The flag is static, so it is cleared here before init rather than relying on whatever
		// value an earlier test left.
		Helper.requestPermissionsing = false;
		Helper.init(activity);
	}

	/**
	 * Idling first lets work queued on the main looper, such as showing the dialog, run before the
	 * latest dialog is fetched.
	 */
	private AlertDialog shownDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Returns the next activity started once the click and its queued work have run, or null if
	 * none was started.
	 */
	private Intent tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void initSetsPlainVmPolicy() {
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyLog().build());
		Helper.init(activity);
		assertEquals(new StrictMode.VmPolicy.Builder().build().toString(), StrictMode.getVmPolicy().toString());
	}

	@Test
	public void assets() {
		// "game data\n" is 10 bytes, which matches the expected size. A missing asset gives -1 for
		// size and null for bytes.
		assertEquals(10, Helper.getAssetSize("data.txt"));
		assertArrayEquals("game data\n".getBytes(StandardCharsets.UTF_8), Helper.getAssetBytes("data.txt"));
		assertEquals(-1, Helper.getAssetSize("missing.bin"));
		// The missing name is asked for twice so that a repeat lookup after a failure is checked
		// as well.
		assertEquals(-1, Helper.getAssetSize("missing.bin"));
		assertNull(Helper.getAssetBytes("missing.bin"));
	}

	@Test
	public void memory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.totalMem = 6144 * MB;
		mi.availMem = 1536 * MB;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		// Available memory is expected unchanged. For total memory the test expects 2048 MB, not
		// the 6144 MB that was set.
		assertEquals(1536 * MB, Helper.getCurrentAvailableMemorySize());
		assertEquals(2048 * MB, Helper.getMemorySize());
	}

	@Test
	public void batteryLevel() {
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		// A level of 45 on a scale of 50 gives 0.9, a fraction rather than a percentage.
		assertEquals(0.9f, Helper.getCurrentBatteryLevel(), 1e-6f);
	}

	@Test
	public void storage() {
		// 51200 available blocks of Robolectric's 4096 bytes make 200 MB, out of 100000 total
		// blocks.
		ShadowStatFs.registerStats("/data", 100000, 51200, 51200);
		// 100 MB fits within the 200 MB available, so this returns true with no dialog; 500 MB
		// does not fit.
		assertTrue(Helper.checkStorageTotalSize("/data", 100 * MB));
		assertFalse(Helper.checkStorageTotalSize("/data", 500 * MB));
		AlertDialog dialog = shownDialog();
		assertEquals("存储空间不足", shadowOf(dialog).getTitle().toString());
		// The message carries the 300 MB shortfall, which is 500 MB asked minus 200 MB available.
		// The dialog's positive button opens the internal storage settings.
		assertEquals("为保证游戏流畅运行，还需要300MB存储空间", shadowOf(dialog).getMessage().toString());
		assertEquals("android.settings.INTERNAL_STORAGE_SETTINGS", tap(dialog, DialogInterface.BUTTON_POSITIVE).getAction());
	}

	@Test
	public void installAllowed() {
		shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
		assertTrue(Helper.installApk("/sdcard/update.apk"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("file:///sdcard/update.apk"), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void installNotAllowedAsksForSettings() {
		shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
		// A disallowed install returns false and shows a dialog titled with the app's label.
		assertFalse(Helper.installApk("/sdcard/update.apk"));
		AlertDialog dialog = shownDialog();
		assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(),
				shadowOf(dialog).getTitle().toString());
		shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
		// Even once installs are allowed, this still returns false while the dialog is unanswered.
		// Only after its positive button opens this app's unknown-sources settings does installApk
		// return true.
		assertFalse(Helper.installApk("/sdcard/update.apk"));
		Intent settings = tap(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
		assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
		assertTrue(Helper.installApk("/sdcard/update.apk"));
	}

	@Test
	public void externalStoragePath() {
		// Mounted external storage gives its directory; otherwise the system root directory is
		// expected.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getPath(), Helper.getExternalStoragePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(Environment.getRootDirectory().getPath(), Helper.getExternalStoragePath());
	}

	@Test
	public void deviceIdAndImei() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// getDeviceID is expected to return ANDROID_ID from secure settings, while getIMEI returns
		// the telephony device id.
		assertEquals("a1b2c3", Helper.getDeviceID());
		assertEquals("860000000000001", Helper.getIMEI());
	}

	@Test
	public void macFromWlan0ElseEth0() throws Exception {
		// The expected value is built from the host's own files. The rule is the trimmed first
		// line of wlan0's address, else the first 17 characters of eth0's address upper-cased,
		// else an empty string when neither can be read.
		File wlan0 = new File("/sys/class/net/wlan0/address");
		File eth0 = new File("/sys/class/net/eth0/address");
		List<String> wlan0Lines = wlan0.canRead() ? Files.readAllLines(wlan0.toPath()) : List.<String>of();
		String expected = "";
		if (!wlan0Lines.isEmpty()) {
			expected = wlan0Lines.get(0).trim();
		} else if (eth0.canRead()) {
			// 17 characters is the length of a colon-separated six-byte address such as
			// AA:BB:CC:DD:EE:FF.
			expected = new String(Files.readAllBytes(eth0.toPath())).toUpperCase().substring(0, 17);
		}
		assertEquals(expected, Helper.getMac());
	}
}
