/*
 * Holds the home and away lineups in package-private fields with no accessors.
 */
package com.apps.main.storage;

public class Lineups {
    LineupsContainer home;
    LineupsContainer away;
}
