/*
 * Image view that measures normally, then forces its width to equal the measured height, so it is
 * always square.
 */
package com.apps.main.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewH extends ImageView 
{
	public SquareImageViewH(Context context) 
	{
		super(context);
	}
	
	public SquareImageViewH(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public SquareImageViewH(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // Reads the height only after super.onMeasure has settled it; a height of 120 gives
        // 120x120.
        int h = getMeasuredHeight();
        setMeasuredDimension(h, h);
    }
}
