package com.apps.main.storage.events;

/**
 * Marker event with no data; receivers act on its type alone.
 */
public class OnBackPressedEvent {
    public OnBackPressedEvent(){
        //do nothing here
    }
}
