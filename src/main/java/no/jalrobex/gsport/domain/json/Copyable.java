/*
 * Copies this object's data into a given target and returns that same target.
 */
package no.jalrobex.gsport.domain.json;

public interface Copyable<T> {
    T copyTo(T o);
}
