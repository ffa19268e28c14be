/*
 * Holds account data. last_purchase_time plus expire_delta is in seconds and is multiplied by 1000
 * to compare with the current time in milliseconds; zero credits give empty expiration text.
 */
package com.apps.main.sdk.storage;

import com.apps.main.sdk.helpers.AppUtils;

public class User 
{
	public String username;
	public String token;
	
	public int credits;
	
	public long[] transactions;
	public long last_purchase_time;
	public long expire_delta;
	
	public String getExpirationDateString()
	{
		if(credits == 0)
			return "";
		
		return (creditsValid()?"valid until ":"expired at ")+AppUtils.formatTimeMS((last_purchase_time+expire_delta)*1000);
	}
	
	
	public boolean creditsValid()
	{
		return ((last_purchase_time+expire_delta)*1000)	 >= System.currentTimeMillis();
	}
}
