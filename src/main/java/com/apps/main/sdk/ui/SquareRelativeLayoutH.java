/*
 * Relative layout that measures normally, then sets its width to its measured height. Children
 * keep the sizes they were measured at under the original specs.
 */
package com.apps.main.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayoutH extends RelativeLayout 
{
	public SquareRelativeLayoutH(Context context) 
	{
		super(context);
	}
	
	public SquareRelativeLayoutH(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public SquareRelativeLayoutH(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // A measured height of 200 makes the layout 200x200.
        int h = getMeasuredHeight();
        setMeasuredDimension(h, h);
    }
}
