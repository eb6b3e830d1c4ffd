/*
 * A TextView that, when inflated from XML, swaps its typeface for the system's light sans-serif at
 * normal weight.
 */
package com.welnelor.volume.customs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefaceTextView extends TextView {
	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// light system font
		setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
	}
}
