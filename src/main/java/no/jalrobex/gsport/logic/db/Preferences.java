/*
 * Keeps the signed-in user and app settings in one private SharedPreferences file. It is a
 * process-wide singleton: create(Context) must run before get(), or get throws. User fields are
 * saved and removed together, and the presence of the id key marks a saved user. Dates and the
 * push channel array go through PreferencesHelper. Each read, save or removal of the user also
 * passes the birthday to FlurryHelper, or clears it there.
 */
package no.jalrobex.gsport.logic.db;

import android.content.Context;
import android.content.SharedPreferences;

import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.utilities.FlurryHelper;

public class Preferences {

    public static final String PREFERENCES_NAME = "g-sport.g-sport.no";
    public static final String PREFERENCE_USER_ID = "user.id";
    public static final String PREFERENCE_USER_NAME = "user.name";
    public static final String PREFERENCE_USER_EMAIL = "user.email";
    public static final String PREFERENCE_USER_ZIP = "user.zip";
    public static final String PREFERENCE_USER_BIRTHDAY = "user.birthday";
    public static final String PREFERENCE_USER_BARCODE = "user.barcode";
    public static final String PREFERENCE_USER_PASSWORD = "user.password";
    public static final String PREFERENCE_USER_REG_DATE = "user.reg_date";
    public static final String PREFERENCE_USER_YEAR = "user.year_last_notified";

    public static final String PREFERENCE_PUSH_ENABLED = "push_enabled";
    public static final String PREFERENCE_PUSH_CHANNELS = "push_channels";
    public static final String PREFERENCE_SOUND_ENABLED = "sound_enabled";

    public static final String PREFERENCE_NEAREST_DEALS_DIALOG_DISPLAYED = "nearest_screen_dialog_displayed";

    private static Preferences sInstance;

    /**
     * Throws until create has been called at least once.
     */
    public static Preferences get() {
        if (sInstance == null)
            throw new RuntimeException(
                    "Instance of preferences was not created with create(Context) method");
        return sInstance;
    }

    /**
     * Calling this again replaces the instance; callers that already hold the old one keep using
     * it.
     */
    public static void create(Context appContext) {
        sInstance = new Preferences(appContext);
    }

    private Context mAppContext;

    private Preferences(Context appContext) {
        mAppContext = appContext;
    }

    /**
     * The SharedPreferences object is fetched fresh on each call rather than kept in a field.
     */
    private SharedPreferences prefs() {
        return mAppContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when no id key is stored. Missing strings become "", missing dates become null,
     * and a missing year becomes 0. Every successful read also calls FlurryHelper.setAge.
     */
    public User getUser() {
        User user = null;
        final SharedPreferences pref = prefs();
        if (pref.contains(PREFERENCE_USER_ID)) {
            user = new User();
            user.setId(pref.getString(PREFERENCE_USER_ID, ""));
            user.setName(pref.getString(PREFERENCE_USER_NAME, ""));
            user.setEmail(pref.getString(PREFERENCE_USER_EMAIL, ""));
            user.setZip(pref.getString(PREFERENCE_USER_ZIP, ""));
            user.setBirthday(PreferencesHelper.getDate(prefs(), PREFERENCE_USER_BIRTHDAY));
            user.setBarCodeUrl(pref.getString(PREFERENCE_USER_BARCODE, ""));
            user.setPassword(pref.getString(PREFERENCE_USER_PASSWORD, ""));
            user.setRegistrationDate(PreferencesHelper.getDate(prefs(), PREFERENCE_USER_REG_DATE));
            user.setYearLastNotified(pref.getInt(PREFERENCE_USER_YEAR, 0));
            FlurryHelper.setAge(user.getBirthday());
        }
        return user;
    }

    /**
     * newUser must not be null. commit writes synchronously, so the values are on disk before
     * FlurryHelper is updated.
     */
    public void saveUser(User newUser) {
        final SharedPreferences.Editor editor = prefs().edit();

        editor.putString(PREFERENCE_USER_ID, newUser.getId());
        editor.putString(PREFERENCE_USER_NAME, newUser.getName());
        editor.putString(PREFERENCE_USER_EMAIL, newUser.getEmail());
        editor.putString(PREFERENCE_USER_ZIP, newUser.getZip());
        PreferencesHelper.putDate(editor, PREFERENCE_USER_BIRTHDAY, newUser.getBirthday());
        editor.putString(PREFERENCE_USER_BARCODE, newUser.getBarCodeUrl());
        editor.putString(PREFERENCE_USER_PASSWORD, newUser.getPassword());
        PreferencesHelper.putDate(editor, PREFERENCE_USER_REG_DATE, newUser.getRegistrationDate());
        editor.putInt(PREFERENCE_USER_YEAR, newUser.getYearLastNotified());

        editor.commit();

        FlurryHelper.setAge(newUser.getBirthday());
    }

    /**
     * Removing the id key alone would already make getUser return null, but every other user key
     * is removed as well so nothing is left over.
     */
    public void removeUser() {
        final SharedPreferences.Editor editor = prefs().edit();

        editor.remove(PREFERENCE_USER_ID);
        editor.remove(PREFERENCE_USER_NAME);
        editor.remove(PREFERENCE_USER_EMAIL);
        editor.remove(PREFERENCE_USER_ZIP);
        editor.remove(PREFERENCE_USER_BIRTHDAY);
        editor.remove(PREFERENCE_USER_BARCODE);
        editor.remove(PREFERENCE_USER_PASSWORD);
        editor.remove(PREFERENCE_USER_REG_DATE);
        editor.remove(PREFERENCE_USER_YEAR);

        editor.commit();

        FlurryHelper.clearAge();
    }

    /**
     * Defaults to true when the key has never been set.
     */
    public boolean isPushEnabled() {
        return prefs().getBoolean(PREFERENCE_PUSH_ENABLED, true);
    }

    public void setPushEnabled(boolean enabled) {
        prefs().edit().putBoolean(PREFERENCE_PUSH_ENABLED, enabled).commit();
    }

    /**
     * Returns null when the key is missing, which is also the case after saving a null or empty
     * array.
     */
    public String[] getPushChannels() {
        return PreferencesHelper.getStringArray(prefs(), PREFERENCE_PUSH_CHANNELS);
    }

    public void setPushChannels(String[] channels) {
        PreferencesHelper.putStringArray(prefs().edit(), PREFERENCE_PUSH_CHANNELS, channels)
                .commit();
    }

    public boolean isSoundEnabled() {
        return prefs().getBoolean(PREFERENCE_SOUND_ENABLED, true);
    }

    public void setSoundEnabled(boolean soundEnabled) {
        prefs().edit().putBoolean(PREFERENCE_SOUND_ENABLED, soundEnabled).commit();
    }

    /**
     * Defaults to false, so the dialog counts as not yet shown on a fresh install.
     */
    public boolean isNearestDealsDialogDisplayed() {
        return prefs().getBoolean(PREFERENCE_NEAREST_DEALS_DIALOG_DISPLAYED, false);
    }

    public void setNearestDealsDialogDisplayed(boolean displayed) {
        prefs().edit().putBoolean(PREFERENCE_NEAREST_DEALS_DIALOG_DISPLAYED, displayed).commit();
    }
}
