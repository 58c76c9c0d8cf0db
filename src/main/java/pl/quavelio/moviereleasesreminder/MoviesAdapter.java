package pl.quavelio.moviereleasesreminder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * Rows of a movie list: the image, the title and the release date. Taps are handled by the
 * screen's RecyclerTouchListener.
 */
public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MyViewHolder> {
    /**
     * w780 is a size TMDb serves for both backdrops and posters, the fallback.
     */
    private static final String IMAGE_URL = "https://image.tmdb.org/t/p/w780";

    /**
     * The caller's list, not a copy: the screens change it and then notify this adapter.
     */
    private List<Movie> moviesList;

    public MoviesAdapter(List<Movie> moviesList) {
        this.moviesList = moviesList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Movie movie = moviesList.get(position);
        holder.title.setText(movie.getTitle());
        holder.releaseDate.setText(MovieInfoActivity.getFormattedDateForLocale(movie.getReleaseDate(), false));
        // A film without any image shows the placeholder instead of asking for a missing file.
        String imageUrl = AppController.isNullOrEmpty(movie.getImagePath()) ? null : IMAGE_URL + movie.getImagePath();
        holder.image.setImageUrl(imageUrl, AppController.getInstance().getImageLoader());
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView image;
        public TextView title;
        public TextView releaseDate;

        public MyViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.movie_image);
            image.setDefaultImageResId(R.drawable.film_gold);
            image.setErrorImageResId(R.drawable.film_gold);
            title = itemView.findViewById(R.id.movie_title);
            releaseDate = itemView.findViewById(R.id.movie_release_date);
        }
    }
}
