/*
 * Holds one watchlist entry: the TMDB id, the original and localized titles, the world and country
 * release dates as "yyyy-MM-dd" strings, and the reminder type. The adapter's dialogs change
 * instances in place, Gson writes them to JSON and reads them back, and the adapter asks them for
 * epoch milliseconds to decide which reminder options are still open.
 */
package pl.quavelio.moviereleasesreminder;

import java.util.Calendar;

public class WatchlistMovie {
    private String id;
    private String originalTitle;
    private String title;
    private String releaseDate;
    private String releaseDateCountry;
    /**
     * Values outside 0 to 2 are not rejected here; the adapter's calendar dialog refuses them with
     * an error toast.
     */
    private int notificationType;

    // Notification types:
    // 0 - notify for world release date
    // 1 - notify for country release date
    // 2 - don't notify

    public WatchlistMovie(String id, String originalTitle, String title,
                          String releaseDate, String releaseDateCountry, int notificationType) {
        this.id = id;
        this.originalTitle = originalTitle;
        this.title = title;
        this.releaseDate = releaseDate;
        this.releaseDateCountry = releaseDateCountry;
        this.notificationType = notificationType;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getReleaseDateCountry() {
        return releaseDateCountry;
    }

    public void setReleaseDateCountry(String releaseDateCountry) {
        this.releaseDateCountry = releaseDateCountry;
    }

    /**
     * Reads year from characters 0-3, month from 5-6 and day from 8-9 of "yyyy-MM-dd". The time is
     * set to the hour from getTimeRangeLeft, minute 0, in the device time zone. Seconds and
     * milliseconds keep the current time's values. A missing or shorter date gives 0.
     */
    public long getReleaseDateInMillis(String pickedReleaseDate) {
        Calendar cal = null;

        // A string of ten or more characters with non-digits at the read positions makes
        // Integer.valueOf throw NumberFormatException.
        if(pickedReleaseDate != null && pickedReleaseDate != "" && pickedReleaseDate.length() >= 10) {
            int year = Integer.valueOf(pickedReleaseDate.substring(0, 4));
            int month = Integer.valueOf(pickedReleaseDate.substring(5, 7));
            int day = Integer.valueOf(pickedReleaseDate.substring(8, 10));
            int hour = SharedPref.getTimeRangeLeft();

            // Calendar is lenient by default, so a day past the month's end, such as 31 in a
            // 30-day month, rolls into the next month.
            cal = Calendar.getInstance();
            cal.set(Calendar.DATE, day);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, 0);
        }
        return cal == null ? 0 : cal.getTimeInMillis();
    }

    /**
     * The adapter disables the country option when this value is not after now, which includes the
     * 0 returned for an absent country date.
     */
    public long getCountryReleaseInMillis() {
        return getReleaseDateInMillis(getReleaseDateCountry());
    }

    /**
     * The adapter compares this with now in the same way to enable or disable the world option.
     */
    public long getWorldReleaseInMillis() {
        return getReleaseDateInMillis(getReleaseDate());
    }
}
