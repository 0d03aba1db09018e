/*
 * Builds a Tip from parsed data: it parses the start date as dd-MM-yyyy and converts each content
 * entry to a TipItem.
 */
package no.jalrobex.gsport.domain.json;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import no.jalrobex.gsport.domain.Tip;
import no.jalrobex.gsport.domain.TipItem;
import no.jalrobex.gsport.utilities.DateUtils;

public class JsonTip implements Copyable<Tip> {
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd-MM-yyyy");

    private int id;
    private int category;
    private String title;
    private String description;
    private String image;
    private String startDate;

    private List<JsonTipItem> content;

    @Override
    public Tip copyTo(Tip tip) {
        tip.setId(id);
        tip.setStartDate(DateUtils.parse(DATE_FORMATTER, startDate));
        tip.setCategoryId(category);
        tip.setTitle(title);
        tip.setDescription(description);
        tip.setImageUrl(image);

        // Capacity follows the content size; a null content still yields an empty, non-null item
        // list.
        List<TipItem> items = new ArrayList<TipItem>(content == null ? 0 : content.size());
        if (content != null) {
            for (JsonTipItem jsonItem : content) {
                TipItem item = jsonItem.copyTo(new TipItem());
                // An entry whose type string matched no TipItemType has a null type and is
                // skipped, so three entries with one unknown type leave two items.
                if (item.getType() != null) {
                    items.add(item);
                }
            }
        }
        tip.setItems(items);
        return tip;
    }

}
