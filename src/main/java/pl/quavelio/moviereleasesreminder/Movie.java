package pl.quavelio.moviereleasesreminder;

/**
 * One film of a list (upcoming or search results). The release date is a "yyyy-MM-dd" string and
 * the image path is TMDb's file path, such as "/abc.jpg", or the text "null" when it has none.
 */
public class Movie {
    private String id;
    private String title;
    private String releaseDate;
    private String imagePath;

    public Movie(String id, String title, String releaseDate, String imagePath) {
        this.id = id;
        this.title = title;
        this.releaseDate = releaseDate;
        this.imagePath = imagePath;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getImagePath() {
        return imagePath;
    }
}
