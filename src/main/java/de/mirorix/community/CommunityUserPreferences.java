/*
 * Persists the community login and synchronisation state in one named preference store. saveLogin
 * and clearLogin set and reset the credentials. isLoggedIn combines the stored user id and token
 * with a one-day freshness window on the last login time. Per-authority sync start and end times
 * and pending flags are stored under keys formatted with the content-provider authority, and the
 * four fixed authorities are what clearLogin resets and the overall queries read. Smaller values
 * include a lazily generated secret, the mobile-sync switches and the id of a recently created
 * tour that expires after ten minutes.
 */
package de.mirorix.community;

import android.accounts.Account;
import android.content.Context;
import android.text.format.DateUtils;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.application.AppConfig;
import de.mirorix.util.AppLog;
import de.mirorix.util.StringUtils;

import com.common.time.TimeConverter;
import com.common.util.BasePreferences;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class CommunityUserPreferences extends BasePreferences {

    private static final String LASTLOGIN = "lastlogin";
    private static final String USERID = "userid";
    private static final String TOKEN = "token";
    private static final String SECRET = "secret";
    private static final String EMAIL = "email";
    private static final String FULLNAME = "fullname";
    private static final String SOURCENAME = "sourcename";

    /**
     * Templates formatted with an authority, so each content provider keeps its own start and end
     * times.
     */
    private static final String LAST_SYNC_START = "lastsync_start_%s";
    private static final String LAST_SYNC_END = "lastsync_end_%s";

    private static final String ALLOW_MOBILE_SYNC = "allowmobilesync";
    private static final String MOBILE_SYNC_EXCEPTION = "mobilesyncexception";

    private static final String LAST_NEW_TOUR_NAME = "lastnewtour";
    private static final String LAST_NEW_TOUR_DATE = "lastnewtourdate";

    private static final String HAS_PENDING_SYNC = "has_pending_sync_data_%s";

    private static final String PREF_NAME = "COMMUNITY_USER_PREFERENCES";

    private static final String SHOW_SYNC_TRACKS_WITHOUT_ACTIVITY_HINT = "show_sync_tracks_without_activity_hint";

    /**
     * The four authorities known here. clearLogin, getLastSyncOverall and hasPendingSync cover
     * exactly these.
     */
    private static final String AUTHORITY_BASKET = "de.mirorix.alpregio.Angebote.basketcontentprovider";
    private static final String AUTHORITY_USERCOMMENTS = "de.mirorix.alpregio.Angebote.mycommentscontentprovider";
    private static final String AUTHORITY_MYCONDITIONS = "de.mirorix.alpregio.Angebote.myconditionscontentprovider";
    private static final String AUTHORITY_USERTOURS = "de.mirorix.alpregio.Angebote.mytourscontentprovider";

    public CommunityUserPreferences(Context context) {
        super(context, PREF_NAME);
    }

    public boolean isLoggedIn() {
        // True only with stored credentials and a last login less than one day old. A login at
        // time T counts until T+24h, and after clearLogin the zeroed time always makes this false.
        return hasCredentials() && System.currentTimeMillis() - TimeConverter.getInstance().daysToMillis(1.0) < getLong(LASTLOGIN, 0L);
    }

    public boolean hasCredentials() {
        return StringUtils.isNotEmpty(getUserId()) && StringUtils.isNotEmpty(getToken());
    }

    /**
     * optString yields "" for a missing field, so a response without user or token leaves
     * hasCredentials false.
     */
    public void saveLogin(String email, JSONObject response) {
        putLong(LASTLOGIN, System.currentTimeMillis());
        putString(USERID, response.optString("user"));
        putString(TOKEN, response.optString("token"));
        putString(EMAIL, email);
    }

    public void saveUserInfo(CommunityUser user) {
        putString(FULLNAME, user.getFullName());
        putString(SOURCENAME, user.getSourceName());
    }

    /**
     * The secret is removed too, so getSecret generates a new one on its next call. Resetting all
     * four sync times makes the next sync text show unknown.
     */
    public void clearLogin() {
        remove(EMAIL);
        remove(USERID);
        remove(TOKEN);
        remove(SECRET);
        remove(FULLNAME);
        remove(SOURCENAME);
        putLong(LASTLOGIN, 0L);
        setLastSync(AUTHORITY_BASKET, 0L, 0L);
        setLastSync(AUTHORITY_USERCOMMENTS, 0L, 0L);
        setLastSync(AUTHORITY_MYCONDITIONS, 0L, 0L);
        setLastSync(AUTHORITY_USERTOURS, 0L, 0L);
    }


    public String getUserId() {
        return getString(USERID, "");
    }

    public String getToken() {
        return getString(TOKEN, "");
    }

    /**
     * Generated on first use from 130 random bits written in base 32 and cut to 8 characters. The
     * appended text keeps the length at 8 or more even when the number has few digits, so
     * substring never fails.
     */
    public String getSecret() {
        if (!contains(SECRET)) {
            putString(SECRET, new BigInteger(130, new SecureRandom()).toString(32).concat("mybuffer").substring(0, 8));
        }
        return getString(SECRET, null);
    }

    public Account getAccount() {
        // Null when no email is stored, which clearLogin guarantees.
        return contains(EMAIL) ? new Account(getString(EMAIL, ""), AppConfig.getInstance().getAccountType()) : null;
    }

    public String getFullName() {
        return getString(FULLNAME, "");
    }

    public String getSourceName() {
        return getString(SOURCENAME, "");
    }

    public boolean isMobileSyncAllowed() {
        return getBoolean(ALLOW_MOBILE_SYNC, false);
    }

    public void setMobileSyncAllowed(final boolean allowed) {
        putBoolean(ALLOW_MOBILE_SYNC, allowed);
    }

    public boolean isMobileSyncException() {
        return getBoolean(MOBILE_SYNC_EXCEPTION, false);
    }

    public void setMobileSyncException(final boolean exception) {
        AppLog.debug(CommunityUserPreferences.class, "Sync: set mobileSyncException to " + exception);
        putBoolean(MOBILE_SYNC_EXCEPTION, exception);
    }

	/* last sync */

    public long[] getLastSync(final String authority) {
        // Index 0 is the start and index 1 is the end. Either is 0 when never written.
        return new long[]{getLong(format(LAST_SYNC_START, authority), 0), getLong(format(LAST_SYNC_END, authority), 0)};
    }

    public void setLastSync(final String authority, final long start, long end) {
        putLong(format(LAST_SYNC_START, authority), start);
        putLong(format(LAST_SYNC_END, authority), end);
    }

    /**
     * Evaluate the last synchronization time of the given authorities.
     * Only authorities whose start timestamp is not later than the earliest start seen so far
     * contribute their end timestamp; the latest of these end timestamps is returned.
     *
     * @param authorities authorities to evaluate
     * @return end timestamp of the last synchronization
     */
    public long getLastSyncTime(final Collection<String> authorities) {
        // The result depends on iteration order. With A (start 100, end 200) then B (start 50, end
        // 150), both count and 200 is returned. In the order B then A, A is skipped because 100 >
        // 50, and 150 is returned. An empty collection returns Long.MIN_VALUE.
        long start = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;
        for (final String authority : authorities) {
            final long[] lastSync = getLastSync(authority);
            long currentStart = lastSync[0];
            long currentEnd = lastSync[1];
            if (currentStart <= start) {
                start = currentStart;
            } else {
                continue;
            }
            if (currentEnd > end) {
                end = currentEnd;
            }
        }
        return end;
    }


    /**
     * A HashSet gives no defined order, and getLastSyncTime's result can depend on that order.
     */
    public long getLastSyncOverall() {
        final Set<String> allAuthorities = new HashSet<>();
        allAuthorities.add(AUTHORITY_BASKET);
        allAuthorities.add(AUTHORITY_USERCOMMENTS);
        allAuthorities.add(AUTHORITY_MYCONDITIONS);
        allAuthorities.add(AUTHORITY_USERTOURS);
        return getLastSyncTime(allAuthorities);
    }

    public String getLastSyncText(final Context context, final Collection<String> authorities) {
        final long syncTime = getLastSyncTime(authorities);
        String lastSyncText = context.getString(R.string.Zuletzt_synchronisiert);
        lastSyncText += ": ";
        // Both 0 (never synced) and Long.MIN_VALUE (no authorities) fall through to the unknown
        // text.
        if (syncTime > 0) {
            lastSyncText += DateUtils.formatDateTime(context, syncTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_ALL);
        } else {
            lastSyncText += context.getString(R.string.unbekannt);
        }
        return lastSyncText;
    }


    public boolean hasPendingSync() {
        // True when any of the four authorities has its pending flag set. Unset flags read as
        // false.
        return hasPendingSyncFor(AUTHORITY_BASKET) ||
                hasPendingSyncFor(AUTHORITY_USERCOMMENTS) ||
                hasPendingSyncFor(AUTHORITY_MYCONDITIONS) ||
                hasPendingSyncFor(AUTHORITY_USERTOURS);
    }

    public boolean hasPendingSyncFor(final String authority) {
        return getBoolean(format(HAS_PENDING_SYNC, authority), false);
    }

    public void setPendingSync(final String authority, final boolean pendingSync) {
        putBoolean(format(HAS_PENDING_SYNC, authority), pendingSync);
    }

    public void setLastNewTour(final String tourId) {
        AppLog.debug(this.getClass(), "added tour " + tourId);
        putString(LAST_NEW_TOUR_NAME, tourId);
        putLong(LAST_NEW_TOUR_DATE, System.currentTimeMillis());
    }

    public String getLastNewTour() {
        // A tour id is returned only within ten minutes of setLastNewTour. A tour saved at T and
        // read at T+11min has its id removed and null returned, while the date key stays. A
        // missing date reads as 0, so the id counts as expired.
        final String tourId = getString(LAST_NEW_TOUR_NAME, null);
        if (tourId != null) {
            AppLog.debug(this.getClass(), "loading added tour " + tourId);
            final long tourDate = getLong(LAST_NEW_TOUR_DATE, 0);
            if (System.currentTimeMillis() > tourDate + TimeConverter.getInstance().minutesToMillis(10.0)) {
                AppLog.debug(this.getClass(), "cleared added tour");
                remove(LAST_NEW_TOUR_NAME);
                return null;
            }
        }
        return tourId;
    }


    public boolean showSyncTracksWithoutActivityHint() {
        // Defaults to true, so the hint shows until it is explicitly turned off.
        return getBoolean(SHOW_SYNC_TRACKS_WITHOUT_ACTIVITY_HINT, true);
    }

    public void setShowSyncTracksWithoutActivityHint(boolean show) {
        putBoolean(SHOW_SYNC_TRACKS_WITHOUT_ACTIVITY_HINT, show);
    }
}
