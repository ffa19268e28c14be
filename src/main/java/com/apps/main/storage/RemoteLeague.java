/*
 * A CheckContainer for one league: its list text is league_name, its id is league_id, its group is
 * country_name and its group image is country_logo.
 */
package com.apps.main.storage;

public class RemoteLeague extends CheckContainer {
    public String country_name;
    public String country_logo;
    public String league_id;
    public String league_name;
    public String league_logo;
    public int league_favorite;

    @Override
    public String toListString(){
        return league_name;
    }

    @Override
    public String getId() {
        return league_id;
    }

    public String getGroupStr() {
        return country_name;
    }

    public String getGroupImageUrl() {
        // A match on "scotland", ignoring case, gives an empty URL in place of the logo.
        // country_name must be non-null here.
        if(country_name.equalsIgnoreCase("scotland")){
            return "";
        }
        return country_logo;
    }

}
