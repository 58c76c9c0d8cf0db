/*
 * Fetches data from the TMDb web API through the Volley request queue in AppController and feeds
 * the results into the UI. getGenres fills two genre maps in both directions (id to name and name
 * to id) and, when the upcoming-movies spinner holds only its placeholder, rebuilds the spinner
 * from them. getActorData looks up an actor's IMDb id and opens that page in a browser. Both
 * requests are asynchronous: the methods return at once, and all work happens in the listeners
 * once a response or error arrives.
 */
package pl.quavelio.moviereleasesreminder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import es.dmoral.toasty.Toasty;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataDownloader extends MainActivity {
    /**
     * Field initializers run in the order they are written, so api_key must stay above
     * genresArrayURL. If it came after, the URL would be built while api_key was still null and
     * would contain the text "null".
     */
    private final String api_key = AppController.resources.getString(R.string.api_key);
    /**
     * Built once, when the object is constructed, so it uses the language and country in effect at
     * that moment. A later locale change needs a new instance.
     */
    private final String genresArrayURL = "https://api.themoviedb.org/3/genre/movie/list?api_key="
            + api_key + "&language=" + getUserLanguage() + "-" + getUserLocale();

    /**
     * Returns a lowercase language code such as "pl", used as the first half of the language
     * parameter.
     */
    public String getUserLanguage() {
        return Locale.getDefault().getLanguage().toLowerCase();
    }

    /**
     * Prefers the SIM's country, then the network's. Returns an uppercase two-letter code such as
     * "PL", or the default locale's country when neither source gives one. Uppercasing uses
     * Locale.ENGLISH so the result does not depend on the device locale's case rules.
     */
    public String getUserLocale(){
        try {
            TelephonyManager tm = (TelephonyManager) AppController.context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = tm.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2)
                return countryCode.toUpperCase(Locale.ENGLISH);

            // For CDMA phones the network country is skipped and the default locale is used
            // instead.
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = tm.getNetworkCountryIso();
                if (countryCode != null && countryCode.length() == 2)
                    return countryCode.toUpperCase(Locale.ENGLISH);
            }
            // Neither telephony source gave a two-letter code. On a Polish-language device with no
            // SIM, for example, this can yield "PL", making the genres URL end in language=pl-PL.
            return Locale.getDefault().getCountry();
        } catch (Exception e) {
            // An exception, such as a missing telephony service, also falls back to the default
            // locale's country, which can be an empty string.
            return Locale.getDefault().getCountry();
        }
    }

    /**
     * Sends the request and returns at once. The maps and spinner change later, when the listener
     * runs, so callers cannot read new genres right after this call.
     */
    public void getGenres(final Context context) {
        JsonObjectRequest jsonObjGenresArrayRequest = new JsonObjectRequest(Request.Method.GET, genresArrayURL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("genres");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject genre = jsonArray.getJSONObject(i);
                                String genreId = genre.getString("id");
                                String genreName = genre.getString("name");

                                // Both maps are filled from the same pair. A name returned twice
                                // with different ids keeps only the last id in genresNamesAndIds.
                                genresIdsAndNames.put(genreId, genreName);
                                genresNamesAndIds.put(genreName, genreId);
                            }

                            // The list is rebuilt only when the spinner and adapter already exist
                            // and the list has at most one entry, such as just the "all genres"
                            // placeholder. A list that is already filled is left alone, so a
                            // repeated download does not reset the user's choice.
                            if(UpcomingFragment.genreSpinner != null && UpcomingFragment.genreAdapter != null && UpcomingFragment.genresNames.size() < 2) {
                                // Cleared first so the placeholder is not added twice when one
                                // entry was already present.
                                UpcomingFragment.genresNames.clear();
                                UpcomingFragment.genresNames.add(AppController.resources.getString(R.string.all_genres));
                                UpcomingFragment.genresNames.addAll(genresNamesAndIds.keySet());

                                UpcomingFragment.genreAdapter = new ArrayAdapter<>(
                                        context, android.R.layout.simple_spinner_item,
                                        UpcomingFragment.genresNames.toArray(new String[UpcomingFragment.genresNames.size()]));
                                UpcomingFragment.genreAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
                                UpcomingFragment.genreSpinner.setAdapter(UpcomingFragment.genreAdapter);
                                // Index 0 is the "all genres" entry added above, so the spinner
                                // starts unfiltered. The false argument turns off the selection
                                // animation.
                                UpcomingFragment.genreSpinner.setSelection(0, false);
                            }

                        } catch (JSONException e) {
                            // A malformed entry stops the loop here, but the genres added before
                            // it stay in both maps.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // On a network or server error the maps and spinner are left as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are ignored
            }
        });

        // Adding JsonObject request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjGenresArrayRequest);
    }
    /**
     * Static, so it can be called without an instance. It builds its URL itself, with the key from
     * resources and a fixed "en" language, instead of using any instance field.
     */
    public static void getActorData(String actorId, final Context context) {
        /*
        Opens the IMDb page of the actor with the given TMDb ID
         */
        String actorURL = "https://api.themoviedb.org/3/person/" + actorId + "/external_ids?api_key="
                + AppController.resources.getString(R.string.api_key) + "&language=en";

        JsonObjectRequest actorObjRequest = new JsonObjectRequest(Request.Method.GET, actorURL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing key throws JSONException, which is caught below. A JSON
                            // null comes back as the text "null", which is why the next check
                            // compares against that string.
                            String imdbId = response.getString("imdb_id");

                            // Opens the browser only for a real id. A "null" value or an empty id
                            // shows the "profile doesn't exist" message instead.
                            if (!imdbId.equalsIgnoreCase("null") && !imdbId.equalsIgnoreCase("") && !imdbId.isEmpty()) {
                                String imdbUrl = "http://www.imdb.com/name/" + imdbId + "/";
                                try {
                                    Intent browserApp = new Intent(Intent.ACTION_VIEW, Uri.parse(imdbUrl));
                                    // Starts the browser from the context that was passed in. If
                                    // no app can handle the URL, the catch below shows an error
                                    // toast instead of letting the exception escape.
                                    context.startActivity(browserApp);
                                } catch (ActivityNotFoundException e) {//If no web browser installed
                                    Toasty.error(context, AppController.resources.getString(R.string.no_web_browser),
                                            Toast.LENGTH_SHORT, true).show();
                                    e.printStackTrace();
                                }
                            } else {
                                Toasty.error(context, AppController.resources.getString(R.string.imdb_profile_doesnt_exist),
                                        Toast.LENGTH_SHORT, true).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, unlike in getGenres, are reported to the user with an error
                // toast.
                Toasty.error(context, AppController.resources.getString(R.string.error_downloading_data),
                        Toast.LENGTH_SHORT, true).show();
            }
        });

        AppController.getInstance().addToRequestQueue(actorObjRequest);
    }


}
