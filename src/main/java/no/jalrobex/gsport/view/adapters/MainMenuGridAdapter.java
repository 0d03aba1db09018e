/*
 * Supplies the cells of the main menu grid, one per TopMenuItem, each with an icon, a title and an
 * optional counter badge. createView inflates a cell, applies typefaces from the app assets and
 * stores its child views in a ViewHolder set as the view's tag. bindView reads that tag back, so
 * it only works on views built by createView. TopMenuItem keeps icon and title fixed, while count
 * can be changed on the held items.
 */
package no.jalrobex.gsport.view.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.utilities.TypefaceUtils;

public class MainMenuGridAdapter extends ItemsAdapter<MainMenuGridAdapter.TopMenuItem> {

    /**
     * Taken from the context once and reused for the typefaces of every new cell.
     */
    private AssetManager mAssets;

    public MainMenuGridAdapter(Context context, ArrayList<TopMenuItem> menuItemList) {
        super(context, menuItemList);
        mAssets = context.getAssets();
    }

    @Override
    protected View createView(TopMenuItem item, int pos, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.main_menu_item, parent, false);

        // The cast requires the root of main_menu_item to be a ViewGroup.
        TypefaceUtils.setTypefaces((ViewGroup) view, mAssets);

        // Add the views holder pattern
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
        viewHolder.title = (TextView) view.findViewById(R.id.title);
        viewHolder.count = (TextView) view.findViewById(R.id.count);

        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(TopMenuItem item, int pos, View convertView) {
        ViewHolder mainMenuItemViewHolder = (ViewHolder) convertView.getTag();
        // The icon resource ID becomes the cell's view ID, so cells can be told apart by ID. Two
        // items sharing an icon would get the same ID.
        convertView.setId(item.icon);
        mainMenuItemViewHolder.icon.setImageResource(item.icon);
        mainMenuItemViewHolder.title.setText(item.title);

        // Only a positive count shows the badge: a count of 3 shows "3", while 0 or less sets it
        // GONE so it takes no space in the cell.
        if (item.count > 0) {
            mainMenuItemViewHolder.count.setText(String.valueOf(item.count));
            mainMenuItemViewHolder.count.setVisibility(View.VISIBLE);
        } else {
            mainMenuItemViewHolder.count.setVisibility(View.GONE);
        }
    }


    /**
     * Keeps the references of the elements to avoid performing expensive {@linkplain View#findViewById(int)} calls.
     */
    static final class ViewHolder {

        public ImageView icon;
        public TextView title;
        public TextView count;
    }

    /**
     * Holds the item information.
     */
    public static class TopMenuItem {

        public final int icon;
        public final int title;

        /**
         * Unlike icon and title this field is not final. It starts at 0, so a new item shows no
         * badge until a count is set.
         */
        public int count;

        /**
         * Create an item of the top menu grid.
         *
         * @param icon  The drawable resource.
         * @param title The title string resource.
         */
        public TopMenuItem(int icon, int title) {
            this.icon = icon;
            this.title = title;
        }
    }
}
