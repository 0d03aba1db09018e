/*
 * Applies the app's two bundled fonts to text views. Each enum constant loads its font file from
 * assets once and caches it. A view opts in by carrying a String tag that matches a constant name,
 * and setTypefaces walks the view tree from an activity's decor view down, styling each tagged
 * TextView.
 */
package no.jalrobex.gsport.utilities;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TypefaceUtils {

	public enum GSportTypeface {
		GST_REGULAR("fonts/SceneAltGSport.ttf"),
		GST_BOLD("fonts/SceneAltGSportBold.ttf");
		
		private String mPath;
		/**
		 * The font is cached after the first load and shared by every caller, since each enum
		 * constant is a single instance.
		 */
		private Typeface mTypeface;
		
		private GSportTypeface(String path) {
			mPath = path;
		}
		
		public Typeface getTypeface(AssetManager assets) {
			if(mTypeface == null) {
				mTypeface = Typeface.createFromAsset(assets, mPath);
			}
			return mTypeface;
		}
	   
    };
    
    public static void setTextViewTypeface(TextView textView, GSportTypeface typeface) {
    	// A null view or a null typeface makes this do nothing.
    	if(textView != null && typeface != null) {
    		textView.setTypeface(typeface.getTypeface(textView.getContext().getAssets()));
    	}
    }
    
    public static void setTypefaces(Activity activity) {
    	ViewGroup parent = (ViewGroup)activity.getWindow().getDecorView();
    	setTypefaces(parent, activity.getAssets());
    }
    
    public static void setTypefaces(ViewGroup parent, AssetManager assets) {
    	// The walk descends only into ViewGroups that are not TextViews; a TextView is checked for
    	// its tag and never descended into.
    	for(int i = 0; i < parent.getChildCount(); i++) {
    		View v = parent.getChildAt(i);
    		
    		if(v instanceof TextView) {
    			GSportTypeface typeface = getTypefaceFromView(v);
    			if(typeface != null) {
    				((TextView)v).setTypeface(typeface.getTypeface(assets));
    			}
    		} else if(v instanceof ViewGroup) {
    			setTypefaces((ViewGroup) v, assets);
    		}
    	}
    }
    
    /**
     * The tag match ignores case, so "gst_bold" selects GST_BOLD. No tag, a non-String tag or an
     * unknown name returns null, which leaves the view's typeface unchanged.
     */
    private static GSportTypeface getTypefaceFromView(View v) {
    	if(v.getTag() == null || !(v.getTag() instanceof String))
    		return null; // Unspecified typeface
    	
    	String tag = (String) v.getTag();
    	for(GSportTypeface typeface : GSportTypeface.values()) {
    		if(tag.equalsIgnoreCase(typeface.name())) {
    			return typeface;
    		}
    	}
    	
    	return null; // Unknown typeface
    }
}
