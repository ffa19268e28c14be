/*
 * Plain data record for one card event in a match; every field is a public String.
 */
package com.apps.main.storage;

public class Card {
    public String card;
    public String home_fault;
    public String away_fault;
    public String info;
    public String time;
}
