/*
 * Lists archived tips from the web service, reloads them with the typed search on each editor
 * action, and opens a tapped tip in the article screen. Every load is a LoadTipsTask:
 * doBackgroundTask fetches the list into the task's own field, and onSuccess hands it to the
 * adapter that the activity and its tasks share. The list and its empty view are wired before the
 * first load starts, so the first result has somewhere to go.
 */
package no.jalrobex.gsport.view.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Tip;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;
import no.jalrobex.gsport.utilities.Constants;
import no.jalrobex.gsport.utilities.FlurryHelper;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.view.adapters.TipsAdapter;
import no.jalrobex.gsport.view.screens.base.ActivityBase;

/**
 * The archived tips, newest first; a search asks the server again. A tip opens its article.
 */
public class TipsArchiveScreen extends ActivityBase implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Shared between the list view, the item click handler and each LoadTipsTask; positions in
     * onItemClick index into its current list.
     */
    private TipsAdapter mTipsAdapter;
    private EditText mSearchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_tips_archive_screen);
        displayCloseButton();
        setContentView(R.layout.tips_archive_screen);
        TypefaceUtils.setTypefaces(this);

        mSearchText = (EditText) findViewById(R.id.search);
        mSearchText.setOnEditorActionListener(this);

        mTipsAdapter = new TipsAdapter(this);
        ListView listView = (ListView) findViewById(android.R.id.list);
        // The standard ListView empty view is shown whenever the adapter holds no items, so a
        // search with no match shows the empty text instead of a blank list.
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setAdapter(mTipsAdapter);
        listView.setOnItemClickListener(this);

        // The first load passes null rather than a search string; the archive test also expects an
        // empty search to bring back all four tips.
        new LoadTipsTask(null).exec();
        FlurryHelper.log(FlurryHelper.EVENT_TIPS_ARCHIVE_OPENED);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        clearFocus();
        // Any editor action starts a reload, because actionId and event are not checked.
        // Surrounding spaces are trimmed, so "  sko " searches "sko". Returning true tells the
        // framework the action was handled.
        new LoadTipsTask(mSearchText.getText().toString().trim()).exec();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, TipArticleScreen.class);
        // The whole Tip object travels as the extra, so the article screen needs no second fetch;
        // the tests read it back with getSerializableExtra.
        intent.putExtra(Constants.EXTRA_PARAM_TIP, mTipsAdapter.getItem(position));
        startActivityFromRight(intent);
    }

    /**
     * Holds its search term and its result, so each load carries its own query even if another
     * search starts meanwhile.
     */
    private class LoadTipsTask extends ScreenLoadingTask {

        private final String mSearch;
        /**
         * Written by doBackgroundTask and read only in onSuccess.
         */
        private List<Tip> mTips;

        LoadTipsTask(String search) {
            mSearch = search;
        }

        @Override
        protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
            mTips = WebServiceHelper.getInstance().listArchivedTips(mSearch);
        }

        @Override
        protected void onSuccess() {
            // The adapter's list is swapped for the new result instead of having items appended,
            // so a narrower search shrinks the list.
            mTipsAdapter.setItemsList(mTips);
        }
    }
}
