package com.apps.main.storage.events;

/**
 * Marker event with no data; receivers act on its type alone.
 */
public class TermsCheckChangeEvent {
    public TermsCheckChangeEvent(){
        //do nothing here
    }
}
