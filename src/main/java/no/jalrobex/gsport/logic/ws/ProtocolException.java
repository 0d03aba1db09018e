/*
 * An IOException that carries an optional status code, message and ResponseErrorType; every public
 * constructor delegates to the private one, defaulting the missing parts to -1 or null.
 * ErrorHandlingTask catches it before plain IOException so it can read the status and error type
 * for its toast.
 */
package no.jalrobex.gsport.logic.ws;

import java.io.IOException;

public class ProtocolException extends IOException {

	private static final long serialVersionUID = 1L;

	private final int mStatus;
	private final String mMessage;
	private final ResponseErrorType mErrorType;

	public ProtocolException() {
		this(-1, null, null);
	}

	public ProtocolException(int status) {
		this(status, null, null);
	}

	public ProtocolException(String message) {
		this(-1, message, null);
	}

	public ProtocolException(ResponseErrorType errorType) {
		this(-1, null, errorType);
	}

	public ProtocolException(int status, String message) {
		this(status, message, null);
	}

	private ProtocolException(int status, String message, ResponseErrorType errorType) {
		super();
		mStatus = status;
		mMessage = message;
		mErrorType = errorType;
	}

	public int getStatus() {
		return mStatus;
	}

	@Override
	public String getMessage() {
		// Without an explicit message, the text comes from the status: -1 gives the generic
		// protocol text, while 404 gives "Server returned wrong status code: 404".
		return mMessage != null ? mMessage : (mStatus == -1 ? "Error in the transport protocol"
				: ("Server returned wrong status code: " + mStatus));
	}

	public ResponseErrorType getErrorType() {
		return mErrorType;
	}
}
