/*
 * List view that reports the scroll direction to a single OnScrollStateChanged callback.
 * setListeners installs a scroll listener that compares the last visible position with the one
 * from the previous onScroll call. A rise counts as scrolling down and a drop as scrolling up. The
 * first rise after creation or after resetCountObservableFix is not reported.
 */
package com.apps.main.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class ObsevableListView  extends ListView 
{
	OnScrollStateChanged listeners;
	
	public ObsevableListView(Context context) 
	{
		super(context);
	}
	
	public ObsevableListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public ObsevableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public ObsevableListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public void setListeners(OnScrollStateChanged listeners)
	{
		this.listeners = listeners;
		
		// This replaces any scroll listener set earlier, and a later setOnScrollListener call
		// would stop these callbacks.
		this.setOnScrollListener(new OnScrollListener() 
		{
            int last_item;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}
			
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
				//position of the last visible item
				int last_visible_item = firstVisibleItem+visibleItemCount-1;
				
				
				// Example: a first call with firstVisibleItem 0 and 5 visible gives 4 > 0 but is
				// skipped. A later call starting at item 1 gives 5 > 4 and calls onScrolledDown.
				if(last_item<last_visible_item )
				{
					if (!first_time)
						listeners.onScrolledDown();
					first_time = false;
				}
				else if(last_item>last_visible_item)
				{
					listeners.onScrolledUp();
				}
				
				last_item  = last_visible_item;
			}
		});
	}
	
	boolean first_time = true;
	
	public static interface OnScrollStateChanged
	{
		void onScrolledDown();
		void onScrolledUp();
	}
	
	/**
	 * Makes the next rise in the last visible position go unreported again.
	 */
	public void resetCountObservableFix()
	{
		first_time = true;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		return super.onTouchEvent(ev);
	}
	
	private float height = -1;
}
