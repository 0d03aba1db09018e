/*
 * Gathers app-wide constants: intent-extra keys prefixed with the package name, one shared
 * formatter for birth dates written as two-digit day, two-digit month and four-digit year, and
 * MIME type strings for SMS and email.
 */
package no.jalrobex.gsport.utilities;

import java.text.SimpleDateFormat;

public class Constants {
    public static final String EXTRA_PARAM_GOTO_BIRTHDAY_COUPON = "no.jalrobex.gsport:extra_param_goto_birthday_coupon";
    public static final String EXTRA_PARAM_COUPON = "no.jalrobex.gsport:extra_param_coupon";
    public static final String EXTRA_PARAM_TIP = "no.jalrobex.gsport:extra_param_tip";

    public static final SimpleDateFormat USER_BIRTH_DATE_FORMATTER = new SimpleDateFormat("dd.MM.yyyy");

    public static final String MIME_TYPE_SMS = "vnd.android-dir/mms-sms";
    public static final String MIME_TYPE_EMAIL = "message/rfc822";
}
