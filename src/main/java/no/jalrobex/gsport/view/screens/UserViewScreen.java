/*
 * Shows the saved user's name, email, zip and, when set, birthday, and closes at once if no user
 * is stored. The profile link opens an external web page.
 */
package no.jalrobex.gsport.view.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.utilities.CommonUtils;
import no.jalrobex.gsport.utilities.Constants;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.view.screens.base.ActivityBase;

public class UserViewScreen extends ActivityBase {

	/**
	 * Called when the activity is first created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_user_view_profile_screen);
		displayBackButton();
		setContentView(R.layout.user_view_screen);
		TypefaceUtils.setTypefaces(this);

		User user = Preferences.get().getUser();
		// With no saved user there is nothing to show, so the screen closes right after its layout
		// is set.
		if (user == null) {
			finish();
		} else {
			((TextView) findViewById(R.id.user_name)).setText(user.getName());
			((TextView) findViewById(R.id.user_email)).setText(user.getEmail());
			((TextView) findViewById(R.id.user_zip)).setText(user.getZip());
			// The birthday is optional; when it is null the field keeps the text the layout gives
			// it.
			if (user.getBirthday() != null)
				((TextView) findViewById(R.id.user_birthday)).setText(Constants.USER_BIRTH_DATE_FORMATTER.format(user
						.getBirthday()));

			TextView link = ((TextView) findViewById(R.id.user_change_profile_link));
			link.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Profile changes go to a web page from the read_more_url resource, not to an
					// in-app screen.
					CommonUtils.openUrl(UserViewScreen.this, getString(R.string.read_more_url));
				}
			});
		}
	}
}
