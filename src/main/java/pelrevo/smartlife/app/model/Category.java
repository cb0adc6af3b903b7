/*
 * A Subcategory that adds a type code, a brand id, a banner URL and a list of child subcategories.
 * isCategory is true for type "0" or "2", and isInsurance for "1"; the codes "3" to "10" and any
 * other value make both false.
 */
package pelrevo.smartlife.app.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Category extends Subcategory {
    public static final String CATEGORY_TYPE = "0";
    public static final String INSURANCE_TYPE = "1";
    public static final String PARTNER_WITH_CATEGORIES = "2";
    public static final String OTHER_TYPE_3 = "3";
    public static final String OTHER_TYPE_4 = "4";
    public static final String OTHER_TYPE_5 = "5";
    public static final String OTHER_TYPE_6 = "6";
    public static final String OTHER_TYPE_7 = "7";
    public static final String OTHER_TYPE_8 = "8";
    public static final String OTHER_TYPE_9 = "9";
    public static final String OTHER_TYPE_10 = "10";
    String type;
    String brand_id;
    String banner_url;
    /**
     * Starts as an empty list; the four-argument constructor and setChildren replace it with
     * whatever list they are given, which may be null.
     */
    List<Subcategory> children = new ArrayList<>();

    public Category() {
    }

    public Category(int id, String title, String img_url, List<Subcategory> children) {
        super(id, title, img_url);
        this.children = children;
    }

    public List<Subcategory> getChildren() {
        return children;
    }

    public void setChildren(List<Subcategory> children) {
        this.children = children;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public boolean isCategory() {
        // A null or empty type gives false here instead of throwing.
        return !TextUtils.isEmpty(type) && (type.equals(CATEGORY_TYPE) || type.equals(PARTNER_WITH_CATEGORIES));
    }

    public boolean isInsurance() {
        return !TextUtils.isEmpty(type) && (type.equals(INSURANCE_TYPE));
    }
}
