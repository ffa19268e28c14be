package com.apps.main.storage.events;

/**
 * Marker event with no data; receivers act on its type alone.
 */
public class onHideTopIconsEvent {
    public onHideTopIconsEvent(){
        //do nothing here
    }
}
