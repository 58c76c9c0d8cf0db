/*
 * Drives the details screen's "see all" button through to the cast list screen. It checks the
 * intent that the button starts, the rows the list binds and the IMDb link that a tapped row
 * opens. Robolectric only records started activities, so the cast screen is built by hand from the
 * captured intent.
 */
package pl.quavelio.moviereleasesreminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * "See all" lists the film's whole cast, and a tap opens the actor's IMDb page.
 */
public class CastTest extends AppTestBase {

    /**
     * Reads a laid-out row as "name / character". findViewByPosition gives null for a row that is
     * not laid out yet, so callers wait for children before calling this.
     */
    private static String row(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.cast_name)).getText() + " / "
                + ((TextView) row.findViewById(R.id.cast_character)).getText();
    }

    @Test
    public void seeAllListsWholeCastAndTapOpensImdb() {
        MovieInfoActivity details = openDetails("840111");
        details.findViewById(R.id.see_all_button).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(CastDetailActivity.class.getName(), intent.getComponent().getClassName());

        CastDetailActivity cast = Robolectric.buildActivity(CastDetailActivity.class, intent).setup().get();
        RecyclerView list = cast.findViewById(R.id.cast_recycler_view);
        // The adapter fills asynchronously, so both counts are checked to make sure row views
        // exist before row() reads them.
        waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Tobiah Renn / Ansel Roe", row(list, 0));
        assertEquals("Marisol Quenby / Vera Kolt", row(list, 1));

        tapRow(list, 1);
        // The profile page is not opened at once on tap, so the test polls until a started
        // activity is recorded before reading its link.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("http://www.imdb.com/name/nm9104411/", nextStartedActivity().getDataString());
    }
}
