/*
 * Formats values as text: an MD5 hex digest of a string, and a comma-joined list of ints.
 */
package no.jalrobex.gsport.utilities;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    /**
     * @return the MD5 of the UTF-8 bytes as 32 lower case hex digits
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0 to 255, so each byte prints as exactly two digits, e.g. -1 as
                // ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so this is not expected to
            // happen.
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the values joined by commas, e.g. "1,2,3"
     */
    public static String toString(int[] values) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives "".
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append(',');
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
