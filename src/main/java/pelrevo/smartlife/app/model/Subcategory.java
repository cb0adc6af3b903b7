/*
 * One category entry with a numeric id, a title and an icon URL. It can be parsed from a reply or
 * built in code with the full constructor.
 */
package pelrevo.smartlife.app.model;

/**
 * A category entry: numeric id, title and icon.
 */
public class Subcategory {
    private int id;
    private String title;
    private String img_url;

    /**
     * Leaves id at 0 and title and img_url null until a parser fills them.
     */
    public Subcategory() {
    }

    public Subcategory(int id, String title, String img_url) {
        this.id = id;
        this.title = title;
        this.img_url = img_url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }
}
