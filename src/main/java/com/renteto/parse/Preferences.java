/*
 * Stores string lists in an app-private SharedPreferences file named after the package, each list
 * kept as one comma-joined string under its key. addValue and removeValue read the whole list,
 * change a copy and write it back with apply.
 */
package com.renteto.parse;

import android.content.Context;
import android.content.SharedPreferences;

class Preferences {
	private static final String PREF_NAME_SUFFIX = ".generics_parse_preferences";
	private static final String DEFAULT_DELIMITER = ",";

	private final SharedPreferences prefs;

	Preferences(Context context) {
		String name = context.getPackageName() + PREF_NAME_SUFFIX;
		this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	String[] getValues(String key) {
		// A missing key gives null; split also drops trailing empty parts, so "a,b," reads as [a,
		// b].
		return split(prefs.getString(key, null), DEFAULT_DELIMITER);
	}

	void saveValues(String key, String[] values) {
		// An empty or null array joins to null, and putting null removes the key, so the next
		// getValues returns null.
		prefs.edit().putString(key, join(values, DEFAULT_DELIMITER)).apply();
	}

	void addValue(String key, String value) {
		String[] values = getValues(key);
		values = add(values, value);
		saveValues(key, values);
	}

	void removeValue(String key, String value) {
		String[] values = getValues(key);
		values = remove(values, value);
		saveValues(key, values);
	}

	String getFirst(String key) {
		String[] values = getValues(key);
		return values == null || values.length == 0 ? null : values[0];
	}

	private static String join(String[] array, String delimiter) {
		if (array != null && array.length != 0) {
			StringBuilder result = new StringBuilder();
			for (String v : array) {
				result.append(v).append(delimiter);
			}
			// Each element is followed by the delimiter, so the last one is cut off: [a, b] builds
			// "a,b," and returns "a,b".
			result.delete(result.length() - delimiter.length(), result.length());
			return result.toString();
		}
		return null;
	}

	private static String[] split(String input, String delimiter) {
		return input == null ? null : input.split(delimiter);
	}

	private static String[] add(String[] arr, String v) {
		if (arr == null || arr.length == 0) {
			// Duplicates are not checked, so adding an existing value stores it twice.
			arr = new String[] {v};
		} else {
			int length = arr.length;
			String[] array = new String[length + 1];
			System.arraycopy(arr, 0, array, 0, length);
			array[array.length - 1] = v;
			arr = array;
		}
		return arr;
	}

	private static String[] remove(String[] arr, String v) {
		if (arr != null && arr.length != 0 && v != null) {
			int index = find(arr, v);
			if (index != -1) {
				int origLen = arr.length;
				String[] array = new String[origLen - 1];
				System.arraycopy(arr, 0, array, 0, index);
				if (index < origLen - 1) {
					// Only the first match is removed: removing b from [a, b, c] finds index 1,
					// copies a, then shifts c into place, giving [a, c].
					System.arraycopy(arr, index + 1, array, index, origLen - index - 1);
				}
				arr = array;
			}
		}
		return arr;
	}

	private static int find(String[] arr, String v) {
		if (arr != null && arr.length != 0 && v != null) {
			for (int i = 0, n = arr.length; i < n; ++i) {
				if (v.equals(arr[i])) {
					return i;
				}
			}
		}
		return -1;
	}
}
