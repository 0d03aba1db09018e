package no.jalrobex.gsport.utilities.map;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.google.android.maps.GeoPoint;

import java.util.List;

public class LocationUtils {

	/**
	 * One minute, in milliseconds, as location times are compared in milliseconds.
	 */
	private static final int EXPIRATION_BOUNDARY = 60000;

	public static GeoPoint createGeoPoint(Location loc) {
		return createGeoPoint(loc.getLatitude(), loc.getLongitude());
	}

	public static GeoPoint createGeoPoint(double lat, double lon) {
		// GeoPoint holds microdegrees, e.g. 59.91 becomes 59910000; the cast truncates toward
		// zero.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	public static int getDistance(double lat1, double lon1, double lat2,
			double lon2) {

		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);

		// Distance in metres, truncated to a whole number.
		return (int) results[0];
	}

	public static Location getLastKnownLocation(Context context) {
		Location currentLocation = null;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		List<String> providers = locationManager.getProviders(true);
		if (providers.isEmpty()) {
			return null;
		}

		// Iterate the providers and find a better location.
		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (isBetterLocation(location, currentLocation)) {
				currentLocation = location;
			}
		}

		return currentLocation;
	}

	/**
	 * Returns true when location should replace currentBestLocation, comparing age first and
	 * accuracy second.
	 */
	public static boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		if (location == null) {
			// No location is never better
			return false;
		}

		if (currentBestLocation == null) {
			// A new location is always better than no previous one
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > EXPIRATION_BOUNDARY;
		boolean isSignificantlyOlder = timeDelta < -EXPIRATION_BOUNDARY;
		boolean isNewer = timeDelta > 0;

		// If the NEW location fix is SIGNIFICANTLY newer, use the NEW location
		if (isSignificantlyNewer)
			return true;
		// If the NEW location fix is SIGNIFICANTLY older, use the OLD location
		else if (isSignificantlyOlder)
			return false;

		// Neither significantly newer nor older, so check accuracy and provider
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		boolean isFromSameProvider = isSameProvider(location.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeDelta and
		// accuracy
		boolean isBetter = isMoreAccurate ? true : (isNewer
				&& !isSignificantlyLessAccurate && isFromSameProvider);

		return isBetter;

	}

	private static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		return (provider1 == null) ? (provider2 == null) : provider1
				.equals(provider2);
	}

	public static void showDirectionActivity(Context context, double latFrom,
			double lngtFrom, double latTo, double lngtTo) {

		StringBuilder uri = new StringBuilder();
		uri.append("http://maps.google.com/maps?");
		uri.append("saddr="+latFrom+","+lngtFrom);
		uri.append("&daddr="+latTo+","+lngtTo);
		
		Intent i = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(uri.toString()));
		context.startActivity(i);
	}

}
