/*
 * Drives the info screen, push handling and the birthday notice through the running app under
 * Robolectric. It checks what reaches the shadow NotificationManager and AlarmManager and what
 * server() stores. Pushes enter as broadcasts built by push and gcmPush and sent through deliver,
 * which waits for the services they start and then idles before any assertion reads the results.
 * serverChannels and pushCount read Parse objects back from server(). Because those objects change
 * after the calls that cause them, the tests poll them with Host.waitUntil rather than asserting
 * once.
 */
package no.jalrobex.gsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.ToggleButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renteto.parse.ParseHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import no.jalrobex.gsport.host.Host;
import no.jalrobex.gsport.host.ShadowServiceContextImpl;
import no.jalrobex.gsport.host.Start;
import no.jalrobex.gsport.host.StubServer;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;
import no.jalrobex.gsport.view.screens.BirthdayDealsScreen;
import no.jalrobex.gsport.view.screens.InfoScreen;
import no.jalrobex.gsport.view.screens.SplashScreen;
import no.jalrobex.gsport.view.screens.UserPageScreen;
import no.jalrobex.gsport.view.screens.WebViewScreen;

/**
 * Relies on ScreenTest for app(), server(), open(), view(), nextStarted(), idle() and login(),
 * which every test here uses.
 */
public class InfoAndPushTest extends ScreenTest {

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Builds a Parse action intent, OPEN or DELETE in the tests below, addressed to the app's own
     * package. It carries the same payload as a delivered push, so the pushId given here is the
     * key that pushCount later looks up.
     */
    private static Intent push(String action, String pushId) {
        return new Intent(action).setPackage("no.jalrobex.gsport")
                .putExtra("com.parse.Data", pushData(pushId));
    }

    /** Parse's push payload: the app's push id, the alert and a store. */
    private static String pushData(String pushId) {
        // The JSON is built by concatenation, so a pushId holding a quote or backslash would break
        // it; the ids used in this class are plain words.
        return "{\"alert\":\"Nytt tilbud\",\"pushObjectId\":\"" + pushId + "\",\"store\":\"1\"}";
    }

    /** A push as the device's GCM hands it to the app: a message of its own, with Parse's fields. */
    private static Intent gcmPush(String pushId) {
        // Each call gets a fresh random push_id and the current time. Two deliveries with the same
        // pushId therefore differ in those extras and share only the payload in data.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("no.jalrobex.gsport").addCategory("no.jalrobex.gsport")
                .putExtra("push_id", UUID.randomUUID().toString()).putExtra("time", Instant.now().toString()).putExtra("channel", "store_1")
                .putExtra("data", pushData(pushId));
    }

    private void deliver(Intent intent) {
        // The broadcast is sent first, then the wait lets every service it started finish. Only
        // after that does idle(10) run, so work those services hand back to the main thread is
        // done before notifications or the server are read.
        app().sendBroadcast(intent);
        Host.waitUntil("the started services", ShadowServiceContextImpl::areServicesDone);
        idle(10);
    }

    /** The channels of the installation saved on the Parse stand-in. */
    private List<String> serverChannels() throws Exception {
        // Gathers channels from every _Installation object and skips those without a channels
        // array. Duplicates and server order are kept, which is why one caller compares against an
        // exact list and another checks size as well as contents.
        List<String> channels = new ArrayList<>();
        for (JsonObject installation : server().parseObjects("_Installation").values()) {
            if (installation.has("channels")) {
                for (JsonElement channel : installation.getAsJsonArray("channels")) {
                    channels.add(channel.getAsString());
                }
            }
        }
        return channels;
    }

    @Test
    public void infoScreenSendsFeedbackOpensPagesAndKeepsItsSettings() throws Exception {
        // The controller from startApp is kept so the home screen can be paused and resumed after
        // the sound setting changes.
        ActivityController<? extends android.app.Activity> home = Start.startApp();
        InfoScreen info = open(InfoScreen.class);
        info.findViewById(R.id.button_feedback).performClick();
        Intent mail = nextStarted(info);
        assertEquals(app().getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The expected subject is the feedback title, the app name and version, then the device
        // model and Android release read from Build. It therefore follows the Robolectric device
        // configuration.
        assertEquals(app().getString(R.string.title_email_feedback) + " G-Sport v1.0 " + Build.MODEL + " Android " + Build.VERSION.RELEASE,
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        info.findViewById(R.id.button_privacy).performClick();
        Intent privacy = nextStarted(info);
        assertEquals(WebViewScreen.class.getName(), privacy.getComponent().getClassName());
        assertEquals(app().getString(R.string.title_privacy_screen), privacy.getStringExtra("extra_param_title"));
        // These two links start an intent by URL data string rather than by component, so only
        // getDataString is compared.
        info.findViewById(R.id.renteto_link).performClick();
        assertEquals(app().getString(R.string.renteto_url), nextStarted(info).getDataString());
        info.findViewById(R.id.oculos_link).performClick();
        assertEquals(app().getString(R.string.oculos_url), nextStarted(info).getDataString());

        ((ToggleButton) view(info, R.id.toggle_sound_button)).setChecked(false);
        // The pause and resume cycle is what the test expects to carry the toggle's new value into
        // the wheel, whose private mIsSoundEnabled field is read by reflection.
        home.pause().resume();
        assertEquals(false, ReflectionHelpers.getField(view(home.get(), R.id.wheel), "mIsSoundEnabled"));
        // A newly opened info screen must also show the toggle off, so the setting outlives the
        // screen that changed it.
        assertEquals(false, ((ToggleButton) view(open(InfoScreen.class), R.id.toggle_sound_button)).isChecked());
    }

    @Test
    public void pushChannelsFollowTheMembersStoresAndThePushSetting() throws Exception {
        // server() is called for its effect before any wait. The first wait expects exactly one
        // channel, ALL, before anyone is logged in.
        server();
        Host.waitUntil("the installation with ALL", () -> {
            try {
                return serverChannels().equals(List.of("ALL"));
            } catch (Exception e) {
                // serverChannels declares Exception, so the condition rethrows any failure as an
                // AssertionError, which fails the test instead of looping.
                throw new AssertionError(e);
            }
        });
        login(EMAIL, PASSWORD);
        // The member's two stores become store_1 and store_2 locally. ALL is not among the local
        // channels but is expected on the server, so the server holds three: ALL plus the two
        // stores.
        assertEquals(Set.of("store_1", "store_2"), ParseHelper.getChannels());
        Host.waitUntil("the member's channels on the server", () -> {
            try {
                return serverChannels().size() == 3 && serverChannels().containsAll(List.of("ALL", "store_1", "store_2"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        ToggleButton pushToggle = view(open(InfoScreen.class), R.id.toggle_push_button);
        assertTrue(pushToggle.isChecked());
        pushToggle.setChecked(false);
        // Switching push off empties the local channels and stores the setting as off. Switching
        // it on again brings back the same two store channels.
        assertEquals(Set.of(), ParseHelper.getChannels());
        assertEquals(false, Preferences.get().isPushEnabled());
        pushToggle.setChecked(true);
        assertEquals(Set.of("store_1", "store_2"), ParseHelper.getChannels());

        try {
            // ALL is reserved, so setChannels must reject it with IllegalArgumentException and
            // leave the earlier channels unchanged. If nothing is thrown, the AssertionError
            // inside the try is not caught by this handler and fails the test.
            ParseHelper.setChannels(Set.of("ALL"));
            throw new AssertionError("a reserved channel was set by hand");
        } catch (IllegalArgumentException expected) {
            assertEquals(Set.of("store_1", "store_2"), ParseHelper.getChannels());
        }
    }

    @Test
    public void aGcmPushShowsOneNotificationWhilePushIsOn() throws Exception {
        StubServer server = server();
        // No push is delivered until some installation on the server has pushType gcm.
        Host.waitUntil("the installation saved with GCM", () -> server.parseObjects("_Installation").values().stream()
                .anyMatch(installation -> installation.has("pushType") && installation.get("pushType").getAsString().equals("gcm")));
        deliver(gcmPush("p1"));
        // The same pushId is delivered twice, yet exactly one notification must exist. It must
        // carry the lights, sound and vibration defaults combined.
        deliver(gcmPush("p1"));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);

        // With push switched off, a new id p2 adds nothing, so the count stays at one.
        no.jalrobex.gsport.logic.GSportApplication.setPushEnabled(false);
        deliver(gcmPush("p2"));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void openingAPushOpensTheAppAndCountsOpensOnThePushObject() throws Exception {
        server();
        // The push is delivered first, then opened with OPEN for the same id. That must start
        // SplashScreen and raise pushOpensDirectCount to 1 on the Push object named direct.
        deliver(gcmPush("direct"));
        deliver(push("com.parse.push.intent.OPEN", "direct"));
        Intent launch = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        Host.waitUntil("the direct open on the server", () -> pushCount("direct", "pushOpensDirectCount") == 1);

        // shown stays in the tray while dismissed is removed with DELETE. When a screen resumes,
        // both must be counted once in pushOpensCount and the tray must end empty.
        deliver(gcmPush("shown"));
        deliver(gcmPush("dismissed"));
        deliver(push("com.parse.push.intent.DELETE", "dismissed"));
        open(InfoScreen.class);
        Host.waitUntil("the opens counted at resume", () -> pushCount("shown", "pushOpensCount") == 1
                && pushCount("dismissed", "pushOpensCount") == 1);
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        // direct was already counted as a direct open, so its pushOpensCount must stay at 0.
        assertEquals("the direct open is not counted again", 0, pushCount("direct", "pushOpensCount"));
    }

    /**
     * Reads a counter from the Push object stored under pushId. A missing object or field reads as
     * 0, so waits can begin before the server has anything.
     */
    private long pushCount(String pushId, String field) {
        try {
            JsonObject push = server().parseObjects("Push").get(pushId);
            return push == null || !push.has(field) ? 0 : push.get(field).getAsLong();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void birthdayNoticeShowsOnceAYearOnTheBirthdayAndLogoutCancelsIt() throws Exception {
        // nanoTime makes the address unique for each run, so registering does not meet an existing
        // member.
        String email = "bursdag" + System.nanoTime() + "@example.no";
        Calendar birthday = Calendar.getInstance();
        // The birthday is today's day and month thirty years back, so the alarm fires on the
        // member's birthday.
        birthday.add(Calendar.YEAR, -30);
        server();
        WebServiceHelper.getInstance().register(email, "passord1", "Ola", "0150", birthday.getTime());
        login(email, "passord1");

        // The alarm scheduled at login is fired by sending its PendingIntent directly instead of
        // waiting for its time.
        PendingIntent alarm = shadowOf(alarms()).getNextScheduledAlarm().operation;
        alarm.send();
        idle(10);
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification notice = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.title_notification_birthday), shadowOf(notice).getContentTitle().toString());
        assertEquals(BirthdayDealsScreen.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        // yearLastNotified must be the birthday's year plus the 30 taken away above, which is the
        // current year.
        assertEquals(birthday.get(Calendar.YEAR) + 30, Preferences.get().getUser().getYearLastNotified());

        notifications().cancelAll();
        // A second firing in the same year posts nothing, but an alarm must still be scheduled
        // afterwards.
        alarm.send();
        idle(10);
        assertEquals("once a year", 0, shadowOf(notifications()).getAllNotifications().size());
        assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());

        UserPageScreen page = open(UserPageScreen.class);
        page.findViewById(R.id.button_logout).performClick();
        // Logout starts another activity, which nextStarted takes off the queue; after it no alarm
        // may remain scheduled.
        nextStarted(page);
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }
}
