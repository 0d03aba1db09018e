/*
 * Checks tip rules: turning the server's JSON into categories and tips, the viewed flag kept in
 * the local database by tip id, drawing a cropped image whose drawable is not a bitmap, and a
 * garbled server answer surfacing as ProtocolException.
 */
package no.jalrobex.gsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import no.jalrobex.gsport.domain.Category;
import no.jalrobex.gsport.domain.Tip;
import no.jalrobex.gsport.domain.TipItem;
import no.jalrobex.gsport.domain.json.JsonResponseTipsAndCategories;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.db.DbHelper;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;
import no.jalrobex.gsport.view.widgets.ExtendedImageView;

public class TipsRulesTest extends ScreenTest {

    /**
     * Tip 7 has four items: "TEXT" in upper case, an unknown "quiz", one with no type, and "link"
     * in lower case. Tip 8 points at category 9, which the answer does not contain.
     */
    private static final String ANSWER = "{\"categories\":[{\"id\":1,\"title\":\"Løping\",\"image\":\"a.png\"}],"
            + "\"tips\":[{\"id\":7,\"category\":1,\"title\":\"T\",\"startDate\":\"01-12-2026\",\"content\":["
            + "{\"type\":\"TEXT\",\"title\":\"a\"},{\"type\":\"quiz\"},{\"title\":\"no type\"},{\"type\":\"link\",\"link\":\"l\"}]},"
            + "{\"id\":8,\"category\":9,\"title\":\"unknown category\"}]}";

    @Test
    public void tipConversionDropsUnknownItemTypesAndTipsOfUnknownCategories() {
        JsonResponseTipsAndCategories answer = new Gson().fromJson(ANSWER, JsonResponseTipsAndCategories.class);

        List<Category> categories = answer.toCategoriesWithTips();
        Tip tip = categories.get(0).getCurrentTip();
        assertEquals(7, tip.getId());
        // Only the TEXT and LINK items survive, in order, so both "TEXT" and "link" are accepted
        // as types.
        assertEquals(Arrays.asList(TipItem.TipItemType.TEXT, TipItem.TipItemType.LINK),
                Arrays.asList(tip.getItems().get(0).getType(), tip.getItems().get(1).getType()));
        assertEquals(2, tip.getItems().size());
        // Tip 8, with its unknown category, is also missing from the flat tips list.
        assertEquals(1, answer.toTipsWithCategories().size());
    }

    @Test
    public void viewedStateIsKeptByTipId() throws Exception {
        DbHelper helper = OpenHelperManager.getHelper(app(), DbHelper.class);
        Tip viewed = new Tip();
        viewed.setId(11);
        // Only tip 11 is recorded as viewed.
        DAO.getInstance().markTipAsViewed(helper, viewed);

        Tip sameTipReloaded = new Tip();
        sameTipReloaded.setId(11);
        Tip other = new Tip();
        other.setId(12);
        other.setViewed(true);
        // The list also holds a null entry, which must not stop the update of the others.
        DAO.getInstance().updateViewedState(helper, Arrays.asList(sameTipReloaded, null, other));

        assertTrue(sameTipReloaded.isViewed());
        // The viewed flag set in memory on tip 12 is overwritten, because the database holds no
        // viewed record for id 12.
        assertFalse(other.isViewed());
        // Releases the helper taken at the start of this test.
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void aCroppedTipImageThatIsNoBitmapIsDrawn() {
        ExtendedImageView image = new ExtendedImageView(app(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cropPattern, "@drawable/tip_image_rounded_corners_pattern").build());
        // The drawable is a ColorDrawable, not a bitmap, while the crop pattern is set, and the
        // centre pixel must still come out grey.
        image.setImageDrawable(new ColorDrawable(Color.GRAY));
        image.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 80, 80);
        Bitmap drawn = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(drawn));
        assertEquals(Color.GRAY, drawn.getPixel(40, 40));
    }

    @Test
    public void anAnswerThatIsNoJsonIsAProtocolError() throws Exception {
        // The garbled archived-tips answer must surface as ProtocolException from the list call,
        // made with a null argument.
        server().garble("/archived-tips");
        assertThrows(ProtocolException.class, () -> WebServiceHelper.getInstance().listArchivedTips(null));
    }
}
