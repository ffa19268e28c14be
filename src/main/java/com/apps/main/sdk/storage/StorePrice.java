/*
 * Plain holder of a store id, an integer value and a text.
 */
package com.apps.main.sdk.storage;

public class StorePrice 
{
	public String store_id;
	public int value;
	public String text;
}
