package no.jalrobex.gsport.logic;

import android.app.Application;

import com.renteto.parse.ParseHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.logic.db.Preferences;

/**
 * Creates the preferences and sets up Parse push; the member's stores are the push channels.
 */
public class GSportApplication extends Application {

    private static final String PARSE_PROJECT_CODE = "gsport";
    private static final String PARSE_APP_ID = "PARSE_APP_ID_PLACEHOLDER";
    private static final String PARSE_CLIENT_KEY = "PARSE_CLIENT_KEY_PLACEHOLDER";
    /**
     * A channel name is this prefix plus the store id, e.g. store 12 gives "store_12".
     */
    private static final String CHANNEL_STORE_PREFIX = "store_";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: the push setup below reads whether push is enabled from the
        // preferences.
        Preferences.create(this);
        ParseHelper.setup()
                .projectCode(PARSE_PROJECT_CODE)
                .appId(PARSE_APP_ID)
                .clientKey(PARSE_CLIENT_KEY)
                .inProd(true)
                .icon(R.drawable.ic_launcher)
                .sound(true)
                .vibrate(true)
                .enable(Preferences.get().isPushEnabled())
                .init(this);
    }

    /**
     * Subscribes to one channel per store; null or an empty list leaves only the broadcast
     * channel.
     */
    public static void setPushStores(List<Store> stores) {
        // Null stays null, and is saved and passed on as null.
        String[] channels = null;
        if (stores != null) {
            channels = new String[stores.size()];
            for (int i = 0; i < channels.length; i++) {
                channels[i] = CHANNEL_STORE_PREFIX + stores.get(i).getId();
            }
        }
        // Saved before being applied, so setPushEnabled can restore the channels after push was
        // turned off.
        Preferences.get().setPushChannels(channels);
        ParseHelper.setChannels(toSet(channels));
    }

    public static boolean isPushEnabled() {
        return Preferences.get().isPushEnabled();
    }

    /**
     * A disabled installation keeps no channels, so enabling brings the saved store channels back.
     */
    public static void setPushEnabled(boolean enabled) {
        Preferences.get().setPushEnabled(enabled);
        ParseHelper.setup().enable(enabled);
        if (enabled) {
            // Restores the saved channels, which are null when none were ever saved.
            ParseHelper.setChannels(toSet(Preferences.get().getPushChannels()));
        }
    }

    private static Set<String> toSet(String[] channels) {
        // Duplicate entries collapse, so two entries for one store give a single channel.
        return channels == null ? null : new HashSet<String>(Arrays.asList(channels));
    }
}
