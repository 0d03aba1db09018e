package no.jalrobex.gsport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import no.jalrobex.gsport.host.Host;
import no.jalrobex.gsport.host.StubServer;
import no.jalrobex.gsport.logic.db.DbHelper;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.view.screens.UserPageScreen;

/**
 * Runs the app's screens as a user does: each test starts in a new app process, with the stub
 * server of the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected static final String EMAIL = "kari@example.no";
    protected static final String PASSWORD = "hemmelig1";

    @Before
    public void resetServer() throws Exception {
        // Runs before every test, so what an earlier test set on the stub server, such as setAway
        // or garble, does not carry into the next one.
        server().reset();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected DbHelper db() {
        return OpenHelperManager.getHelper(app(), DbHelper.class);
    }

    protected StubServer server() throws Exception {
        // Every call goes through StubServer.start(); tests call server() just to have it running
        // before the app's first request.
        return StubServer.start();
    }

    protected <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        // setup() takes the screen from create to visible. A test that must act between create and
        // start builds its own controller instead.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return controller(screen, new Intent(app(), screen)).get();
    }

    /** Waits for the screen the activity starts next and opens it, checking it is the expected one. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = nextStarted(from);
        // Compares class names because the started intent holds only a component, not the class.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return controller(expected, next).get();
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity screen, int id) {
        // Unchecked cast: a wrong V fails only where the caller uses the result, with a
        // ClassCastException.
        return (V) screen.findViewById(id);
    }

    /** Lets the main looper run for a while, as animations need. */
    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    protected Intent nextStarted(Activity from) {
        Host.waitUntil("a started activity", () -> shadowOf(from).peekNextStartedActivity() != null);
        // getNext removes the intent from the queue, so the next call sees the following start
        // rather than this one.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Logs in through the member page's login form and waits until the member is stored. */
    protected void login(String email, String password) throws Exception {
        // The server must run before the login button sends its request.
        server();
        UserPageScreen page = open(UserPageScreen.class);
        ((EditText) view(page, R.id.edit_text_email)).setText(email);
        ((EditText) view(page, R.id.edit_text_password)).setText(password);
        page.findViewById(R.id.button_login).performClick();
        // The page finishes only after a login the app accepted.
        Host.waitUntil("the login", () -> page.isFinishing());
        shadowOf(page).getNextStartedActivity();
        // Fails with a NullPointerException if the page closed without a stored member, so callers
        // can rely on being logged in.
        Preferences.get().getUser().getId();
    }
}
