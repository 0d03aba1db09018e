package no.jalrobex.gsport.logic.ws;

import no.jalrobex.gsport.R;

/**
 * Maps server error codes to string resources; -1 means no message to show.
 */
public enum ResponseErrorType {
	OK("OK", -1), // no error, no message
	ERR_ID("ERR-ID", R.string.error_code_ERR_ID), // General identify error code
	ERR_CRED("ERR-CRED", R.string.error_code_ERR_CRED), // General credential error/ also used in mobile app
	ERR_PROC("ERR-PROC", R.string.error_code_ERR_PROC), // Error processing request
	ERR_NO_EMAIL("ERR-NO-EMAIL", R.string.error_code_ERR_NO_EMAIL), // Missing email address
	ERR_NO_PSW("ERR-NO-PSW", R.string.error_code_ERR_NO_PSW), // Missing password
	ERR_NO_NAME("ERR-NO-NAME", R.string.error_code_ERR_NO_NAME), // Missing last-name
	ERR_NO_ZIP("ERR-NO-ZIP", R.string.error_code_ERR_NO_ZIP), // Missing zipcode value
	ERR_NO_BDATE("ERR-NO-BDATE", R.string.error_code_ERR_NO_BDATE), // Birthdate missing
	/**
	 * The INVALID_STORE and NO_STORE resource ids are crossed relative to the names; the text
	 * shown comes from the id given here.
	 */
	ERR_INVALID_STORE("ERR-INVALID-STORE", R.string.error_code_ERR_NO_STORE), // Missing storeid
	ERR_INVALID_EMAIL("ERR-INVALID-EMAIL", R.string.error_code_ERR_INVALID_EMAIL), // email invalid
	ERR_INVALID_PSW("ERR-INVALID-PSW", R.string.error_code_ERR_INVALID_PSW), // Password invalid
	ERR_INVALID_ZIP("ERR-INVALID-ZIP", R.string.error_code_ERR_INVALID_ZIP), // Zipcode invalid
	ERR_INVALID_BDATE("ERR-INVALID-BDATE", R.string.error_code_ERR_INVALID_BDATE), // Birthdate invalid
	ERR_NO_STORE("ERR-NO-STORE", R.string.error_code_ERR_INVALID_STORE), // Invalid storeid
	ERR_USER_EXIST("ERR-USER-EXIST", R.string.error_code_ERR_USER_EXIST); // User already exists

	private String mName;
	private int mResMessage; // resource id for the displayed string or -1

	private ResponseErrorType(String name, int resMessage) {
		mName = name;
		mResMessage = resMessage;
	}

	public int getResMessage() {
		return mResMessage;
	}

	/**
	 * Exact, case-sensitive match on the server code; returns null for null or an unknown code.
	 */
	public static ResponseErrorType find(String name) {
		ResponseErrorType result = null;

		if (name != null) {
			for (ResponseErrorType t : values()) {
				if (t.mName.equals(name)) {
					result = t;
					break;
				}
			}
		}

		return result;
	}
}
