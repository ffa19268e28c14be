package com.apps.main.sdk.backup;

public class RemoteGameSimple {

    public String external_match_id;
    public String match_hometeam_name;
    public String match_awayteam_name;
    public String league_name;
    public String match_date;
    public String prediction;
    public String odd;

    // The odd of all games of this date, set on the last game of the date
    public float total_odd;
}
