/*
 * A text span that forces a given typeface, color and underline setting onto the paint both when
 * text is drawn and when it is measured, so layout sizes match what is rendered.
 */
package no.jalrobex.gsport.utilities;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface newType;
    private final int textColor;
    private final boolean underline;

	public CustomTypefaceSpan(Typeface type, int color) {
		// The family name passed to the superclass is null because both overrides set the typeface
		// directly in apply.
		super((String) null);
		this.newType = type;
		this.underline = false;
		this.textColor = color;
	}
	
	public CustomTypefaceSpan(Typeface type, int color, boolean underline) {
		super((String) null);
		this.newType = type;
		this.textColor = color;
		this.underline = underline;
	}

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds, newType, textColor);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint, newType, textColor);
    }

    /**
     * Both overrides share this so drawing and measuring get identical settings; the two-argument
     * constructor leaves underline off.
     */
    private void apply(Paint paint, Typeface tf, int color) {
        paint.setTypeface(tf);
        paint.setColor(color);
        paint.setUnderlineText(underline);
    }
}
