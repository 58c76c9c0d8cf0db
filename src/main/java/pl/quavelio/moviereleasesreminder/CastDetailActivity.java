package pl.quavelio.moviereleasesreminder;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole cast of the movie given in extra "id", each row the actor's name and character. A tap
 * opens the actor's IMDb page.
 */
@SuppressWarnings("ConstantConditions")
public class CastDetailActivity extends AppCompatActivity {
    private static final String TMDB_URL = "https://api.themoviedb.org/3/movie/";
    private static final String ID_STRING = "id";
    private static final String NAME = "name";
    private static final String CHARACTER = "character";
    private final List<JSONObject> castList = new ArrayList<>();
    private CastAdapter castAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_detail);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.cast));

        RecyclerView castRecyclerView = findViewById(R.id.cast_recycler_view);
        castRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        castAdapter = new CastAdapter();
        castRecyclerView.setAdapter(castAdapter);
        castRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, castRecyclerView,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        if (position < 0 || position >= castList.size()) {
                            return;
                        }
                        if (MainActivity.isNetworkAvailable()) {
                            DataDownloader.getActorData(castList.get(position).optString(ID_STRING), CastDetailActivity.this);
                        } else {
                            Toasty.error(CastDetailActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT, true).show();
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));

        getCast(getIntent().getStringExtra(ID_STRING));
    }

    /**
     * Same key and language as the details screen asks with.
     */
    private void getCast(String movieId) {
        DataDownloader dataDownloader = new DataDownloader();
        String url = TMDB_URL + movieId + "/credits?api_key=" + getString(R.string.api_key) + "&language="
                + dataDownloader.getUserLanguage() + "-" + dataDownloader.getUserLocale();

        JsonObjectRequest castRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray castArray = response.getJSONArray("cast");
                            castList.clear();
                            for (int i = 0; i < castArray.length(); i++) {
                                castList.add(castArray.getJSONObject(i));
                            }
                            castAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(CastDetailActivity.this, getString(R.string.error_downloading_data), Toast.LENGTH_SHORT, true).show();
            }
        });
        AppController.getInstance().addToRequestQueue(castRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class CastAdapter extends RecyclerView.Adapter<CastAdapter.CastViewHolder> {
        @NonNull
        @Override
        public CastViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CastViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cast_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CastViewHolder holder, int position) {
            JSONObject cast = castList.get(position);
            holder.name.setText(cast.optString(NAME));
            // A JSON null or missing character leaves the line empty.
            String character = cast.optString(CHARACTER);
            holder.character.setText(AppController.isNullOrEmpty(character) ? "" : character);
        }

        @Override
        public int getItemCount() {
            return castList.size();
        }

        class CastViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView character;

            CastViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.cast_name);
                character = itemView.findViewById(R.id.cast_character);
            }
        }
    }
}
