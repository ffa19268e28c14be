/*
 * Event object that carries a date string, stored exactly as given.
 */
package com.apps.main.storage.events;

public class GamesDateChagedEvent {
    public String date;
    public GamesDateChagedEvent(String refdate){
        this.date = refdate;
    }
}
