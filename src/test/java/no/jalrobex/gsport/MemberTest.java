/*
 * Exercises the member flows on the screens: login, logout, registration, forgotten password and
 * the profile view. Each test types into fields, clicks buttons and reads toasts, dialogs, started
 * intents and stored state. Rejections are read through waitForToast, which resets ShadowToast so
 * each call waits for a new toast. Successful logins are checked against Preferences, the DAO's
 * tables, the Parse channels and the scheduled alarm, and logout is checked to empty those same
 * places.
 */
package no.jalrobex.gsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renteto.parse.ParseHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Set;

import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.host.Host;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.utilities.CustomTypefaceSpan;
import no.jalrobex.gsport.view.screens.UserForgotPasswordScreen;
import no.jalrobex.gsport.view.screens.UserPageScreen;
import no.jalrobex.gsport.view.screens.UserRegisterScreen;
import no.jalrobex.gsport.view.screens.UserViewScreen;
import no.jalrobex.gsport.view.screens.WebViewScreen;

public class MemberTest extends ScreenTest {

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /**
     * The reset after reading keeps consecutive calls apart; without it the next wait would return
     * at once with the previous toast.
     */
    private String waitForToast() {
        Host.waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return toast;
    }

    private AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /** Opens the birthday field's date picker and picks 7 June 1995. */
    private static void pickBirthday(UserRegisterScreen form) {
        form.findViewById(R.id.edit_text_birthday).performClick();
        // The click must leave a DatePickerDialog as the latest dialog. The date is set on its
        // picker and confirmed with the positive button, then idle(100) lets the field take the
        // value.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so JUNE here shows as 06 in the field, giving
        // 07.06.1995.
        picker.getDatePicker().updateDate(1995, Calendar.JUNE, 7);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /**
     * Opens a new member page on each call. The page that sent the login is returned so follow()
     * can see where it went.
     */
    private UserPageScreen tryLogin(String email, String password) {
        UserPageScreen page = open(UserPageScreen.class);
        type(page, R.id.edit_text_email, email);
        type(page, R.id.edit_text_password, password);
        page.findViewById(R.id.button_login).performClick();
        return page;
    }

    @Test
    public void loginChecksTheFormThenStoresTheMemberAndShowsTheMemberPage() throws Exception {
        // An empty field and an address without a domain are rejected on the form, so the server
        // receives no GetCustomer request at all.
        tryLogin("", PASSWORD);
        assertEquals(app().getString(R.string.validation_all_fields_required), waitForToast());
        tryLogin("kari.example.no", PASSWORD);
        assertEquals(app().getString(R.string.validation_invalid_email), waitForToast());
        assertEquals(0, server().requestCount("GetCustomer"));
        // A wrong password yields the ERR_CRED text and leaves no member stored.
        tryLogin(EMAIL, "galt");
        assertEquals(app().getString(R.string.error_code_ERR_CRED), waitForToast());
        assertNull(Preferences.get().getUser());

        UserPageScreen login = tryLogin(EMAIL, PASSWORD);
        UserPageScreen page = follow(login, UserPageScreen.class);
        assertEquals("Kari Nordmann", Preferences.get().getUser().getName());
        // A successful login stores the member's two stores and the channels store_1 and store_2,
        // and schedules an alarm.
        assertEquals(2, DAO.getInstance().getUserStores(Preferences.get().getUser(), db()).size());
        assertEquals(Set.of("store_1", "store_2"), ParseHelper.getChannels());
        assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());

        TextView welcome = view(page, R.id.text_user_name);
        assertEquals("Velkommen, Kari Nordmann", welcome.getText().toString());
        // "Velkommen, " is 11 characters, so the range from 11 to 12 is the first letter of the
        // name, and exactly one CustomTypefaceSpan must cover it.
        CustomTypefaceSpan[] bold = ((Spanned) welcome.getText()).getSpans(11, 12, CustomTypefaceSpan.class);
        assertEquals(1, bold.length);
        assertEquals("100001", text(page, R.id.text_user_number));
        ImageView barcode = view(page, R.id.image_barcode);
        // The barcode appears later; the wait ends once a BitmapDrawable 300 pixels wide is shown.
        Host.waitUntil("the barcode", () -> barcode.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) barcode.getDrawable()).getBitmap().getWidth() == 300);
    }

    @Test
    public void logoutClearsTheMemberAndShowsTheLoginForm() throws Exception {
        login(EMAIL, PASSWORD);
        Coupon coupon = new Coupon();
        coupon.setId(101);
        coupon.setType(Coupon.CouponType.REGULAR);
        // A regular coupon is stored first so logout can be seen removing it.
        DAO.getInstance().updateCoupons(db(), java.util.List.of(coupon), false, Coupon.CouponType.REGULAR);

        UserPageScreen page = open(UserPageScreen.class);
        page.findViewById(R.id.button_logout).performClick();
        UserPageScreen loginForm = follow(page, UserPageScreen.class);
        assertNotNull(loginForm.findViewById(R.id.button_login));
        assertNull(Preferences.get().getUser());
        // Logout must empty the coupons, stores, local channels and stored channels, and cancel
        // the alarm.
        assertTrue(DAO.getInstance().listCoupons(db(), Coupon.CouponType.REGULAR).isEmpty());
        assertEquals(0, db().getDao(no.jalrobex.gsport.domain.Store.class).countOf());
        assertEquals(Set.of(), ParseHelper.getChannels());
        assertNull(Preferences.get().getPushChannels());
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    @Test
    public void registrationChecksFieldsPicksTheBirthdayAndShowsServerErrors() throws Exception {
        server();
        UserRegisterScreen form = open(UserRegisterScreen.class);
        // Clicking on an empty form stops at the all-fields-required check.
        form.findViewById(R.id.button_register).performClick();
        assertEquals(app().getString(R.string.validation_all_fields_required), waitForToast());

        pickBirthday(form);
        assertEquals("07.06.1995", text(form, R.id.edit_text_birthday));

        // Each later click corrects one field and expects the next rule in turn. First comes the
        // email domain, then the password match. After that come the ERR_ texts for the
        // three-letter password, the two-digit postcode and the existing address.
        type(form, R.id.edit_text_name, "Per Hansen");
        type(form, R.id.edit_text_email, "per@example");
        type(form, R.id.edit_text_password_pick, "abc");
        type(form, R.id.edit_text_password_confirm, "abcd");
        type(form, R.id.edit_text_postnumber, "0150");
        form.findViewById(R.id.button_register).performClick();
        assertEquals(app().getString(R.string.validation_invalid_email), waitForToast());
        type(form, R.id.edit_text_email, "per@example.no");
        form.findViewById(R.id.button_register).performClick();
        assertEquals(app().getString(R.string.validation_passwords_not_match), waitForToast());
        type(form, R.id.edit_text_password_confirm, "abc");
        form.findViewById(R.id.button_register).performClick();
        assertEquals(app().getString(R.string.error_code_ERR_INVALID_PSW_REG), waitForToast());
        type(form, R.id.edit_text_password_pick, "abcdef");
        type(form, R.id.edit_text_password_confirm, "abcdef");
        type(form, R.id.edit_text_postnumber, "15");
        form.findViewById(R.id.button_register).performClick();
        assertEquals(app().getString(R.string.error_code_ERR_INVALID_ZIP), waitForToast());
        type(form, R.id.edit_text_email, EMAIL);
        type(form, R.id.edit_text_postnumber, "0150");
        form.findViewById(R.id.button_register).performClick();
        assertEquals(app().getString(R.string.error_code_ERR_USER_EXIST), waitForToast());

        // Each info button must open an alert dialog with its own text.
        form.findViewById(R.id.button_postnumber_info).performClick();
        assertEquals(app().getString(R.string.dialog_register_info_zipcode_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        form.findViewById(R.id.button_birthday_info).performClick();
        assertEquals(app().getString(R.string.dialog_register_info_birthday_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        form.findViewById(R.id.button_privacy).performClick();
        Intent privacy = nextStarted(form);
        assertEquals(WebViewScreen.class.getName(), privacy.getComponent().getClassName());
        // The started intent is run as a WebViewScreen. The first child of content_frame is
        // expected to be the WebView that loaded privacy_url.
        WebViewScreen web = controller(WebViewScreen.class, privacy).get();
        assertEquals(app().getString(R.string.privacy_url), shadowOf((android.webkit.WebView) ((android.view.ViewGroup)
                web.findViewById(R.id.content_frame)).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void registrationStoresTheMemberAndTheMemberPageThanksOnce() throws Exception {
        server();
        UserPageScreen loginForm = open(UserPageScreen.class);
        loginForm.findViewById(R.id.button_register).performClick();
        // The intent is kept so a result for it can be handed back to the login form later.
        Intent registerIntent = nextStarted(loginForm);
        ActivityController<UserRegisterScreen> register = controller(UserRegisterScreen.class, registerIntent);
        UserRegisterScreen form = register.get();
        type(form, R.id.edit_text_name, "Per Hansen");
        type(form, R.id.edit_text_email, "per@example.no");
        type(form, R.id.edit_text_password_pick, "abcdef");
        type(form, R.id.edit_text_password_confirm, "abcdef");
        type(form, R.id.edit_text_postnumber, "0150");
        pickBirthday(form);
        form.findViewById(R.id.button_register).performClick();
        // Registration is complete once the form is finishing; it must have stored the new member
        // and set RESULT_OK.
        Host.waitUntil("the registration", form::isFinishing);
        assertEquals("Per Hansen", Preferences.get().getUser().getName());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Handing RESULT_OK back to the login form must take it to the member page, which shows
        // the registration success dialog and greets the new member.
        shadowOf(loginForm).receiveResult(registerIntent, android.app.Activity.RESULT_OK, null);
        UserPageScreen page = follow(loginForm, UserPageScreen.class);
        assertEquals(app().getString(R.string.dialog_success_register_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Velkommen, Per Hansen", text(page, R.id.text_user_name));
    }

    @Test
    public void forgottenPasswordChecksTheAddressAndTellsTheServersAnswer() throws Exception {
        server();
        UserForgotPasswordScreen screen = open(UserForgotPasswordScreen.class);
        screen.findViewById(R.id.button_send).performClick();
        assertEquals(app().getString(R.string.validation_all_fields_required), waitForToast());
        type(screen, R.id.edit_text_email, "kari");
        screen.findViewById(R.id.button_send).performClick();
        assertEquals(app().getString(R.string.validation_invalid_email), waitForToast());
        type(screen, R.id.edit_text_email, "ukjent@example.no");
        screen.findViewById(R.id.button_send).performClick();
        assertEquals(app().getString(R.string.error_code_ERR_ID), waitForToast());
        // An unknown address shows the ERR_ID text and keeps the screen open. A known one shows
        // the success toast and then closes it.
        assertFalse(screen.isFinishing());

        type(screen, R.id.edit_text_email, EMAIL);
        screen.findViewById(R.id.button_send).performClick();
        assertEquals(app().getString(R.string.text_restore_succesfull), waitForToast());
        Host.waitUntil("the screen to close", screen::isFinishing);
    }

    @Test
    public void profileShowsTheStoredMemberOrCloses() throws Exception {
        // With no stored member, the profile screen finishes as soon as it opens.
        assertTrue(open(UserViewScreen.class).isFinishing());

        login(EMAIL, PASSWORD);
        UserViewScreen profile = open(UserViewScreen.class);
        assertEquals("Kari Nordmann", text(profile, R.id.user_name));
        assertEquals(EMAIL, text(profile, R.id.user_email));
        assertEquals("0150", text(profile, R.id.user_zip));
        assertEquals("15.03.1990", text(profile, R.id.user_birthday));
        profile.findViewById(R.id.user_change_profile_link).performClick();
        // The change-profile link opens read_more_url by its data string.
        assertEquals(app().getString(R.string.read_more_url), nextStarted(profile).getDataString());
    }
}
