/*
 * Keeps the device's Parse installation subscribed to the right push channels and updates other
 * installation fields. User channels are read from the current installation. setChannels combines
 * them with the reserved ALL channel, plus DEVELOPMENT outside production, according to the flags
 * in ParseSettings, and saves only when the resulting set differs. ParseSettings calls
 * updateChannels during init and whenever push is enabled or disabled afterwards.
 */
package com.renteto.parse;

import android.util.Log;

import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ParseHelper {
	static final String TAG = "ParseHelper";

	private static final String CHANNELS = "channels"; //$NON-NLS-1$
	private static final String CHANNEL_BROADCAST = "ALL"; //$NON-NLS-1$
	private static final String CHANNEL_DEVELOPMENT = "DEVELOPMENT"; //$NON-NLS-1$

	private static final ParseSettings SETTINGS = new ParseSettings();

	public static ParseSettings setup() {
		return SETTINGS;
	}

	/**
	 * Re-applies the current user channels so the reserved ones are recomputed from the latest
	 * enabled and production flags.
	 */
	static void updateChannels() {
		setChannels(getChannels());
	}

	private static Set<String> getChannelsInternal() {
		List<String> channels = ParseInstallation.getCurrentInstallation().getList(CHANNELS);
		// Returns a fresh mutable set on each call, empty when the installation has no channels
		// list, so callers may edit it freely.
		return channels == null ? new HashSet<String>() : new HashSet<String>(channels);
	}

	/**
	 * Gets the list of current channels without reserved ALL and DEVELOPMENT. You may use this list to display corresponding UI.
	 *
	 * @return a set of user channels
	 */
	public static Set<String> getChannels() {
		Set<String> channels = getChannelsInternal();
		channels.remove(CHANNEL_BROADCAST);
		channels.remove(CHANNEL_DEVELOPMENT);
		return channels;
	}

	/**
	 * For internal use only.
	 * Set the new list of user channels.
	 *
	 * @param newChannels user channels
	 */
	public static void setChannels(Set<String> newChannels) {
		Set<String> oldChannels = getChannelsInternal();
		// A null argument counts as no user channels; copying leaves the caller's set untouched
		// when reserved names are added below.
		Set<String> channels = new HashSet<>(newChannels != null ? newChannels : new HashSet<String>());
		if (channels.contains(CHANNEL_BROADCAST) || channels.contains(CHANNEL_DEVELOPMENT)) {
			throw new IllegalArgumentException("You cannot manually add ALL and DEVELOPMENT channels");
		}
		if (ParseSettings.isEnabled) {
			channels.add(CHANNEL_BROADCAST);
			if (!ParseSettings.isInProd) {
				channels.add(CHANNEL_DEVELOPMENT);
			}
		} else {
			// Disabling drops every channel, user ones included, so the installation is saved with
			// an empty channels list.
			channels.clear();
		}

		// Compares as sets, so order does not matter: with push enabled in production, old {ALL,
		// news} and user set {news} give {news, ALL}, which is equal, so nothing is saved.
		boolean areEqual = oldChannels.size() == channels.size() && oldChannels.containsAll(channels) && channels.containsAll(oldChannels);
		if (!areEqual) {
			if (ParseSettings.isVerbose) {
				String[] allChannels = channels.toArray(new String[channels.size()]);
				Log.d(TAG, "Sending new channels list: " + Arrays.deepToString(allChannels));
			}
			ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
			parseInstallation.put("channels", new ArrayList<>(channels)); //$NON-NLS-1$
			parseInstallation.saveEventually();
		}
	}

	public static void updateInstallation(String key, Object value) {
		ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
		if (parseInstallation == null) {
			throw new NullPointerException("ParseInstallation has not been initialized");
		}
		if (value == null) {
			throw new NullPointerException("Value cannot be null");
		}
		// Puts the value and saves only when the stored value is missing or not equal, so
		// unchanged data is not sent again.
		Object oldValue = parseInstallation.get(key);
		if (oldValue == null || !oldValue.equals(value)) {
			parseInstallation.put(key, value);
			parseInstallation.saveInBackground();
		}
	}

	//region notifications
	public static void onAppResumed() {
		// Pending opens are counted before notifications are cleared; cancelNotifications needs
		// ParseSettings.context, so init must already have run.
		ParseStatistics.countPendingPushOpens();
		PushReceiver.cancelNotifications();
	}
	//endregion
}
