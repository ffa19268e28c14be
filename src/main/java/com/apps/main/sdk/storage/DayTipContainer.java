/*
 * Wraps a replaceable list of Tip objects; getLastTip returns the final element, or null when the
 * list is empty or null.
 */
package com.apps.main.sdk.storage;

import java.util.ArrayList;

public class DayTipContainer 
{
	private ArrayList<Tip> tips = new ArrayList<Tip>();

	public ArrayList<Tip> getTips() {
		return tips;
	}
	
	public void setTips(ArrayList<Tip> tips) {
		this.tips = tips;
	}
	
	public Tip getLastTip()
	{
		try
		{
			return getTips().get(getTips().size()-1);
		}
		catch (Exception e) {
		}
		return null;
	}
}
