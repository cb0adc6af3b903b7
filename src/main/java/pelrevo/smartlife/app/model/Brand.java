/*
 * Partner record whose getters replace missing values with defaults. Counts come back as "0" when
 * null, id and title as "", and the percent gets a "+" prefix. The type string is compared with
 * the TYPE constants, the first category supplies the subcategory icon, and the contact lists are
 * bundled into a new ContactsInfo on request.
 */
package pelrevo.smartlife.app.model;

import java.util.List;

public class Brand {
    public static final String TYPE_OTHERS = "0";
    public static final String TYPE_INSURANCE = "1";
    public static final String TYPE_MOBILE = "2";
    /**
     * Returned by getSubcategoryIconPath when no usable first-category icon exists.
     */
    private static final String BRAND_EMPTY_SUBCATEGORY_ICON = "";
    private List<String> phones;
    private List<String> links;
    private List<String> emails;
    private List<BlockData> blocks;
    private String id;
    private String partner_id;
    private String purchases;
    private String img_url;
    private String title;
    private String percent;
    private String likes;
    private String views;
    private String comments;
    private String is_liked;
    private List<Category> categories;
    private List<Store> stores;
    /**
     * Has no default value; isInsurancePartner and isMobilePartner call equals on it, so both
     * throw NullPointerException while it is null.
     */
    public String type;
    protected List<MobileService> services;

    public List<BlockData> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<BlockData> blocks) {
        this.blocks = blocks;
    }

    public void setPurchases(String purchases) {
        this.purchases = purchases;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPartner_id(String partner_id) {
        this.partner_id = partner_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setIs_liked(String is_liked) {
        this.is_liked = is_liked;
    }

    public String getPurchases() {
        // Only null is replaced; an empty string is returned as it is.
        return purchases == null ? "0" : purchases;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getPercent() {
        // Null or "" gives "0"; otherwise a plus sign is prepended, so "5" becomes "+5".
        return percent == null || percent.isEmpty() ? "0" : "+" + percent;
    }

    public String getLikes() {
        return likes == null ? "0" : likes;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getComments() {
        return comments;
    }

    public String getIs_liked() {
        return is_liked;
    }

    public List<Store> getStores() {
        return stores;
    }

    public void setStores(List<Store> stores) {
        this.stores = stores;
    }

    public String getViews() {
        return views == null ? "0" : views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public void setType(String type) {
        this.type = type;

    }

    public boolean isInsurancePartner() {
        return type.equals(TYPE_INSURANCE);
    }

    public boolean isMobilePartner() {
        return type.equals(TYPE_MOBILE);
    }

    public String getSubcategoryIconPath() {
        String brandIcon;
        // The checks run in order, so get(0) is reached only on a non-empty list; a null first
        // entry or a null image URL falls back to the empty icon.
        if (categories != null && categories.size() > 0 && categories.get(0) != null &&
                categories.get(0).getImg_url() != null)
            brandIcon = categories.get(0).getImg_url();
        else
            brandIcon = BRAND_EMPTY_SUBCATEGORY_ICON;
        return brandIcon;
    }

    /**
     * A new ContactsInfo is built on each call from the brand's links, emails, phones and stores
     * lists.
     */
    public ContactsInfo getContactsInfo() {
        ContactsInfo contactsInfo = new ContactsInfo();
        contactsInfo.setLinks(links);
        contactsInfo.setEmails(emails);
        contactsInfo.setPhones(phones);
        contactsInfo.setStores(stores);

        return contactsInfo;
    }

    /**
     * This class has no setter for services.
     */
    public List<MobileService> getServices() {
        return services;
    }
}
