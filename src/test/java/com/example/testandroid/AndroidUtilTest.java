/*
 * Checks AndroidUtil's device queries and brightness changes against a Robolectric activity. Each
 * test sets a system service's state through its shadow, calls one AndroidUtil method with the
 * activity, and asserts the result. A fresh activity is built before every test, so shadow and
 * window state set in one test does not reach the next.
 */
package com.example.testandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class AndroidUtilTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Builds a Wi-Fi NetworkInfo whose detailed state follows the coarse one. CONNECTED maps to
	 * CONNECTED and any other state to CONNECTING, so a single argument keeps both fields in
	 * agreement.
	 */
	private static NetworkInfo wifi(NetworkInfo.State state) {
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.CONNECTING;
		return ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
	}

	private float windowBrightness() {
		return activity.getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void network() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the state differs between the two active networks, so the pair ties
		// isNetworkConnect to the CONNECTED state rather than to a network merely being present.
		shadowOf(cm).setActiveNetworkInfo(wifi(NetworkInfo.State.CONNECTED));
		assertTrue(AndroidUtil.isNetworkConnect(activity));
		shadowOf(cm).setActiveNetworkInfo(wifi(NetworkInfo.State.CONNECTING));
		assertFalse(AndroidUtil.isNetworkConnect(activity));
	}

	@Test
	public void wifiConnect() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is registered by type, not as the active one, so this passes only if
		// isWifiConnect finds Wi-Fi by type.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(NetworkInfo.State.CONNECTED));
		assertTrue(AndroidUtil.isWifiConnect(activity));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(NetworkInfo.State.CONNECTING));
		assertFalse(AndroidUtil.isWifiConnect(activity));
	}

	@Test
	public void mobileOperator() {
		// The operator code is expected back as the same string that was set.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		assertEquals("46000", AndroidUtil.getMobileOperators(activity));
	}

	@Test
	public void batteryState() {
		// A level of 45 on a scale of 50 is 90 percent, and status 2 is appended after a bar,
		// giving "90|2".
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 45).putExtra("scale", 50).putExtra("status", 2));
		assertEquals("90|2", AndroidUtil.getMonitorBatteryState(activity));
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 0).putExtra("scale", 50).putExtra("status", 2));
		// With level 0 the expected result is an empty string rather than "0|2".
		assertEquals("", AndroidUtil.getMonitorBatteryState(activity));
	}

	@Test
	public void systemBrightnessUnsetIsZero() {
		// No brightness has been written to system settings in this fresh activity, and the
		// expected reading is 0.
		assertEquals(0, AndroidUtil.getSystemBrightness(activity));
	}

	@Test
	public void changeAppBrightness() {
		// Levels are scaled over 255, so 51 gives 0.2. A level of 0 is raised to 1/255, and -1
		// gives BRIGHTNESS_OVERRIDE_NONE, which hands brightness back to the system.
		AndroidUtil.changeAppBrightness(activity, 51);
		assertEquals(0.2f, windowBrightness(), 1e-6f);
		AndroidUtil.changeAppBrightness(activity, 0);
		assertEquals(1 / 255f, windowBrightness(), 1e-6f);
		AndroidUtil.changeAppBrightness(activity, -1);
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, windowBrightness(), 1e-6f);
	}

	@Test
	public void setScreenBrightnessSavesManualLevel() throws Exception {
		ContentResolver resolver = activity.getContentResolver();
		// One call is expected to change three things: the window gets 102/255 = 0.4, the
		// brightness mode becomes manual, and the system value reads back as 102.
		AndroidUtil.setScreenBrightness(activity, 102);
		assertEquals(0.4f, windowBrightness(), 1e-6f);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(102, AndroidUtil.getSystemBrightness(activity));
	}

	@Test
	public void screenLocked() {
		KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		// isScreenLocked is expected to follow the keyguard's restricted input mode, first true
		// and then false.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		assertTrue(AndroidUtil.isScreenLocked(activity));
		shadowOf(keyguard).setinRestrictedInputMode(false);
		assertFalse(AndroidUtil.isScreenLocked(activity));
	}
}
