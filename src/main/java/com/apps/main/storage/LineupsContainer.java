/*
 * One side's lineup: starting players, coach entries and an untyped missing_players value.
 */
package com.apps.main.storage;

public class LineupsContainer {
    Object missing_players;
    LineupSimple[] starting_lineups;
    LineupSimple[] coach;
}
