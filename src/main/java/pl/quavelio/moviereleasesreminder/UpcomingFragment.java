/*
 * Shows a paged list of upcoming movie releases fetched from a web API, filtered by a genre
 * spinner. onCreateView builds the spinner from MainActivity's genre map, sets up the RecyclerView
 * with a list or grid manager, and wires the scroll, click and retry listeners. onResume calls
 * fillListsIfNeeded, which reloads page 1 for all genres when the list is empty or was last
 * refreshed on an earlier day. getMovies builds a discover query with a date window from
 * getDateRange and puts the parsed results into the shared MainActivity.upcomingMovies list. The
 * static pageNum, maxPagesForGenre and hasFinished fields drive endless scrolling, so a
 * scroll-triggered load waits until the previous request has ended.
 */
package pl.quavelio.moviereleasesreminder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link UpcomingFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link UpcomingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UpcomingFragment extends Fragment {
    /**
     * These views, adapters and layout managers are static, so every instance shares them and each
     * onCreateView call replaces them.
     */
    static Spinner genreSpinner;
    static ArrayAdapter<String> genreAdapter;
    static GridLayoutManager gridLayoutManager;
    private String selectedGenreId, selectedGenre;
    private static final String TITLE = "title";
    private static final String BACKDROP_PATH = "backdrop_path";
    private static final String RELEASE_DATE = "release_date";
    private static final String SELECTED_GENRE_STRING = "selectedGenre";
    private static final String POSTER_PATH = "poster_path";
    /**
     * Next page for a scroll to request; 1 means only the first page has been loaded so far.
     */
    private static int pageNum;
    static LinkedHashSet<String> genresNames;
    private RecyclerView recyclerView;
    static MoviesAdapter moviesAdapter;
    static LinearLayoutManager mLayoutManager;
    static ProgressDialog loadingMoviesDialog;
    private OnFragmentInteractionListener mListener;
    /**
     * Set from total_pages of a page-1 response; 0 means the count is not known yet, and then no
     * page limit applies.
     */
    static int maxPagesForGenre;
    /**
     * Handler and runnable from the latest getMovies call, kept so onStop can cancel the delayed
     * dialog show.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * False while a getMovies request is pending and true once it answers, fails or can't be
     * parsed; scroll loads start only when it is true.
     */
    private static boolean hasFinished;
    private TextView noInternetUpcomingTextView;

    public UpcomingFragment() {
        // Required empty public constructor
    }

    public static UpcomingFragment newInstance() {
        return new UpcomingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paging is reset per fragment creation. The dialog is created here because it needs the
        // activity context, which is available by onCreate.
        maxPagesForGenre=0;
        pageNum = 1;
        loadingMoviesDialog = new ProgressDialog(getActivity());
        loadingMoviesDialog.setMessage(getString(R.string.loading));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_upcoming, container, false);
            // A LinkedHashSet keeps insertion order, so "all genres" stays at position 0, and a
            // genre name equal to it is not added twice.
            genreSpinner = view.findViewById(R.id.genreSpinner);
            genresNames = new LinkedHashSet<>();
            genresNames.add(getString(R.string.all_genres));
            genresNames.addAll(MainActivity.genresNamesAndIds.keySet());
            // The adapter gets an array built at this moment, so genres added to the map later are
            // not listed until the view is created again.
            genreAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_custom_layout, genresNames.toArray(new String[genresNames.size()]));
            genreAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
            genreSpinner.setAdapter(genreAdapter);
            genreSpinner.setSelection(0,false);
            selectedGenre = genreSpinner.getSelectedItem().toString();
        // "all" is the sentinel that getMovies treats as no genre filter with the six-month
        // window.
        if (selectedGenre.equalsIgnoreCase(getString(R.string.all_genres))) {
            selectedGenreId = "all";
        } else {
            selectedGenreId = MainActivity.genresNamesAndIds.get(selectedGenre);
        }
            genreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                    // Paging is reset only when a new genre is loaded; when the item equals the
                    // current genre (such as the initial selection) nothing changes.
                    if (!genreSpinner.getItemAtPosition(position).toString().equals(selectedGenre)) {
                        // A new genre restarts paging; maxPagesForGenre stays 0 until that genre's
                        // page-1 response sets it.
                        maxPagesForGenre = 0;
                        pageNum = 1;
                        selectedGenre = genreSpinner.getItemAtPosition(position).toString();
                        if(selectedGenre != null) {
                            if (selectedGenre.equalsIgnoreCase(getString(R.string.all_genres))) {
                                selectedGenreId = "all";
                            } else {
                                selectedGenreId = MainActivity.genresNamesAndIds.get(selectedGenre);
                            }
                        }else {
                            return;
                        }
                        // Clearing and notifying before the request empties the screen at once
                        // instead of leaving the previous genre's movies in view.
                        MainActivity.upcomingMovies.clear();
                        moviesAdapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);
                        getMovies(selectedGenreId,"1");
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        // The adapter wraps the shared list, so the items that getMovies adds appear after
        // notifyDataSetChanged.
        moviesAdapter = new MoviesAdapter(MainActivity.upcomingMovies);
        recyclerView = view.findViewById(R.id.upcoming_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Two columns in portrait and three in landscape; the count is used only by the grid
        // manager.
        int mNoOfColumns =2;
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mNoOfColumns =3;
        }
            mLayoutManager = new LinearLayoutManager(getActivity());
            gridLayoutManager = new GridLayoutManager(getActivity(), mNoOfColumns);
        // The portrait_only resource picks a single-column list; otherwise the grid is used. The
        // scroll listener checks the same flag to query the matching manager.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            recyclerView.setLayoutManager(mLayoutManager);
        }else{
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // onDraw is overridden to draw nothing, so no divider line shows, while getItemOffsets
        // from DividerItemDecoration still adds the divider's height as space below each item.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }
        });
        recyclerView.setAdapter(moviesAdapter);
        final RelativeLayout layout = view.findViewById(R.id.spinnerLayout);
        // These params belong to the spinner bar and are shared with onScrolled; the cast expects
        // that bar to sit in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Scroll state is read through the active layout manager so the end-of-list test
                // matches what is displayed.
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = 0;
                int firstVisibleItemPosition = 0;
                if (getResources().getBoolean(R.bool.portrait_only)) {
                    totalItemCount = mLayoutManager.getItemCount();
                    firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                }else{
                    totalItemCount = gridLayoutManager.getItemCount();
                    firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                }
                int visibleThreshold = 0;
                // Threshold 0 means loading starts only at the very end, e.g. 20 items, 6 on
                // screen and first visible 14 gives 14 <= 14, so a load is needed.
                boolean shouldDownloadNewData = (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold);

                // hasFinished keeps a second scroll event from requesting a page while one is
                // still loading.
                if (hasFinished && shouldDownloadNewData) {
                    // Page 1 is already loaded by the time scrolling happens, so the first scroll
                    // load skips to page 2.
                    if(pageNum == 1) {
                        pageNum++;
                    }
                    // With maxPagesForGenre 3, pageNum 4 shows the warning; with 0 the total is
                    // unknown and the request goes ahead.
                    if(pageNum> maxPagesForGenre && maxPagesForGenre!=0){
                        Toasty.warning(getActivity(),getString(R.string.no_more_movies),Toast.LENGTH_SHORT,true).show();
                    }else{
                        if(MainActivity.isNetworkAvailable()) {
                            getMovies(selectedGenreId, String.valueOf(pageNum));
                            // The page count advances only when a request is sent, so an offline
                            // attempt retries the same page next time.
                            pageNum++;
                        }else{
                            Toasty.error(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT, true).show();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (dy > 0) collapses the spinner bar to zero height; scrolling up
                // or a zero delta restores its natural height.
                if(dy > 0){
                    params.height = 0;
                    layout.setLayoutParams(params);
                }
                else
                {
                    params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    layout.setLayoutParams(params);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Guards against a tap position that is out of range for the shared list, which
                // may have been cleared by a reload.
                if (position < 0 || position >= MainActivity.upcomingMovies.size()) {
                    return;
                } else {
                    Movie movie = MainActivity.upcomingMovies.get(position);
                    Intent intent = new Intent(getActivity(), MovieInfoActivity.class);
                    intent.putExtra("id", movie.getId());
                    // Details need the network, so without it only an error toast is shown.
                    if(MainActivity.isNetworkAvailable()) {
                        startActivity(intent);
                    }else{
                        Toasty.error(getActivity(),getString(R.string.no_internet),Toast.LENGTH_SHORT,true).show();
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        noInternetUpcomingTextView = view.findViewById(R.id.noInternetUpcomingTextView);
        noInternetUpcomingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears at once, and the network check runs two seconds later.
                loadingMoviesDialog.show();
                final Handler handler = new Handler();
                final Runnable refresh = new Runnable() {
                    @Override
                    public void run() {
                        // Both posts below fire at the same time, so the first run removes the
                        // other.
                        handler.removeCallbacks(this);
                        if(MainActivity.isNetworkAvailable()) {
                            // A count of 1 or less means only the "all genres" entry exists, so
                            // the genre list has not been loaded yet.
                            if(genreSpinner.getAdapter().getCount()<=1) {
                                new DataDownloader().getGenres(getActivity());
                            }
                            // Page 1 of the current genre makes the response reset
                            // maxPagesForGenre and replace the list.
                            getMovies(selectedGenreId,"1");
                        }else{
                            // No request is sent on this path, so the dialog has to be dismissed
                            // here.
                            loadingMoviesDialog.dismiss();
                            Toasty.error(getActivity(),getString(R.string.no_internet),Toast.LENGTH_SHORT,true).show();
                        }
                    }
                };
                handler.postAtTime(refresh, SystemClock.uptimeMillis()+2000);
                handler.postDelayed(refresh, 2000);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStop() {
        // Stopping dismisses the dialog and removes the pending show from the latest getMovies
        // call, so the dialog doesn't pop up while the fragment is stopped.
        if (loadingMoviesDialog != null) {
            loadingMoviesDialog.dismiss();
        }
        if(handler!=null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onStop();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the genre name is saved; the page number and movie list are kept in static and
        // shared fields instead.
        outState.putString(SELECTED_GENRE_STRING,selectedGenre);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null){
            // Runs after onCreateView, so it replaces the name that onCreateView read from the
            // spinner.
            selectedGenre = savedInstanceState.getString(SELECTED_GENRE_STRING);
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning on a new day triggers a full reload.
        fillListsIfNeeded();
        super.onResume();
    }

    /**
     * Compares era, year and day of year, so the last day of one year and the first of the next
     * differ; either argument null gives false.
     */
    public boolean isSameDay(Calendar date1, Calendar date2) {
        return date1 != null && date2 != null
                && date1.get(Calendar.ERA) == date2.get(Calendar.ERA)
                && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
                && date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A stored time of 0 counts as never updated and gives false.
     */
    public boolean wasUpdatedToday(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(SharedPref.getLastUpdate());
        Calendar calendar2 = Calendar.getInstance();
        return calendar.getTimeInMillis()!= 0 && isSameDay(calendar,calendar2);
    }

    public void fillListsIfNeeded(){
        boolean wasUpdated = wasUpdatedToday();
        if (!wasUpdated){
            // On a new day the Volley cache is cleared so requests fetch fresh responses instead
            // of reusing earlier ones.
            AppController.getInstance().getRequestQueue().getCache().clear();
        }
        // Uses genreSpinner, so onCreateView must already have run, which it has by onResume.
        boolean genresNeedFilling = genreSpinner.getAdapter().getCount()<=1;
        if(genresNeedFilling || !wasUpdated){
            new DataDownloader().getGenres(getActivity());
        }
        // Reloads when the list is empty or the data is from an earlier day, and resets the
        // spinner to "all genres" and paging to page 1 to match the "all" request.
        if(MainActivity.upcomingMovies.size() < 1 || !wasUpdated) {
            MainActivity.upcomingMovies.clear();
            pageNum = 1;
            if(genreSpinner!=null) {
                genreSpinner.setSelection(0,false);
            }
            getMovies("all", "1");
            // The time is stored when the request is sent, not when it succeeds.
            SharedPref.setLastUpdate(System.currentTimeMillis());
        }
    }

    public void getMovies(String genre, final String pageNumber) {
        // Marks a request as pending, which blocks scroll loads until a response or error arrives.
        hasFinished = false;
        DataDownloader dataDownloader = new DataDownloader();
        String action = "https://api.themoviedb.org/3/discover/movie?";
        String apiKey = "api_key=";
        String ampersand = "&";
        String languageText = "language=";
        String hyphen = "-";
        String userLanguage = dataDownloader.getUserLanguage();
        String userCountry = dataDownloader.getUserLocale();
        String sortBy;
        String sort = "sort_by=";
        // Setting 0 sorts by popularity; any other value sorts by earliest release date.
        if(SharedPref.getSortingSetting() == 0) {
            sortBy = "popularity.desc";
        }else{
            sortBy = "primary_release_date.asc";
        }
        String includeAdult = "include_adult=";
        String falseString = "false";
        String includeVideo = "include_video=";
        String page = "page=";

        // A null genre, such as a name missing from the genre map, falls back to the all-genres
        // query.
        if (genre == null) {
            genre = "all";
        }
        // The URL ends with "&" so the date range can be appended directly.
        String url = action + apiKey + getString(R.string.api_key) + ampersand + languageText + userLanguage + hyphen + userCountry + ampersand + sort + sortBy + ampersand + includeAdult + falseString + ampersand + includeVideo + falseString + ampersand + page + pageNumber + ampersand;
        String dateRange = getDateRange(false);
        if (genre.equalsIgnoreCase("all")) {
            url = url + dateRange;
            String primaryReleaseTypes = "&with_release_type=3";
            url = url + primaryReleaseTypes;
            String withOriginalLanguage = "&with_original_language=en";
            url = url + withOriginalLanguage;

        } else {
            // A single genre gets a twelve-month window instead of six.
            dateRange = getDateRange(true);
            url = url + dateRange;
            String withGenres = "&with_genres=";
            url = url + withGenres + genre;
            String primaryReleaseTypes = "&with_release_type=3";
            url = url + primaryReleaseTypes;
            String withOriginalLanguage = "&with_original_language=en";
            url = url + withOriginalLanguage;
        }
        Log.i("Url", url);
        // For a non-English language the last parameter, with_original_language, becomes "en|"
        // followed by the lower-case language code; the log line above prints the URL before this
        // change.
        if(!userLanguage.equalsIgnoreCase("en")){
            url = url + "|" + userLanguage.toLowerCase();
        }
        JsonObjectRequest movieReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only page 1 sets total_pages, so later pages keep the limit found
                            // for the current genre.
                            if(pageNumber.equals("1")) {
                                maxPagesForGenre = Integer.valueOf(response.getString("total_pages"));
                            }
                            JSONArray jsonArray = response.getJSONArray("results");
                            List<Movie> movies = new ArrayList<>();
                            if (jsonArray.length() != 0 && jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject movieJson = jsonArray.getJSONObject(i);
                                    String title = movieJson.getString(TITLE);
                                    // A JSON null read with getString comes back as the text
                                    // "null", so that value and an empty string both fall back to
                                    // the poster path.
                                    String backPoster = movieJson.getString(BACKDROP_PATH);
                                    if(backPoster== null || backPoster.equals("") || backPoster.equalsIgnoreCase("null")){
                                        backPoster = movieJson.getString(POSTER_PATH);
                                    }
                                    String movieId = movieJson.getString("id");
                                    String date = movieJson.getString(RELEASE_DATE);
                                    Movie movie = new Movie(movieId, title, date, backPoster);
                                    movies.add(movie);
                                }
                                // Page 1 replaces whatever the list holds, while later pages
                                // append to it.
                                if (MainActivity.upcomingMovies.size()< 1) {
                                    MainActivity.upcomingMovies.addAll(movies);
                                }else {
                                    if(pageNumber.equals("1")) {
                                        MainActivity.upcomingMovies.clear();
                                    }
                                    MainActivity.upcomingMovies.addAll(movies);
                                }
                            }
                            hasFinished = true;
                            if(moviesAdapter!= null) {
                                moviesAdapter.notifyDataSetChanged();
                            }
                            if (loadingMoviesDialog != null) {
                                loadingMoviesDialog.hide();
                            }
                            // A successful response hides the no-internet message, including after
                            // a retry.
                            noInternetUpcomingTextView.setVisibility(TextView.INVISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A page that can't be read ends the request too, as an error does.
                            hasFinished = true;
                            if (loadingMoviesDialog != null) {
                                loadingMoviesDialog.hide();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hasFinished = true;
                if (loadingMoviesDialog != null) {
                    loadingMoviesDialog.hide();
                }
                // After an error the message shows only when there is nothing in the list to
                // display.
                if(MainActivity.upcomingMovies.isEmpty()){
                    noInternetUpcomingTextView.setVisibility(TextView.VISIBLE);
                }else{
                    noInternetUpcomingTextView.setVisibility(TextView.INVISIBLE);
                }
            }

        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(movieReq);
        // Each call replaces these fields, so onStop can cancel only the latest delayed show.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if(!hasFinished) {
                    if (loadingMoviesDialog != null) {
                        loadingMoviesDialog.setCanceledOnTouchOutside(false);
                        loadingMoviesDialog.show();
                    }
                }
            }
        };
        // Both posts run after 300 ms; each shows the dialog only if the request is still pending,
        // so fast responses never flash it. removeCallbacks in onStop removes both posts.
        handler.postAtTime(runnable, SystemClock.uptimeMillis()+300);
        handler.postDelayed(runnable, 300);
    }

    /**
     * Returns the gte and lte release-date parameters from tomorrow to six, or for longTime
     * twelve, months after tomorrow, each formatted as yyyy-MM-dd.
     */
    public String getDateRange(boolean longTime) {

        String gteText = "primary_release_date.gte=";
        String lteText = "primary_release_date.lte=";
        String dash = "-";
        String ampersand = "&";
        int monthsAhead = 6;
        if (longTime) {
            monthsAhead = 12;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE,1);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1; month 3 and day 7 are padded to "03" and
        // "07".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String stringMonth = String.valueOf(month);
        String stringDay = String.valueOf(day);
        if (month < 10) {
            stringMonth = "0" + String.valueOf(month);
        }
        if (day < 10) {
            stringDay = "0" + String.valueOf(day);
        }

        String firstDate;
        String secondDate;

        firstDate = String.valueOf(year) + dash + stringMonth + dash + stringDay;

        // Adding months clamps the day when the target month is shorter, e.g. a 31st moving into a
        // 30-day month becomes the 30th.
        calendar.add(Calendar.MONTH, monthsAhead);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        stringMonth = String.valueOf(month);
        stringDay = String.valueOf(day);
        if (month < 10) {
            stringMonth = "0" + String.valueOf(month);
        }
        if (day < 10) {
            stringDay = "0" + String.valueOf(day);
        }
        secondDate = String.valueOf(year) + dash + stringMonth + dash + stringDay;
        return gteText + firstDate + ampersand + lteText + secondDate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching unregisters this view from the static adapter, which outlives the view.
        recyclerView.setAdapter(null);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
