/*
 * Read-only purchase record: id, title, cash and count as strings, plus a category and a linked
 * promo action. There are no setters or constructors, so the fields stay null unless filled from
 * outside this class.
 */
package pelrevo.smartlife.app.model;

public class Purchase {
    private String id;
    private String title;
    private String cash;
    private String count;
    private Subcategory category;
    private PromoData promoaction;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCash() {
        return cash;
    }

    public String getCount() {
        return count;
    }

    public Subcategory getCategory() {
        return category;
    }

    public PromoData getPromoaction() {
        return promoaction;
    }
}
