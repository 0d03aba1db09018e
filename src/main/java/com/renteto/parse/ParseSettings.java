package com.renteto.parse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseInstallation;

/**
 * Fluent setup for the push client. All state is static, so every instance returned by
 * ParseHelper.setup() shares it.
 */
public final class ParseSettings {
	private static final String PARSE_URL_TEMPLATE = System.getProperty("gsport.server.parse", "https://parseserver.pushhost.example/%s/parse");

	/**
	 * Boxed so init can tell "never set" (null) from false; inProd is required.
	 */
	static Boolean isInProd;
	static boolean isVerbose;
	static boolean isEnabled;
	static boolean pushVibrate;
	static boolean pushSound;
	static boolean isStatisticsDisabled;
	static int pushIcon;

	private static boolean isInitialized;

	@SuppressLint("StaticFieldLeak")
	static Context context;
	static Preferences prefs;

	private static String projectCode;
	private static String appId;
	private static String clientKey;

	//region public setup methods

	/**
	 * Parse project code.
	 */
	public ParseSettings projectCode(String projectCode) {
		// Connection settings are frozen after init because Parse is initialized only once with
		// them.
		checkIsNotInitialized();
		ParseSettings.projectCode = projectCode;
		return this;
	}

	/**
	 * Required Parse application ID.
	 */
	public ParseSettings appId(String appId) {
		checkIsNotInitialized();
		ParseSettings.appId = appId;
		return this;
	}

	/**
	 * Required Parse application client key.
	 */
	public ParseSettings clientKey(String clientKey) {
		checkIsNotInitialized();
		ParseSettings.clientKey = clientKey;
		return this;
	}

	/**
	 * Determines current environment.
	 * Required. If set to false, the device is also subscribed to the DEVELOPMENT channel.
	 */
	public ParseSettings inProd(boolean inProd) {
		checkIsNotInitialized();
		isInProd = inProd;
		return this;
	}

	/**
	 * Enables or disables phone vibration on push notification.
	 * Optional, default value is false.
	 */
	public ParseSettings vibrate(boolean vibrate) {
		// Notification options have no init guard; PushReceiver reads them for each notification,
		// so later changes apply to later pushes.
		pushVibrate = vibrate;
		return this;
	}

	/**
	 * Enables or disables phone sound on push notification.
	 * Optional, default value is false.
	 */
	public ParseSettings sound(boolean sound) {
		pushSound = sound;
		return this;
	}

	/**
	 * Disables statistics for opened/dismissed push notifications.
	 * Default is false.
	 */
	public ParseSettings disableStatistics(boolean isDisabled) {
		isStatisticsDisabled = isDisabled;
		return this;
	}

	/**
	 * Sets the id of small icon that will be used in statusbar for all notifications.
	 * Optional, default value is application icon.
	 */
	public ParseSettings icon(int iconId) {
		pushIcon = iconId;
		return this;
	}

	/**
	 * Enables Parse debugging logs.
	 * Optional, default value is false.
	 */
	public ParseSettings verbose(boolean isVerbose) {
		checkIsNotInitialized();
		ParseSettings.isVerbose = isVerbose;
		return this;
	}

	/**
	 * Enables/disables push notifications directly.
	 */
	public ParseSettings enable(boolean isEnable) {
		if (isVerbose) {
			Log.d(ParseHelper.TAG, "Parse push state: " + (isEnable ? "enabled" : "disabled"));
		}
		ParseSettings.isEnabled = isEnable;
		// Before init there is no installation to update; init applies the flag through
		// updateChannels itself.
		if (isInitialized) {
			ParseHelper.updateChannels();
		}
		return this;
	}

	/**
	 * Initializes Parse client.
	 * It may be called only once.
	 */
	public void init(Context ctx) {
		checkIsNotInitialized();
		checkIsNotNull(isInProd, "inProd");
		checkIsNotNull(projectCode, "projectCode");
		checkIsNotNull(appId, "appId");
		checkIsNotNull(clientKey, "clientKey");

		// Zero means no icon was set, so the application icon is used.
		if (pushIcon == 0) {
			pushIcon = ctx.getApplicationInfo().icon;
		}

		// Set before Parse.initialize, so a failure there still leaves settings locked and a
		// second init throws.
		isInitialized = true;
		context = ctx.getApplicationContext();
		prefs = new Preferences(ctx);

		if (isVerbose) {
			Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);
		}
		// The server URL is the template with projectCode substituted for %s.
		Parse.initialize(new Parse.Configuration.Builder(ctx)
				.server(String.format(PARSE_URL_TEMPLATE, projectCode))
				.applicationId(appId)
				.clientKey(clientKey)
				.build());

		ParseInstallation.getCurrentInstallation().saveEventually();
		if (isVerbose) {
			Log.d(ParseHelper.TAG, "Parse is initialized");
		}

		// Runs last because it needs the initialized installation and the final isEnabled and
		// isInProd values.
		ParseHelper.updateChannels();
	}

	//endregion

	//region helper methods

	private static void checkIsNotNull(Object arg, String name) {
		if (arg == null) {
			throw new NullPointerException("Parameter " + name + " was not initialized");
		}
	}

	private static void checkIsNotInitialized() {
		if (isInitialized) {
			throw new RuntimeException("ParseHelper is already initialized");
		}
	}

	//endregion

	ParseSettings() {
	}
}
