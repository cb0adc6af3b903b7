package pelrevo.smartlife.app.model;

import java.util.List;

/**
 * The categories list as cached in the shared preferences.
 */
public class Categories {
    private List<Category> data;

    public Categories(List<Category> data) {
        this.data = data;
    }

    public List<Category> getData() {
        return data;
    }
}
