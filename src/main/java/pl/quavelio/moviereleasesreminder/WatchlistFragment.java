/*
 * Shows the watchlist held in AppController.watchlistMoviesList and keeps it current. onCreate
 * reloads that list from the Gson JSON kept in SharedPref. onCreateView builds a WatchlistAdapter
 * over the same list and stores it and the RecyclerView in static fields, which the adapter's
 * dialogs and the refresh callbacks use for notifications. onResume refreshes every entry from the
 * TMDB movie endpoint when no refresh is recorded or the last one is more than 4320000 ms (72
 * minutes) old. A response that changes a title or date replaces the entry with an updated copy
 * and persists the list. When the date behind the chosen reminder changed, it also reschedules
 * that reminder.
 */
package pl.quavelio.moviereleasesreminder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchlistFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    /**
     * Static so other classes can reach the current list view; reassigned on each onCreateView.
     */
    static RecyclerView watchlistRecyclerView;
    private DataDownloader dataDownloader;
    /**
     * Static handle used by WatchlistAdapter's dialog handlers and by refresh responses to send
     * change notifications. Nothing here sets it back to null, so responses that arrive after the
     * view is gone still notify the last adapter.
     */
    static WatchlistAdapter watchlistAdapter;
    private LinearLayoutManager watchlistLayoutManager;
    private GridLayoutManager gridWatchlistLayoutManager;
    private TextView emptyWatchlistText;

    public WatchlistFragment() {
    }

    public static WatchlistFragment newInstance() {
        return new WatchlistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading before any view exists makes the shared list ready for onCreateView's empty
        // check and adapter.
        fillWatchlist();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watchlist, container, false);

        AdRequest adRequest;

        if(AppController.adType == AppController.PERSONALIZED_AD) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        emptyWatchlistText = view.findViewById(R.id.empty_watchlist_text);

        // Sets the initial state of the empty-list message; the observer below keeps it in step
        // afterwards.
        if(AppController.watchlistMoviesList.isEmpty()) {
            emptyWatchlistText.setVisibility(View.VISIBLE);
        } else {
            emptyWatchlistText.setVisibility(View.INVISIBLE);
        }

        watchlistRecyclerView = view.findViewById(R.id.watchlist_recycler_view);
        watchlistAdapter = new WatchlistAdapter(AppController.watchlistMoviesList);
        // Each change notification re-checks the shared list. Removing the last entry from the bin
        // dialog therefore reveals the message, and any insertion hides it.
        watchlistAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if(AppController.watchlistMoviesList.isEmpty()) {
                    emptyWatchlistText.setVisibility(View.VISIBLE);
                } else {
                    emptyWatchlistText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                if(AppController.watchlistMoviesList.isEmpty()) {
                    emptyWatchlistText.setVisibility(View.VISIBLE);
                } else {
                    emptyWatchlistText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount,
                                           Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                if(AppController.watchlistMoviesList.isEmpty()) {
                    emptyWatchlistText.setVisibility(View.VISIBLE);
                } else {
                    emptyWatchlistText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                if(AppController.watchlistMoviesList.isEmpty()) {
                    emptyWatchlistText.setVisibility(View.VISIBLE);
                } else {
                    emptyWatchlistText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                if(AppController.watchlistMoviesList.isEmpty()) {
                    emptyWatchlistText.setVisibility(View.VISIBLE);
                } else {
                    emptyWatchlistText.setVisibility(View.INVISIBLE);
                }
            }
        });

        watchlistRecyclerView.setHasFixedSize(true);

        // Only landscape reads the landscape integer. portraitColumns is the default, so in
        // portrait the grid uses how_many_rows_in_watchlist.
        int portraitColumns = getResources().getInteger(R.integer.how_many_rows_in_watchlist);
        int landscapeColumns = portraitColumns;
        int orientation = getActivity().getResources().getConfiguration().orientation;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeColumns = getResources().getInteger(R.integer.how_many_rows_in_watchlist_landscape);
        }

        watchlistLayoutManager = new LinearLayoutManager(getActivity());
        gridWatchlistLayoutManager = new GridLayoutManager(getActivity(), landscapeColumns);

        // The portrait_only bool resource selects a single-column linear list; otherwise the grid
        // with the column count above is used.
        if(getResources().getBoolean(R.bool.portrait_only)) {
            watchlistRecyclerView.setLayoutManager(watchlistLayoutManager);
        } else {
            watchlistRecyclerView.setLayoutManager(gridWatchlistLayoutManager);
        }
        watchlistRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // onDraw is empty, so no divider is painted. DividerItemDecoration's getItemOffsets still
        // reserves the divider's height below each row.
        watchlistRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL) {
            @Override
            public void onDraw(Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            }
        });

        watchlistRecyclerView.setAdapter(watchlistAdapter);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void updateDataInWatchlist() {
        // The language parameter is userLanguage, a hyphen and userLocale. dataDownloader's locale
        // is also matched later against each country release's iso_3166_1 code.
        dataDownloader = new DataDownloader();
        final String userLocale = dataDownloader.getUserLocale();
        final String userLanguage = dataDownloader.getUserLanguage();

        if(AppController.watchlistMoviesList.size() > 0) {
            // One request is queued per entry. movie is captured per iteration, so each callback
            // compares against the entry it was queued for. Volley delivers the responses on the
            // main thread, in no fixed order.
            for(int i = 0; i<AppController.watchlistMoviesList.size(); ++i) {
                final WatchlistMovie movie = AppController.watchlistMoviesList.get(i);

                // append_to_response=releases adds the per-country releases object that is read
                // below.
                String url = "https://api.themoviedb.org/3/movie/" + movie.getId() + "?api_key="+ getString(R.string.api_key) + "&language=" + userLanguage + "-" + userLocale + "&append_to_response=releases";

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                        url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Working on a copy leaves the original movie unchanged, so
                        // rescheduleReminder can receive both the old and the new version.
                        WatchlistMovie updatedWatchlistMovie = new WatchlistMovie(movie.getId(), movie.getOriginalTitle(), movie.getTitle(), movie.getReleaseDate(), movie.getReleaseDateCountry(), movie.getNotificationType());

                        boolean refreshNeeded = false;
                        boolean refreshReminders = false;

                        try {
                            // getString throws JSONException for a missing key. The catch below
                            // then drops every change for this movie, because the list is only
                            // written at the end.
                            if(!response.getString("title").equals(movie.getTitle())) {
                                refreshNeeded = true;
                                updatedWatchlistMovie.setTitle(response.getString("title"));
                            }

                            // A null or empty world date from the API never overwrites the stored
                            // one. Only a type 0 reminder depends on the world date, so only that
                            // type is rescheduled.
                            if(!AppController.isNullOrEmpty(response.getString("release_date")) && !(response.getString("release_date").equals(movie.getReleaseDate()))) {
                                refreshNeeded = true;
                                updatedWatchlistMovie.setReleaseDate(response.getString("release_date"));

                                if(movie.getNotificationType() == 0) {
                                    refreshReminders = true;
                                }
                            }

                            JSONObject jsonObjectCountryReleases = response.getJSONObject("releases");
                            JSONArray jsonArrayCountryReleases = jsonObjectCountryReleases.getJSONArray("countries");
                            String newCountryDate = null;

                            if(jsonArrayCountryReleases.length() > 0) {
                                // When several countries entries match the locale (case ignored),
                                // the last one wins.
                                for(int i=0; i < jsonArrayCountryReleases.length(); i++) {
                                    JSONObject countryRelease = (JSONObject) jsonArrayCountryReleases.get(i);

                                    if(countryRelease.getString("iso_3166_1").equalsIgnoreCase(dataDownloader.getUserLocale())) {
                                        newCountryDate = countryRelease.getString("release_date");
                                    }
                                }
                            }

                            // With no matching country, newCountryDate stays null and the stored
                            // country date is kept. A change reschedules only a type 1 reminder.
                            if((newCountryDate != null) && !(newCountryDate.equals(movie.getReleaseDateCountry()))) {
                                refreshNeeded = true;
                                updatedWatchlistMovie.setReleaseDateCountry(newCountryDate);

                                if(movie.getNotificationType() == 1) {
                                    refreshReminders = true;
                                }
                            }

                            if(refreshNeeded == true) {
                                // The position is looked up again because the list may have
                                // changed since the request was queued. WatchlistMovie does not
                                // override equals, so this finds the same object instance. A
                                // movie removed in the meantime is neither updated nor reminded.
                                int index = AppController.watchlistMoviesList.indexOf(movie);
                                if(index < 0) {
                                    return;
                                }
                                AppController.watchlistMoviesList.set(index, updatedWatchlistMovie);

                                // The adapter is null until the first onCreateView; the list is
                                // still updated and saved without it.
                                if(watchlistAdapter!=null) {
                                    watchlistAdapter.notifyItemChanged(index);
                                }

                                SharedPref.updateSharedPref();
                            }

                            // refreshReminders is only set together with refreshNeeded, so a
                            // reschedule always comes after the list update above.
                            if(refreshReminders == true) {
                                ReminderHandler.rescheduleReminder(movie, updatedWatchlistMovie);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

                    // HIGH priority lets these requests go ahead of normal-priority ones in the
                    // shared Volley queue.
                    @Override
                    public Priority getPriority() {
                        return Priority.HIGH;
                    }
                };

                AppController.getInstance().addToRequestQueue(jsonObjectRequest);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Zero means no refresh was ever recorded, so one runs at once. Otherwise the gap is
        // compared with 4320000 ms: a last refresh 5000000 ms ago triggers one, and one 3000000 ms
        // ago does not. The timestamp is saved when requests are queued, so even failed requests
        // wait out the full interval.
        long lastUpdateWatchlist = SharedPref.getLastUpdateWatchlist();

        if(lastUpdateWatchlist != 0) {
            if(System.currentTimeMillis()-lastUpdateWatchlist > 4320000L) {
                updateDataInWatchlist();
                SharedPref.setLastUpdateWatchlist(System.currentTimeMillis());
            }
        } else {
            updateDataInWatchlist();
            SharedPref.setLastUpdateWatchlist(System.currentTimeMillis());
        }
    }

    public void fillWatchlist() {
        // Clearing first makes a repeated call replace the list rather than append the saved
        // entries a second time.
        if(AppController.watchlistMoviesList.size() > 0) {
            AppController.watchlistMoviesList.clear();
        }

        if(SharedPref.getWatchlistString() != null) {
            // The anonymous TypeToken subclass keeps the generic List<WatchlistMovie> type so Gson
            // builds WatchlistMovie objects.
            Type type = new TypeToken<List<WatchlistMovie>>(){}.getType();
            List<WatchlistMovie> watchlistMoviesListTemp = new Gson().fromJson(SharedPref.getWatchlistString(), type);

            AppController.watchlistMoviesList.addAll(watchlistMoviesListTemp);
        }

        if(AppController.watchlistMoviesList.size() > 0) {
            // After a forced close, all reminders are rebuilt from the reloaded entries. The flag
            // is reset afterwards whether or not that ran.
            if(AppController.wasForceClosed == true) {
                ReminderHandler.updateAllReminders();
            }
        }

        AppController.wasForceClosed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static adapter outlives this view; detaching it unregisters the RecyclerView's own
        // observer from that adapter.
        watchlistRecyclerView.setAdapter(null);
    }
}
