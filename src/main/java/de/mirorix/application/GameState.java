/*
 * Tracks one geo game's progress in a preferences file named "geo_game_" followed by the game id,
 * so each game keeps separate values. start must come first: it sets the station to 0 and saves
 * the related tour or POI as JSON, but only on the first call; later calls only reactivate.
 * Stations then advance through nextStation. Completed, solved and contest entered are one-way
 * flags that nothing here clears. Every read falls back to false, 0 or null when its key was never
 * written.
 */
package de.mirorix.application;

import android.content.Context;

import com.common.util.BasePreferences;
import com.google.gson.Gson;

import de.mirorix.objects.TourOrPoi;

/**
 * The progress of one geo game, kept in its own preferences file: started, active (being played,
 * stations tracked), the current station, completed (all stations answered), solved (the solution
 * given), the contest entered, and the game's tour.
 */
public class GameState extends BasePreferences {
    /**
     * Prefix only; the constructor appends the game id, so game "42" uses file "geo_game_42".
     */
    private static final String PREFS_NAME = "geo_game_";
    private static final String KEY_STARTED = "started";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_STATION = "station";
    private static final String KEY_COMPLETED = "completed";
    private static final String KEY_SOLVED = "solved";
    private static final String KEY_SOLUTION = "solution";
    private static final String KEY_CONTEST_ENTERED = "contest_entered";
    private static final String KEY_RELATED_OOI = "related_ooi";

    public GameState(Context con, String gameId) {
        super(con, PREFS_NAME + gameId);
    }

    /**
     * Marks the game started at its first station, unless it was started before; it is active
     * either way.
     */
    public void start(TourOrPoi relatedOoi) {
        // Guards the station and the tour so that starting again keeps the progress already made.
        if (!isStarted()) {
            putBoolean(KEY_STARTED, true);
            putInt(KEY_STATION, 0);
            // Stored as JSON through Gson so that getRelatedOoi can rebuild the object.
            putString(KEY_RELATED_OOI, new Gson().toJson(relatedOoi));
        }
        activate();
    }

    public boolean isStarted() {
        return getBoolean(KEY_STARTED, false);
    }

    public void activate() {
        putBoolean(KEY_ACTIVE, true);
    }

    public void deactivate() {
        putBoolean(KEY_ACTIVE, false);
    }

    public boolean isActive() {
        return getBoolean(KEY_ACTIVE, false);
    }

    /** Index of the station to reach next. */
    public int getStation() {
        return getInt(KEY_STATION, 0);
    }

    /**
     * Reads, then writes one higher, with no check against the number of stations; example: from
     * station 2 it stores 3.
     */
    public void nextStation() {
        putInt(KEY_STATION, getStation() + 1);
    }

    public boolean isCompleted() {
        return getBoolean(KEY_COMPLETED, false);
    }

    public void setCompleted() {
        putBoolean(KEY_COMPLETED, true);
    }

    public boolean isSolved() {
        return getBoolean(KEY_SOLVED, false);
    }

    public void setSolution(String solution) {
        putString(KEY_SOLUTION, solution);
        putBoolean(KEY_SOLVED, true);
    }

    public String getSolution() {
        // Null until setSolution has been called.
        return getString(KEY_SOLUTION, null);
    }

    public boolean isContestEntered() {
        return getBoolean(KEY_CONTEST_ENTERED, false);
    }

    public void setContestEntered() {
        putBoolean(KEY_CONTEST_ENTERED, true);
    }

    public TourOrPoi getRelatedOoi() {
        // Null before start, since Gson.fromJson returns null for a null string.
        return new Gson().fromJson(getString(KEY_RELATED_OOI, null), TourOrPoi.class);
    }
}
