/*
 * Holds a permission name as a compile-time string constant.
 */
package no.jalrobex.gsport;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "no.jalrobex.gsport.permission.C2D_MESSAGE";
    }
}
