/*
 * Text view that upper-cases only the first character of any text it is given and keeps the rest
 * as passed.
 */
package com.apps.main.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class FCapitalizedTextView extends TextView implements ViewTreeObserver.OnPreDrawListener
{
	public FCapitalizedTextView(Context context) 
	{
		super(context);
	}
	
	public FCapitalizedTextView(Context context, AttributeSet set) 
	{
		super(context, set);
	}
	
	public FCapitalizedTextView(Context context, AttributeSet set, int style) 
	{
		super(context, set, style);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Empty text is passed straight through, because subSequence(0, 1) would throw on it.
		if (text.length() == 0) {
			super.setText(text, type);
			return;
		}
		
		// Example: "hello world" is set as "Hello world".
		super.setText(	text.subSequence(0, 1).toString().toUpperCase() + text.subSequence(1, text.length()), type);
	}

	@Override
	public boolean onPreDraw() {
		return true;
	}
}
