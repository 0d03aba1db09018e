/*
 * Tracks the device position by requesting updates from every enabled provider. It keeps only
 * fixes that LocationUtils.isBetterLocation prefers over the cached one and pushes each accepted
 * fix to a single LocationUpdateListener. register must run before any updates arrive. setMinTime
 * and setMinDistance only take effect on the next register, since they are read there. unregister
 * removes the update requests this object made.
 */
package no.jalrobex.gsport.utilities.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class LocationUpdater {

	public static final int DEFAULT_MIN_TIME = 10 * 1000; // 10 seconds
	public static final int DEFAULT_MIN_DISTANCE = 0;

	private LocationManager mLocationManager;

	private LocationUpdateListener mUpdateListener;

	private int mMinTime;
	private int mMinDistance;

	private Location mCurrentLocation;

	private LocationListener mListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

			if (LocationUtils.isBetterLocation(location, mCurrentLocation)) {
				mCurrentLocation = location;
				notifyCurrentLocation();
			}

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};

	public LocationUpdater(Context context, LocationUpdateListener listener) {
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		mUpdateListener = listener;

		mMinTime = DEFAULT_MIN_TIME;
		mMinDistance = DEFAULT_MIN_DISTANCE;
	}

	public void setMinTime(int minTime) {
		mMinTime = minTime;
	}

	public void setMinDistance(int minDistance) {
		mMinDistance = minDistance;
	}

	public boolean register() {

		boolean enabled = false;

		// Replays a fix cached from an earlier registration, so a listener that registers again
		// sees a position right away.
		if (mCurrentLocation != null) {
			notifyCurrentLocation();
		}

		List<String> providers = mLocationManager.getProviders(true);

		// Proceeds only when some provider other than the passive one is enabled; with just the
		// passive provider, or none, nothing is requested and false is returned.
		if (!providers.isEmpty()
				&& (providers.size() != 1 || !providers.get(0).equals(
						LocationManager.PASSIVE_PROVIDER))) {
			enabled = true;

			for (String provider : providers) {
				// Update last Location
				Location location = mLocationManager
						.getLastKnownLocation(provider);
				// Seeds the cache from each provider's last fix, so the listener may be called
				// several times here as better fixes are found.
				if (LocationUtils.isBetterLocation(location, mCurrentLocation)) {
					mCurrentLocation = location;
					notifyCurrentLocation();
				}

				// Update Location
				mLocationManager.requestLocationUpdates(provider, mMinTime,
						mMinDistance, mListener);
			}

		}

		return enabled;
	}

	public void unregister() {
		mLocationManager.removeUpdates(mListener);
	}

	public Location getLastKnownLocation() {
		return mCurrentLocation;
	}

	private void notifyCurrentLocation() {
		if (mUpdateListener != null) {
			mUpdateListener.onUpdateLocation(mCurrentLocation);
		}
	}

	public static interface LocationUpdateListener {
		public void onUpdateLocation(Location location);
	}
}
