package no.jalrobex.gsport.utilities;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.jalrobex.gsport.R;

public class DateUtils {
	
	/**
	 * Creates a date formatter that uses localized month names and week day labels.
	 * 
	 * @param context a context instance.
	 * @param fmt the date format.
	 * @return a date formatter instance.
	 */
	public static SimpleDateFormat getDateFormatter(Context context, String fmt) {
		// Month and weekday names come from app string arrays rather than the device locale. The
		// arrays must follow DateFormatSymbols indexing; weekdays there start at index 1.
		DateFormatSymbols symbols = new DateFormatSymbols();
		symbols.setMonths(context.getResources().getStringArray(R.array.months));
		symbols.setShortMonths(context.getResources().getStringArray(R.array.months_short));
		symbols.setWeekdays(context.getResources().getStringArray(R.array.days_of_week));		
		symbols.setShortWeekdays(context.getResources().getStringArray(R.array.days_of_week_short));	
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		sdf.setDateFormatSymbols(symbols);
		return sdf;
	}
	
	/**
	 * Returns null for null input and for unparseable text. A parse failure is only printed, never
	 * thrown.
	 */
	public static Date parse(SimpleDateFormat sdf, String strDate) {
		Date date = null;
		if(strDate != null) {
			try {
				date = sdf.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return date;
	}
}
