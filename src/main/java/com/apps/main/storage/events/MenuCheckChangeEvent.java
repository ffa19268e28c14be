package com.apps.main.storage.events;

/**
 * Marker event with no data; receivers act on its type alone.
 */
public class MenuCheckChangeEvent {
    public MenuCheckChangeEvent(){
        //do nothing here
    }
}
