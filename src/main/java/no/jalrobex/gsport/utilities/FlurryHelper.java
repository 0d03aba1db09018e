/*
 * Sends analytics to Flurry: it defines named event, parameter and value constants, turns
 * alternating key and value arguments into a parameter map for each event, and sets or resets the
 * user's age from a birth date.
 */
package no.jalrobex.gsport.utilities;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {

	public static final String EVENT_GDEAL_OPENED = "GDEAL SCREEN OPENED";
	public static final String EVENT_COUPON_REDEEMED = "COUPON REDEEMED";
	public static final String EVENT_NEAR_YOU_OPENED = "NEAR YOU SCREEN OPENED";
	public static final String EVENT_STORE_FINDER_OPENED = "STORE FINDER SCREEN OPENED";
	public static final String EVENT_STORE_DETAILS_SCREEN_OPENED = "STORE DETAILS SCREEN OPENED";
	public static final String EVENT_TIPS_ARCHIVE_OPENED = "TIPS ARCHIVE SCREEN OPENED";
	public static final String EVENT_TIP_SHARED = "TIPS SHARED";
	public static final String EVENT_TIP_OPENED = "TIP SCREEN OPENED";
	
	public static final String PARAM_TIP_ID = "TIP ID";
	public static final String PARAM_STORE_ID = "STORE ID";
	public static final String PARAM_COUPON_ID = "COUPON ID";
	public static final String PARAM_MEDIA = "MEDIA";
	
	public static final String VALUE_SMS = "SMS";
	public static final String VALUE_EMAIL = "EMAIL";
	public static final String VALUE_FACEBOOK = "FACEBOOK";
	
	public static void log(String event, Object... parameters) {
		// The map stays null when no arguments are given, so the event is logged without
		// parameters.
		Map<String, String> params = null;
		if(parameters != null && parameters.length > 0) {
			params = new HashMap<String, String>();
			// Arguments are read in pairs, and a trailing unpaired key is dropped because count is
			// length / 2; for example, five arguments give two entries. String.valueOf turns a
			// null into "null", and a repeated key keeps its last value.
			for (int i = 0, count = parameters.length / 2; i < count; i++) {
				params.put(String.valueOf(parameters[2 * i]), String.valueOf(parameters[2 * i + 1]));
			}
		}
		
		if(params == null) {
			FlurryAgent.logEvent(event);
		} else {
			FlurryAgent.logEvent(event, params);
		}
	}
	
	/**
	 * Age uses only year and day-of-year: if the birth year is 30 years back, the birthday is day
	 * 200 and today is day 150, the age is 30 - 1 = 29. A null date leaves the age unchanged.
	 */
	public static void setAge(Date dob) {
		if(dob != null) {
			Calendar c = Calendar.getInstance();
			int currentYear = c.get(Calendar.YEAR);
			int curentDay = c.get(Calendar.DAY_OF_YEAR);
			
			c.setTime(dob);
			int yob = c.get(Calendar.YEAR);
			int dob_day = c.get(Calendar.DAY_OF_YEAR);			
			
			int age = currentYear - yob;
			// If we have not reached the birth day in the current year, 
			// we are a year younger than the difference between current year and yob.
			if(curentDay < dob_day)
				age--;
			
			FlurryAgent.setAge(age);
		}
	}
	
	/**
	 * Passing zero resets the age reported to Flurry.
	 */
	public static void clearAge() {
		FlurryAgent.setAge(0);
	}
}
