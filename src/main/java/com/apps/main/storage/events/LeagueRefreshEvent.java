package com.apps.main.storage.events;

/**
 * Marker event with no data; receivers act on its type alone.
 */
public class LeagueRefreshEvent {
    public LeagueRefreshEvent(){
        //do nothing here
    }
}
