/*
 * Static wrapper over one private SharedPreferences file named after the app package. It holds the
 * sort option, the reminder hour range, two last-update times, the watchlist as JSON, and the user
 * locale and language. init must run before any getter or setter, since they all use the static
 * fields it fills and would otherwise dereference null. One editor is shared by every setter, and
 * each setter calls apply, so writes are queued to disk asynchronously instead of committed
 * synchronously.
 */
package pl.quavelio.moviereleasesreminder;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SharedPref {

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    private static final String SORTING = "sorting";
    private static final int DEF_SORTING = 0;
    private static final String HOUR_START = "hourStart";
    private static final String HOUR_END = "hourEnd";
    private static final String LAST_UPDATE = "lastUpdate";
    private static final String LAST_UPDATE_WATCHLIST = "lastUpdateWatchlist";
    private static final String WATCHLIST_STRING = "watchlist";
    private static final String USER_LOCALE = "userLocale";
    private static final String USER_LANGUAGE = "userLanguage";
    /**
     * Default hours when nothing is stored are 10 and 14, in the same 0 to 23 index range the
     * settings screen uses for its pins.
     */
    private static final int DEF_HOUR_START = 10;
    private static final int DEF_HOUR_END = 14;
    /**
     * A last-update time of 0 is both the default and the value written to reset it.
     */
    private static final long DEF_LAST_UPDATE = 0;
    private static final long DEF_LAST_UPDATE_WATCHLIST = 0;


    static void init(Context context) {
        // Each field is filled only once, so later calls with another Context change nothing.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = sharedPreferences.edit();
        }
    }

    static void setSortingSetting(int option) {
        editor.putInt(SORTING, option);
        editor.apply();
    }

    static int getSortingSetting() {
        return sharedPreferences.getInt(SORTING, DEF_SORTING);
    }

    static void setTimeRangeSetting(int leftPin, int rightPin) {
        // Both hours go into a single apply, so they are saved together.
        editor.putInt(HOUR_START, leftPin);
        editor.putInt(HOUR_END, rightPin);
        editor.apply();
    }

    static int getTimeRangeLeft() {
        return sharedPreferences.getInt(HOUR_START, DEF_HOUR_START);
    }

    static int getTimeRangeRight() {
        return sharedPreferences.getInt(HOUR_END, DEF_HOUR_END);
    }

    static void setLastUpdate(long last_update) {
        editor.putLong(LAST_UPDATE, last_update);
        editor.apply();
    }

    static long getLastUpdate() {
        return sharedPreferences.getLong(LAST_UPDATE, DEF_LAST_UPDATE);
    }


    static void setLastUpdateWatchlist(long last_update) {
        editor.putLong(LAST_UPDATE_WATCHLIST, last_update);
        editor.apply();
    }

    static long getLastUpdateWatchlist() {
        return sharedPreferences.getLong(LAST_UPDATE_WATCHLIST, DEF_LAST_UPDATE_WATCHLIST);
    }

    static void updateSharedPref() {
        Gson gson = new Gson();
        // A null list is replaced by an empty one and stored back on AppController, so the saved
        // JSON is "[]" rather than Gson's "null".
        if (AppController.watchlistMoviesList == null) {
            AppController.watchlistMoviesList = new ArrayList<>();
        }
        SharedPref.setWatchlistString(gson.toJson(AppController.watchlistMoviesList));
    }

    static String getWatchlistString() {
        // Returns null when no watchlist has ever been saved, so callers must handle that case.
        return sharedPreferences.getString(WATCHLIST_STRING, null);
    }

    static void setWatchlistString(String movies) {
        editor.putString(WATCHLIST_STRING, movies);
        editor.apply();
    }

    static String getUserLocale() {
        // Null until a locale has been stored; the same holds for the language getter below.
        return sharedPreferences.getString(USER_LOCALE, null);
    }

    static void setUserLocale(String userlocale) {
        editor.putString(USER_LOCALE, userlocale);
        editor.apply();
    }

    static String getUserLanguage() {
        return sharedPreferences.getString(USER_LANGUAGE, null);
    }

    static void setUserLanguage(String userlanguage) {
        editor.putString(USER_LANGUAGE, userlanguage);
        editor.apply();
    }
}
