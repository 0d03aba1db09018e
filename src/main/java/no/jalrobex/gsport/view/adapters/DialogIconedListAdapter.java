/*
 * Feeds an AdapterView, such as a dialog list, with text rows that each carry an icon at their
 * left edge. Labels and drawable IDs are paired by index. The constructor rejects null arguments
 * and arrays of different lengths. getView reuses a recycled row when one is given and otherwise
 * inflates a new one.
 */
package no.jalrobex.gsport.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import no.jalrobex.gsport.R;

public class DialogIconedListAdapter extends BaseAdapter {

    private final int[] imageIDs;
    private final String[] labels;
    private final LayoutInflater layoutInflater;

    public DialogIconedListAdapter(Context context, String[] labels, int[] imageIDs) {
        // Checking here means getView never meets a null array, and any position below
        // labels.length is also valid for imageIDs.
        if (context == null || labels == null || imageIDs == null)
            throw new NullPointerException();
        if (labels.length != imageIDs.length)
            throw new IllegalArgumentException();

        this.labels = labels;
        this.imageIDs = imageIDs;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item ID, so rows are told apart only by index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentViewGroup) {
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.dialog_iconed_list_item, parentViewGroup, false);
        // The root of dialog_iconed_list_item must itself be a TextView, since the whole row is
        // cast to one.
        TextView title = (TextView) convertView;
        title.setText(labels[position]);
        // The drawable goes in the left slot, and the zeros leave the top, right and bottom slots
        // empty.
        title.setCompoundDrawablesWithIntrinsicBounds(imageIDs[position], 0, 0, 0);
        return convertView;
    }
}
