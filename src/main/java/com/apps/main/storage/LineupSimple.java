/*
 * One lineup entry with a number, a position and a player, all as strings.
 */
package com.apps.main.storage;

public class LineupSimple {
    public String lineup_number;
    public String lineup_position;
    public String lineup_player;
}
