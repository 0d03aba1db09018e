/*
 * Wraps the Facebook SDK: one lazily created client, built from the app id string resource, is
 * reused across calls. updateStatus fills a feed-dialog bundle and opens that dialog through the
 * client, and isPosted checks the result bundle for a post id.
 */
package no.jalrobex.gsport.utilities;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.Facebook;

import no.jalrobex.gsport.R;

public class FacebookHelper {

	private static Facebook sFacebook;
	
	public static Facebook getFacebook(Context context) {
		if(sFacebook == null) {
			sFacebook = new Facebook(context.getString(R.string.facebook_app_id));
		}
		
		return sFacebook;
	}
	
	public static void updateStatus(Context context, Facebook.DialogListener dialogListener, String name, String link, String caption, String description, String image) {
        Bundle params = new Bundle();
        params.putString("name", name);
        // Only the link is left out of the bundle when null; the other fields are put even when
        // they are null.
        if(link != null)
        	params.putString("link", link);
        params.putString("caption", caption);      
        params.putString("description", description);
        params.putString("picture", image);

        Facebook facebook = getFacebook(context);
		facebook.dialog(context, "feed", params, dialogListener);
	}
	
	public static boolean isPosted(Bundle values) {
		return values.getString("post_id") != null;
	}
	
}
