/*
 * Holds one match as received, with team, score, league and odds fields, and adds helpers for
 * display. fillData must run before isOld or isPostponed can give a time-based answer. It parses
 * match_date and match_time into timestamp, then rewrites both strings from Bucharest time into
 * the device's zone. The extra-score getters build bracketed penalty or extra-time text for each
 * side, preferring penalties, and getExtraScoreBothTeams joins both sides.
 */
package com.apps.main.storage;

import com.apps.main.sdk.singleton.GlobalSingleton;
import com.google.gson.internal.LinkedTreeMap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class RemoteGame {

    public String base_odd;
    public String base_prediction;
    public String base_win;
    public long league_id;
    public long country_id;
    public long match_id;
    public String match_time;
    public String match_date;
    public String country_logo;
    public String match_time_source;
    public long match_hometeam_id;
    public long match_awayteam_id;
    public String match_awayteam_name;
    public String match_hometeam_name;
    public String match_awayteam_score;
    public String match_hometeam_score;
    public String match_awayteam_halftime_score;
    public String match_hometeam_halftime_score;
    public String match_awayteam_extra_score;
    public String match_hometeam_extra_score;
    public String match_awayteam_penalty_score;
    public String match_hometeam_penalty_score;
    public String match_status;
    public String country_name;
    public String league_name;
    public String league_logo;
    public String team_away_badge;
    public String team_home_badge;
    /**
     * Map nested two levels deep, with string keys and string values at the inner level.
     */
    public LinkedTreeMap<String, LinkedTreeMap<String, String>> odds_cmp;
    /**
     * probabilities is untyped; probability_data holds the typed Probability form.
     */
    public Object probabilities;
    public Probability probability_data;

    public int league_star = 0;
    public int league_favorite = 0;
    public boolean hidden;

    /**
     * Defaults to -1, unlike the league_star and league_favorite fields, which default to 0.
     */
    public int user_favorite_league = -1;

    public boolean favorite = false;

    /**
     * Both name getters pass the raw field through unescapeJava, which delegates to
     * GlobalSingleton.unescapeBruteStr.
     */
    public String getDecodedTeam1Name(){
        return unescapeJava(match_hometeam_name);
    }
    public String getDecodedTeam2Name(){
        return unescapeJava(match_awayteam_name);
    }

    public static String unescapeJava(String str){
        return GlobalSingleton.unescapeBruteStr(str);
    }

    @Override
    public String toString() {
        // Lists only league, date, time, names and full-time scores, not ids or the extra scores.
        return "RemoteGame{" +
                "league_name='" + league_name + '\'' +
                ", match_date='" + match_date + '\'' +
                ", match_time='" + match_time + '\'' +
                ", match_hometeam_name='" + match_hometeam_name + '\'' +
                ", match_awayteam_name='" + match_awayteam_name + '\'' +
                ", match_awayteam_score='" + match_awayteam_score + '\'' +
                ", match_hometeam_score='" + match_hometeam_score + '\'' +
                '}';
    }

    //date:
    long timestamp = 0;
    /**
     * Set by fillData to timestamp with the hour and minute set to zero in the default zone.
     * Seconds are already zero because the pattern stops at minutes. It stays 0 if parsing fails.
     */
    long timestamp_day = 0;
    /**
     * Run this once per object. It overwrites match_date and match_time, so a second call would
     * parse the already shifted values and shift them again.
     */
    public void fillData() {
        // If either field is null, the text reads like "null null". That fails to parse, so
        // timestamp stays 0.
        final String dateString = match_date + " " + match_time;
        if (dateString != null) {
            try {
                // The parser uses the default zone, so the wall time is read as device-local. The
                // offset below corrects for this.
                SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                timestamp = sdf0.parse(dateString).getTime();

                Calendar c = GregorianCalendar.getInstance();
                c.setTimeInMillis(timestamp);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                timestamp_day = c.getTimeInMillis();
            } catch (Exception e) {}

            if(timestamp>0) {
                TimeZone tz = Calendar.getInstance().getTimeZone();
                tz.getDisplayName();
                // Both output formats use the same default zone that parsing used, so formatting
                // the shifted instant prints the corrected wall time.
                SimpleDateFormat sdfOut0 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd");
                sdfOut0.setTimeZone(tz);
                sdfOut.setTimeZone(tz);

                TimeZone tzA = TimeZone.getTimeZone("Europe/Bucharest");
                TimeZone tzB = TimeZone.getDefault();

                // source times are in Bucharest time; shift them to the device's zone
                int offset = tzB.getOffset(timestamp) - tzA.getOffset(timestamp);
                // Example: with Bucharest at UTC+2 and the device at UTC+0, "20:00" parses as
                // 20:00 UTC. The offset is 0 - 2h, so the result is 18:00. The timestamp field
                // keeps the unshifted value.
                long matchTimestampInMyLocalZone = timestamp + offset;

                match_time = sdfOut0.format(new Date(matchTimestampInMyLocalZone));
                match_date = sdfOut.format(new Date(matchTimestampInMyLocalZone));
            }
        }
    }




    /**
     * 4*3600*1000 = 14,400,000 ms; the l suffix makes the constant a long.
     */
    private static final long TIME_4_HOURS = 4*3600*1000l;
    /**
     * Stays false until fillData has parsed a time, then turns true once more than four hours have
     * passed since timestamp.
     */
    public boolean isOld(){
        return timestamp>0 && System.currentTimeMillis()-timestamp>TIME_4_HOURS;
    }

    /**
     * The status test trims the text, ignores case and accepts "postponed" anywhere in it. When
     * that test fails, match_awayteam_score must be non-null, because length() is called on it.
     */
    public boolean isPostponed(){
        if(match_status!=null && match_status.trim().toLowerCase().contains("postponed"))
            return true;
        // An empty away score more than four hours after the parsed time also counts as postponed.
        if(match_awayteam_score.length()==0 && timestamp>0 && System.currentTimeMillis()-timestamp>TIME_4_HOURS)
            return true;
        return false;
    }

    /**
     * The initial assignment is always replaced. Penalty "4" with extra "1" gives " (4)", extra
     * alone gives " (1)", and neither gives "". The result keeps its leading space.
     */
    public String getExtraScoreTeam_1(){
        String extraScore = match_hometeam_extra_score;
        if(match_hometeam_penalty_score!=null && match_hometeam_penalty_score.length()>0){
            extraScore = " ("+ match_hometeam_penalty_score+")";
        }else if(match_hometeam_extra_score!=null && match_hometeam_extra_score.length()>0){

            extraScore = " ("+ match_hometeam_extra_score+")";
        }else
            extraScore = "";

        return extraScore;
    }

    /**
     * Same rule as the home side, applied to the away fields.
     */
    public String getExtraScoreTeam_2(){
        String extraScore = match_awayteam_extra_score;
        if(match_awayteam_penalty_score!=null && match_awayteam_penalty_score.length()>0){
            extraScore = " ("+ match_awayteam_penalty_score+")";
        }else if(match_awayteam_extra_score!=null && match_awayteam_extra_score.length()>0){

            extraScore = " ("+ match_awayteam_extra_score+")";
        }else
            extraScore = "";

        return extraScore;
    }

    /**
     * Only the home side decides whether anything is returned. Home " (4)" and away " (3)" become
     * "(4-3)". Home " (4)" with an empty away side gives "(4-)".
     */
    public String getExtraScoreBothTeams(){
        if(getExtraScoreTeam_1().length()>0){
            String res = "(";
            // replaceAll strips every space and bracket, including any inside the score text
            // itself.
            res+=getExtraScoreTeam_1().replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "");
            res+="-";

            res+=getExtraScoreTeam_2().replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "");
            res+=")";

            return res;
        }else
            return "";
    }


}
