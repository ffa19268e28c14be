/*
 * A ticket of predicted games. getTagline joins the match names into one display string, and
 * getOdd multiplies the games' odds into a total that is cached.
 */
package com.apps.main.storage;

import com.apps.main.sdk.helpers.AppUtils;

public class RemoteTicket {

    public String hash;
    public String user_id;
    public String win;
    public RemoteTicketPrediction games[];

    public String f_match_date;
    public String f_match_time;

    /**
     * Each game adds "home - away". With up to three games, each entry ends in "<br>"; with more
     * games, each ends in " / ", including the last. Two games give "A - B<br>C - D<br>". Null or
     * empty games give "", and each prediction.match must be non-null.
     */
    public String getTagline(){
        String tagline = "";
        if(games!=null && games.length>0){
            for (RemoteTicketPrediction prediction : games) {
                String tmpTagline = tagline + prediction.match.match_hometeam_name;

                tmpTagline+=" - ";
                tmpTagline+=prediction.match.match_awayteam_name;

                if(games.length<=3)
                    tagline = tmpTagline + "<br>";
                else
                    tagline = tmpTagline + " / ";
            }
        }

        return tagline;
    }


    /**
     * Computed once and then reused, so later changes to games are not reflected. Odds "1.5" and
     * "2.0" give 3.0 before formatOdd. Here games must be non-null. An empty array gives 1, and an
     * unparsable odd throws, leaving the cache null.
     */
    private String odd_saved = null;
    public String getOdd(){
        if(odd_saved==null) {
            float res = 1;
            for (RemoteTicketPrediction prediction : games) {
                res *= Float.parseFloat(prediction.odd);
            }
            return odd_saved = AppUtils.formatOdd("" + res);
        }else{
            return odd_saved;
        }
    }

}
