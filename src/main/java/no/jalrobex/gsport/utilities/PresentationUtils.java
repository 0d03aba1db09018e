/*
 * Turns raw values into display text: distances in metres or kilometres, tip dates with localized
 * weekday and month names, and coupon validity periods worded by coupon type. Each date formatter
 * is built through DateUtils on first use and cached in a static field, so later calls reuse the
 * labels read from the first context passed in.
 */
package no.jalrobex.gsport.utilities;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Coupon;

public class PresentationUtils {
	
	private static final DecimalFormat DISTANCE_FORMATTER;
	private static SimpleDateFormat sTipDateFormatter;
	private static SimpleDateFormat sCouponDateFormatterRegularTime;
	private static SimpleDateFormat sCouponDateFormatterRegularDate;
	private static SimpleDateFormat sCouponDateFormatterWelcome;
	
	static {
		// The decimal separator is fixed to a dot whatever the device locale is.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		DISTANCE_FORMATTER = new DecimalFormat("###.0", symbols);
	}
	
	public static String formatDistance(int distance) {
		// Below 1000 the value is shown as whole metres with a trailing space, so 850 gives "850 m
		// ". From 1000 up it is converted to kilometres with one decimal, so 1500 gives "1.5 km".
		return distance < 1000 ? distance + " m " : DISTANCE_FORMATTER.format(distance / 1000f) + " km";
	}
	
	public static String formatTipDate(Context context, Date createDate) {
		if (sTipDateFormatter == null) {
			sTipDateFormatter = DateUtils.getDateFormatter(context, "EEEE dd.MM.yyyy");
		}
		
		return sTipDateFormatter.format(createDate);
	}
	
	public static String formatCouponValidity(Context context, Coupon coupon) {
		// A null coupon or type gives an empty string, and so does any type the switch does not
		// handle, because nothing is appended.
		if(coupon == null || coupon.getType() == null)
			return "";
		
		StringBuilder sb = new StringBuilder();
		Date startDate = coupon.getStartDate();
		Date stopDate = coupon.getStopDate();
		
		switch(coupon.getType()) {
		case REGULAR:
		case NEAREST:
			// Regular and nearest coupons need both dates; if either is missing, the result is an
			// empty string.
			if(startDate == null || stopDate == null)
				return "";
			
			if(sCouponDateFormatterRegularTime == null) {
				sCouponDateFormatterRegularTime = DateUtils.getDateFormatter(context, "'kl.'HH:mm");
			}
			
			if(sCouponDateFormatterRegularDate == null) {
				sCouponDateFormatterRegularDate = DateUtils.getDateFormatter(context, "dd.MM.yy");
			}
			
			// Day-of-year and year are compared to decide the form. The text is the start date and
			// time, then the "to" text, then the end date only when the coupon ends on another
			// calendar day, and then the end time.
			Calendar cal = Calendar.getInstance();
			cal.setTime(startDate);
			int sday = cal.get(Calendar.DAY_OF_YEAR);
			int syear = cal.get(Calendar.YEAR);
			cal.setTime(stopDate);
			int eday = cal.get(Calendar.DAY_OF_YEAR);
			int eyear = cal.get(Calendar.YEAR);
			
			sb.append(context.getString(R.string.text_coupon_validity_regular)).append(' ');
			sb.append(sCouponDateFormatterRegularDate.format(startDate)).append(' ').append(sCouponDateFormatterRegularTime.format(startDate));
			sb.append(' ').append(context.getString(R.string.text_to)).append(' ');

			// If coupon stops in another day, append the end date.
			// Else only append the end time.
			if(sday != eday || syear != eyear) {
				sb.append(sCouponDateFormatterRegularDate.format(stopDate)).append(' ');
			}
			
			sb.append(sCouponDateFormatterRegularTime.format(stopDate));
			break;
		case WELCOME:
			if(startDate == null || stopDate == null)
				return "";
			
			if(sCouponDateFormatterWelcome == null) {
				sCouponDateFormatterWelcome = DateUtils.getDateFormatter(context, "dd.MMMM");
			}
			sb.append(context.getString(R.string.text_coupon_validity_welcome));
			// Month names from the localized arrays are lower-cased. No space is appended after
			// the welcome text, so any separator has to come from the resource string.
			sb.append(sCouponDateFormatterWelcome.format(startDate).toLowerCase());
			sb.append(" - ").append(sCouponDateFormatterWelcome.format(stopDate).toLowerCase());
			break;
		case BIRTHDAY:
			// Birthday coupons get fixed text and need no dates.
			sb.append(context.getString(R.string.text_coupon_validity_birthday));
			break;
		}
		
		return sb.toString();
	}
}
