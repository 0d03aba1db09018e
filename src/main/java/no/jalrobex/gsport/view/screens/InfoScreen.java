/*
 * Settings and information screen. Buttons open a feedback email, a privacy page in WebViewScreen
 * and two external links, and two toggles hold the sound and push preferences. The toggles are set
 * from the stored values when the screen is created, and each change is written back at once
 * through onCheckedChanged.
 */
package no.jalrobex.gsport.view.screens;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.logic.GSportApplication;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.utilities.CommonUtils;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.view.screens.base.ActivityBase;

public class InfoScreen extends ActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_info_screen);
		displayCloseButton();

		setContentView(R.layout.info_screen);
		TypefaceUtils.setTypefaces(this);

		findViewById(R.id.button_feedback).setOnClickListener(this);
		findViewById(R.id.button_privacy).setOnClickListener(this);
		findViewById(R.id.renteto_link).setOnClickListener(this);
		findViewById(R.id.oculos_link).setOnClickListener(this);

		ToggleButton soundButton = (ToggleButton) findViewById(R.id.toggle_sound_button);
		// setChecked runs before the listener is attached, so loading the stored value does not
		// write it back through onCheckedChanged.
		soundButton.setChecked(Preferences.get().isSoundEnabled());
		soundButton.setOnCheckedChangeListener(this);

		ToggleButton pushButton = (ToggleButton) findViewById(R.id.toggle_push_button);
		pushButton.setChecked(GSportApplication.isPushEnabled());
		pushButton.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_feedback:
			String feedbackEmail = getString(R.string.feedback_email);
			// The subject gets the app name, version, device model and Android release appended,
			// so feedback mail names the build and device.
			String feedbackSubject = getString(R.string.title_email_feedback) + getSubjectSuffix();
			CommonUtils.startEmailActivity(this, feedbackEmail, feedbackSubject, "");
			break;

		case R.id.button_privacy:
			Intent privacyIntent = new Intent(this, WebViewScreen.class);
			// Extras use literal key strings, which WebViewScreen must read with the same keys.
			privacyIntent.putExtra("extra_param_title", getString(R.string.title_privacy_screen));
			privacyIntent.putExtra("extra_param_url", getString(R.string.privacy_url));
			startActivityFromBottom(privacyIntent);
			break;

		case R.id.renteto_link:
			CommonUtils.openUrl(this, getString(R.string.renteto_url));
			break;

		case R.id.oculos_link:
			CommonUtils.openUrl(this, getString(R.string.oculos_url));
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.toggle_sound_button:
			Preferences.get().setSoundEnabled(isChecked);
			break;

		case R.id.toggle_push_button:
			GSportApplication.setPushEnabled(isChecked);
			break;
		}
	}

	private String getSubjectSuffix() {
		StringBuilder builder = new StringBuilder();
		builder.append(" ").append(getString(R.string.app_name));

		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, the version part is left out and the rest of the
			// subject is still built.
			builder.append(" v").append(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		builder.append(" ").append(Build.MODEL);
		builder.append(" Android ").append(Build.VERSION.RELEASE);

		return builder.toString();
	}
}
