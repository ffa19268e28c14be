/*
 * Holds one match tip as public fields and derives display data from them. fillData must run after
 * the raw fields are set. It parses time into timestamps and formattedTime, sets trust and star
 * from odd, and caches the sport found in league, which also fills newLeague. The score getters
 * split score into its two sides, and price with price_local decides the locked state.
 */
package com.apps.main.sdk.storage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Tip{
	
	/**
	 * Sport codes; TYPE_UNSET marks a sportType not yet computed, and the keyword scan never
	 * produces the codes from 91 up.
	 */
	public static final int TYPE_UNSET = -1;
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_FOOTBALL = 1;
	public static final int TYPE_TENNIS = 2;
	public static final int TYPE_BASKET = 3;
	public static final int TYPE_HOCKEY = 4;
	public static final int TYPE_HANDBALL = 5;
	public static final int TYPE_VOLLEY = 6;
	public static final int TYPE_BASEBALL = 7;
	public static final int TYPE_SNOOKER = 8;
	
	public static final int TYPE_BADMINTON = 91;
	public static final int TYPE_TABLETENNIS = 92;
	public static final int TYPE_ESPORTS = 93;
	public static final int TYPE_DARTS = 94;
	
	public int sport;
	
	/**
	 * Scans the lowercased league list by list, from football to snooker, and the first keyword
	 * found wins; newLeague then becomes league without that keyword. Example: "Tennis - ATP"
	 * matches no football word, then matches "tennis", giving TYPE_TENNIS and newLeague "ATP". A
	 * null league gives TYPE_UNKNOWN and leaves newLeague untouched.
	 */
	public int getSportType()
	{
		if(league==null)
			return TYPE_UNKNOWN;
		
		// Only stored values above 1 skip the scan, so -1, 0 and 1 are always recomputed from
		// league.
		if(sportType > TYPE_UNKNOWN + 1)
			return sportType;
		
		for (String sp : football)
			if (league.toLowerCase().contains(sp))
			{
				newLeague = processSportText(league, sp);
				return TYPE_FOOTBALL;
			}
		
		for (String sp : tennis)
			if (league.toLowerCase().contains(sp))
			{
				newLeague = processSportText(league,sp);
				return TYPE_TENNIS;
			}
		
		for (String sp : basket)
			if (league.toLowerCase().contains(sp))
			{
				newLeague = processSportText(league,sp);
				return TYPE_BASKET;
			}
		
		for (String sp : hockey)
			if (league.toLowerCase().contains(sp))
			{
				newLeague = processSportText(league,sp);
				return TYPE_HOCKEY;
			}
		
		for (String sp : handball)
			if (league.toLowerCase().contains(sp))
			{
				newLeague = processSportText(league,sp);
				return TYPE_HANDBALL;
			}
		
		for (String sp : volley)
			if (league.toLowerCase().contains(sp))
			{
				newLeague = processSportText(league,sp);
				return TYPE_VOLLEY;
			}
		
		for (String sp : baseball)
			if (league.toLowerCase().contains(sp))
			{
				newLeague = processSportText(league,sp);
				return TYPE_BASEBALL;
			}
		
		for (String sp : snooker)
			if (league.toLowerCase().contains(sp))
			{
				newLeague = processSportText(league,sp);
				return TYPE_SNOOKER;
			}
		
		return TYPE_UNKNOWN;
	}
	
	/**
	 * Removes the first case-insensitive occurrence of pref, trims, and drops one leading dash, so
	 * "Football - Premier League" becomes "Premier League". If nothing is left, substring(0, 1)
	 * throws, and the catch returns the empty string reached so far.
	 */
	private String processSportText(String text, String pref)
	{
		String new_el = new String(text);
		try
		{
			new_el = new_el.trim();	
			int at = new_el.toLowerCase().indexOf(pref);
			new_el = new_el.substring(0, at) + new_el.substring(at + pref.length());
			new_el = new_el.trim();	
			
			if(new_el.substring(0, 1).equalsIgnoreCase("-"))
			{
				new_el = new_el.substring(1);
				new_el = new_el.trim();	
			}
			
		}
		catch (Exception e) 
		{
		}
		
		return new_el;
	}
	
	private static final String[] football = new String[]{"football","fotball","footbal","fotbal"};
	private static final String[] tennis =  new String[]{"tennis","tenis","tenys"};
	private static final String[] basket = new String[]{"basketball","basketbal","basket","baschetball","baschetbal","baschet"};
	private static final String[] hockey = new String[]{"hockey","hokey","hochey","hockei","hochei"};
	private static final String[] handball = new String[]{"handball","handbal"};
	private static final String[] volley = new String[]{"volley","voley","vollei","volei"};
	private static final String[] baseball = new String[]{"baseball","basebal"};
	private static final String[] snooker = new String[]{"snooker","snoker"};
	
	public int sportType = TYPE_UNSET;
	public String title;
	
	public String time;
	
	public String league;
	
	public String newLeague = "";
	
	public String prediction;
	
	public String odd;
	
	public String newrate;
	
	public String score;

	public String rate;
	
	public String star;
	
	public String win;
	
	public String win_all;
	
	public long ref_match_id;
	
	public String text;
	
	public int price = 0;
	
	/**
	 * -1 until first read, then the effective lock price, where 0 means unlocked; price itself is
	 * never changed here.
	 */
	private int price_local = -1;
	
	public int calculate;
	
	public int percent;
	
	public Prediction[] predictions;
	
	public boolean showDate;
	
	/**
	 * Copies price into price_local on first use, so a price of 5 reads as locked until
	 * setUnlocked. Calling setUnlocked before the first call also holds, because the copy happens
	 * only while price_local is -1.
	 */
	public boolean isObfuscated()
	{
		setLocalPrice();
		return price_local>0;
	}
	
	private void setLocalPrice()
	{
		if(price_local == -1)
			price_local = price;
	}
	
	public void setLocked()
	{
		price_local = price;
	}
	
	public void setUnlocked()
	{
		price_local = 0;
	}	
	
	public Tip(String title, String time, String league, String prediction, String odd, String score, String star, String win, boolean showDate) 
	{
		super();
		this.title =  title;
		this.time = time;
		this.league =  league;
		this.prediction = prediction;
		this.odd = odd;
		this.score =  score;
		this.star =  star;
		this.win = win;
		this.showDate = showDate;
	}
	
	/**
	 * Returns "?" for "?", for null or for text that fails to split. Three dash parts mean a score
	 * with a bracketed second score. "2-1 (1-0)" loses its spaces and closing bracket, splits at
	 * "(" into "2-1" and "1-0", and yields "2  (1)". A plain "3-2" yields "3".
	 */
	public String getScoreUpper()
	{
		try
		{
			if(score.equalsIgnoreCase("?"))
				return "?";
			
			if(score.split("-").length == 3)
			{
				String replace = new String(score);
				replace = replace.replaceAll(" ", "");
				replace = replace.replaceAll("\\)", "");
				String [] txt = replace.split("\\(");
				
				txt[0] = txt[0].trim();
				String [] final_score = txt[0].split("-");
				          final_score[0] =final_score[0]+ "  ("+ txt [1].trim().split("-")[0]+")";
				return final_score[0];
			}
			else
			return(score.split("-")[0]);
		}
		catch (Exception e) 
		{
			return "?";
		}
	}
	
	/**
	 * Mirror of getScoreUpper for the second side: "2-1 (1-0)" yields "1  (0)", and text without a
	 * dash fails on index 1 and returns "?".
	 */
	public String getScoreLower() 
	{
		try
		{
			if(score.equalsIgnoreCase("?"))
				return "?";
			if(score.split("-").length == 3)
			{
				String replace = new String(score);
				replace = replace.replaceAll(" ", "");
				replace = replace.replaceAll("\\)", "");
				String [] txt = replace.split("\\(");
				
				txt[0] = txt[0].trim();
				String [] final_score = txt[0].split("-");
				          final_score[1] =final_score[1]+ "  ("+ txt [1].trim().split("-")[1]+")";
				return final_score[1];
			}
			else
			return(score.split("-")[1]);
		}
		catch (Exception e) {
			return "?";
		}
	}
	
	public float getOdd()
	{
		try
		{
			return Float.parseFloat(odd);
		}
		catch (Exception e) 
		{
			return 0;
		}
	}
	
	public transient int trust = 0;
	
	/**
	 * Strips "push" text, then bands the odd into trust: below 1.25 gives 5, below 1.35 gives 4,
	 * below 1.45 gives 3, below 1.6 gives 2, and anything else gives 1. The result is copied into
	 * star. A boundary value such as "1.35" falls into the lower band and gives 3. An odd that
	 * cannot be parsed leaves trust and star unchanged.
	 */
	public void setTrustArtificial()
	{
		if(odd == null) return;
		
		try
		{
			double odd_value = Float.parseFloat(odd.replace("push","").replace("Push",""));
			if(odd_value<1.25f)
			{
				trust = 5;
			}
			else if(odd_value<1.35f)
			{
				trust = 4;
			}
			else if(odd_value<1.45f)
			{
				trust = 3;
			}
			else if(odd_value<1.6f)
			{
				trust = 2;
			}
			else
			{
				trust = 1;
			}
			
			star = trust+"";
		}
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * time must match "dd-MM-yyyy HH:mm" and is parsed in the default time zone. timestamp_day is
	 * that moment with hour and minute set to zero. A parse failure leaves timestamp at 0, and
	 * then formattedTime stays empty.
	 */
	public void fillData()
	{
		if(rate == null)
			rate = "0";
		
		if(star!=null)
		{
				try
				{
					trust = Integer.parseInt(star);
				}
				catch (NumberFormatException e) 
				{
				}
		}
		
		if(time!=null)
		{
			try
			{
				SimpleDateFormat time_format = new SimpleDateFormat(
					    "dd-MM-yyyy HH:mm");
				timestamp = time_format.parse(time).getTime();
				
				Calendar c = GregorianCalendar.getInstance();
				c.setTimeInMillis(timestamp);
				//set hour and minute to zero
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				timestamp_day = c.getTimeInMillis();
			}
			catch (Exception e) {
			}
			
			if(timestamp>0)
			{
				TimeZone local_zone = Calendar.getInstance(  ).getTimeZone();
				local_zone.getDisplayName();
				
				SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM yyyy");
				//change tz
				sdf2.setTimeZone(local_zone);
				
				TimeZone toSwitch = TimeZone.getTimeZone("Europe/Bucharest");
				
				//shift the time from the Bucharest offset to the local one
				long diff = TimeZone.getDefault().getRawOffset()-toSwitch.getRawOffset();
				
				// Example: with a local raw offset of one hour and Bucharest's two hours, diff is
				// -3,600,000 ms, so the formatted day is read one hour earlier.
				Date current = new Date(diff+timestamp);
				
				formattedTime = sdf2.format(current);
			}
		}
		
		// Runs after the star parse, so an odd that parses overrides the trust read from star;
		// sport detection runs last.
		setTrustArtificial();
		setSportType();
	}
	
	private void setSportType()
	{
			sportType = getSportType();
	}
	
	
	/**
	 * Derived fields in milliseconds where they are times; transient, so Java serialization skips
	 * them.
	 */
	public transient float combinedOdd;
	public transient long timestamp;
	public transient long timestamp_day;
	public boolean isHistoryTip = false;
	public transient String formattedTime = "";
}
