/*
 * Shows the details of one movie fetched by id from the TMDB API and lets the user add it to the
 * watchlist, with an optional release reminder. onCreate shows a blocking progress dialog, reads
 * the id extra and calls getMovieById. That method queues one Volley request whose listener fills
 * every view, stores the title and release dates in fields, then dismisses the dialog. When the
 * localized response lacks an overview, runtime or trailer, a follow-up English request from
 * loadEnglishTrailerData or loadEnglishData rewrites those views. The floating button's dialog
 * reads the release fields set by that response, so its reminder choices depend on the request
 * having finished.
 */
package pl.quavelio.moviereleasesreminder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.flyco.roundview.RoundTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ConstantConditions silences lint warnings about possibly-null results such as
 * getSupportActionBar() and getWindow(), which are dereferenced directly below.
 */
@SuppressWarnings("ConstantConditions")
public class MovieInfoActivity extends AppCompatActivity {

    /**
     * JSON keys and values read from the movie response; each must match the API's field name
     * exactly, because getString and getJSONArray throw JSONException for a missing key.
     */
    private static final String BUDGET = "budget";
    private static final String NAME = "name";
    private static final String TITLE = "title";
    private static final String OVERVIEW = "overview";
    private static final String RELEASE_DATE = "release_date";
    private static final String BACKDROP_PATH = "backdrop_path";
    private static final String POSTER_PATH = "poster_path";
    private static final String RESULTS = "results";
    private static final String KEY = "key";
    private static final String TYPE = "type";
    /**
     * Compared case-insensitively against each video's type field; the key of the first matching
     * video becomes videoKey.
     */
    private static final String TRAILER = "Trailer";
    private static final String VOTE_AVERAGE = "vote_average";
    private static final String ISO_CODE = "iso_3166_1";
    private static final String CHARACTER = "character";
    private static final String PROFILE_PATH = "profile_path";
    /**
     * Size segments placed between IMAGE_BASE_URL and the image path from the response, giving
     * base + size + path.
     */
    private static final String SIZE_BACKDROP = "w780";
    private static final String SIZE_POSTER = "w154";
    private static final String VIDEOS = "videos";
    private static final String CREDITS = "credits";
    /**
     * Matched with a case-sensitive equals against each crew member's job field, so only that
     * exact spelling counts.
     */
    private static final String DIRECTOR = "Director";
    private static final String JOB = "job";
    private static final String CREW = "crew";
    private static final String ORIGINAL_TITLE = "original_title";
    private static final String CAST = "cast";
    private static final String ID_STRING = "id";
    /**
     * A trailer key is appended to this prefix and opened through ACTION_VIEW, letting the system
     * pick the app that handles the link.
     */
    private static final String YOUTUBE_URL = "http://www.youtube.com/watch?v=";
    private static final String RELEASES = "releases";
    private static final String ORIGINAL_LANGUAGE = "original_language";
    private static final String COUNTRIES = "countries";
    private static final String RUNTIME = "runtime";
    private static final String GENRES = "genres";
    private static final String PRODUCTION_COUNTRIES = "production_countries";
    /**
     * The movie id is appended to this prefix, followed by the query string built in getMovieById,
     * loadEnglishTrailerData or loadEnglishData.
     */
    private static final String TMDB_URL = "https://api.themoviedb.org/3/movie/";
    private static final String IMAGE_BASE_URL = "https://image.tmdb.org/t/p/";
    /**
     * Supplies the user's language and locale; both go into the request query, and the locale is
     * also matched against release country codes.
     */
    private DataDownloader dataDownloader;
    private RoundTextView videosText;
    private Button seeAllButton;
    private ProgressDialog loadingDialog;
    /**
     * title is null until the response arrives; originalTitle and both release strings stay null
     * if the response lacks them. The dialog checks the release strings for null, and all of them
     * are passed as they are into WatchlistMovie.
     */
    private String title, videoKey, originalTitle, movieId, releaseDateCountry, releaseDateWorld;
    private Dialog reminderDialog;
    /**
     * Index of the chosen radio button: 0 reminds at the world release, 1 at the user's country
     * release, 2 only adds to the watchlist.
     */
    private int notificationType;
    /**
     * Epoch millis of each release at the preferred hour from getDateInMillis; they stay 0 until
     * set, and the dialog compares them with the current time.
     */
    private long releaseCountryMillis, releaseWorldMillis;
    /**
     * Kept as fields rather than locals because loadEnglishData writes to them from a later
     * response.
     */
    private RoundTextView overview, runtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below and in getMovieById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_info);

        // Locks the screen to portrait only when the resource flag is true for the current
        // configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        dataDownloader = new DataDownloader();

        // Builds the static lookup maps once per process. The response listener reads isoCountries
        // and isoTranslations without null checks, so both must exist before the request is
        // queued.
        if (CountriesAndTranslations.isoCountries == null) {
            new CountriesAndTranslations().createISOForCountriesHashMap();
        }
        if (CountriesAndTranslations.isoTranslations == null) {
            new CountriesAndTranslations().createISOForLanguagesCodesHashMap();
        }

        // Non-cancelable so the user cannot act on an empty screen. It is dismissed at the end of
        // the response listener, or in onStop.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // The request is asynchronous: its listener runs on the main thread after onCreate
        // returns. So videoKey, videosText and seeAllButton, set below, are ready when it reads
        // them.
        Intent intent = getIntent();
        movieId = intent.getStringExtra(ID_STRING);
        getMovieById(movieId);

        // Must be non-null before the response listener calls equals on it; the empty string means
        // no trailer was found.
        videoKey = "";
        videosText = findViewById(R.id.videos_text);
        seeAllButton = findViewById(R.id.see_all_button);
        // Opens the full cast screen for the same movie id passed to this activity.
        seeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MovieInfoActivity.this, CastDetailActivity.class);
                intent.putExtra(ID_STRING, movieId);
                startActivity(intent);
            }
        });

        // The up arrow enabled here is handled in onOptionsItemSelected.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // title is still null at this point; the response listener sets the real title when data
        // arrives.
        getSupportActionBar().setTitle(title);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A movie whose id already exists in the watchlist, compared case-insensitively,
                // only gets an info toast and no dialog.
                if (!isAlreadyInWatchlist(movieId)) {
                    reminderDialog = new Dialog(MovieInfoActivity.this);
                    reminderDialog.setContentView(R.layout.reminder_dialog_layout);
                    reminderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    Button dialogButtonOk = reminderDialog.findViewById(R.id.button_ok);
                    Button dialogButtonCancel = reminderDialog.findViewById(R.id.button_cancel);
                    final RadioGroup dialogRadioGroup = reminderDialog.findViewById(R.id.radio_group);

                    // Radio child 1 is the country release and child 0 the world release. Each is
                    // disabled when its date is unknown or already past; for example, a release
                    // dated yesterday gives millis below the current time.
                    if (releaseDateCountry == null) {
                        dialogRadioGroup.getChildAt(1).setEnabled(false);
                    } else if (releaseCountryMillis < System.currentTimeMillis()) {
                        dialogRadioGroup.getChildAt(1).setEnabled(false);
                    }
                    if (releaseDateWorld == null) {
                        dialogRadioGroup.getChildAt(0).setEnabled(false);
                    } else if (releaseWorldMillis < System.currentTimeMillis()) {
                        dialogRadioGroup.getChildAt(0).setEnabled(false);
                    }

                    dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            reminderDialog.dismiss();
                        }
                    });
                    dialogButtonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // getCheckedRadioButtonId returns -1 when nothing is checked, so
                            // pressing OK without a choice does nothing and keeps the dialog open.
                            int selectedOption = dialogRadioGroup.getCheckedRadioButtonId();
                            if (selectedOption >= 0) {
                                View radioButton = dialogRadioGroup.findViewById(selectedOption);
                                // The child index, not the view id, becomes notificationType, so
                                // the order of radio buttons in the dialog layout defines the
                                // meaning of 0, 1 and 2.
                                int checkedRadioButtonIndex = dialogRadioGroup.indexOfChild(radioButton);
                                notificationType = checkedRadioButtonIndex;

                                // The order of steps matters: the movie is appended to the shared
                                // list first, so that size() - 1 is its position when the adapter
                                // is told of the insertion. The list is persisted in between.
                                WatchlistMovie watchlistMovie = new WatchlistMovie(movieId, originalTitle, title, releaseDateWorld, releaseDateCountry, notificationType);
                                AppController.watchlistMoviesList.add(watchlistMovie);
                                SharedPref.updateSharedPref();
                                WatchlistFragment.watchlistAdapter.notifyItemInserted(AppController.watchlistMoviesList.size() - 1);
                                // Only the two release options schedule a notification; index 2
                                // just stores the movie.
                                if (checkedRadioButtonIndex < 2) {
                                    ReminderHandler.setReminderForMovie(watchlistMovie);
                                }

                                reminderDialog.dismiss();
                                // The toast text depends on whether a reminder was set as well.
                                if (checkedRadioButtonIndex == 2) {
                                    Toasty.success(MovieInfoActivity.this, getString(R.string.added_to_watchlist), Toast.LENGTH_SHORT, true).show();
                                } else {
                                    Toasty.success(MovieInfoActivity.this, getString(R.string.reminder_set_movie_added), Toast.LENGTH_SHORT, true).show();
                                }
                            }
                        }
                    });

                    reminderDialog.show();
                } else {
                    Toasty.info(MovieInfoActivity.this, getString(R.string.already_in_watchlist), Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button instead of navigating to a parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up every view the response will fill, then queues one GET request. append_to_response
     * makes release dates, videos and credits arrive in the same JSON object. The listener fills
     * the views in order, dismisses the loading dialog, and may start an English fallback request.
     */
    public void getMovieById(String id) {
        final RoundTextView original_title = findViewById(R.id.original_title_text);
        overview = findViewById(R.id.overview_text);
        final RoundTextView country = findViewById(R.id.country_text);
        final RoundTextView language = findViewById(R.id.language_text);
        final RoundTextView genre = findViewById(R.id.genre_text);
        final RoundTextView director = findViewById(R.id.director_text);
        final RoundTextView release_world = findViewById(R.id.release_world_text);
        final RoundTextView release_country = findViewById(R.id.release_country_text);
        final RoundTextView budget = findViewById(R.id.budget_text);
        final RoundTextView rating_tmdb = findViewById(R.id.rating_tmdb);
        final NetworkImageView toolbarImageView = findViewById(R.id.toolbarImageView);
        final NetworkImageView posterImageView = findViewById(R.id.poster_image);
        final NetworkImageView castImage1 = findViewById(R.id.cast_1);
        final NetworkImageView castImage2 = findViewById(R.id.cast_2);
        final NetworkImageView castImage3 = findViewById(R.id.cast_3);
        final TextView castName1 = findViewById(R.id.cast_1_name);
        final TextView castName2 = findViewById(R.id.cast_2_name);
        final TextView castName3 = findViewById(R.id.cast_3_name);

        // runtime and overview are assigned to fields here, while the other views stay local,
        // because the English fallback rewrites these two.
        runtime = findViewById(R.id.runtime);

        // The language parameter joins the user's language and locale with a hyphen; for example,
        // language pl and locale PL give language=pl-PL.
        final String urlWithId = TMDB_URL + id + "?api_key=" + getString(R.string.api_key) + "&language=" + dataDownloader.getUserLanguage() + "-" + dataDownloader.getUserLocale() + "&append_to_response=releases,videos,credits";

        JsonObjectRequest movieRequest = new JsonObjectRequest(Request.Method.GET, urlWithId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Each flag records a field that was missing from the localized response;
                        // together they choose the English fallback at the end.
                        boolean trailerError = false;
                        boolean overviewMissing = false;
                        boolean runtimeMissing = false;

                        try {
                            title = response.getString(TITLE);
                            getSupportActionBar().setTitle(title);

                            if (!AppController.isNullOrEmpty(response.getString(ORIGINAL_TITLE))) {
                                original_title.setText(response.getString(ORIGINAL_TITLE));
                                originalTitle = response.getString(ORIGINAL_TITLE);
                            }
                            if (!AppController.isNullOrEmpty(response.getString(OVERVIEW))) {
                                overview.setText(response.getString(OVERVIEW));
                            } else {
                                overviewMissing = true;
                            }
                            // A numeric runtime such as 142 is read as the string "142", and the
                            // minutes suffix resource is appended to it.
                            if (!AppController.isNullOrEmpty(response.getString(RUNTIME))) {
                                runtime.setText(response.getString(RUNTIME) + getString(R.string.min));
                            } else {
                                runtimeMissing = true;
                            }
                            // An average of zero means the movie has no votes. It is compared as
                            // text in both forms "0" and "0.0", so the rating view keeps its
                            // layout default in that case.
                            if (!response.getString(VOTE_AVERAGE).equals("0") && !response.getString(VOTE_AVERAGE).equals("0.0")) {
                                rating_tmdb.setText(getString(R.string.tmdb) + response.getString(VOTE_AVERAGE));
                            }

                            // Genre names are joined with " | ". For example, Action and Drama
                            // become "Action | Drama"; the first entry starts the string and each
                            // later one is appended.
                            JSONArray genresArray = response.getJSONArray(GENRES);
                            if (genresArray.length() > 0) {
                                String genreString = "";
                                for (int i = 0; i < genresArray.length(); i++) {
                                    JSONObject genreJson = (JSONObject) genresArray.get(i);
                                    if (genresArray.length() > 1 && i > 0) {
                                        genreString = genreString + " | " + genreJson.getString(NAME);
                                    } else {
                                        genreString = genreJson.getString(NAME);
                                    }
                                }
                                if (!AppController.isNullOrEmpty(genreString)) {
                                    genre.setText(genreString);
                                }
                            } else {
                                // An empty genre list shows the same placeholder string used for
                                // unknown values elsewhere.
                                genre.setText(getString(R.string.budget_unknown));
                            }

                            // For Polish and Spanish users, country names come from the local
                            // isoCountries map by ISO code; other languages use the name the API
                            // returned.
                            boolean useApiCountryNames = true;
                            if (dataDownloader.getUserLanguage().equalsIgnoreCase("pl") || dataDownloader.getUserLanguage().equalsIgnoreCase("es") ) {
                                useApiCountryNames = false;
                            }

                            // Country names are joined with newlines. An entry whose code is
                            // empty, or missing from the map, falls back to its API name even for
                            // pl and es.
                            JSONArray countriesArray = response.getJSONArray(PRODUCTION_COUNTRIES);
                            if (countriesArray.length() > 0) {
                                String countryString = "";
                                for (int i = 0; i < countriesArray.length(); i++) {
                                    JSONObject countryJson = (JSONObject) countriesArray.get(i);
                                    if (countriesArray.length() > 1 && i > 0) {
                                        if (useApiCountryNames || AppController.isNullOrEmpty(countryJson.getString(ISO_CODE))) {
                                            countryString = countryString + "\n" + countryJson.getString(NAME);
                                        } else {
                                            if (CountriesAndTranslations.isoCountries.containsKey(countryJson.getString(ISO_CODE))) {
                                                countryString = countryString + "\n" + CountriesAndTranslations.isoCountries.get(countryJson.getString(ISO_CODE));
                                            } else {
                                                countryString = countryString + "\n" + countryJson.getString(NAME);
                                            }
                                        }
                                    } else {
                                        if (useApiCountryNames || AppController.isNullOrEmpty(countryJson.getString(ISO_CODE))) {
                                            countryString = countryJson.getString(NAME);
                                        } else {
                                            if (CountriesAndTranslations.isoCountries.containsKey(countryJson.getString(ISO_CODE))) {
                                                countryString = CountriesAndTranslations.isoCountries.get(countryJson.getString(ISO_CODE));
                                            } else {
                                                countryString = countryJson.getString(NAME);
                                            }
                                        }
                                    }
                                }
                                country.setText(countryString);
                            }

                            // The top-level release date is the world release. It fills the view,
                            // the millis used by the dialog, and the raw string stored in
                            // WatchlistMovie.
                            if (!AppController.isNullOrEmpty(response.getString(RELEASE_DATE))) {
                                release_world.setText(getFormattedDateForLocale(response.getString(RELEASE_DATE), false));
                                releaseWorldMillis = getDateInMillis(response.getString(RELEASE_DATE));
                                releaseDateWorld = response.getString(RELEASE_DATE);
                            }

                            JSONObject countriesReleaseObject = response.getJSONObject(RELEASES);
                            if (countriesReleaseObject.length() > 0) {
                                final JSONArray countriesReleaseArray = countriesReleaseObject.getJSONArray(COUNTRIES);
                                for (int i = 0; i < countriesReleaseArray.length(); i++) {
                                    final JSONArray resultsArray = countriesReleaseObject.getJSONArray(COUNTRIES);
                                    for (int k = 0; k < resultsArray.length(); k++) {
                                        JSONObject releaseCountryJson = (JSONObject) resultsArray.get(k);
                                        // A release entry counts only when its country code equals
                                        // the user's locale, ignoring case; if several match, the
                                        // last one processed wins.
                                        if (releaseCountryJson.getString(ISO_CODE).equalsIgnoreCase(dataDownloader.getUserLocale())) {
                                            release_country.setText(getFormattedDateForLocale(releaseCountryJson.getString(RELEASE_DATE), false));
                                            releaseCountryMillis = getDateInMillis(releaseCountryJson.getString(RELEASE_DATE));
                                            releaseDateCountry = releaseCountryJson.getString(RELEASE_DATE);
                                        }
                                    }
                                }
                            }

                            // The language code is translated through isoTranslations; an empty
                            // code or an unknown one shows the placeholder.
                            String originalLanguage = response.getString(ORIGINAL_LANGUAGE);
                            if (!AppController.isNullOrEmpty(originalLanguage)) {
                                if (CountriesAndTranslations.isoTranslations.containsKey(originalLanguage)) {
                                    language.setText(CountriesAndTranslations.isoTranslations.get(originalLanguage));
                                } else {
                                    language.setText(getString(R.string.budget_unknown));
                                }
                            } else {
                                language.setText(getString(R.string.budget_unknown));
                            }

                            JSONObject creditsOBJ = response.getJSONObject(CREDITS);

                            JSONArray creditsCrewArray = creditsOBJ.getJSONArray(CREW);

                            // Only the first crew member whose job is Director is shown; break
                            // stops the search even when that member's name is empty.
                            for (int i = 0; i < creditsCrewArray.length(); i++) {
                                JSONObject crewMember = (JSONObject) creditsCrewArray.get(i);
                                if (crewMember.getString(JOB).equals(DIRECTOR)) {
                                    if (!AppController.isNullOrEmpty(crewMember.getString(NAME))) {
                                        director.setText(crewMember.getString(NAME) + " ");
                                    }
                                    break;
                                }
                            }

                            // The budget is parsed as an int and grouped for the default locale.
                            // For example, 150000000 becomes "150,000,000 $" in an English locale.
                            // Text that is not a number, or a value above Integer.MAX_VALUE, is
                            // caught and shows the placeholder instead.
                            String m_budget = response.getString(BUDGET);

                            if (!AppController.isNullOrEmpty(m_budget)) {
                                try {
                                    int budget_ = Integer.valueOf(m_budget);
                                    m_budget = NumberFormat.getInstance(Locale.getDefault()).format(budget_);
                                    budget.setText(m_budget + " $");
                                } catch (Exception e) {
                                    budget.setText(getString(R.string.budget_unknown));
                                }
                            }

                            // The image path from the response is appended directly after the size
                            // segment, so it must carry its own leading slash.
                            String backdropUrl = IMAGE_BASE_URL + SIZE_BACKDROP + response.getString(BACKDROP_PATH);
                            String posterUrl = IMAGE_BASE_URL + SIZE_POSTER + response.getString(POSTER_PATH);

                            ImageLoader imageLoader = AppController.getInstance().getImageLoader();

                            toolbarImageView.setImageUrl(backdropUrl, imageLoader);
                            posterImageView.setImageUrl(posterUrl, imageLoader);
                            posterImageView.setErrorImageResId(R.drawable.film_gold);
                            toolbarImageView.setErrorImageResId(R.drawable.film_gold);

                            // The first video of type Trailer supplies videoKey. With none, the
                            // view shows the no-trailer text, loses its drawable, and trailerError
                            // asks for the English fallback.
                            JSONObject videosObject = response.getJSONObject(VIDEOS);
                            final JSONArray resultsArray = videosObject.getJSONArray(RESULTS);

                            for (int j = 0; j < resultsArray.length(); j++) {
                                JSONObject trailer = (JSONObject) resultsArray.get(j);
                                if (trailer.getString(TYPE).equalsIgnoreCase(TRAILER)) {
                                    videoKey = trailer.getString(KEY);
                                    break;
                                }
                            }
                            if (videoKey.equals("") || videoKey.isEmpty()) {
                                videosText.setText(getString(R.string.no_trailer));
                                videosText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                trailerError = true;
                            } else {
                                // The listener reads videoKey when it is clicked, not when it is
                                // set, so a later fallback that overwrites videoKey also changes
                                // the link.
                                videosText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_URL + videoKey)));
                                    }
                                });
                            }

                            // Up to three cast members are shown, and each slot first gets the
                            // person placeholder for loading and error states. When the list is
                            // shorter, the unused slots collapse to zero height and margins, from
                            // slot 3 down. For example, two cast members give length 2 with slot 3
                            // hidden, and none shows noCastText and hides the see-all button.
                            final JSONArray castArray = creditsOBJ.getJSONArray(CAST);
                            int length = 3;
                            NetworkImageView[] castImagesArray = {castImage1, castImage2, castImage3};
                            for (int z = 0; z < 3; z++) {
                                NetworkImageView currentImage = castImagesArray[z];
                                currentImage.setDefaultImageResId(R.drawable.person);
                                currentImage.setErrorImageResId(R.drawable.person);
                            }
                            TextView[] castNamesArray = {castName1, castName2, castName3};
                            if (castArray.length() < 3) {
                                length = castArray.length();
                                if (castArray.length() <= 2) {
                                    LinearLayout cast3Layout = findViewById(R.id.cast_3_layout);
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cast3Layout.getLayoutParams();
                                    layoutParams.height = 0;
                                    layoutParams.setMargins(0, 0, 0, 0);
                                    cast3Layout.setLayoutParams(layoutParams);

                                    if (castArray.length() <= 1) {
                                        LinearLayout cast2Layout = findViewById(R.id.cast_2_layout);
                                        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) cast2Layout.getLayoutParams();
                                        layoutParams2.height = 0;
                                        layoutParams2.setMargins(0, 0, 0, 0);
                                        cast2Layout.setLayoutParams(layoutParams2);

                                        if (castArray.length() == 0) {
                                            LinearLayout cast1Layout = findViewById(R.id.cast_1_layout);
                                            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) cast1Layout.getLayoutParams();
                                            layoutParams3.height = 0;
                                            layoutParams3.setMargins(0, 0, 0, 0);
                                            cast1Layout.setLayoutParams(layoutParams3);

                                            TextView castError = findViewById(R.id.noCastText);
                                            castError.setVisibility(View.VISIBLE);
                                            seeAllButton.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            }
                            // When a character is given, the text spans three lines: the actor's
                            // name, the "as" string, then the character.
                            for (int k = 0; k < length; k++) {
                                JSONObject cast = (JSONObject) castArray.get(k);
                                if (!AppController.isNullOrEmpty(cast.getString(CHARACTER))) {
                                    castNamesArray[k].setText(cast.getString(NAME) + "\n" + getString(R.string.as) + "\n" + cast.getString(CHARACTER));
                                } else {
                                    castNamesArray[k].setText(cast.getString(NAME));
                                }
                                // Profile images are requested at the original size, unlike the
                                // fixed sizes used for the poster and backdrop.
                                String castImageUrl = IMAGE_BASE_URL + "original" + cast.getString(PROFILE_PATH);
                                castImagesArray[k].setImageUrl(castImageUrl, imageLoader);
                                // The id is captured in a final local for each slot, so every
                                // slot's listeners open that slot's actor. Both the image and the
                                // name check the network before loading actor data.
                                final String actorId = cast.getString(ID_STRING);
                                castImagesArray[k].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (MainActivity.isNetworkAvailable()) {
                                            DataDownloader.getActorData(actorId, MovieInfoActivity.this);
                                        } else {
                                            Toasty.error(MovieInfoActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT, true).show();
                                        }
                                    }
                                });
                                castNamesArray[k].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (MainActivity.isNetworkAvailable()) {
                                            DataDownloader.getActorData(actorId, MovieInfoActivity.this);
                                        } else {
                                            Toasty.error(MovieInfoActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT, true).show();
                                        }
                                    }
                                });
                            }
                            // Dismissed only after every view is filled. A JSONException thrown
                            // earlier jumps past this line.
                            loadingDialog.dismiss();

                            // When only the trailer is missing, a videos-only English request is
                            // enough; any other missing field uses the combined request. For
                            // example, a missing overview and trailer call loadEnglishData(false,
                            // true, true).
                            if (trailerError && !overviewMissing && !runtimeMissing) {
                                loadEnglishTrailerData();
                            } else if (runtimeMissing || overviewMissing || trailerError) {
                                loadEnglishData(runtimeMissing, overviewMissing, trailerError);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP error shows a toast and leaves the screen, since
                        // nothing can be displayed.
                        Toasty.error(MovieInfoActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT, true).show();
                        onBackPressed();
                    }
                }
        ) {
            // HIGH priority lets the shared queue serve this request ahead of lower-priority
            // requests waiting at the same time.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        AppController.getInstance().addToRequestQueue(movieRequest);
    }

    /**
     * Expects a date of the form yyyy-MM-dd and reads fixed positions: year at 0-4, month at 5-7,
     * day at 8-10. Null or shorter input returns null. The Calendar keeps the current time of day,
     * and the result uses the default locale's LONG or MEDIUM style. For example, 2019-12-20 sets
     * year 2019, month index 11 and day 20.
     */
    public static String getFormattedDateForLocale(String dateS, boolean getLongDate) {
        String formattedDate = null;
        if (dateS == null || dateS == "" || dateS.length() < 10) {
            return formattedDate;
        }
        // Characters at those positions that are not digits make Integer.valueOf throw
        // NumberFormatException, which this method does not catch.
        int year = Integer.valueOf(dateS.substring(0, 4));
        int month = Integer.valueOf(dateS.substring(5, 7));
        int day = Integer.valueOf(dateS.substring(8, 10));

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, day);
        // Calendar months are zero-based, so 12 from the string becomes 11.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.YEAR, year);

        if (getLongDate) {
            formattedDate = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(cal.getTimeInMillis());
        } else {
            formattedDate = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(cal.getTimeInMillis());
        }

        return formattedDate;
    }

    /**
     * Does nothing for English users, because the first response was already in English. Otherwise
     * it asks the videos endpoint for English results and, on a match, relabels the trailer view
     * and restores its drawable.
     */
    public void loadEnglishTrailerData() {
        if (!dataDownloader.getUserLanguage().equalsIgnoreCase("en")) {
            final String urlWithId = TMDB_URL + movieId + "/videos?api_key=" + getString(R.string.api_key) + "&language=en";

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, urlWithId, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The videos endpoint lists the results at the top level.
                                final JSONArray resultsArray = response.getJSONArray(RESULTS);

                                for (int j = 0; j < resultsArray.length(); j++) {
                                    JSONObject trailer = (JSONObject) resultsArray.get(j);
                                    if (trailer.getString(TYPE).equalsIgnoreCase(TRAILER)) {
                                        videoKey = trailer.getString(KEY);
                                        break;
                                    }
                                }

                                if (!videoKey.equals("") || !videoKey.isEmpty()) {
                                    // The label tells the user the trailer is English-only, and
                                    // the bottom drawable removed earlier in the no-trailer case
                                    // is put back.
                                    videosText.setText(getString(R.string.only_english_trailer));
                                    videosText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_movie_grey600_24dp);
                                    videosText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_URL + videoKey)));
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toasty.error(MovieInfoActivity.this, getString(R.string.error_downloading_data), Toast.LENGTH_SHORT, true).show();
                        }
                    });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * The three flags say which views the localized response left empty, and videos are appended
     * to the URL only when a trailer is needed. Like loadEnglishTrailerData, it does nothing for
     * English users.
     */
    public void loadEnglishData(final boolean needsTime, final boolean needsOverview, final boolean needsTrailer) {
        String englishUrlWithId = TMDB_URL + movieId + "?api_key=" + getString(R.string.api_key) + "&language=en";
        if (needsTrailer) {
            englishUrlWithId = TMDB_URL + movieId + "?api_key=" + getString(R.string.api_key) + "&language=en&append_to_response=videos";
        }
        if (!dataDownloader.getUserLanguage().equalsIgnoreCase("en")) {

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, englishUrlWithId, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The English runtime replaces the view only when it was missing
                                // and English has a value; otherwise the view keeps its layout
                                // default.
                                if (needsTime && !AppController.isNullOrEmpty(response.getString(RUNTIME))) {
                                    String runtime_ = response.getString(RUNTIME);
                                    runtime.setText(runtime_ + getString(R.string.min));
                                }
                                // The English overview is prefixed with a note that it is
                                // English-only; if English is also empty, the placeholder is
                                // shown.
                                if (needsOverview) {
                                    if (!AppController.isNullOrEmpty(response.getString(OVERVIEW))) {
                                        String overview_ = getString(R.string.only_english_overview);
                                        overview.setText(overview_ + "\n" + response.getString(OVERVIEW));
                                    } else {
                                        overview.setText(getString(R.string.budget_unknown));
                                    }
                                }
                                // Same trailer search as the main response, but over the English
                                // videos appended to this request.
                                if (needsTrailer) {
                                    JSONObject videosObject = response.getJSONObject(VIDEOS);
                                    final JSONArray resultsArray = videosObject.getJSONArray(RESULTS);

                                    for (int j = 0; j < resultsArray.length(); j++) {
                                        JSONObject trailer = (JSONObject) resultsArray.get(j);
                                        if (trailer.getString(TYPE).equalsIgnoreCase(TRAILER)) {
                                            videoKey = trailer.getString(KEY);
                                            break;
                                        }
                                    }

                                    if (!videoKey.equals("") || !videoKey.isEmpty()) {
                                        videosText.setText(getString(R.string.only_english_trailer));
                                        videosText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_movie_grey600_24dp);
                                        videosText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_URL + videoKey)));
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toasty.error(MovieInfoActivity.this, getString(R.string.error_downloading_data), Toast.LENGTH_SHORT, true).show();
                        }
                    });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Linear scan of the shared watchlist comparing ids case-insensitively, so the cost grows with
     * the list size.
     */
    private boolean isAlreadyInWatchlist(String id) {
        for (WatchlistMovie m : AppController.watchlistMoviesList) {
            if (m.getId().equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (reminderDialog != null && reminderDialog.isShowing()) {
            reminderDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Parses yyyy-MM-dd the same way as getFormattedDateForLocale, but sets the hour from
     * SharedPref.getTimeRangeLeft and the minute to 0. Seconds and millis keep the current values.
     * For example, 2020-03-15 with hour 10 gives 10:00 local time that day. Invalid input returns
     * 0, which any comparison with the current time treats as past.
     */
    public long getDateInMillis(String dateS) {
        if (dateS == null || dateS == "" || dateS.length() < 10) {
            return 0;
        }
        int year = Integer.valueOf(dateS.substring(0, 4));
        int month = Integer.valueOf(dateS.substring(5, 7));
        int day = Integer.valueOf(dateS.substring(8, 10));
        int hour = SharedPref.getTimeRangeLeft();

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        return cal.getTimeInMillis();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Fade animations are applied to the transition while this activity pauses.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onPause();
    }
}
