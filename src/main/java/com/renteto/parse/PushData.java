/*
 * Turns the Parse push payload, read as JSON from the com.parse.Data intent extra, into a push id,
 * an alert text and a map holding every other key's value as a string. A missing extra or
 * malformed JSON ends in the catch and yields null.
 */
package com.renteto.parse;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PushData {
	private static final String PUSH_ID = "pushObjectId";
	private static final String ALERT = "alert";

	public final String pushId;
	public final String alert;
	public final Map<String, String> extra;

	private PushData(String pushId, String alert, Map<String, String> extra) {
		this.pushId = pushId;
		this.alert = alert;
		this.extra = extra;
	}

	public static PushData fromIntent(Intent intent) {
		String pushJson = intent.getStringExtra("com.parse.Data");
		try {
			JSONObject json = new JSONObject(pushJson);
			String pushId = json.optString(PUSH_ID, null);
			String alert = json.optString(ALERT, null);
			Map<String, String> extra = new HashMap<>();

			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// The id and alert keys are kept out of extra because they have their own fields.
				if (PUSH_ID.equals(key) || ALERT.equals(key)) {
					continue;
				}
				String value = json.optString(key, null);
				if (value != null) {
					extra.put(key, value);
				}
			}
			return new PushData(pushId, alert, extra);
		} catch (Exception ex) {
			if (ParseSettings.isVerbose) {
				Log.e(ParseHelper.TAG, "Error parsing push data", ex);
			}
		}
		return null;
	}
}
