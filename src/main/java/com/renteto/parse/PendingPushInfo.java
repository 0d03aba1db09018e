/*
 * Represents one received push awaiting statistics, stored as the text id~date~shown in a single
 * preferences list. create and remove add or delete that exact text, while all and find parse
 * stored entries back into objects.
 */
package com.renteto.parse;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class PendingPushInfo {
	private static final String PENDING_PUSHES = "PendingPushes";
	private static final String DELIMITER = "~";

	final String id;
	final long date;
	final boolean shown;

	PendingPushInfo(String id, long date, boolean shown) {
		this.id = id;
		this.date = date;
		this.shown = shown;
	}

	@Override
	public String toString() {
		// This text is also the identity used by remove, so an object must carry the same three
		// fields as the stored entry to delete it.
		return id + DELIMITER + date + DELIMITER + shown;
	}

	void create() {
		ParseSettings.prefs.addValue(PENDING_PUSHES, toString());
	}

	void remove() {
		ParseSettings.prefs.removeValue(PENDING_PUSHES, toString());
	}

	static PendingPushInfo fromString(String info) {
		if (info != null) {
			String[] values = info.split(DELIMITER);
			if (values.length >= 2) {
				try {
					String id = values[0];
					long date = Long.parseLong(values[1]);
					// A missing third part means not shown: p1~5000 parses to id p1, date 5000,
					// shown false.
					boolean shown = values.length > 2 && Boolean.parseBoolean(values[2]);
					return new PendingPushInfo(id, date, shown);
				} catch (NumberFormatException ex) {
					if (ParseSettings.isVerbose) {
						Log.e(ParseHelper.TAG, "Cannot parse push date", ex);
					}
				}
			}
		}
		return null;
	}

	static List<PendingPushInfo> all() {
		String[] infoArray = ParseSettings.prefs.getValues(PENDING_PUSHES);
		if (infoArray == null || infoArray.length == 0) {
			// Returns null rather than an empty list when nothing is stored, so callers check for
			// null.
			return null;
		}
		List<PendingPushInfo> pushes = new ArrayList<>();
		for (String infoText : infoArray) {
			PendingPushInfo info = fromString(infoText);
			if (info == null) {
				// Entries that cannot be parsed are deleted from storage as they are met.
				ParseSettings.prefs.removeValue(PENDING_PUSHES, infoText);
			} else {
				pushes.add(info);
			}
		}
		return pushes;
	}

	static PendingPushInfo find(String pushId) {
		if (pushId == null) {
			return null;
		}
		String[] infoArray = ParseSettings.prefs.getValues(PENDING_PUSHES);
		if (infoArray != null) {
			for (String infoText : infoArray) {
				PendingPushInfo info = fromString(infoText);
				// Returns the first entry with this id; later entries with the same id are not
				// reached.
				if (info != null && pushId.equals(info.id)) {
					return info;
				}
			}
		}
		return null;
	}
}
