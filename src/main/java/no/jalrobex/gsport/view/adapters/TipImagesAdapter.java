/*
 * Shows a list of image URLs, one ImageView per entry, loading each image through ImagesLoader
 * together with the cell's progress view. createView only inflates the cell. bindView looks up the
 * image and progress views on every bind and starts the load.
 */
package no.jalrobex.gsport.view.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.azcltd.fluffyimageloader.ImagesLoader;

import java.util.List;

import no.jalrobex.gsport.R;

public class TipImagesAdapter extends ItemsAdapter<String> {

    public TipImagesAdapter(Context context, List<String> itemList) {
        super(context, itemList);
    }

    @Override
    protected View createView(String item, int pos, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.tip_content_single_image, parent, false);
    }

    @Override
    protected void bindView(String imgUrl, int pos, View convertView) {
        // Looked up on each bind because no holder is stored on the view.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.tip_image);
        View progress = convertView.findViewById(R.id.tip_image_progress);

        ImagesLoader.get().loadImage(imageView, progress, imgUrl, false, true);
    }
}
