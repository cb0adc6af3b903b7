package pelrevo.smartlife.app.model;

import java.util.List;

/**
 * A promotion: the fields it shares with a brand, plus its own brand, discount ("0" for a new one),
 * end date and top images.
 */
public class PromoData extends Brand {
    private Brand brand;
    private String discount;
    private String ends_at;
    private List<String> img_top_url;

    public Brand getBrand() {
        return brand;
    }

    public String getDiscount() {
        return discount;
    }

    public String getEnds_at() {
        return ends_at;
    }

    public List<String> getImg_top_url() {
        return img_top_url;
    }

    public List<String> getEmails() {
        return getContactsInfo().getEmails();
    }

    public List<String> getLinks() {
        return getContactsInfo().getLinks();
    }
}
