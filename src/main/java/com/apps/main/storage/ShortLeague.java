/*
 * Compact league entry with id, name, country and star and favorite counts, plus boolean flags
 * such as collapsed, touched, favorite, hidden and show_banner.
 */
package com.apps.main.storage;

public class ShortLeague {
    public String country;
    public String name;
    public long id;
    public boolean collapsed;
    public boolean touched;
    public int league_star = 0;
    public int league_favorite = 0;
    public boolean show_banner = false;
    public boolean favorite;
    public boolean hidden;

    /**
     * Both constructors set collapsed and favorite to false. This one leaves league_star and
     * league_favorite at 0.
     */
    public ShortLeague(long id, String name, String country){
        this.id = id;
        this.name = name;
        this.country = country;
        collapsed = false;
        favorite = false;

    }

    public ShortLeague(long id, String name, String country, int league_favorite, int league_star){
        this.id = id;
        this.name = name;
        this.country = country;
        collapsed = false;
        favorite = false;
        this.league_star = league_star;
        this.league_favorite = league_favorite;


    }

    /**
     * Country "Spain", name "Cup" and star 2 give "Spain: Cup(2*)", with no space before the
     * bracket.
     */
    @Override
    public String toString(){
        return country +": "+name+"("+league_star+"*)";
    }
}
