/*
 * Text view that upper-cases every string passed to setText using the default locale. Because the
 * text goes through toString, any styling spans are dropped.
 */
package com.apps.main.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class CapitalizedTextView extends TextView implements ViewTreeObserver.OnPreDrawListener
{
	public CapitalizedTextView(Context context) 
	{
		super(context);
	}
	
	public CapitalizedTextView(Context context, AttributeSet set) 
	{
		super(context, set);
	}
	
	public CapitalizedTextView(Context context, AttributeSet set, int style) 
	{
		super(context, set, style);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text.toString().toUpperCase(), type);
	}

	@Override
	public boolean onPreDraw() {
		// Returning true lets the pending draw go ahead.
		return true;
	}
}
