/*
 * Extends RemoteGame with match detail: system and class strings per team, live and status text,
 * goals, cards, statistics, standings and head-to-head data. statistics is untyped, and
 * statistics_data holds the typed array.
 */
package com.apps.main.storage;

public class RemoteGameEx extends RemoteGame{

    public String match_awayteam_system;
    public String match_awayteam_class;

    public String match_hometeam_system;
    public String match_hometeam_class;

    public String match_live;
    public String match_status_short;
    public String match_status_title;

    public GoalScorer []goalscorer;
    public Card []cards;
    public Statistic []statistics_data;
    public Object statistics;

    public Standing[] standing;

    public H2H h2h;

}
