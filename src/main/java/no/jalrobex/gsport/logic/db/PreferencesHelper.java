/*
 * Stores Date and String[] values in SharedPreferences, which has no native type for either. A
 * date becomes its epoch milliseconds, with -1 meaning null. An array becomes one comma-joined
 * string.
 */
package no.jalrobex.gsport.logic.db;

import android.content.SharedPreferences;

import java.util.Date;

public class PreferencesHelper {
    public static final String DEFAULT_DELIMITER = ",";

    /**
     * A date whose epoch time is exactly -1 ms reads back as null, because getDate treats -1 as
     * the null marker.
     */
    public static SharedPreferences.Editor putDate(SharedPreferences.Editor editor, String key, Date date) {
        editor.putLong(key, date == null ? -1 : date.getTime());
        return editor;
    }

    public static Date getDate(SharedPreferences prefs, String key) {
        long time = prefs.getLong(key, -1);
        return time == -1L ? null : new Date(time);
    }

    /**
     * For example, {"a","b"} is stored as "a,b". A value that itself contains a comma comes back
     * as extra entries.
     */
    public static SharedPreferences.Editor putStringArray(SharedPreferences.Editor editor, String key, String[] values) {
        editor.putString(key, concat(values, DEFAULT_DELIMITER));
        return editor;
    }

    public static String[] getStringArray(SharedPreferences prefs, String key) {
        return split(prefs.getString(key, null), DEFAULT_DELIMITER);
    }

    private static String concat(String[] values, String delimeter) {
        String result;
        if (values == null || values.length == 0) {
            result = null;
        } else {
            StringBuilder builder = new StringBuilder();
            for (String value : values) {
                builder.append(value).append(delimeter);
            }
            // Trims the delimiter added after the last value, so "a,b," becomes "a,b".
            builder.delete(builder.length() - delimeter.length(), builder.length());
            result = builder.toString();
        }
        return result;
    }

    /**
     * String.split reads the delimiter as a regex, and a comma has no special meaning there.
     * Trailing empty entries are dropped, so "a,," splits to {"a"}.
     */
    private static String[] split(String value, String delimeter) {
        return value == null ? null : value.split(delimeter);
    }

    private PreferencesHelper() {
    }
}
