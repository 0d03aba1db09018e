/*
 * Robolectric tests of the home screen and the tip screens against the stub server. They cover the
 * wheel and tip bubble, what a logged-out user is offered, tips reloading after a pause, the main
 * menu entries and the birthday count, a tip article's items, links and sharing, and the
 * searchable tips archive. Tests that use the home screen call startHome first, because the home
 * and homeController fields are only set there.
 */
package no.jalrobex.gsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import no.jalrobex.gsport.domain.Category;
import no.jalrobex.gsport.domain.Tip;
import no.jalrobex.gsport.host.Host;
import no.jalrobex.gsport.host.Start;
import no.jalrobex.gsport.utilities.Constants;
import no.jalrobex.gsport.view.screens.BirthdayDealsScreen;
import no.jalrobex.gsport.view.screens.HomeScreen;
import no.jalrobex.gsport.view.screens.InfoScreen;
import no.jalrobex.gsport.view.screens.StoreFinderListScreen;
import no.jalrobex.gsport.view.screens.TipArticleScreen;
import no.jalrobex.gsport.view.screens.TipsArchiveScreen;
import no.jalrobex.gsport.view.screens.UserPageScreen;
import no.jalrobex.gsport.view.widgets.WheelView;
import no.jalrobex.gsport.view.widgets.WheelView.WheelSector;

public class HomeAndTipsTest extends ScreenTest {

    private HomeScreen home;
    private ActivityController<? extends android.app.Activity> homeController;

    private void startHome() throws Exception {
        // Starts through the normal app entry and keeps the controller, so tests can drive the
        // home screen's lifecycle.
        homeController = Start.startApp();
        home = (HomeScreen) homeController.get();
    }

    /** The wheel stops at a sector; the bubble fades to that sector's tip. */
    private void selectSector(WheelSector sector) {
        WheelView wheel = view(home, R.id.wheel);
        wheel.setCenterSector(sector);
        wheel.notifySelectedSector();
        // One second of idle time lets the bubble's fade finish before the tests read it.
        idle(1000);
    }

    private TextView text(android.app.Activity screen, int id) {
        return view(screen, id);
    }

    @Test
    public void bubbleShowsTheSelectedSectorsTipAndOpensItsArticle() throws Exception {
        startHome();
        selectSector(WheelSector.CATEGORY_1);
        assertEquals("Ballen under kontroll", text(home, R.id.tip_title).getText().toString());
        // A tip not seen before shows the badge.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tip_badge).getVisibility());

        home.findViewById(R.id.tip_bubble).performClick();
        TipArticleScreen article = follow(home, TipArticleScreen.class);
        assertEquals("Ballen under kontroll", text(article, R.id.tip_title).getText().toString());
    }

    @Test
    public void gDealBubbleOffersALoggedOutUserTheMemberPage() throws Exception {
        startHome();
        selectSector(WheelSector.GDEAL);
        assertEquals(app().getString(R.string.title_gdeal_bubble), text(home, R.id.tip_title).getText().toString());

        home.findViewById(R.id.tip_bubble).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A logged-out user tapping the deals bubble gets the register dialog, and its positive
        // button leads to the member page.
        assertEquals(app().getString(R.string.dialog_register_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(home, UserPageScreen.class);
    }

    @Test
    public void reopeningAfterAPauseReloadsTheTipsAndKeepsAnUnchangedWheel() throws Exception {
        startHome();
        // Both values are captured before the lifecycle round so that afterwards the test can spot
        // one extra tips request and compare the same wheel category.
        Category before = ((WheelView) view(home, R.id.wheel)).getCategoryBySector(WheelSector.CATEGORY_0);
        int loads = server().requestCount("/current-tips");

        homeController.pause().stop().restart().start().resume();
        Host.waitUntil("the tips reload", () -> {
            try {
                // requestCount throws a checked exception, which the lambda cannot pass on, so it
                // is wrapped in an AssertionError.
                return server().requestCount("/current-tips") == loads + 1 && home.findViewById(R.id.progress).getVisibility() == View.GONE;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // assertSame checks for the very same Category object, so the unchanged wheel was not
        // rebuilt by the reload.
        assertSame(before, ((WheelView) view(home, R.id.wheel)).getCategoryBySector(WheelSector.CATEGORY_0));
    }

    @Test
    public void mainMenuOpensClosesAndOpensEachScreen() throws Exception {
        startHome();
        GridView menu = view(home, R.id.top_menu);
        home.findViewById(R.id.navigation_bar_menu_button).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Entries follow the menu order. Index 0 has no screen, because a logged-out user gets the
        // register dialog there instead.
        Class<?>[] screens = {null, TipsArchiveScreen.class, BirthdayDealsScreen.class, UserPageScreen.class,
                StoreFinderListScreen.class, InfoScreen.class};
        for (int i = 0; i < screens.length; i++) {
            // Idle time before each click lets the previous click's effects settle.
            idle(1000);
            View item = menu.getAdapter().getView(i, null, menu);
            menu.performItemClick(item, i, i);
            if (screens[i] == null) {
                assertEquals(app().getString(R.string.dialog_register_text),
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            } else {
                assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            }
        }
        idle(1000);
        // Once the clicks are done, the menu is hidden with GONE.
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void birthdayMenuEntryCountsTheUnredeemedBirthdayDeals() throws Exception {
        java.util.Calendar birthday = java.util.Calendar.getInstance();
        birthday.add(java.util.Calendar.YEAR, -30);
        server();
        no.jalrobex.gsport.logic.ws.WebServiceHelper.getInstance().register("meny@example.no", "passord1", "Ola", "0150", birthday.getTime());
        login("meny@example.no", "passord1");
        startHome();
        GridView menu = view(home, R.id.top_menu);
        // Entry 2 is the birthday entry; the member was registered with today as birthday, so one
        // unredeemed deal is counted.
        Host.waitUntil("the birthday count", () -> "1".equals(((TextView) menu.getAdapter().getView(2, null, menu).findViewById(R.id.count)).getText().toString()));
        assertEquals(View.VISIBLE, menu.getAdapter().getView(2, null, menu).findViewById(R.id.count).getVisibility());
    }

    @Test
    public void tipArticleShowsItsItemsMarksTheTipViewedAndShares() throws Exception {
        startHome();
        selectSector(WheelSector.CATEGORY_0);
        home.findViewById(R.id.tip_bubble).performClick();
        TipArticleScreen article = follow(home, TipArticleScreen.class);

        ViewGroup items = view(article, R.id.items_layout);
        // The tip holds five items; the quiz item of unknown type is skipped, leaving four views.
        assertEquals("text, images, video and link; the unknown quiz item is dropped", 4, items.getChildCount());
        assertEquals("Foten er størst etter en dag på beina.", text(article, R.id.item_content).getText().toString());
        // The second item's radio group holds three buttons.
        assertEquals(3, ((RadioGroup) items.getChildAt(1).findViewById(R.id.radio_group)).getChildCount());
        // The video title fills in later, so the test waits for it.
        Host.waitUntil("the video entry", () -> "Slik løper du riktig".equals(text(article, R.id.tip_video_title).getText().toString()));

        article.findViewById(R.id.tip_video_layout).performClick();
        // The video row and the link button each start an intent whose data is the item's address.
        assertEquals("https://www.youtube.com/watch?v=gsportrun1", shadowOf(article).getNextStartedActivity().getDataString());
        TextView link = view(article, R.id.button_link);
        assertEquals("Les mer om løpesko", link.getText().toString());
        link.performClick();
        assertEquals("https://g-sport.example/lopesko", shadowOf(article).getNextStartedActivity().getDataString());

        article.findViewById(R.id.navigation_bar_left_button).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // The share dialog offers three choices, used below by index: SMS, a general send, and
        // Facebook.
        assertEquals(3, share.getListView().getAdapter().getCount());
        shadowOf(share).clickOnItem(0);
        Intent sms = shadowOf(article).getNextStartedActivity();
        assertEquals(Constants.MIME_TYPE_SMS, sms.getType());
        // The SMS body begins with the tip's text.
        assertTrue(sms.getStringExtra("sms_body").startsWith("Finn riktig løpesko"));
        article.findViewById(R.id.navigation_bar_left_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Intent.ACTION_SEND, shadowOf(article).getNextStartedActivity().getAction());
        article.findViewById(R.id.navigation_bar_left_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Choosing Facebook here shows the not-posted toast and still logs a share event naming
        // FACEBOOK.
        assertEquals(app().getString(R.string.text_facebook_not_posted), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.contains("TIPS SHARED") && l.msg.contains("FACEBOOK")));

        // back on the home screen the tip is no longer new
        homeController.pause().resume();
        // Here the badge goes GONE, unlike the INVISIBLE state the deals test waits for.
        Host.waitUntil("the viewed state", () -> home.findViewById(R.id.tip_badge).getVisibility() == View.GONE);
        // The bubble still shows the same tip after it has been viewed.
        assertEquals("Finn riktig løpesko", text(home, R.id.tip_title).getText().toString());
    }

    @Test
    public void tipsArchiveListsNewestFirstSearchesAndOpensATip() throws Exception {
        // The archive needs only the server, with no login.
        server();
        TipsArchiveScreen archive = open(TipsArchiveScreen.class);
        ListView list = view(archive, android.R.id.list);
        Host.waitUntil("the archive", () -> list.getAdapter().getCount() == 4);
        // Index 0 holds the newest tip and index 3 the oldest.
        assertEquals("Staking for nybegynnere", ((Tip) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Riktige fotballsko", ((Tip) list.getAdapter().getItem(3)).getTitle());

        TextView search = view(archive, R.id.search);
        search.setText("fotballsko");
        // onEditorAction(0) fires the screen's listener, which ignores the action id.
        search.onEditorAction(0);
        Host.waitUntil("the search", () -> list.getAdapter().getCount() == 1);
        assertNotNull(list.getAdapter().getView(0, null, list));
        search.setText("finnes ikke");
        search.onEditorAction(0);
        Host.waitUntil("the empty search", () -> list.getAdapter().getCount() == 0);
        // A search with no match empties the list and brings up the empty view.
        assertEquals(View.VISIBLE, archive.findViewById(android.R.id.empty).getVisibility());

        search.setText("");
        // An empty field trims to "" and brings back all four tips.
        search.onEditorAction(0);
        Host.waitUntil("the whole archive", () -> list.getAdapter().getCount() == 4);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent article = shadowOf(archive).getNextStartedActivity();
        assertEquals(TipArticleScreen.class.getName(), article.getComponent().getClassName());
        // The tip at index 0 has id 32, and the intent carries it whole.
        assertEquals(32, ((Tip) article.getSerializableExtra(Constants.EXTRA_PARAM_TIP)).getId());
    }
}
