/*
 * Plain data record for one goal in a match; every field is a public String.
 */
package com.apps.main.storage;

public class GoalScorer {
    public String time;
    public String home_scorer;
    public String score;
    public String away_scorer;
    public String info;
}
