/*
 * Lists tips as bubble views with the newest start date first. setItemsList sorts a copy, so the
 * caller's list keeps its own order, and passes the sorted copy to the base adapter. createView
 * builds a TipBubbleView in code, and bindView hands each tip to it for display.
 */
package no.jalrobex.gsport.view.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import no.jalrobex.gsport.domain.Tip;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.view.widgets.TipBubbleView;

public class TipsAdapter extends ItemsAdapter<Tip> {

    private AssetManager mAssets;

    public TipsAdapter(Context context) {
        super(context, null);
        mAssets = context.getAssets();
    }

    @Override
    public void setItemsList(List<Tip> list) {
        // Copy and sort the list, first by date, descending
        ArrayList<Tip> sortedList = new ArrayList<Tip>(list);
        // The ArrayList copy constructor throws on a null list, so callers must always pass a
        // list, even an empty one.
        Collections.sort(sortedList, new Comparator<Tip>() {
            @Override
            public int compare(Tip lhs, Tip rhs) {
                Date ld = lhs.getStartDate();
                Date rd = rhs.getStartDate();

                // Tips without a start date sort after all dated ones. Two undated tips compare
                // equal and keep their relative order, since Collections.sort is stable.
                if (ld == null && rd == null)
                    return 0;
                else if (ld == null)
                    return 1;
                else if (rd == null)
                    return -1;

                // Negating the natural order puts a later start date before an earlier one.
                return -(ld.compareTo(rd));
            }
        });

        super.setItemsList(sortedList);
    }

    @Override
    protected View createView(Tip item, int pos, ViewGroup parent) {
        // Built directly rather than inflated, using the context held by the base adapter in
        // contextRef.
        TipBubbleView bubble = new TipBubbleView(contextRef.get());

        TypefaceUtils.setTypefaces(bubble, mAssets);

        bubble.setUp(false, true, false);

        return bubble;
    }

    @Override
    protected void bindView(Tip tip, int pos, View convertView) {
        ((TipBubbleView) convertView).displayTip(tip);
    }
}
