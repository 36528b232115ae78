/*
 * Stand-in for the phone's per-uid traffic counters: a Robolectric shadow of TrafficStats whose
 * getUidRxBytes and getUidTxBytes answer from the counters that the run sets, and
 * TrafficStats.UNSUPPORTED for a uid that has none (Robolectric's own shadow has no setter for
 * them). robolectric.properties registers it.
 */
package com.garnolor.netusage;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(TrafficStats.class)
public class PhoneTrafficStats extends ShadowTrafficStats {

	private static final Map<Integer, long[]> counters = new ConcurrentHashMap<Integer, long[]>();

	public static void setCounters(int uid, long received, long sent) {
		counters.put(uid, new long[] { received, sent });
	}

	@Implementation
	protected static long getUidRxBytes(int uid) {
		long[] counter = counters.get(uid);
		return counter == null ? TrafficStats.UNSUPPORTED : counter[0];
	}

	@Implementation
	protected static long getUidTxBytes(int uid) {
		long[] counter = counters.get(uid);
		return counter == null ? TrafficStats.UNSUPPORTED : counter[1];
	}

	@Resetter
	public static void reset() {
		counters.clear();
		restoreDefaults();
	}
}
