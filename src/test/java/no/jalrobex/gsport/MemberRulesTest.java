/*
 * Checks member rules below the screens. These are email validation, how a customer answer is
 * parsed with Gson, how ErrorHandlingTask turns each kind of failure into a toast text, and that
 * Preferences saves, returns and clears every User field.
 */
package no.jalrobex.gsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import no.jalrobex.gsport.domain.HolderUserAndStores;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.domain.json.JsonResponseUser;
import no.jalrobex.gsport.host.Host;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.logic.tasks.ErrorHandlingTask;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.ResponseErrorType;
import no.jalrobex.gsport.utilities.Validators;

public class MemberRulesTest extends ScreenTest {

    @Test
    public void emailNeedsANameAnAtAndADomain() {
        assertTrue(Validators.isValidEmail("kari.nordmann@example.no"));
        assertFalse(Validators.isValidEmail(null));
        assertFalse(Validators.isValidEmail("kari.example.no"));
        assertFalse(Validators.isValidEmail("kari@example"));
        assertFalse(Validators.isValidEmail("@example.no"));
    }

    @Test
    public void userAnswerTakesTheFirstCustomerTrimmedWithItsDates() throws Exception {
        // Only the first customer is used, id 7 and not 8. The name is trimmed, the dd.MM.yyyy
        // birth date is parsed, and the unparseable registration date reads back as null rather
        // than failing.
        HolderUserAndStores holder = new Gson().fromJson("{\"customer\":[{\"Customerid\":\"7\",\"Custname\":\" Ola \","
                + "\"Custbirthdate\":\"07.06.1995\",\"Custregdate\":\"bad\"},{\"Customerid\":\"8\"}],"
                + "\"stores\":[{\"StoreID\":3}]}", JsonResponseUser.class).getAll();
        assertEquals("7", holder.user.getId());
        assertEquals("Ola", holder.user.getName());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").parse("07.06.1995"), holder.user.getBirthday());
        assertNull(holder.user.getRegistrationDate());
        assertEquals(3, holder.stores.get(0).getId());
        // An empty customer array yields a null user.
        assertNull(new Gson().fromJson("{\"customer\":[]}", JsonResponseUser.class).getUser());
    }

    /**
     * Runs a task whose background step throws the given error and returns the toast text it
     * produces. ShadowToast is reset first so the wait sees only this task's toast. IOException
     * and SQLException are rethrown as themselves, and anything else goes through a
     * RuntimeException cast.
     */
    private String errorToast(Exception error) {
        ShadowToast.reset();
        new ErrorHandlingTask(app(), false) {
            @Override
            protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
                if (error instanceof IOException)
                    throw (IOException) error;
                if (error instanceof SQLException)
                    throw (SQLException) error;
                throw (RuntimeException) error;
            }
        }.exec();
        Host.waitUntil("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void errorsShowTheServersMessageOrTheKindOfFailure() {
        String server = app().getString(R.string.error_server_response);
        // A known error type shows its own string. OK has no message of its own, so it falls back
        // to the generic server text. A bare status code is appended to that text, giving the
        // server text followed by ": 500".
        assertEquals(app().getString(R.string.error_code_ERR_CRED), errorToast(new ProtocolException(ResponseErrorType.ERR_CRED)));
        assertEquals("a type without a message", server, errorToast(new ProtocolException(ResponseErrorType.OK)));
        assertEquals(server + ": 500", errorToast(new ProtocolException(500)));
        // An IOException maps to the no-internet text, while SQLException and other exceptions
        // share the generic error.
        assertEquals(app().getString(R.string.error_no_internet), errorToast(new IOException()));
        assertEquals(app().getString(R.string.error), errorToast(new SQLException()));
        assertEquals(app().getString(R.string.error), errorToast(new IllegalStateException()));
    }

    @Test
    public void preferencesKeepAndRemoveEveryFieldOfTheMember() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        User user = new User();
        user.setId("7");
        user.setName("Ola");
        user.setEmail("ola@example.no");
        user.setZip("0150");
        user.setBirthday(format.parse("07.06.1995"));
        user.setBarCodeUrl("http://b");
        user.setPassword("abcdef");
        user.setRegistrationDate(format.parse("01.12.2026"));
        user.setYearLastNotified(2026);
        Preferences.get().saveUser(user);

        User stored = Preferences.get().getUser();
        // Comparing Gson output checks every field Gson serialises in one assertion.
        assertEquals(new Gson().toJson(user), new Gson().toJson(stored));

        // After removeUser, a member saved with only an id must not pick up the old values. Its
        // name reads back as an empty string, its birthday as null and its yearLastNotified as 0.
        Preferences.get().removeUser();
        assertNull(Preferences.get().getUser());
        User onlyId = new User();
        onlyId.setId("8");
        Preferences.get().saveUser(onlyId);
        User partial = Preferences.get().getUser();
        assertEquals("nothing of the removed member is left", "", partial.getName());
        assertNull(partial.getBirthday());
        assertEquals(0, partial.getYearLastNotified());
    }
}
