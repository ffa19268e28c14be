/*
 * Image view that measures normally, then forces its height to equal the measured width, so it is
 * always square.
 */
package com.apps.main.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewW extends ImageView 
{
	public SquareImageViewW(Context context) 
	{
		super(context);
	}
	
	public SquareImageViewW(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public SquareImageViewW(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // Reads the width only after super.onMeasure has settled it; a width of 80 gives 80x80.
        int w = getMeasuredWidth();
        setMeasuredDimension(w, w);
    }
	
	boolean setMeasures = false;
}
