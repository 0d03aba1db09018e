/*
 * Tracks pushes locally and reports opens by incrementing counters on the server's Push object
 * with the push id. Each received push is saved as a pending entry. A tap counts a direct open at
 * once. A dismissal re-saves the entry as not shown, and on app resume each pending push younger
 * than fifteen minutes counts as an open. Counting needs a pending entry for the id and consumes
 * it.
 */
package com.renteto.parse;

import android.util.Log;

import com.parse.ParseObject;

import java.util.List;

class ParseStatistics {
	private static final String PUSH_OBJECT = "Push";
	private static final String PUSH_OPENS = "pushOpensCount";
	private static final String PUSH_OPENS_DIRECT = "pushOpensDirectCount";
	/**
	 * 900,000 milliseconds: on resume, a pending push counts as opened only if it arrived less
	 * than this long ago.
	 */
	private static final long PUSH_OPENS_INTERVAL = 1000 * 60 * 15;//15 mins

	public static void savePendingPush(String pushId) {
		if (pushId != null) {
			new PendingPushInfo(pushId, System.currentTimeMillis(), true).create();
		}
	}

	/**
	 * When the push is dismissed, we need to postpone its processing until the app is opened (resumed).
	 * So, when the app is opened, we can verify if it is relevant, and increment the statistics.
	 */
	public static void dismissPendingPush(String pushId) {
		PendingPushInfo pendingPush = PendingPushInfo.find(pushId);
		if (pendingPush != null) {
			pendingPush.remove();
			// Keeps the original receipt time so the age check on resume still measures from when
			// the push arrived.
			new PendingPushInfo(pendingPush.id, pendingPush.date, false).create();
		}
	}

	public static void countPendingPushOpens() {
		List<PendingPushInfo> pendingPushes = PendingPushInfo.all();
		if (pendingPushes != null) {
			for (PendingPushInfo info : pendingPushes) {
				boolean isOpened = countPushOpens(info.id, info.date);
				// Entries marked not shown are dropped whether counted or not; a shown entry that
				// is too old stays stored.
				if (isOpened || !info.shown) {
					info.remove();
				}
			}
		}
	}

	private static boolean countPushOpens(String pushId, long date) {
		// Example: received at t and app resumed at t + 600,000 ms, the age is below 900,000, so
		// the open is counted.
		long pushIntervalMillis = System.currentTimeMillis() - date;
		if (pushIntervalMillis < PUSH_OPENS_INTERVAL) {
			count(PUSH_OPENS, pushId);
			return true;
		} else {
			if (ParseSettings.isVerbose) {
				Log.d(ParseHelper.TAG, "Skipping statistics for outdated push " + pushId);
			}
		}
		return false;
	}

	public static void countPushOpensDirect(String pushId) {
		count(PUSH_OPENS_DIRECT, pushId);
	}

	private static void count(String countName, String pushId) {
		if (ParseSettings.isStatisticsDisabled) {
			return;
		}
		PendingPushInfo pendingPush = PendingPushInfo.find(pushId);
		if (pushId == null) {
			if (ParseSettings.isVerbose) {
				Log.e(ParseHelper.TAG, "Cannot count " + countName + ", pushId is null");
			}
		} else if (pendingPush == null) {
			if (ParseSettings.isVerbose) {
				Log.e(ParseHelper.TAG, "Cannot count " + countName + ", no pending push for " + pushId);
			}
		} else {
			if (ParseSettings.isVerbose) {
				Log.d(ParseHelper.TAG, "Incrementing " + countName + " for " + pushId);
			}
			// Removing before incrementing means one pending entry yields at most one count,
			// whichever counter reaches it first.
			pendingPush.remove();
			ParseObject push = ParseObject.createWithoutData(PUSH_OBJECT, pushId);
			push.increment(countName);
			push.saveEventually();
		}
	}
}
