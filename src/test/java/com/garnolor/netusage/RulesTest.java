/*
 * Checks, one by one, the rules that MainActivity's screens rest on: byte formatting by Util.bkm,
 * splitting a Duration into day, hour, minute and second parts, the "Since reset" text built from
 * a stored reset time, AppComparator ordering in both directions, and edge cases in package
 * permissions, connection state and storage reads. Each test uses its own Phone with nothing
 * installed in advance.
 */
package com.garnolor.netusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import com.garnolor.netusage.presentation.App;
import com.garnolor.netusage.storage.AppEntityOpenHelper;
import com.garnolor.netusage.storage.TimeStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

/**
 * The rules that the app's features rest on, where a fault could slip past MainActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Phone phone = new Phone();

	@Test
	public void bkmPicksUnitAndRoundsHalfUp() {
		// 1023 stays in bytes. 1280 / 1024 = 1.25 rounds half up to 1.3KB.
		assertEquals("1023Bytes", Util.bkm(1023));
		assertEquals("1.3KB", Util.bkm(1280));
		// 1048575 bytes is just under 1MB, so it stays in KB even though 1023.999 rounds to
		// 1024.0.
		assertEquals("1024.0KB", Util.bkm(1024 * 1024 - 1));
		// 1310720 / 1048576 = 1.25, so it rounds to 1.3MB.
		assertEquals("1.3MB", Util.bkm(1310720));
	}

	@Test
	public void timeTextUsesLargestUnit() {
		// That is 3 d 1 h 2 min 3 s plus 999 ms. The seconds part drops the milliseconds and stays
		// 3.
		Duration duration = new Duration(((((3 * 24 + 1) * 60 + 2) * 60) + 3) * 1000L + 999);
		assertEquals(Arrays.asList(3L, 1L, 2L, 3L), Arrays.asList(duration.getDayPart(), duration.getHourPart(), duration.getMinutePart(), duration.getSecondPart()));

		MainActivity activity = phone.launch();
		assertEquals("Since reset: 5 s", timeText(activity, 5));
		assertEquals("Since reset: 1 min 0 s", timeText(activity, 60));
		// Once a larger unit is non-zero, every smaller unit is shown, even when it is 0.
		assertEquals("Since reset: 1 h 0 min 5 s", timeText(activity, 3605));
		assertEquals("Since reset: 2 d 0 h 0 min 0 s", timeText(activity, 2 * 86400));
	}

	@Test
	public void appComparatorOrdersBothWays() throws NameNotFoundException {
		MainActivity activity = phone.launch();
		App small = app(activity, 10061, 100), large = app(activity, 10062, 200), same = app(activity, 10063, 200);

		// With true the larger app sorts first (-1). False flips the sign.
		assertEquals(-1, new AppComparator(true).compare(large, small));
		assertEquals(1, new AppComparator(true).compare(small, large));
		assertEquals(1, new AppComparator(false).compare(large, small));
		assertEquals(-1, new AppComparator(false).compare(small, large));
		// Equal byte counts compare as 0 whatever the app names.
		assertEquals(0, new AppComparator(true).compare(large, same));
	}

	@Test
	public void packagesNetworksAndStorageEdges() {
		// A bare PackageInfo has no requested permissions, so the check answers false.
		assertFalse(Util.NeedsInternetConnection(new PackageInfo()));

		phone.wifi(true);
		MainActivity activity = phone.launch();
		assertEquals(Util.State.WiFiConnected, Util.ConnectionState(activity));

		// A uid that was never stored reads as null, even from a fresh helper on the Application
		// context.
		assertNull(new AppEntityOpenHelper(RuntimeEnvironment.getApplication()).Read(4242));
	}

	/**
	 * Writes a reset time secondsAgo seconds before now (now - secondsAgo * 1000 ms), then has
	 * Util.setTimeText rewrite the activity's reset-time view.
	 */
	private static String timeText(MainActivity activity, long secondsAgo) {
		new TimeStorage(activity).Save(new Date().getTime() - secondsAgo * 1000);
		Util.setTimeText(activity);
		return activity.textViewRresetTime.getText().toString();
	}

	/**
	 * Installs the package with no permissions and gives it only received bytes, then builds App
	 * from the PackageInfo the package manager returns.
	 */
	private App app(MainActivity activity, int uid, long bytes) throws NameNotFoundException {
		phone.install("com.example.app" + uid, uid);
		PhoneTrafficStats.setCounters(uid, bytes, 0);
		return new App(activity.getPackageManager().getPackageInfo("com.example.app" + uid, 0), activity);
	}
}
