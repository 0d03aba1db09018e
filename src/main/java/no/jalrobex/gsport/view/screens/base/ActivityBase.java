/*
 * Base screen that wraps each subclass layout inside a shared frame holding a top navigation bar,
 * a full-screen progress view and a content frame, so subclass setContentView calls fill only the
 * content frame. onCreate must run first, since it inflates that frame and looks up every view the
 * other methods use. Lifecycle overrides track returns from the background and open and close
 * analytics sessions. Navigation buttons store the close animations that onBackPressed replays,
 * and two inner task types tie ErrorHandlingTask runs to a progress dialog or to the screen
 * progress view.
 */
package no.jalrobex.gsport.view.screens.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renteto.parse.ParseHelper;
import com.flurry.android.FlurryAgent;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.logic.tasks.ErrorHandlingTask;

public abstract class ActivityBase extends FakeMapActivity {

    /**
     * Plain startActivity calls use this request code so they still go through
     * startActivityForResult; onActivityResult then runs on return and clears the background flag.
     */
    private static final int DEFAULT_ACTIVITY_CODE = 123094;

    /**
     * Handled by onCreateDialog and onPrepareDialog; any other id is passed to the superclass.
     */
    private static final int DIALOG_PROGRESS_ID = -1;
    /**
     * Written by the ProgressLoadingTask constructor and read in onPrepareDialog each time the
     * dialog is shown, so the most recently constructed task's message is the one displayed.
     */
    private String mProgressDialogMessage;

    private Button mButtonLeft;
    private Button mButtonClose;
    private View mProgressLeft;
    private Button mButtonFlatLeft;
    private Button mButtonFlatRight;
    private FrameLayout mMainContent;
    private View mProgressBar;

    private TextView mTitle;

    private View mTopBar;

    /**
     * Both stay 0 until displayBackButton or displayCloseButton runs; overridePendingTransition
     * treats 0 as no animation.
     */
    private int mCloseEnterAnimation;
    private int mCloseExitAnimation;

    /**
     * Set on every pause and cleared when a started activity returns a result. After screen off
     * and on, onPause sets it, no result arrives, and onResume fires onResumeFromSleep; after
     * returning from a child screen, onActivityResult clears it first.
     */
    private boolean mIsAppResumedFromBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version because this class's override inflates into mMainContent,
        // which is still null at this point.
        super.setContentView(R.layout.screen_base);

        mTopBar = findViewById(R.id.navigation_bar_layout);
        mMainContent = (FrameLayout) findViewById(R.id.content_frame);

        mProgressBar = findViewById(R.id.screen_progress);

        mTitle = (TextView) findViewById(R.id.navigation_bar_title);
        mButtonClose = (Button) findViewById(R.id.navigation_bar_close_button);

        mButtonLeft = (Button) findViewById(R.id.navigation_bar_left_button);
        mProgressLeft = findViewById(R.id.navigation_bar_left_progress);

        mButtonFlatLeft = (Button) findViewById(R.id.navigation_bar_left_flat_button);
        mButtonFlatRight = (Button) findViewById(R.id.navigation_bar_right_flat_button);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mIsAppResumedFromBackground) {
            mIsAppResumedFromBackground = false;
            onResumeFromSleep();
        }

        // Runs on every resume, not only after a return from the background.
        ParseHelper.onAppResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsAppResumedFromBackground = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // One analytics session spans each start/stop pair.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        mIsAppResumedFromBackground = false;

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Called when the app resumes from sleep.
     * Sub-classes can implement this method as a callback when the app resumes to foreground.
     */
    protected void onResumeFromSleep() {}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the stored animations apply to this screen closing.
        overridePendingTransition(mCloseEnterAnimation, mCloseExitAnimation);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with the content frame as parent, attaching the result to it; repeated calls
        // add more views rather than replacing them.
        getLayoutInflater().inflate(layoutResID, mMainContent);
    }

    @Override
    public void setContentView(View view) {
        mMainContent.addView(view);
    }

    public void removeContentView(View view) {
        mMainContent.removeView(view);
    }

    //
    //- Top bar and navigation controls.
    //

    /**
     * Method override to use custom top bar text.
     * @param titleId The resource id <code>int</code> for the custom title string.
     */
    @Override
    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }

    /**
     * Method override to use custom top bar text.
     * @param title A custom title string.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitleTwoLines(int titleId) {
        setTitleTwoLines(getString(titleId));
    }

    public void setTitleTwoLines(CharSequence title) {
        mTitle.setText(title);
        // Size is in scaled pixels. setTitle does not reset the size or the single-line setting.
        mTitle.setTextSize(14);
        mTitle.setSingleLine(false);
    }

    //
    //- Progress bar.
    //
    /**
     * Display a progress bar view instead of the main content view.
     * @param display {@code true} to display, {@code false} to hide the view.
     */
    public void displayScreenProgress(boolean display) {
        // The progress view and content frame always get opposite visibilities.
        mProgressBar.setVisibility(display ? View.VISIBLE : View.GONE);
        mMainContent.setVisibility(!display ? View.VISIBLE : View.GONE);
    }

    protected void displayBackButton() {
        mCloseEnterAnimation = R.anim.activity_slide_from_left;
        mCloseExitAnimation  = R.anim.activity_slide_to_right;

        // Shares mButtonLeft with displayLeftButton, so whichever of the two is called last sets
        // its look and listener.
        mButtonLeft.setBackgroundResource(R.drawable.navigation_bar_back_button);
        mButtonLeft.setVisibility(View.VISIBLE);
        mButtonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void displayCloseButton() {
        // These animations keep the previous screen in place while this one slides down when
        // closed.
        mCloseEnterAnimation = R.anim.activity_hold;
        mCloseExitAnimation = R.anim.activity_slide_up_to_bottom;

        mButtonClose.setVisibility(View.VISIBLE);
        mButtonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void displayLeftButton(int drawableId, OnClickListener listener) {
        mButtonLeft.setBackgroundResource(drawableId);
        mButtonLeft.setVisibility(View.VISIBLE);
        mButtonLeft.setOnClickListener(listener);
    }

    protected void displayLeftProgress(boolean display) {
        mProgressLeft.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void displayLeftFlatButton(int textRes, OnClickListener listener) {
        mButtonFlatLeft.setText(textRes);
        mButtonFlatLeft.setVisibility(View.VISIBLE);
        mButtonFlatLeft.setOnClickListener(listener);

        // Moves the left progress indicator so it sits to the right of the flat button instead of
        // overlapping it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressLeft.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, mButtonFlatLeft.getId());
    }

    protected Button getLeftFlatButton() {
        return mButtonFlatLeft;
    }

    protected void displayRightFlatButton(int textRes, OnClickListener listener) {
        mButtonFlatRight.setText(textRes);
        mButtonFlatRight.setVisibility(View.VISIBLE);
        mButtonFlatRight.setOnClickListener(listener);
    }

    protected Button getRightFlatButton() {
        return mButtonFlatRight;
    }

    //
    //- Class-specific methods.
    //
    public void hideTopBar() {
        // Removing the top margin lets the content frame take the space the hidden bar occupied.
        mTopBar.setVisibility(View.GONE);
        ((RelativeLayout.LayoutParams) mMainContent.getLayoutParams()).topMargin = 0;
    }

    public void clearFocus() {
        // Making the title focusable and requesting focus pulls focus away from whichever view
        // holds it, such as a text field.
        mTitle.setFocusable(true);
        mTitle.setFocusableInTouchMode(true);
        mTitle.requestFocus();
    }

    //
    //- Start activities.
    //
    @Override
    public void startActivity(Intent intent) {
        // Every other start helper in this class also passes through here unless it supplies its
        // own request code.
        startActivityForResult(intent, DEFAULT_ACTIVITY_CODE);
    }

    public void startActivityFromBottom(Intent intent) {
        // The pending transition is set right after the start call so it applies to this launch.
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_bottom_to_up, R.anim.activity_hold);
    }

    public void startActivityFromBottom(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_slide_bottom_to_up, R.anim.activity_hold);
    }

    public void startActivityFromRight(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);
    }

    public void startActivityFromRight(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void startActivityFadeIn(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_hold);
    }

    //
    //- Dialogs.
    //
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PROGRESS_ID:
                // The framework creates this once per id and then calls onPrepareDialog before
                // each display, which is where the message is applied.
                return new ProgressDialog(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_PROGRESS_ID:
                ProgressDialog progressDialog = (ProgressDialog) dialog;
                progressDialog.setMessage(mProgressDialogMessage);
                // Not cancelable, so the user cannot dismiss it with back while the task runs.
                progressDialog.setCancelable(false);
                break;
            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    //
    //- Inner classes.
    //

    /**
     * Task that shows a non-cancelable progress dialog while it runs.
     */
    protected abstract class ProgressLoadingTask extends ErrorHandlingTask {

        public ProgressLoadingTask() {
            this(R.string.wait_loading);
        }

        public ProgressLoadingTask(int messageRes) {
            super(ActivityBase.this, true);
            // Writes the shared outer field rather than a task field, so constructing another task
            // before this one shows replaces its message.
            mProgressDialogMessage = getString(messageRes);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog comes up before the background work starts, and onTaskEnded dismisses it
            // with the same id.
            showDialog(DIALOG_PROGRESS_ID);
        }

        @Override
        protected void onTaskEnded() {
            super.onTaskEnded();
            // Runs after the superclass has finished its own end-of-task handling.
            dismissDialog(DIALOG_PROGRESS_ID);
        }
    }

    /**
     * Task that shows the screen progress bar instead of the main content while it runs.
     */
    protected abstract class ScreenLoadingTask extends ErrorHandlingTask {

        public ScreenLoadingTask() {
            super(ActivityBase.this, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the content frame and shows the progress view until onTaskEnded restores them.
            displayScreenProgress(true);
        }

        @Override
        protected void onTaskEnded() {
            super.onTaskEnded();
            displayScreenProgress(false);
        }
    }
}
