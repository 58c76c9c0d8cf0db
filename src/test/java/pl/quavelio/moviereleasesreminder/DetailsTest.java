/*
 * Checks the details screen reached from the Upcoming list: the film id that the tapped row
 * passes, the fields shown for it, and the trailer and cast links. It also checks how a Polish
 * default locale falls back to English text for a missing overview or trailer. The default locale
 * is JVM-wide, so one test swaps it and restores it in a finally block. A cast member without an
 * IMDb profile must produce a toast and start nothing.
 */
package pl.quavelio.moviereleasesreminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A tapped film's details screen, with its English fall-backs and the cast's IMDb look-up.
 */
public class DetailsTest extends AppTestBase {

    /**
     * Formats through MovieInfoActivity's own static formatter, so the expected strings follow
     * today's date and the locale instead of being fixed text.
     */
    private static String date(int daysFromToday) {
        return MovieInfoActivity.getFormattedDateForLocale(day(daysFromToday), false);
    }

    @Test
    public void tappedRowOpensDetailsOfThatFilm() {
        // The country is pinned before MainActivity starts, so the country release date on the
        // details screen is the expected date(38).
        setUserCountry("us");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.upcoming_recycler_view);
        waitUntil(() -> list.getChildCount() > 0);
        tapRow(list, 0);
        Intent intent = nextStartedActivity();
        assertEquals("840111", intent.getStringExtra("id"));

        // Reuses the captured intent rather than the id, so the screen gets exactly the extras
        // that the row sent.
        MovieInfoActivity details = openDetails(intent);
        assertEquals("Star Keeper: Homecoming", details.getSupportActionBar().getTitle().toString());
        assertEquals("Star Keeper: Homecoming", text(details, R.id.original_title_text));
        // Only the first 26 characters are compared, which leaves the rest of the overview free to
        // change.
        assertEquals("Years after the Ember Tide", text(details, R.id.overview_text).substring(0, 26));
        assertEquals("141 min", text(details, R.id.runtime));
        assertEquals("Science Fiction | Adventure", text(details, R.id.genre_text));
        assertEquals("United States of America\nUnited Kingdom", text(details, R.id.country_text));
        assertEquals(date(38), text(details, R.id.release_world_text));
        assertEquals(date(38), text(details, R.id.release_country_text));
        assertEquals("English", text(details, R.id.language_text));
        // trim() tolerates whitespace around the director's name in the view.
        assertEquals("Hollis Wakefield", text(details, R.id.director_text).trim());
        // The budget is grouped by thousands, with the dollar sign after the number.
        assertEquals("210,000,000 $", text(details, R.id.budget_text));
        assertEquals("Tobiah Renn\nas\nAnsel Roe", text(details, R.id.cast_1_name));
        assertEquals("Emeka Dorran\nas\nTamber", text(details, R.id.cast_3_name));

        details.findViewById(R.id.videos_text).performClick();
        assertEquals("http://www.youtube.com/watch?v=Sk1rHm8Tq2g", nextStartedActivity().getDataString());
        details.findViewById(R.id.cast_1).performClick();
        // The IMDb page opens only after the click returns, so the test waits for a recorded
        // start.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("http://www.imdb.com/name/nm9104414/", nextStartedActivity().getDataString());
    }

    @Test
    public void missingTranslationsAreFetchedInEnglishAndCountriesNamedLocally() {
        // Kept so that the finally block can restore it whichever assertion fails.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("pl", "PL"));
        try {
            // No Polish overview: the English one follows a note.
            MovieInfoActivity tidebreaker = openDetails("840108");
            assertEquals("Łamacz fal", tidebreaker.getSupportActionBar().getTitle().toString());
            String englishOverview = tidebreaker.getString(R.string.only_english_overview) + "\nThe youngest daughter";
            // The English overview arrives after the Polish details, so the text is polled until
            // it starts with the note line followed by the English opening.
            waitUntil(() -> text(tidebreaker, R.id.overview_text).startsWith(englishOverview));
            // Country names are expected from the app's own string resources in the current
            // locale, not as sent by the server.
            assertEquals(tidebreaker.getString(R.string.united_states) + "\n" + tidebreaker.getString(R.string.new_zeland),
                    text(tidebreaker, R.id.country_text));

            // Only the trailer is missing in Polish: the English one is looked up alone.
            MovieInfoActivity engine = openDetails("840120");
            waitUntil(() -> text(engine, R.id.videos_text).equals(engine.getString(R.string.only_english_trailer)));
            engine.findViewById(R.id.videos_text).performClick();
            assertEquals("http://www.youtube.com/watch?v=Le2tVk7Rx5v", nextStartedActivity().getDataString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void castMemberWithoutImdbProfileToasts() {
        // The first cast member of this film has no IMDb profile to open.
        MovieInfoActivity details = openDetails("840131");
        details.findViewById(R.id.cast_1).performClick();
        String message = details.getString(R.string.imdb_profile_doesnt_exist);
        waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, no activity may have been recorded as started.
        assertEquals(null, nextStartedActivity());
    }
}
