/*
 * Computes the map center and span that cover a set of points in microdegrees, returned as {center
 * latitude, center longitude, latitude span, longitude span}.
 */
package no.jalrobex.gsport.utilities.map;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapUtils {

	public static int[] getSpanRect(List<GeoPoint> list, int count,
			GeoPoint currentLocation, float paddings) {

		int minLat = Integer.MAX_VALUE;
		int maxLat = Integer.MIN_VALUE;

		int minLngt_0_360 = Integer.MAX_VALUE;
		int maxLngt_0_360 = Integer.MIN_VALUE;

		int minLngt_180_540 = Integer.MAX_VALUE;
		int maxLngt_180_540 = Integer.MIN_VALUE;

		// A count of -1 takes every point; otherwise it takes the first count points, capped at
		// the list size. Callers must supply at least one point or a current location.
		count = (count == -1) ? list.size() : Math.min(count, list.size());

		ArrayList<GeoPoint> tmpList = new ArrayList<GeoPoint>(count + 1);
		for (int i = 0; i < count; i++) {
			tmpList.add(list.get(i));
		}

		if (currentLocation != null) {
			tmpList.add(currentLocation);
		}

		for (GeoPoint point : tmpList) {

			int lat = point.getLatitudeE6();
			int lngt_0_360 = getLongitude_0_360(point.getLongitudeE6());
			int lngt_180_540 = getLongitude_180_540(point.getLongitudeE6());

			minLat = Math.min(lat, minLat);
			maxLat = Math.max(lat, maxLat);

			minLngt_0_360 = Math.min(lngt_0_360, minLngt_0_360);
			maxLngt_0_360 = Math.max(lngt_0_360, maxLngt_0_360);

			minLngt_180_540 = Math.min(lngt_180_540, minLngt_180_540);
			maxLngt_180_540 = Math.max(lngt_180_540, maxLngt_180_540);
		}

		// centerPoint
		int[] rect = new int[4];
		rect[0] = (maxLat + minLat) / 2;
		rect[2] = (int) ((maxLat - minLat) * paddings);

		int deltaSpanLngt_0_360 = maxLngt_0_360 - minLngt_0_360;
		int deltaSpanLngt_180_540 = maxLngt_180_540 - minLngt_180_540;

		// Longitudes are measured in two ranges and the narrower span wins, so points on both
		// sides of the 180° meridian stay together. For example, 179° and -179° are 179e6 and
		// 181e6 in the 0-360 range, a span of 2e6, but 358e6 apart in the 180-540 range. Their
		// center, 180e6, is then folded by getAdjustLongitude to -180e6.
		if (deltaSpanLngt_0_360 <= deltaSpanLngt_180_540) {
			rect[1] = getAdjustLongitude((maxLngt_0_360 + minLngt_0_360) / 2);
			rect[3] = (int) ((maxLngt_0_360 - minLngt_0_360) * paddings);
		} else {
			rect[1] = getAdjustLongitude((maxLngt_180_540 + minLngt_180_540) / 2);
			rect[3] = (int) ((maxLngt_180_540 - minLngt_180_540) * paddings);
		}

		// Hack
		rect[2] = Math.max(8000, rect[2]);
		// Both spans are floored at 8000, so a single point, whose span is 0, still gives a
		// nonzero zoom.
		rect[3] = Math.max(8000, rect[3]);

		return rect;
	}

	private static int getLongitude_0_360(int lngt) {
		if (-180000000 <= lngt && lngt < 0) {
			return lngt + 360000000;
		}
		return lngt;
	}

	private static int getLongitude_180_540(int lngt) {
		return lngt + 360000000;
	}

	private static int getAdjustLongitude(int lngt) {
		while (lngt < 0) {
			lngt += 360000000;
		}
		lngt = lngt % 360000000;
		if (lngt >= 180000000) {
			lngt -= 360000000;
		}
		return lngt;
	}
}
