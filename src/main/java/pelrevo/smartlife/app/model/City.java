package pelrevo.smartlife.app.model;

/**
 * A city the user may live in.
 */
public class City {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
