package pl.quavelio.moviereleasesreminder;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. Holds the static state the screens share: resources, the watchlist, the ad
 * consent type, and one Volley queue with its image loader.
 */
public class AppController extends Application {
    static final int UNKNOWN_AD = 0;
    static final int PERSONALIZED_AD = 1;
    static final int NON_PERSONALIZED_AD = 2;
    /**
     * Stays UNKNOWN_AD, and no ad is requested, until MainActivity has the user's consent answer.
     */
    static int adType = UNKNOWN_AD;
    static Resources resources;
    static Context context;
    static List<WatchlistMovie> watchlistMoviesList = new ArrayList<>();
    /**
     * True when the watchlist's alarms were lost, as a force stop does, so that
     * WatchlistFragment.fillWatchlist sets them again.
     */
    static boolean wasForceClosed;
    /**
     * When this system property names a base address, such as "http://127.0.0.1:8080", requests
     * to the TMDb API and image hosts go there instead. Unset, TMDb is called as written.
     */
    private static final String TMDB_URL_PROPERTY = "tmdb.url";
    private static final String TMDB_HOSTS = "^https://(api\\.themoviedb\\.org|image\\.tmdb\\.org)";
    private static AppController instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        resources = getResources();
        context = getApplicationContext();
        SharedPref.init(this);

        // The saved watchlist is loaded here too, so a screen opened from a reminder finds it.
        // WatchlistFragment loads it again when the main screen starts.
        if (SharedPref.getWatchlistString() != null) {
            watchlistMoviesList = new Gson().fromJson(SharedPref.getWatchlistString(),
                    new TypeToken<ArrayList<WatchlistMovie>>(){}.getType());
        }
        wasForceClosed = ReminderHandler.wereRemindersLost();
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * JSONObject.getString gives the text "null" for a JSON null, so that counts as empty too.
     */
    static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty() || text.equalsIgnoreCase("null");
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            final String baseUrl = System.getProperty(TMDB_URL_PROPERTY);
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    if (isNullOrEmpty(baseUrl)) {
                        return originalUrl;
                    }
                    return originalUrl.replaceFirst(TMDB_HOSTS, baseUrl);
                }
            });
            requestQueue = Volley.newRequestQueue(getApplicationContext(), stack);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> cache = new LruCache<>(50);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
