/*
 * One team's row in a league table: team id and name, league identifiers, and away, home and
 * overall splits. Each split holds counts, goals, points, position and promotion text. Every field
 * is a String except team_id, which is a long.
 */
package com.apps.main.storage;

public class Standing {
    public String team_badge;

    public String country_name;
    public String league_name;
    public String league_id;
    public String league_round;

    public String away_league_GA;
    public String away_league_GF;
    public String away_league_L;
    public String away_league_PTS;
    public String away_league_W;
    public String away_league_payed;
    public String away_league_position;
    public String away_promotion;
    public long   team_id;
    public String team_name;
    public String home_league_D;
    public String home_league_GA;
    public String home_league_GF;
    public String home_league_L;
    public String home_league_PTS;
    public String home_league_W;
    public String home_league_payed;
    public String home_league_position;
    public String home_promotion;
    public String overall_league_D;
    public String overall_league_GA;
    public String overall_league_GF;
    public String overall_league_L;
    public String overall_league_PTS;
    public String overall_league_W;
    public String overall_league_payed;
    public String overall_league_position;
    public String overall_promotion;
    /**
     * away_league_D belongs with the away fields above. With it, each of the three splits has the
     * same nine fields: D, GA, GF, L, PTS, W, payed, position and promotion.
     */
    public String away_league_D;
}
