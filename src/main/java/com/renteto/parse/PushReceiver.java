/*
 * Customizes the Parse push broadcast receiver. The final receive, open and dismiss handlers parse
 * the payload, update push statistics and then call action hooks that subclasses may override. A
 * received push is ignored while push is disabled or when its payload cannot be parsed, and a push
 * id already seen in this process is not processed again. Notifications take their icon, sound and
 * vibration from ParseSettings.
 */
package com.renteto.parse;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushReceiver extends ParsePushBroadcastReceiver {
	/**
	 * Push ids seen so far; it is only ever added to and lives as long as the process, so
	 * duplicates are detected only within one process.
	 */
	private static final Set<String> RECEIVED_PUSHES = new HashSet<>();

	@Override
	protected Notification getNotification(Context context, Intent intent) {
		Notification notification = super.getNotification(context, intent);
		if (notification == null) {
			return null;
		}
		// Replaces any defaults with lights only, then adds the configured ones: with vibrate and
		// sound both on, this gives DEFAULT_LIGHTS | DEFAULT_VIBRATE | DEFAULT_SOUND.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		if (ParseSettings.pushVibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (ParseSettings.pushSound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		return notification;
	}

	protected void onPushReceiveAction(Context context, Intent intent, PushData data) {
		// Calls the library's receive handling directly, because the final onPushReceive here
		// replaces it; a subclass that skips super loses that default.
		super.onPushReceive(context, intent);
	}

	protected void onPushOpenAction(Context context, Intent intent, PushData data) {
		openApp(context);
	}

	protected void onPushDismissAction(Context context, Intent intent, PushData data) {
		super.onPushDismiss(context, intent);
	}

	@Override
	protected final void onPushReceive(Context context, Intent intent) {
		PushData data = PushData.fromIntent(intent);
		String pushId = data == null ? null : data.pushId;
		if (ParseSettings.isVerbose) {
			if (data == null) {
				Log.d(ParseHelper.TAG, "Push parsing error, push is null");
			} else {
				Log.d(ParseHelper.TAG, "Push with id " + pushId + " is received, Parse is " + (ParseSettings.isEnabled ? "enabled" : "disabled"));
			}
		}

		if (ParseSettings.isEnabled && data != null) {
			boolean isRepeated = false;
			// A push without an id is never treated as a repeat.
			if (pushId != null) {
				// Skip pushes whose id has already been received
				isRepeated = RECEIVED_PUSHES.contains(pushId);
				RECEIVED_PUSHES.add(pushId);
			}
			if (isRepeated && ParseSettings.isVerbose) {
				Log.e(ParseHelper.TAG, "Push duplicate detected: push id = " + pushId + ", alert = " + data.alert);
			}
			if (!isRepeated) {
				// The pending entry is saved before the action runs, so a later tap or app resume
				// can find it.
				ParseStatistics.savePendingPush(pushId);
				onPushReceiveAction(context, intent, data);
			}
		}
	}

	@Override
	protected final void onPushOpen(Context context, Intent intent) {
		if (ParseSettings.isVerbose) {
			Log.d(ParseHelper.TAG, "Push is opened");
		}
		PushData data = PushData.fromIntent(intent);
		// Counted whether or not push is enabled; count needs a pending entry for this id,
		// otherwise nothing is incremented.
		ParseStatistics.countPushOpensDirect(data == null ? null : data.pushId);
		onPushOpenAction(context, intent, data);
	}

	@Override
	protected final void onPushDismiss(Context context, Intent intent) {
		if (ParseSettings.isVerbose) {
			Log.d(ParseHelper.TAG, "Push is dismissed");
		}
		PushData data = PushData.fromIntent(intent);
		ParseStatistics.dismissPendingPush(data == null ? null : data.pushId);
		onPushDismissAction(context, intent, data);
	}

	@Override
	protected int getSmallIconId(Context context, Intent intent) {
		return ParseSettings.pushIcon;
	}

	public static void openApp(final Context context) {
		Class<?> clazz = findDefaultActivity(context);
		if (clazz != null) {
			Intent intent = new Intent(context, clazz);
			// The flag is needed because a receiver's context is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			context.startActivity(intent);
		}
	}

	private static Class<?> findDefaultActivity(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		String packageName = context.getPackageName();
		List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(intent, 0);
		if (info != null) {
			for (ResolveInfo activity : info) {
				// The query also returns launcher activities of other packages, so the first one
				// from this package is used.
				if (packageName.equals(activity.activityInfo.packageName)) {
					try {
						return Class.forName(activity.activityInfo.name);
					} catch (ClassNotFoundException ex) {
						Log.e(ParseHelper.TAG, "Cannot find default activity", ex);
						return null;
					}
				}
			}
		}
		return null;
	}

	public static void cancelNotifications() {
		// Relies on the application context stored by ParseSettings.init; cancelAll clears every
		// notification this app has posted.
		NotificationManager notificationManager = (NotificationManager)ParseSettings.context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
}
