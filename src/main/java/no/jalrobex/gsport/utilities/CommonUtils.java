/*
 * Gathers small Android helpers: starting e-mail and URL activities without crashing when no app
 * handles them, checking strings for content, showing a short toast and hiding the soft keyboard.
 */
package no.jalrobex.gsport.utilities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class CommonUtils {

    public static void startEmailActivity(Context context, String email, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(Constants.MIME_TYPE_EMAIL);
        // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(context, intent);
    }

    public static void openUrl(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void startActivity(Context context, Intent intent) {
        try {
            // When no app can handle the intent, the stack trace is printed and the call returns
            // with nothing shown.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true when every string is filled, false when any is null or empty
     */
    public static boolean checkNullOrEmptyStrings(String... strings) {
        // With no arguments the loop never runs and the result is true.
        for (String s : strings) {
            if (s == null || s.length() == 0)
                return false;
        }
        return true;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void hideSoftKeyboard(InputMethodManager imm, View... views) {
        for (View view : views) {
            // Each view is passed to the keyboard by its own window token, one hide request per
            // view.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
