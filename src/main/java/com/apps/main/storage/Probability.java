/*
 * Flat record of one match's teams, scores, league, country, date and status, plus a long list of
 * probability values. Every field is a String, so readers must parse numbers themselves and handle
 * null or blank values. The class has no methods, so nothing here checks or converts any value.
 */
package com.apps.main.storage;

public class Probability {
    public String match_awayteam_name;
    public String match_awayteam_id;
    public String match_awayteam_score;
    public String match_awayteam_system;
    public String match_awayteam_halftime_score;
    public String match_awayteam_extra_score;
    public String match_awayteam_penalty_score;
    public String match_hometeam_name;
    public String match_hometeam_id;
    public String match_hometeam_score;
    public String match_hometeam_system;
    public String match_hometeam_halftime_score;
    public String match_hometeam_extra_score;
    public String match_hometeam_penalty_score;
    /**
     * match_id and the team ids are Strings here, while RemoteGame holds the same ids as long.
     */
    public String match_live;
    public String match_id;

    public String league_id;
    public String league_name;
    public String country_id;
    public String country_name;

    public String match_date;
    public String match_status;
    public String match_time;

    /**
     * None of the prob_ values is parsed or range-checked in this class.
     */
    public String prob_HW;
    public String prob_AW;
    public String prob_D;
    public String prob_HW_D;
    public String prob_HW_AW;
    public String prob_AW_D;
    public String prob_bts;
    public String prob_ots;
    public String prob_O;
    public String prob_U;
    public String prob_O_1;
    public String prob_O_2;
    public String prob_O_3;
    public String prob_U_1;
    public String prob_U_2;
    public String prob_U_3;

    /**
     * The prob_ah_ fields form two sets of ten, one with _h_ and one with _a_. A single and a
     * double underscore before the same digits, as in _05 and __05, name different fields, so the
     * underscore count matters when mapping them.
     */
    public String prob_ah_h_05;
    public String prob_ah_h_15;
    public String prob_ah_h_25;
    public String prob_ah_h_35;
    public String prob_ah_h_45;
    public String prob_ah_h__05;
    public String prob_ah_h__15;
    public String prob_ah_h__25;
    public String prob_ah_h__35;
    public String prob_ah_h__45;
    public String prob_ah_a_05;
    public String prob_ah_a_15;
    public String prob_ah_a_25;
    public String prob_ah_a_35;
    public String prob_ah_a_45;
    public String prob_ah_a__05;
    public String prob_ah_a__15;
    public String prob_ah_a__25;
    public String prob_ah_a__35;
    public String prob_ah_a__45;
}
