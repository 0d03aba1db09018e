/*
 * Shows one tip passed in the intent: its image, title, description and date, then one view per
 * item chosen by the item's type, where tapping a video or link item opens its URL. On creation it
 * starts a task that marks the tip viewed in the database, and it logs the opening. The share
 * button opens a dialog whose chosen row sends the tip's text by SMS, e-mail or Facebook and logs
 * the medium.
 */
package no.jalrobex.gsport.view.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.azcltd.fluffyimageloader.ImagesLoader;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.sql.SQLException;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Tip;
import no.jalrobex.gsport.domain.TipItem;
import no.jalrobex.gsport.domain.json.YouTubeVideo;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.tasks.ErrorHandlingTask;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;
import no.jalrobex.gsport.utilities.CommonUtils;
import no.jalrobex.gsport.utilities.Constants;
import no.jalrobex.gsport.utilities.FacebookHelper;
import no.jalrobex.gsport.utilities.FlurryHelper;
import no.jalrobex.gsport.utilities.PresentationUtils;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.view.adapters.DialogIconedListAdapter;
import no.jalrobex.gsport.view.screens.base.ActivityBase;
import no.jalrobex.gsport.view.widgets.TipContentImages;

/**
 * A tip's article: its header and each of its items by type. Opening it marks the tip viewed; the
 * left button shares it by SMS, e-mail or Facebook.
 */
public class TipArticleScreen extends ActivityBase implements View.OnClickListener {

    private static final int DIALOG_SHARE = 1;

    private Tip mTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tip arrives serialized under EXTRA_PARAM_TIP, together with its category and items.
        mTip = (Tip) getIntent().getSerializableExtra(Constants.EXTRA_PARAM_TIP);

        // With no category, the bar title is left blank.
        setTitle(mTip.getCategory() == null ? "" : mTip.getCategory().getTitle());
        displayCloseButton();
        displayLeftButton(R.drawable.navigation_bar_share_button, this);
        setContentView(R.layout.tip_article_screen);

        // The image loads asynchronously, with the progress view given alongside it.
        ImagesLoader.get().loadImage((ImageView) findViewById(R.id.tip_image), findViewById(R.id.tip_image_progress), mTip.getImageUrl());
        ((TextView) findViewById(R.id.tip_title)).setText(mTip.getTitle());
        ((TextView) findViewById(R.id.tip_description)).setText(mTip.getDescription());
        // Without a start date, the date view keeps its layout text.
        if (mTip.getStartDate() != null) {
            ((TextView) findViewById(R.id.tip_date)).setText(PresentationUtils.formatTipDate(this, mTip.getStartDate()));
        }

        ViewGroup itemsLayout = (ViewGroup) findViewById(R.id.items_layout);
        if (mTip.getItems() != null) {
            for (int i = 0; i < mTip.getItems().size(); i++) {
                // The index goes along so that video and link views can find their item again on a
                // tap.
                itemsLayout.addView(createItemView(mTip.getItems().get(i), i, itemsLayout));
            }
        }
        TypefaceUtils.setTypefaces(this);

        new MarkViewedTask().exec();
        FlurryHelper.log(FlurryHelper.EVENT_TIP_OPENED, FlurryHelper.PARAM_TIP_ID, mTip.getId());
    }

    private View createItemView(TipItem item, int pos, ViewGroup parent) {
        View view;
        // IMAGES, VIDEO and LINK get their own views; TEXT and any other type fall to the default
        // title-and-description view.
        switch (item.getType()) {
            case IMAGES:
                TipContentImages images = new TipContentImages(this);
                images.setImageUrls(item.getImagesUrls());
                // The images widget is built in code rather than inflated.
                return images;
            case VIDEO:
                view = getLayoutInflater().inflate(R.layout.tip_content_video_item, parent, false);
                View videoLayout = view.findViewById(R.id.tip_video_layout);
                // The item's index in the tip's list is stored as a tag, and onClick reads it back
                // to fetch the video URL.
                videoLayout.setTag(R.id.tag_link_pos, pos);
                videoLayout.setOnClickListener(this);
                // Each video item gets its own task, which fills in only the view passed to it.
                new LoadVideoTask(item.getVideoUrl(), view).exec();
                return view;
            case LINK:
                view = getLayoutInflater().inflate(R.layout.tip_content_link_item, parent, false);
                TextView link = (TextView) view.findViewById(R.id.button_link);
                link.setText(item.getTitle());
                // Tagged with its index the same way as the video layout.
                link.setTag(R.id.tag_link_pos, pos);
                link.setOnClickListener(this);
                return view;
            default:
                view = getLayoutInflater().inflate(R.layout.tip_content_text_item, parent, false);
                ((TextView) view.findViewById(R.id.item_title)).setText(item.getTitle());
                ((TextView) view.findViewById(R.id.item_content)).setText(item.getDescription());
                return view;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id: the share button, a video layout or a link button. Any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.navigation_bar_left_button:
                showDialog(DIALOG_SHARE);
                break;
            case R.id.tip_video_layout:
                // The tag holds the index set in createItemView, so the tip's items list must not
                // change while the screen is shown.
                CommonUtils.openUrl(this, mTip.getItems().get((Integer) v.getTag(R.id.tag_link_pos)).getVideoUrl());
                break;
            case R.id.button_link:
                CommonUtils.openUrl(this, mTip.getItems().get((Integer) v.getTag(R.id.tag_link_pos)).getLink());
                break;
        }
    }

    private String getShareText() {
        // Title and description separated by blank lines, then the signature string:
        // "Title\n\nText\n\nsignature".
        return mTip.getTitle() + "\n\n" + mTip.getDescription() + "\n\n" + getString(R.string.text_sharing_sign);
    }

    private void share(int which) {
        String media;
        // which is the dialog row: 0 is SMS and 1 is e-mail, matching the label order in
        // onCreateDialog. Any other value shares to Facebook.
        switch (which) {
            case 0:
                media = FlurryHelper.VALUE_SMS;
                Intent sms = new Intent(Intent.ACTION_VIEW);
                sms.setType(Constants.MIME_TYPE_SMS);
                // The text goes in the sms_body extra that SMS apps read.
                sms.putExtra("sms_body", getShareText());
                startActivity(sms);
                break;
            case 1:
                media = FlurryHelper.VALUE_EMAIL;
                // An empty address leaves the recipient for the user to fill in.
                CommonUtils.startEmailActivity(this, "", mTip.getTitle(), getShareText());
                break;
            default:
                media = FlurryHelper.VALUE_FACEBOOK;
                FacebookHelper.updateStatus(this, mFacebookListener, mTip.getTitle(), getString(R.string.facebook_sharing_url),
                        getString(R.string.app_name), mTip.getDescription(), mTip.getImageUrl());
                break;
        }
        // Logged once sharing is started, whether or not the user goes through with it.
        FlurryHelper.log(FlurryHelper.EVENT_TIP_SHARED, FlurryHelper.PARAM_TIP_ID, mTip.getId(), FlurryHelper.PARAM_MEDIA, media);
    }

    private final Facebook.DialogListener mFacebookListener = new Facebook.DialogListener() {
        @Override
        public void onComplete(Bundle values) {
            // FacebookHelper.isPosted decides from the dialog's result values which message to
            // show.
            Toast.makeText(TipArticleScreen.this, FacebookHelper.isPosted(values) ? R.string.text_facebook_posted
                    : R.string.text_facebook_not_posted, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFacebookError(FacebookError e) {
            Toast.makeText(TipArticleScreen.this, R.string.text_facebook_not_posted, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(DialogError e) {
            Toast.makeText(TipArticleScreen.this, R.string.text_facebook_not_posted, Toast.LENGTH_SHORT).show();
        }

        // Cancelling shows nothing.
        @Override
        public void onCancel() {
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Android calls this the first time showDialog is called with an id, and reuses the dialog
        // afterwards.
        if (id == DIALOG_SHARE) {
            String[] labels = {getString(R.string.share_by_sms), getString(R.string.share_by_email), getString(R.string.share_by_facebook)};
            // Icons line up with labels by index, one per share medium.
            int[] icons = {R.drawable.share_sms_icon, R.drawable.share_email_icon, R.drawable.share_facebook_icon};
            return new AlertDialog.Builder(this)
                    .setAdapter(new DialogIconedListAdapter(this, labels, icons), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            share(which);
                        }
                    })
                    .create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * Writes the viewed state for mTip through DAO, using the database helper the task provides
     * for its thread.
     */
    private class MarkViewedTask extends ErrorHandlingTask {

        MarkViewedTask() {
            super(TipArticleScreen.this, true);
        }

        @Override
        protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
            DAO.getInstance().markTipAsViewed(getDbHelperInThread(), mTip);
        }
    }

    /**
     * Shows the video entry's title and thumbnail.
     */
    private class LoadVideoTask extends ErrorHandlingTask {

        private final String mUrl;
        private final View mView;
        /**
         * Filled in by doBackgroundTask and read in onSuccess; it stays null if the lookup returns
         * nothing.
         */
        private YouTubeVideo mVideo;

        LoadVideoTask(String url, View view) {
            super(TipArticleScreen.this, false);
            mUrl = url;
            mView = view;
        }

        @Override
        protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
            mVideo = WebServiceHelper.getInstance().getYouTubeEntry(mUrl);
        }

        @Override
        protected void onSuccess() {
            View progress = mView.findViewById(R.id.tip_video_image_progress);
            // With no entry only the spinner is hidden, and the title and thumbnail stay as in the
            // layout.
            if (mVideo == null) {
                progress.setVisibility(View.GONE);
                return;
            }
            ((TextView) mView.findViewById(R.id.tip_video_title)).setText(mVideo.getTitle());
            // The thumbnail goes through the same image loader as the tip image, with this item's
            // own progress view.
            ImagesLoader.get().loadImage((ImageView) mView.findViewById(R.id.tip_video_image), progress, mVideo.getThumbnail());
        }
    }
}
