/*
 * Lets the user search a public movie database by title, optionally narrowed to one release year,
 * and lists the matches; tapping a match opens a detail screen. The search button validates and
 * encodes the title, and keyboard submit is routed through the same button. The button calls
 * searchForMovies, whose Volley callbacks refill the shared searchResults list and notify the
 * adapter. previousPosition is shared by the scroll listener, the saved instance state, onResume
 * and the response handler, so a search re-run on resume can return the list to where the user
 * left it. An interstitial ad, when loaded, is shown on back navigation, and closing the ad
 * finishes the activity.
 */
package pl.quavelio.moviereleasesreminder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private SearchView searchView;
    private Spinner spinner;
    private Button searchButton;
    private LinearLayoutManager searchLayoutManager;
    private GridLayoutManager gridSearchLayoutManager;
    private MoviesAdapter searchAdapter;
    private ArrayList<Movie> searchResults;
    private RecyclerView searchRecyclerView;
    private ProgressDialog waitForConnectionDialog;
    private TextView noInternetSearchTextView;
    private int previousPosition;
    private String spinnerValue, query;
    private Handler handler;
    private Runnable runnable;
    private static final String PREVIOUS_POSITION = "previousPosition";
    private InterstitialAd interstitialAd;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Ads are loaded only once a consent choice is known; a non-personalized choice adds the
        // npa=1 extra to the AdMob request.
        if (AppController.adType != AppController.UNKNOWN_AD) {
            AdRequest adRequest;
            if (AppController.adType == AppController.PERSONALIZED_AD) {
                adRequest = new AdRequest.Builder().build();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            InterstitialAd.load(getApplicationContext(), getString(R.string.interstitial_ad_id), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd mInterstitialAd) {
                            // Storing the loaded ad is what makes onBackPressed show it instead of
                            // leaving at once.
                            interstitialAd = mInterstitialAd;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // The back press that showed the ad did not finish the
                                    // activity itself, so closing the ad clears the reference and
                                    // closes the screen.
                                    interstitialAd = null;
                                    finish();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Clearing the reference on a failed show means the next back
                                    // press takes the normal path.
                                    interstitialAd = null;
                                }
                            });
                        }
                    });
        }

        // Devices flagged portrait_only are locked to portrait and get a single-column list; all
        // others get a grid.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Panning keeps the search field in view when the keyboard opens, instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        noInternetSearchTextView = findViewById(R.id.noInternetSearchTextView);
        waitForConnectionDialog = new ProgressDialog(this);
        waitForConnectionDialog.setMessage(getString(R.string.loading));
        searchResults = new ArrayList<>();
        spinner = findViewById(R.id.spinner);
        fillSpinner();
        searchButton = findViewById(R.id.searchButton);
        searchView = findViewById(R.id.searchView);

        // Reach the SearchView's inner text field to set its text size
        LinearLayout searchLayout1 = (LinearLayout) searchView.getChildAt(0);
        LinearLayout searchLayout2 = (LinearLayout) searchLayout1.getChildAt(2);
        LinearLayout searchLayout3 = (LinearLayout) searchLayout2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchLayout3.getChildAt(0);
        autoComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.email_text_size));

        searchRecyclerView = findViewById(R.id.searchRecyclerView);
        searchRecyclerView.setHasFixedSize(true);
        // The grid has two columns in portrait and three in landscape, and is used only when the
        // device is not portrait_only.
        int spanCount = 2;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 3;
        }

        searchLayoutManager = new LinearLayoutManager(this);
        gridSearchLayoutManager = new GridLayoutManager(this, spanCount);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            searchRecyclerView.setLayoutManager(searchLayoutManager);
        } else {
            searchRecyclerView.setLayoutManager(gridSearchLayoutManager);
        }
        searchRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The empty onDraw keeps the decoration's per-item spacing but draws no divider line.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }
        };
        searchRecyclerView.addItemDecoration(itemDecoration);
        searchAdapter = new MoviesAdapter(searchResults);
        searchRecyclerView.setAdapter(searchAdapter);
        searchRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this,
                searchRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The size check guards against a tap arriving while the list is being emptied by
                // a new search or an error.
                if (searchResults.size() > 0) {
                    Movie movie = searchResults.get(position);
                    final Intent intent = new Intent(SearchActivity.this, MovieInfoActivity.class);
                    intent.putExtra("id", movie.getId());
                    // The detail screen receives only the movie id and is opened only when a
                    // network is available; otherwise an error toast is shown.
                    if (MainActivity.isNetworkAvailable()) {
                        startActivity(intent);
                    } else {
                        Toasty.error(SearchActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT, true).show();
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        final LinearLayout searchLayout = findViewById(R.id.searchLayout);
        // The same params object is reused for every scroll event, so each call edits it and
        // reapplies it to the search bar.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) searchLayout.getLayoutParams();
        searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The first visible item is read from whichever layout manager onCreate installed,
                // chosen by the same portrait_only flag.
                int scrollPosition;
                if (getResources().getBoolean(R.bool.portrait_only)) {
                    scrollPosition = searchLayoutManager.findFirstVisibleItemPosition();
                } else {
                    scrollPosition = gridSearchLayoutManager.findFirstVisibleItemPosition();
                }
                previousPosition = scrollPosition;
                // On an empty list the layout manager reports -1, which is clamped to 0 so it is a
                // valid scroll target later.
                if (previousPosition < 0)
                    previousPosition = 0;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down collapses the search bar to zero height to free space; any upward
                // or zero movement restores its natural height.
                if (dy > 0) {
                    params.height = 0;
                    searchLayout.setLayoutParams(params);
                } else {
                    params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    searchLayout.setLayoutParams(params);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.clearFocus();
                if (noInternetSearchTextView.getVisibility() == View.VISIBLE)
                    noInternetSearchTextView.setVisibility(View.INVISIBLE);
                // Position 0 is the "all years" entry, which maps to an empty value meaning no
                // year filter.
                if (spinner.getSelectedItemPosition() == 0)
                    spinnerValue = "";
                else
                    spinnerValue = spinner.getSelectedItem().toString();
                query = searchView.getQuery().toString().trim();
                // The trimmed title needs at least two characters. It is percent-encoded, so
                // "star wars" becomes "star%20wars" and "&" becomes "%26".
                if (query != null && query.length() > 1) {
                    query = Uri.encode(query);
                    waitForConnectionDialog.show();
                    // A button search always asks for page 1 and, because shouldScrollActivity is
                    // false, always lands at the top of the list.
                    searchForMovies(spinnerValue, query, "1", false);
                } else {
                    Toasty.warning(SearchActivity.this, getString(R.string.title_too_short), Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting from the keyboard runs the button's handler, so both paths share the
                // same length check and encoding; returning true marks the submit as handled.
                searchButton.callOnClick();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * Fills the year spinner with an "all years" entry, then years counting down from two past the
     * current year and stopping before 1930. Position 0 therefore means no filter, and position 1
     * is the latest year.
     */
    public void fillSpinner() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.all_years));
        for (int i = currentYear + 2; i > 1930; i--) {
            list.add(String.valueOf(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_custom_layout,
                list.toArray(new String[list.toArray().length])) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setGravity(Gravity.CENTER);
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        spinner.setAdapter(adapter);
    }

    /**
     * Builds the search URL and queues a GET request whose callbacks replace the contents of
     * searchResults. The query must already be percent-encoded, and spinnerValue is either empty
     * or a year. shouldScrollActivity asks the response handler to restore previousPosition
     * instead of jumping to the top.
     */
    public void searchForMovies(String spinnerValue, String query, String page, boolean shouldScrollActivity) {
        String url = "https://api.themoviedb.org/3/search/movie?api_key=" + getString(R.string.api_key) +
                "&language=" + new DataDownloader().getUserLanguage() +
                "&query=" + query +
                "&page=" + page +
                "&include_adult=false";

        String yearSearchType = "&year=";
        // The year parameter is appended only for a chosen year; picking one adds "&year="
        // followed by that year.
        if (!spinnerValue.equals(""))
            url = url + yearSearchType + spinnerValue;

        boolean finalShouldScrollActivity = shouldScrollActivity;
        String finalSpinnerValue = spinnerValue;
        String finalQuery = query;
        String finalPage = page;
        JsonObjectRequest movieReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            noInternetSearchTextView.setVisibility(View.INVISIBLE);
                            JSONArray moviesJsonArray = response.getJSONArray("results");
                            // Old results are replaced, not appended, so the list holds only the
                            // latest response.
                            if (searchResults.size() > 0) {
                                searchResults.clear();
                            }
                            if (moviesJsonArray.length() != 0) {
                                for (int i = 0; i < moviesJsonArray.length(); i++) {
                                    JSONObject obj = (JSONObject) moviesJsonArray.get(i);
                                    String id = obj.getString("id");
                                    String title = obj.getString("title");
                                    String releaseDate = obj.getString("release_date");
                                    String img = obj.getString("backdrop_path");
                                    // The backdrop image is preferred; the poster path is used
                                    // when the backdrop is missing or empty.
                                    if (AppController.isNullOrEmpty(img)) {
                                        img = obj.getString("poster_path");
                                    }
                                    Movie movie = new Movie(id, title, releaseDate, img);
                                    searchResults.add(movie);
                                }
                                searchAdapter.notifyDataSetChanged();
                                // Only a search started with the scroll flag returns to
                                // previousPosition, for example a saved position of 7 scrolls to
                                // item 7. A position of 0, and every button search, goes to the
                                // top.
                                if (finalShouldScrollActivity) {
                                    if (previousPosition != 0) {
                                        searchRecyclerView.scrollToPosition(previousPosition);
                                    } else {
                                        searchRecyclerView.scrollToPosition(0);
                                    }
                                } else {
                                    searchRecyclerView.scrollToPosition(0);
                                }
                                waitForConnectionDialog.dismiss();
                            } else {
                                // An empty results array also empties the list, so stale matches
                                // from an earlier search disappear before the warning toast.
                                searchResults.clear();
                                searchAdapter.notifyDataSetChanged();
                                waitForConnectionDialog.dismiss();
                                Toasty.warning(SearchActivity.this, getString(R.string.no_results), Toast.LENGTH_SHORT, true).show();
                            }
                        } catch (JSONException e) {
                            // The films read before the bad item are shown.
                            searchAdapter.notifyDataSetChanged();
                            waitForConnectionDialog.dismiss();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request any earlier results are removed and the offline message is
                // shown. Tapping that message schedules a retry of this same search.
                if (!searchResults.isEmpty()) {
                    searchResults.clear();
                    searchAdapter.notifyDataSetChanged();
                }
                waitForConnectionDialog.dismiss();
                noInternetSearchTextView.setVisibility(View.VISIBLE);
                noInternetSearchTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog stays up for two seconds before the network is checked. The
                        // retry reuses the captured year, query, page and scroll flag, and no
                        // retry is made if the network is still down.
                        waitForConnectionDialog.show();
                        handler = new Handler();
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Both posts below fire at the same time, so the first run
                                // removes the other.
                                handler.removeCallbacks(this);
                                if (MainActivity.isNetworkAvailable()) {
                                    waitForConnectionDialog.dismiss();
                                    searchForMovies(finalSpinnerValue, finalQuery, finalPage, finalShouldScrollActivity);
                                } else {
                                    waitForConnectionDialog.dismiss();
                                }
                            }
                        };
                        handler.postAtTime(runnable, SystemClock.uptimeMillis() + 2000);
                        handler.postDelayed(runnable, 2000);
                    }
                });
            }
        });
        // With the Volley cache off, a repeated search is never answered from a stored response.
        movieReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(movieReq);
    }

    @Override
    protected void onResume() {
        // A search is run again only when the view exists, still holds a title and has no results.
        // That search uses scrolling, so the position restored in onRestoreInstanceState is
        // applied. In every other case the saved position is reset to 0.
        if (searchView != null) {
            if (!searchView.getQuery().toString().equals("")) {
                if (searchResults.isEmpty()) {
                    searchForMovies(spinner.getSelectedItemPosition() == 0 ? "" : spinner.getSelectedItem().toString(), Uri.encode(searchView.getQuery().toString().trim()), "1", true);
                } else {
                    previousPosition = 0;
                }
            } else {
                previousPosition = 0;
            }
        } else {
            previousPosition = 0;
        }
        super.onResume();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard can be hidden only through a focused view's window token, so nothing
        // happens when no view has focus.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it also shows a loaded ad first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With a loaded ad, the activity is finished later by the ad's dismissal callback rather
        // than here.
        if (interstitialAd != null) {
            interstitialAd.show(SearchActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Applies a fade animation to the transition whenever this screen is paused.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved position is read back in onRestoreInstanceState, which runs before onResume
        // and so before any re-run search.
        outState.putInt(PREVIOUS_POSITION, previousPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        previousPosition = savedInstanceState.getInt(PREVIOUS_POSITION);
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Dismissing the dialog and removing the pending retry here stops a retry from firing, or
        // a dialog from lingering, after the screen is no longer visible.
        waitForConnectionDialog.dismiss();
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onStop();
    }
}
