/*
 * Pairs a prediction string with a category, stored in the public fields p and c.
 */
package com.apps.main.sdk.storage;

public class Prediction
{
	public String p;
	public String c;
	
	public Prediction(String prediction, String category)
	{
		this.p = prediction;
		this.c = category;
	}
}
