/*
 * Collects registration details in a form, checks them locally, and sends them to the web service
 * in a background RegisterTask. The birthday is filled only through a date picker, whose choice is
 * kept both as formatted text and as a Date field; the Date is what the request sends. Info and
 * date dialogs use the managed showDialog, onCreateDialog and onPrepareDialog cycle. On success
 * the user and stores are saved as in login, RESULT_OK is set and the screen is left, which
 * UserPageScreen handles in onActivityResult.
 */
package no.jalrobex.gsport.view.screens;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.HolderUserAndStores;
import no.jalrobex.gsport.logic.GSportApplication;
import no.jalrobex.gsport.logic.NotificationsAlarm;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.ResponseErrorType;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;
import no.jalrobex.gsport.utilities.CommonUtils;
import no.jalrobex.gsport.utilities.Constants;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.utilities.Validators;
import no.jalrobex.gsport.view.screens.base.ActivityBase;

public class UserRegisterScreen extends ActivityBase implements
		View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, DatePickerDialog.OnDateSetListener {
	
	/**
	 * Managed dialog ids for the date picker and the two info dialogs, dispatched in
	 * onCreateDialog.
	 */
	private static final int DIALOG_ID_BIRTHDAY_EDIT = 14002;
	private static final int DIALOG_ID_ZIPCODE_INFO = 14003;
	private static final int DIALOG_ID_BIRTHDAY_INFO = 14004;

	private EditText nameEditText, emailEditText,
	passwordEditText, passwordConfirmEditText,
	postnumberEditText, birthdayEditText;
	private CheckBox newslettersCheckBox;

    private InputMethodManager inputMethodManager;

	/**
	 * Set only in onDateSet; this value, not the birthday text, is passed to RegisterTask.
	 */
	private Date birthdayDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		setTitle(R.string.title_register_screen);
		
        displayBackButton();
        
        setContentView(R.layout.user_register_screen);
        TypefaceUtils.setTypefaces(this);
        
        // field references
        nameEditText = (EditText) findViewById(R.id.edit_text_name);
        emailEditText = (EditText) findViewById(R.id.edit_text_email);
        passwordEditText = (EditText)findViewById(R.id.edit_text_password_pick);
        passwordConfirmEditText  = (EditText)findViewById(R.id.edit_text_password_confirm);
        postnumberEditText = (EditText) findViewById(R.id.edit_text_postnumber);
        birthdayEditText = (EditText) findViewById(R.id.edit_text_birthday);
        newslettersCheckBox = (CheckBox) findViewById(R.id.checkbox_receive_newsletter);

        // Tapping the birthday field opens the date picker rather than accepting typed text.
        birthdayEditText.setOnClickListener(this);
        
        // focus changes
        nameEditText.setOnFocusChangeListener(this);
        emailEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        passwordConfirmEditText.setOnFocusChangeListener(this);
        postnumberEditText.setOnFocusChangeListener(this);
        birthdayEditText.setOnFocusChangeListener(this);
        
        // The postnumber field's editor action moves on to the birthday picker.
        postnumberEditText.setOnEditorActionListener(this);
        
        // button listeners
        findViewById(R.id.button_postnumber_info).setOnClickListener(this);
        findViewById(R.id.button_birthday_info).setOnClickListener(this);
        findViewById(R.id.button_register).setOnClickListener(this);
        findViewById(R.id.button_privacy).setOnClickListener(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Created once, starting on today's date; onPrepareDialog resets it each time it is shown.
		case DIALOG_ID_BIRTHDAY_EDIT:
			Calendar calendar = Calendar.getInstance();
			return new DatePickerDialog(
					UserRegisterScreen.this, 
					this, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		case DIALOG_ID_ZIPCODE_INFO:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_register_info_zipcode_title)
			.setMessage(R.string.dialog_register_info_zipcode_text)
			.setPositiveButton(R.string.button_ok, null)
			.create();
		case DIALOG_ID_BIRTHDAY_INFO:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_register_info_birthday_title)
			.setMessage(R.string.dialog_register_info_birthday_text)
			.setPositiveButton(R.string.button_ok, null)
			.create();
		}
		return super.onCreateDialog(id);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_ID_BIRTHDAY_EDIT:
			// Managed dialogs are reused, so without this reset the picker would reopen on the
			// date it last held rather than today.
			Calendar calendar = Calendar.getInstance();
			DatePickerDialog datepickerDialog = (DatePickerDialog) dialog;
			datepickerDialog.updateDate(
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}
	
	private void doRegister() {
		CommonUtils.hideSoftKeyboard(inputMethodManager,
				nameEditText, emailEditText,
				passwordEditText, postnumberEditText,
				birthdayEditText);
		
		String name = nameEditText.getText().toString();
		String email = emailEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		String passwordConfirm = passwordConfirmEditText.getText().toString();
		String postNumber = postnumberEditText.getText().toString();
		String birthday = birthdayEditText.getText().toString();
		newslettersCheckBox.isChecked();
		
		// Checks stop at the first failure with a toast: all six texts non-empty, then email
		// format, then password match. The match uses equals, so case and every character count.
		if (!CommonUtils.checkNullOrEmptyStrings(name, email, password, passwordConfirm, postNumber, birthday)) {
			CommonUtils.showToast(this, getString(R.string.validation_all_fields_required));
			return;
		}
		
		if (!Validators.isValidEmail(email)) {
			CommonUtils.showToast(this, getString(R.string.validation_invalid_email));
			return;
		}
		
		if (!password.equals(passwordConfirm)) {
			CommonUtils.showToast(this, getString(R.string.validation_passwords_not_match));
			return;
		}
		
		// Sends birthdayDate, the Date from the picker, rather than the text field.
		new RegisterTask(email, password, name, postNumber, birthdayDate).exec();
	}

    private class RegisterTask extends ProgressLoadingTask {

        /**
         * Values are copied in at construction and read on the background thread.
         */
        private String mEmail;
        private String mPassword;
        private String mName;
        private String mZip;
        private Date mBirthday;

        RegisterTask(String email, String password, String name, String zip, Date birthday) {
            this.mEmail = email;
            this.mPassword = password;
            this.mName = name;
            this.mZip = zip;
            this.mBirthday = birthday;
        }

        @Override
        protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
            HolderUserAndStores holder = WebServiceHelper.getInstance().register(
                    mEmail, mPassword, mName, mZip, mBirthday);
            Preferences.get().saveUser(holder.user);
            DAO.getInstance().replaceUserStores(getDbHelperInThread(), holder.stores);
            GSportApplication.setPushStores(holder.stores);
        }

        @Override
        protected void onSuccess() {
            super.onSuccess();
            NotificationsAlarm.startNotifications(UserRegisterScreen.this);
            setResult(RESULT_OK);
            UserRegisterScreen.this.onBackPressed();
        }

        @Override
        protected String getMessageByErrorType(ResponseErrorType type, Context context) {
            if (type == ResponseErrorType.ERR_INVALID_PSW) {
                return context.getString(R.string.error_code_ERR_INVALID_PSW_REG);
            }
            return super.getMessageByErrorType(type, context);
        }

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_register:
			doRegister();
			break;
		case R.id.button_postnumber_info:			
			showDialog(DIALOG_ID_ZIPCODE_INFO);			
			break;
		case R.id.edit_text_birthday:
			showDialog(DIALOG_ID_BIRTHDAY_EDIT);
			break;
		case R.id.button_birthday_info:
			showDialog(DIALOG_ID_BIRTHDAY_INFO);
			break;
		case R.id.button_privacy:
			// Opens the privacy page in WebViewScreen, passing the title and URL as string extras.
			Intent privacyIntent = new Intent(this, WebViewScreen.class);
			privacyIntent.putExtra("extra_param_title", getString(R.string.title_privacy_screen));
			privacyIntent.putExtra("extra_param_url", getString(R.string.privacy_url));
			startActivityFromBottom(privacyIntent);
			break;
		}		
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When a field loses focus, surrounding whitespace is trimmed and the text is scrolled
		// back to its start.
		if (!hasFocus) {
			EditText editText = (EditText) v;
			String text = editText.getText().toString();
			editText.setText(text.trim());
			editText.scrollTo(0, 0);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		CommonUtils.hideSoftKeyboard(inputMethodManager, v);

		birthdayEditText.performClick();

		return true;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based like Calendar.MONTH, so 0 means January. The Calendar keeps
		// the current time of day, so birthdayDate carries that time too.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);

		// The display text uses the shared formatter; the Date itself is kept separately for the
		// request.
		String birthDateString = Constants.USER_BIRTH_DATE_FORMATTER.format(calendar.getTime());		
		birthdayEditText.setText(birthDateString);
		birthdayDate = calendar.getTime();
		
		// Keeps the picker's displayed date in line with the value just stored.
		view.updateDate(year, monthOfYear, dayOfMonth);
		
	}
}
