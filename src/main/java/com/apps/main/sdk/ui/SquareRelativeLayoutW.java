/*
 * Relative layout that measures normally, then sets its height to its measured width. Children
 * keep the sizes they were measured at under the original specs.
 */
package com.apps.main.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayoutW extends RelativeLayout 
{
	public SquareRelativeLayoutW(Context context) 
	{
		super(context);
	}
	
	public SquareRelativeLayoutW(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public SquareRelativeLayoutW(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // A measured width of 300 makes the layout 300x300.
        int w = getMeasuredWidth();
        setMeasuredDimension(w, w);
    }
}
