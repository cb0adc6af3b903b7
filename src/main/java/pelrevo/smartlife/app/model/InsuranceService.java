package pelrevo.smartlife.app.model;

/**
 * An insurance type of a partner; doc holds its requirements. brand_id is set on the client.
 */
public class InsuranceService {
    private String id;
    private String title;
    private String img_url;
    private String banner_url;
    private String doc;
    private String brand_id;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public String getDoc() {
        return doc;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }
}
