/*
 * Event object that carries a list of ticket predictions, set at construction and read back
 * through getList.
 */
package com.apps.main.storage.events;

import com.apps.main.storage.RemoteTicketPrediction;

import java.util.ArrayList;

public class ShowTicketWithGamesEvent {
    ArrayList<RemoteTicketPrediction> list;
    public ShowTicketWithGamesEvent(ArrayList<RemoteTicketPrediction> list){
        // Keeps the caller's own list reference, not a copy.
        this.list = list;
    }

    public ArrayList<RemoteTicketPrediction> getList() {
        return list;
    }
}
