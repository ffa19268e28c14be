/*
 * Image view that takes the height offered by its parent and sets its width to keep the drawable's
 * aspect ratio.
 */
package com.apps.main.sdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ResizableImageViewH extends ImageView 
{
     
    public ResizableImageViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable d = getDrawable();

        if(d!=null)
        {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // Example: height 100 with a 300x200 drawable gives ceil(100*300/200) = 150.
            int width = (int)Math.ceil((float)height*d.getIntrinsicWidth()/d.getIntrinsicHeight());
            setMeasuredDimension(width, height);
        }
        else
        {
            // Without a drawable, normal ImageView measuring applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
