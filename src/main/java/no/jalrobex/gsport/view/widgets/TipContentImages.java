/*
 * Shows a swipeable gallery of tip images with one radio-button indicator per image. setImageUrls
 * rebuilds the indicators, queues a load for each URL, gives the list to a new TipImagesAdapter on
 * the gallery and checks the indicator that matches each gallery selection. A null or empty list
 * hides the whole view.
 */
package no.jalrobex.gsport.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.azcltd.fluffyimageloader.ImageSpecs;
import com.azcltd.fluffyimageloader.ImagesLoader;

import java.util.List;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.view.adapters.TipImagesAdapter;

public class TipContentImages extends RelativeLayout {

    public TipContentImages(Context context) {
        super(context);
        init(context);
    }

    public TipContentImages(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TipContentImages(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tip_content_images_item, this);
    }

    public void setImageUrls(List<String> imageUrls) {
        // Null and empty lists both hide the view, but an empty list still passes the null check
        // below, so the group is cleared and an empty adapter is set.
        setVisibility(imageUrls == null || imageUrls.isEmpty() ? View.GONE : View.VISIBLE);

        if (imageUrls != null) {

            final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
            // Buttons from a previous call are removed, so the count matches the new list.
            radioGroup.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getContext());

            // One radio button per image, and start loading each image
            for(String imageUrl : imageUrls) {
                inflater.inflate(R.layout.gallery_radio_button, radioGroup);
                // Each URL is queued with the shared loader as its button is added.
                ImagesLoader.get().loadImage(ImageSpecs.getImageSpecs(imageUrl));
            }

            // A single image needs no indicator; GONE frees the group's space, where RadioGallery
            // uses INVISIBLE to keep it.
            radioGroup.setVisibility(imageUrls.size() > 1 ? VISIBLE : GONE);

            final Gallery gallery = (Gallery)findViewById(R.id.tip_images_gallery);
            gallery.setAdapter(new TipImagesAdapter(getContext(), imageUrls));
            // Each call replaces both the adapter and this listener, and the listener captures the
            // group rebuilt in the same call.
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Selections past the inflated buttons are ignored; checking a button unchecks
                    // the one checked before in the group.
                    if (radioGroup.getChildCount() > position) {
                        RadioButton button = (RadioButton) radioGroup.getChildAt(position);
                        button.setChecked(true);
                    }
                }

                @Override public void onNothingSelected(AdapterView<?> parent) { }
            });
        }
    }
}
