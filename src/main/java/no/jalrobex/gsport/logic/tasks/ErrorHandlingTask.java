package no.jalrobex.gsport.logic.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.logic.db.DbHelper;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.ResponseErrorType;
import no.jalrobex.gsport.utilities.AndroidSupportHelper;

/**
 * Runs doBackgroundTask off the main thread, turns its exceptions into flags, and on the main
 * thread calls onError or onSuccess, then onTaskEnded, then releases the helper.
 */
public abstract class ErrorHandlingTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = ErrorHandlingTask.class.getSimpleName();

	/**
	 * Held weakly so a pending task does not keep an activity alive; toasts are skipped once it is
	 * gone.
	 */
	private WeakReference<Context> mContextRef;
	private DbHelper mDbHelper;
	private boolean mIsProtocolError;
	private boolean mIsNoInternetError;
	private boolean mIsError;
	private boolean mIsSqlError;
	/**
	 * -1 means no HTTP status is known and no status is added to the message.
	 */
	private int mStatusCode = -1;
	private ResponseErrorType mErrorType;

	/**
	 * @param context
	 *            - This is a weak reference passed for showing toasts when the task encounters any error. This is
	 *            currently used also to open the DBHelper reference.
	 * @param isDbUsed
	 *            - set true if you need to retrieve the DBHelper instance for the task
	 */
	public ErrorHandlingTask(Context context, boolean isDbUsed) {
		mContextRef = new WeakReference<Context>(context);
		if (isDbUsed) {
			// Each getHelper call here is matched by one releaseHelper in releaseDbHelper.
			mDbHelper = OpenHelperManager.getHelper(context, DbHelper.class);
		}
	}

	/**
	 * This method returns the DBHelperInThread if it was initialized <b>Make sure not to use this method to get the
	 * DbHelper:</b> <br>
	 * - in the constructor <br>
	 * - in onPreExecute <br>
	 * - in onSuccess <br>
	 * - in onCancelled <br>
	 * - in onCanceled methods <br>
	 * 
	 * @return the DbHelper instance that is open per thread
	 */
	public DbHelper getDbHelperInThread() {
		return mDbHelper;
	}

	private void releaseDbHelper() {
		if (mDbHelper != null) {
			// Nulling the field makes a second call a no-op, so the helper is released at most
			// once per task.
			OpenHelperManager.releaseHelper();
			mDbHelper = null;
		}
	}

	@Override
	protected final Void doInBackground(Void... params) {
		try {
			doBackgroundTask();
		} catch (ProtocolException e) {
			Log.e(TAG, "ProtocolException", e);
			mIsProtocolError = true;
			mStatusCode = e.getStatus();
			mErrorType = e.getErrorType();
		} catch (IOException e) {
			Log.e(TAG, "IOException", e);
			mIsNoInternetError = true;
		} catch (SQLException e) {
			Log.e(TAG, "SQLException", e);
			mIsSqlError = true;
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
			mIsError = true;
		}

		return null;
	}

	protected abstract void doBackgroundTask() throws IOException, ProtocolException, SQLException;

	protected void onSuccess() {}

	/**
	 * Only the first matching flag is shown, in the order protocol, no internet, generic or SQL.
	 */
	protected void onError() {
		Context ctx = mContextRef.get();
		if (ctx != null) { // context may be null if the task was returning already when the new orientation occurred.
			if (mIsProtocolError) {
				String msg = null;
				if (mErrorType != null) {
					msg = getMessageByErrorType(mErrorType, ctx);
				}
				// Falls back to the generic text when there is no error type or it has no
				// resource; for example status 500 gives the error_server_response text followed
				// by ": 500".
				if (msg == null) {
					msg = ctx.getString(R.string.error_server_response)
							+ (mStatusCode == -1 ? "" : (": " + mStatusCode));
				}
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			} else if (mIsNoInternetError) {
				Toast.makeText(ctx, R.string.error_no_internet, Toast.LENGTH_SHORT).show();
			} else if (mIsError || mIsSqlError) {
				Toast.makeText(ctx, R.string.error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected String getMessageByErrorType(ResponseErrorType errorType, Context context) {
		final int resString = errorType.getResMessage();

		// -1 marks a type with no message, such as OK, and makes the caller use the generic text.
		return resString == -1 ? null : context.getString(resString);
	}

	@Override
	protected final void onPostExecute(Void result) {
		if (mIsProtocolError || mIsNoInternetError || mIsError || mIsSqlError) {
			this.onError();
		} else {
			this.onSuccess();
		}

		// Runs before the helper is released, so overrides may still use it.
		onTaskEnded();

		releaseDbHelper();
	}

	@Override
	protected void onCancelled() {
		onTaskEnded();

		releaseDbHelper();

		super.onCancelled();
	}

	/** When task ended, release resources */
	protected void onTaskEnded() {}

	/**
	 * Lets a subclass flag a missing connection itself without throwing.
	 */
	protected void setNoInternetError(boolean isNoInternetError) {
		this.mIsNoInternetError = isNoInternetError;
	}

	public void exec() {
		AndroidSupportHelper.executeInParallel(this);
	}

}
