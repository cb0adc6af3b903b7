package pelrevo.smartlife.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A partner's store: address, phones and coordinates. name and brandIconUrl are set on the client
 * from the promotion's brand.
 */
public class Store implements Serializable {
    private String id;
    private String address;
    private List<String> phones;
    private double lat;
    private double lng;
    private String name;
    private String brandIconUrl;

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public List<String> getPhones() {
        return phones;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBrandIconUrl(String brandIconUrl) {
        this.brandIconUrl = brandIconUrl;
    }
}
