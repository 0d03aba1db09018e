/*
 * Links parsed tips to categories by category id, in one of two views. toCategoriesWithTips
 * returns every category, each with a matching tip attached. toTipsWithCategories returns only the
 * tips that found their category. Each call builds fresh Category and Tip objects, so the two
 * views share no instances.
 */
package no.jalrobex.gsport.domain.json;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import no.jalrobex.gsport.domain.Category;
import no.jalrobex.gsport.domain.Tip;

public class JsonResponseTipsAndCategories {

    private List<JsonCategory> categories;

    private List<JsonTip> tips;

    public List<Category> toCategoriesWithTips() {
        List<Category> catList = new ArrayList<Category>();
        if (categories != null) {
            // Keyed by category id; on a duplicate id the map keeps the later category, while both
            // stay in the returned list.
            SparseArray<Category> catMap = new SparseArray<Category>();
            for (JsonCategory jCat : categories) {
                Category cat = jCat.copyTo(new Category());
                catList.add(cat);
                catMap.put(cat.getId(), cat);
            }
            if (tips != null) {
                for (JsonTip jTip : tips) {
                    Tip tip = jTip.copyTo(new Tip());
                    Category cat = catMap.get(tip.getCategoryId());
                    // A tip with an unknown category id is dropped. When several tips share a
                    // category, the last one in the array ends up as its current tip.
                    if (cat != null) {
                        tip.setCategory(cat);
                        cat.setCurrentTip(tip);
                    }
                }
            }
        }
        return catList;
    }

    public List<Tip> toTipsWithCategories() {
        List<Tip> tipList = new ArrayList<Tip>();
        // Unlike toCategoriesWithTips, this needs both lists present; if either is missing, the
        // result is empty.
        if (categories != null && tips != null) {
            SparseArray<Category> catMap = new SparseArray<Category>();
            for (JsonCategory jCat : categories) {
                Category cat = jCat.copyTo(new Category());
                catMap.put(cat.getId(), cat);
            }
            for (JsonTip jTip : tips) {
                Tip tip = jTip.copyTo(new Tip());
                Category cat = catMap.get(tip.getCategoryId());
                if (cat != null) {
                    tip.setCategory(cat);
                    tipList.add(tip);
                }
            }
        }
        return tipList;
    }
}
