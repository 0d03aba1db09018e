/*
 * Supplies the latitude and longitude, in degrees, that map overlays turn into points.
 */
package no.jalrobex.gsport.utilities.map;

public interface MapItem {

	public double getLatitude();

	public double getLongitude();
}
