/*
 * Drives the real MainActivity through Phone, which installs packages, sets per-uid counters in
 * PhoneTrafficStats, taps menu items and reads the list rows. The @Before step installs six
 * packages, two of them on one shared uid, and sets counters for four uids, so launching stores a
 * baseline from those counters. Each test then moves counters and refreshes, resets, relaunches,
 * switches WiFi or turns the screen, and checks the texts and rows against byte values traced from
 * that baseline.
 */
package com.garnolor.netusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garnolor.netusage.storage.AppEntityOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * One test for each feature of the app, run through MainActivity on the phone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String INTERNET = "android.permission.INTERNET";

	private final Phone phone = new Phone();

	@Before
	public void installApps() {
		// Two packages share uid 10061, so they share one counter pair, and the refresh test
		// expects one row for them, named com.example.browser.
		phone.install("com.example.browser", 10061, INTERNET);
		phone.install("com.example.browser.sync", 10061, INTERNET);
		phone.install("com.example.mail", 10062, "android.permission.VIBRATE", INTERNET);
		// Requests no permissions, so it stays out of the baseline and the list even when its
		// counters jump to 9000.
		phone.install("com.example.notes", 10063);
		// Its counters are set but never changed, so it never shows new traffic and is never
		// listed.
		phone.install("com.example.idle", 10064, INTERNET);
		// Has INTERNET but no counters, so PhoneTrafficStats answers TrafficStats.UNSUPPORTED and
		// nothing is stored for uid 10065.
		phone.install("com.example.silent", 10065, INTERNET);
		PhoneTrafficStats.setCounters(10061, 1000, 1000);
		PhoneTrafficStats.setCounters(10062, 1000, 0);
		PhoneTrafficStats.setCounters(10063, 1000, 1000);
		PhoneTrafficStats.setCounters(10064, 1000, 1000);
	}

	@Test
	public void firstLaunchStoresBaseline() {
		MainActivity activity = phone.launch();

		assertEquals("Just reset", activity.textViewRresetTime.getText().toString());
		assertEquals("Apps: 0\nTotal received: 0Bytes\nTotal sent: 0Bytes", activity.textViewTotalInfo.getText().toString());
		assertEquals(Collections.emptyList(), phone.rows());
		AppEntityOpenHelper openHelper = new AppEntityOpenHelper(activity);
		// The baseline holds the counter values at launch, so later rows show only the growth past
		// them.
		assertEquals(1000, openHelper.Read(10061).getReceived());
		assertNull(openHelper.Read(10063));
		assertNull(openHelper.Read(10065));
		openHelper.close();
	}

	@Test
	public void refreshListsInternetAppsWithNewTrafficLargestFirst() {
		phone.launch();
		// Browser grows by 1024 received and 512 sent (1536 in all), and mail grows by 2048
		// received. Uid 10063 grows too but lacks INTERNET.
		PhoneTrafficStats.setCounters(10061, 2024, 1512);
		PhoneTrafficStats.setCounters(10062, 3048, 0);
		PhoneTrafficStats.setCounters(10063, 9000, 9000);
		MainActivity activity = phone.menu(R.id.action_refresh);

		// Mail's 2048 bytes come before browser's 1536, so rows run from the largest total down.
		assertEquals(Arrays.asList(
				"com.example.mail: Received: 2.0KB | Sent: 0Bytes / Total: 2.0KB",
				"com.example.browser: Received: 1.0KB | Sent: 512Bytes / Total: 1.5KB"), phone.rows());
		// Total received is 2048 + 1024 = 3072 bytes, shown as 3.0KB.
		assertEquals("Apps: 2\nTotal received: 3.0KB\nTotal sent: 512Bytes", activity.textViewTotalInfo.getText().toString());
		assertTrue(activity.textViewRresetTime.getText().toString().matches("Since reset: \\d+ s"));

		// A second launch keeps the stored baseline instead of taking a new one, so the same two
		// apps are still listed.
		assertEquals(2, phone.launch().listViewApps.getCount());
	}

	@Test
	public void resetEmptiesListAndCountsFromNewBaseline() {
		phone.launch();
		PhoneTrafficStats.setCounters(10062, 3048, 0);
		phone.menu(R.id.action_refresh);
		// Reset takes the current counters as the new baseline, so mail's 3048 becomes its
		// starting point.
		MainActivity activity = phone.menu(R.id.action_reset);

		assertEquals("Just reset", activity.textViewRresetTime.getText().toString());
		assertEquals("Apps: 0\nTotal received: 0Bytes\nTotal sent: 0Bytes", activity.textViewTotalInfo.getText().toString());
		assertEquals(Collections.emptyList(), phone.rows());

		PhoneTrafficStats.setCounters(10062, 3148, 0);
		phone.menu(R.id.action_refresh);
		// 3148 - 3048 = 100 bytes since the reset.
		assertEquals(Arrays.asList("com.example.mail: Received: 100Bytes | Sent: 0Bytes / Total: 100Bytes"), phone.rows());
	}

	@Test
	public void countersResetByAndroidAreFlaggedAndCountFromZero() {
		phone.launch();
		// 600 is below the stored 1000, so the app counts from zero: it shows 600 bytes and
		// carries the notice.
		PhoneTrafficStats.setCounters(10061, 600, 0);
		phone.menu(R.id.action_refresh);

		assertEquals(Arrays.asList("com.example.browser (Android reset this app's counters): Received: 600Bytes | Sent: 0Bytes / Total: 600Bytes"), phone.rows());

		// Scrolling a long list hands the flagged row on to an app that is not flagged.
		for (int uid = 10100; uid < 10120; uid++) {
			phone.install("com.example.app" + uid, uid, INTERNET);
			PhoneTrafficStats.setCounters(uid, 100, 0);
		}
		// Mail's counter also drops below its 1000 baseline, so it is flagged too. With 600 and
		// 500 bytes, both flagged rows rank above the twenty new apps at 100 bytes each.
		PhoneTrafficStats.setCounters(10062, 500, 0);
		MainActivity activity = phone.menu(R.id.action_refresh);
		// Scrolling 1500 pixels in all moves the flagged rows off screen. Phone.rows reads only
		// the attached child views, so it then sees the reused ones.
		for (int i = 0; i < 10; i++)
			activity.listViewApps.scrollListBy(150);
		assertFalse(phone.rows().toString(), phone.rows().toString().contains("Android reset"));
	}

	@Test
	public void adLoadsOnlyOnWifi() {
		// Without WiFi the AdView is never loaded and keeps empty text. Each launch builds a new
		// activity, so the second launch sees the WiFi change.
		assertEquals("", ad(phone.launch()));
		phone.wifi(true);
		assertEquals("Ad", ad(phone.launch()));
	}

	@Test
	public void landscapePutsFiguresOnOneLine() {
		phone.launch();
		PhoneTrafficStats.setCounters(10062, 3048, 0);
		phone.menu(R.id.action_refresh);
		MainActivity activity = phone.turn("land");

		// In landscape the received and sent totals share one line, joined by " | ".
		assertEquals("Apps: 1\nTotal received: 2.0KB | Total sent: 0Bytes", activity.textViewTotalInfo.getText().toString());
		// Phone.rows turns line breaks into " / ", so the " | " before Total shows the landscape
		// row has no break there.
		assertEquals(Arrays.asList("com.example.mail: Received: 2.0KB | Sent: 0Bytes | Total: 2.0KB"), phone.rows());
	}

	private static String ad(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.adView)).getText().toString();
	}
}
