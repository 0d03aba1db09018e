/*
 * Checks an e-mail address against Android's EMAIL_ADDRESS pattern, treating null as invalid.
 */
package no.jalrobex.gsport.utilities;

import android.util.Patterns;

public class Validators {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
