/*
 * Head-to-head data: games between two teams, plus each team's latest results.
 */
package com.apps.main.storage;

public class H2H {
    public RemoteGame[] firstTeam_VS_secondTeam;
    public RemoteGame[] firstTeam_lastResults;
    public RemoteGame[] secondTeam_lastResults;
}
