package pelrevo.smartlife.app.model;

/**
 * A mobile operator's plan; cost is a numeric string of points.
 */
public class ServicePlan {
    private String id;
    private String title;
    private String text;
    private String img_url;
    private String cost;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getCost() {
        return cost;
    }
}
