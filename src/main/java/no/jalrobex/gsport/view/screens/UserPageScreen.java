/*
 * Shows either a login form or the signed-in user's page in one activity, chosen in onCreate by
 * whether Preferences holds a saved user. Both layouts are inflated lazily, kept in fields, and
 * swapped as the content view. Login and logout run as ProgressLoadingTask subclasses whose
 * background work updates Preferences, the DAO user stores and the application's push stores. When
 * a task finishes, the activity relaunches itself so onCreate reads the stored user again.
 * Registration is handed to UserRegisterScreen, and a successful result relaunches this screen
 * with an extra that opens a success dialog.
 */
package no.jalrobex.gsport.view.screens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.azcltd.fluffyimageloader.ImagesLoader;

import java.io.IOException;
import java.sql.SQLException;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.HolderUserAndStores;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.logic.GSportApplication;
import no.jalrobex.gsport.logic.NotificationsAlarm;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;
import no.jalrobex.gsport.utilities.CommonUtils;
import no.jalrobex.gsport.utilities.CustomTypefaceSpan;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.utilities.Validators;
import no.jalrobex.gsport.view.screens.base.ActivityBase;

public class UserPageScreen extends ActivityBase implements
		View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    /**
     * Intent extra read in onCreate; only onActivityResult sets it to true, after a successful
     * registration.
     */
    private static final String EXTRA_SHOW_REG_DIALOG = "extra_show_reg_dialog";

	/**
	 * Managed-dialog id for the registration success message, handled in onCreateDialog.
	 */
	private static final int DIALOG_ID_SUCCESSFULLY_REGISTERED = 14001;
    /**
     * Request code passed when starting UserRegisterScreen and matched in onActivityResult.
     */
    private static final int REGISTER_REQUEST_CODE = 13001;

	/**
	 * Each layout is inflated at most once per activity instance and then reused; each field stays
	 * null until that layout is first shown.
	 */
	private View loginScreen = null;
	private View myPageScreen = null;
	
	/**
	 * Signed-in user read from Preferences in onCreate; null selects the login form, and
	 * LogoutTask also sets it back to null.
	 */
	private User user;
	
	private TextView userNameTextView;
	private TextView userNumberTextView;
	private ImageView userBarcodeImageView;
	
	private EditText emailEditText, passwordEditText;
	private LayoutInflater layoutInflater;
	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		layoutInflater = getLayoutInflater();
		
		setTitle(R.string.title_my_page_screen);
		
		displayCloseButton();
		displayLeftButton(R.drawable.navigation_bar_logo, null);		
		
		// The stored user decides which layout this instance shows, so relaunching the activity is
		// how the screen refreshes after login or logout.
		user = Preferences.get().getUser();
		
		if (user == null) {
			showLoginScreen();
		} else {
			showMyPageScreen();
		}

        boolean isShowRegDialog = getIntent().getBooleanExtra(EXTRA_SHOW_REG_DIALOG, false);
        if (isShowRegDialog) {
            showDialog(DIALOG_ID_SUCCESSFULLY_REGISTERED);
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from UserRegisterScreen counts. By then RegisterTask has saved
        // the user, so the fresh instance opens on the user page and the extra makes it show the
        // success dialog. Finishing this instance removes the login form that would otherwise stay
        // behind it.
        if ((REGISTER_REQUEST_CODE == requestCode) && (RESULT_OK == resultCode)) {
            Intent intent = new Intent(UserPageScreen.this, UserPageScreen.class);
            intent.putExtra(EXTRA_SHOW_REG_DIALOG, true);
            startActivity(intent);
            finish();

        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        // The managed dialog mechanism builds this once per id; the close button only dismisses
        // it.
        case DIALOG_ID_SUCCESSFULLY_REGISTERED:
            return new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_success_register_title)
            .setMessage(R.string.dialog_success_register_text)
            .setPositiveButton(R.string.button_close, null)
            .create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * Starts a new instance and finishes this one, so onCreate runs again and picks the layout
     * from whatever user is now stored.
     */
    private void restartActivity() {
		startActivityFromBottom(new Intent(this,UserPageScreen.class));
		finish();		
	}
	
	@SuppressLint("InflateParams") private void showLoginScreen() {
		// Views and listeners are wired only on first show; later calls reuse them.
		if (loginScreen == null) {
			loginScreen = layoutInflater.inflate(R.layout.user_login_screen, null);
			
			emailEditText = (EditText) loginScreen.findViewById(R.id.edit_text_email);
			passwordEditText = (EditText)loginScreen.findViewById(R.id.edit_text_password);
			
			emailEditText.setOnFocusChangeListener(this);
			passwordEditText.setOnFocusChangeListener(this);
			passwordEditText.setOnEditorActionListener(this);
			
			loginScreen.findViewById(R.id.button_login).setOnClickListener(this);
			loginScreen.findViewById(R.id.button_forgot_password).setOnClickListener(this);
			loginScreen.findViewById(R.id.button_register).setOnClickListener(this);
		}
		
		// Both fields are cleared every time the form is shown, so earlier input does not linger.
		emailEditText.setText("");
		passwordEditText.setText("");
		
		// Detaches the other layout before setting this one as the content.
		removeContentView(myPageScreen);
		setContentView(loginScreen);
		// Called after setContentView so the fonts reach the layout that was just attached.
		TypefaceUtils.setTypefaces(this);
	}
	
	@SuppressLint("InflateParams") private void showMyPageScreen() {
	    if (myPageScreen == null) {
	        myPageScreen = layoutInflater.inflate(R.layout.user_page_screen, null);
	
	        userNameTextView = (TextView) myPageScreen.findViewById(R.id.text_user_name);
	        userNumberTextView = (TextView) myPageScreen.findViewById(R.id.text_user_number);
	        userBarcodeImageView = (ImageView) myPageScreen.findViewById(R.id.image_barcode);
	
	        myPageScreen.findViewById(R.id.button_logout).setOnClickListener(this);
	        myPageScreen.findViewById(R.id.button_your_stores).setOnClickListener(this);
	        myPageScreen.findViewById(R.id.button_view_profile).setOnClickListener(this);
	    }

		// Without a user, the page views keep whatever they held before.
		if (user != null) {
		    userNameTextView.setText(getString(R.string.text_my_page_welcome, user.getName()));

            // A bold white span runs from character index 11 to the end of the formatted welcome
            // text, so the text must be Spannable and at least 11 characters long.
            CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan(TypefaceUtils.GSportTypeface.GST_BOLD.getTypeface(getAssets()), Color.parseColor("#FFFFFF"));
            ((Spannable)userNameTextView.getText()).setSpan(customTypefaceSpan, 11, userNameTextView.getText().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            userNumberTextView.setText(user.getId());

            // The image loader fetches the barcode from the user's URL into the view.
            ImagesLoader.get().loadImage(userBarcodeImageView, user.getBarCodeUrl());
		}

	    removeContentView(loginScreen);
		setContentView(myPageScreen);
		TypefaceUtils.setTypefaces(this);
	}
	
	/**
	 * Checks run in order and stop at the first failure with a toast: both fields must be
	 * non-empty, then the email must be well formed. Only after both pass does the network task
	 * start.
	 */
	private void doLogin() {
		CommonUtils.hideSoftKeyboard(inputMethodManager, emailEditText, passwordEditText);
		
		String email = emailEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		
		if (!CommonUtils.checkNullOrEmptyStrings(email, password)) {
			CommonUtils.showToast(this, getString(R.string.validation_all_fields_required));
			return;
		}
		
		if (!Validators.isValidEmail(email)) {
			CommonUtils.showToast(this, getString(R.string.validation_invalid_email));
			return;
		}

        new LoginTask(email, password).exec();
	}

	/**
	 * Holds copies of the credentials taken at construction; the background thread reads these
	 * rather than the views.
	 */
	private class LoginTask extends ProgressLoadingTask {

	    private String mEmail;
        private String mPassword;

        LoginTask(String email, String password) {
	        this.mEmail = email;
	        this.mPassword = password;
        }

        @Override
        protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
            HolderUserAndStores holder = WebServiceHelper.getInstance().login(mEmail, mPassword);
            Preferences.get().saveUser(holder.user);
            DAO.getInstance().replaceUserStores(getDbHelperInThread(), holder.stores);
            GSportApplication.setPushStores(holder.stores);
        }

        @Override
        protected void onSuccess() {
	        super.onSuccess();
            NotificationsAlarm.startNotifications(UserPageScreen.this);
	        restartActivity();
        }

    }

	private void doLogout() {
        new LogoutTask().exec();
	}

    private class LogoutTask extends ProgressLoadingTask {

        @Override
        protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
            NotificationsAlarm.removeNotification(UserPageScreen.this, user);
            Preferences.get().removeUser();
            user = null;
            NotificationsAlarm.startNotifications(UserPageScreen.this);
            DAO.getInstance().removeAllCoupons(getDbHelperInThread());
            DAO.getInstance().replaceUserStores(getDbHelperInThread(), null);
            GSportApplication.setPushStores(null);
        }

	    @Override
	    protected void onSuccess() {
		    super.onSuccess();
            restartActivity();
	    }

        @Override
        protected void onError() {
	        super.onError();
	        restartActivity();
        }
    }

	@Override
	public void onClick(View v) {
		// Ids from both layouts share this handler; only views of the currently attached layout
		// can be clicked.
		switch (v.getId()) {
			case R.id.button_login : {
			    doLogin();
				break;
			}
			case R.id.button_forgot_password : {
				startActivityFromBottom(new Intent(this, UserForgotPasswordScreen.class));
				break;
			}
			case R.id.button_register : {
                // Started with a request code so that onActivityResult can react to a successful
                // registration.
                startActivityFromRight(new Intent(this, UserRegisterScreen.class), REGISTER_REQUEST_CODE);
				break;
			}
			case R.id.button_logout : {
			    doLogout();
				break;
			}
			case R.id.button_your_stores : {
				startActivityFromRight(new Intent(this, UserStoresScreen.class));
				break;
			}
			case R.id.button_view_profile : {
				startActivityFromRight(new Intent(this, UserViewScreen.class));
				break;
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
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
		
		doLogin();
		
		return true;
	}
}
