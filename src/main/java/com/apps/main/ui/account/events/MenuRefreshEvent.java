package com.apps.main.ui.account.events;

/**
 * Carries no data. Posting it makes VIPContentFragment re-check access and reload.
 */
public class MenuRefreshEvent {
    /**
     * Signals that the menu needs to be refreshed
     */
}
