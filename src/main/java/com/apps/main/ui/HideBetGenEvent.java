/*
 * Marker event type with no fields or behaviour of its own.
 */
package com.apps.main.ui;

public class HideBetGenEvent {
}
