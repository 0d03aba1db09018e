/*
 * Takes an e-mail address, checks it locally, and only then asks the web service to restore the
 * password. onClick hides the keyboard, trims the input, and stops with a toast if it is empty or
 * malformed. A valid address starts a RestorePasswordTask; on success the task shows a
 * confirmation toast and leaves the screen.
 */
package no.jalrobex.gsport.view.screens;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.IOException;
import java.sql.SQLException;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;
import no.jalrobex.gsport.utilities.CommonUtils;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.utilities.Validators;
import no.jalrobex.gsport.view.screens.base.ActivityBase;

/**
 * Asks the member service to send the password to the given e-mail.
 */
public class UserForgotPasswordScreen extends ActivityBase implements View.OnClickListener {

    private EditText mEmailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_forgot_password_screen);
        displayCloseButton();
        setContentView(R.layout.user_forgot_password_screen);
        TypefaceUtils.setTypefaces(this);

        mEmailEditText = (EditText) findViewById(R.id.edit_text_email);
        findViewById(R.id.button_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before validation, so it also goes away when a check fails and a
        // toast is shown.
        CommonUtils.hideSoftKeyboard((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE), mEmailEditText);

        String email = mEmailEditText.getText().toString().trim();
        // The result is negated, so the toast comes when the call reports the trimmed address as
        // null or empty; "   " trims to "" and stops here.
        if (!CommonUtils.checkNullOrEmptyStrings(email)) {
            CommonUtils.showToast(this, getString(R.string.validation_all_fields_required));
            return;
        }
        // Runs only after the emptiness check, so the format check never sees an empty string.
        if (!Validators.isValidEmail(email)) {
            CommonUtils.showToast(this, getString(R.string.validation_invalid_email));
            return;
        }
        // Reached only when both checks pass; the task keeps its own copy of the address.
        new RestorePasswordTask(email).exec();
    }

    private class RestorePasswordTask extends ProgressLoadingTask {

        private final String mEmail;

        RestorePasswordTask(String email) {
            mEmail = email;
        }

        @Override
        protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
            WebServiceHelper.getInstance().restorePassword(mEmail);
        }

        @Override
        protected void onSuccess() {
            CommonUtils.showToast(UserForgotPasswordScreen.this, getString(R.string.text_restore_succesfull));
            // The screen closes only in onSuccess, after the request has returned.
            onBackPressed();
        }
    }
}
