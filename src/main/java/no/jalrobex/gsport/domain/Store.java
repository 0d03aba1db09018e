/*
 * Describes a store both as a row of the stores table and as a map point through MapItem, and
 * turns its opening hours into display lines. Identity rests on the id alone: equals and hashCode
 * both use it, so stores that differ only in name or address count as one in sets and list
 * lookups.
 */
package no.jalrobex.gsport.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import no.jalrobex.gsport.utilities.map.MapItem;

/**
 * A store of the chain, kept in the "stores" table as one of the member's stores; two stores are
 * the same store when their ids match.
 */
@DatabaseTable(tableName = "stores")
public class Store implements Serializable, MapItem {

    private static final long serialVersionUID = 1L;

    /**
     * The key is the store's own id, not one the database generates.
     */
    @DatabaseField(id = true, columnName = "store_pk")
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "address")
    private String address;

    @DatabaseField(columnName = "hours")
    private String hours;

    @DatabaseField(columnName = "phone")
    private String phone;

    @DatabaseField(columnName = "latitude")
    private double latitude;

    @DatabaseField(columnName = "longitude")
    private double longitude;

    /**
     * ORMLite needs this no-argument constructor to build stores from query rows.
     */
    public Store() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    /**
     * The opening hours come as one line with the days separated by ';', e.g. "Man-Fre 10-20;Lør
     * 10-18"; each day is shown on its own line.
     */
    public String getHoursFormatted() {
        if (hours == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (String day : hours.split(";")) {
            // Blank parts are skipped, so "Man-Fre 10-20; ;Lør 10-18" yields two lines and a
            // string of only semicolons yields "".
            if (day.trim().length() > 0) {
                // The newline goes before every entry but the first, so the result has no leading
                // or trailing break.
                if (sb.length() > 0)
                    sb.append('\n');
                sb.append(day.trim());
            }
        }
        return sb.toString();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Store && ((Store) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id matches equals, which compares nothing else.
        return id;
    }
}
