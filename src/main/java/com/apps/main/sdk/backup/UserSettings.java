/*
 * Holds the user's display settings as public fields that Gson maps to and from the JSON string
 * SharedPrefsHandler stores. Three arrays list league ids that are collapsed, favourite and
 * touched, and int codes pick sort order, prediction type and the notification and ad switches.
 * Each mutator builds a new array instead of resizing, and every method first replaces a null
 * array, which Gson leaves for a JSON null, with an empty one.
 */
package com.apps.main.sdk.backup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;

public class UserSettings {

    public static final int SORT_LEAGUE_NAMES = 1;
    public static final int SORT_GAMES_TIME = 2;

    public static final int PREDICTION_1_X_2 = 1;
    public static final int PREDICTION_1X_X2_12 = 2;
    public static final int PREDICTION_GG_NGG = 3;
    public static final int PREDICTION_O25_U25 = 4;

    public static final int ON = 1;
    public static final int OFF = 0;

    /**
     * Field names are the JSON keys; renaming one stops older saved settings from filling it.
     */
    public long[] collapsed_leagues = new long[]{};
    public long[] favorite_leagues = new long[]{};
    public long[] touched_leagues = new long[]{};
    public int sort_option = SORT_LEAGUE_NAMES;
    public int prediction_option = PREDICTION_1_X_2;
    public int notif_status = ON;
    public int adds_status = ON;

    /**
     * Covers only the collapsed and favourite lists and the two option codes.
     */
    @Override
    public String toString() {
        return "UserSettings{" +
                "collapsed_leagues=" + Arrays.toString(collapsed_leagues) +
                ", favorite_leagues=" + Arrays.toString(favorite_leagues) +
                ", sort_option=" + sort_option +
                ", prediction_option=" + prediction_option +
                '}';
    }

    /**
     * Appends without checking for duplicates, so touching an id twice stores it twice; isTouched
     * is unaffected.
     */
    public void touchLeague(long leagueId) {
        if (touched_leagues == null) {
            touched_leagues = new long[]{};
        }

        long[] newTouchedLeagues = new long[touched_leagues.length + 1];
        int index = 0;
        for (long cl : touched_leagues) {
            newTouchedLeagues[index] = cl;
            index++;
        }

        newTouchedLeagues[index] = (int) leagueId;
        touched_leagues = newTouchedLeagues;
    }

    public void expandLeague(long leagueId) {
        if (collapsed_leagues == null) {
            collapsed_leagues = new long[]{};
        }

        // Sized for the case where nothing matches, then trimmed to the kept count; every copy of
        // the id is dropped, e.g. [5, 9, 5] expanding 5 gives [9].
        long[] newCollapsedLeagues = new long[collapsed_leagues.length];
        int index = 0;
        for (long cl : collapsed_leagues) {
            if (cl != leagueId) {
                newCollapsedLeagues[index] = cl;
                index++;
            }
        }

        collapsed_leagues = Arrays.copyOf(newCollapsedLeagues, index);
    }

    /**
     * Also appends without a duplicate check, so repeated collapses of one id are all undone by a
     * single expandLeague.
     */
    public void collapseLeague(long leagueId) {
        if (collapsed_leagues == null) {
            collapsed_leagues = new long[]{};
        }

        long[] newCollapsedLeagues = new long[collapsed_leagues.length + 1];
        int index = 0;
        for (long cl : collapsed_leagues) {
            newCollapsedLeagues[index] = cl;
            index++;
        }

        newCollapsedLeagues[index] = (int) leagueId;
        collapsed_leagues = newCollapsedLeagues;
    }

    public String toJSON() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    public boolean isTouched(long leagueId) {
        if (touched_leagues == null) {
            touched_leagues = new long[]{};
        }

        for (long cl : touched_leagues) {
            if (cl == leagueId) {
                return true;
            }
        }

        return false;
    }

    public boolean isFavorite(long leagueId) {
        if (favorite_leagues == null) {
            favorite_leagues = new long[]{};
        }

        for (long cl : favorite_leagues) {
            if (cl == leagueId) {
                return true;
            }
        }

        return false;
    }

    public void setFavorite(long leagueId) {
        if (favorite_leagues == null) {
            favorite_leagues = new long[]{};
        }

        // Returning early keeps favourite ids unique, which setUnfavorite depends on.
        if (isFavorite(leagueId)) {
            return;
        }

        long[] newValues = new long[favorite_leagues.length + 1];
        int index = 0;
        for (long cl : favorite_leagues) {
            newValues[index] = cl;
            index++;
        }

        newValues[index] = leagueId;
        favorite_leagues = newValues;
    }

    public void setUnfavorite(long leagueId) {
        if (favorite_leagues == null) {
            favorite_leagues = new long[]{};
        }

        if (!isFavorite(leagueId)) {
            return;
        }

        // Exactly one element goes because ids are unique and the id is known to be present, e.g.
        // [3, 8] unfavouriting 3 gives [8].
        long[] newValues = new long[favorite_leagues.length - 1];
        int index = 0;
        for (long cl : favorite_leagues) {
            if (cl != leagueId) {
                newValues[index] = cl;
                index++;
            }
        }

        favorite_leagues = newValues;
    }
}
