/*
 * Holds a User plus a redirectCredits flag, read through willRedirectToCredits and changeable
 * after construction through setRedirectCredits.
 */
package com.apps.main.sdk.storage;

public class AccountRefreshEvent
{
	private User user;
	private boolean redirectCredits;
	
	public void setRedirectCredits(boolean redirectCredits)
	{
		this.redirectCredits = redirectCredits;
	}
	
	public boolean willRedirectToCredits()
	{
		return redirectCredits;
	}
	
	public AccountRefreshEvent(User user, boolean redirectCredits)
	{
		this.user = user;
		this.redirectCredits = redirectCredits;
	}
	
	public User getUser()
	{
		return user;
	}
}
