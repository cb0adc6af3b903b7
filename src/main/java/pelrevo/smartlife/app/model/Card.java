/*
 * Holds one bound card as parsed from a reply: its number, activation time, creator and brand
 * title, read through getters only.
 */
package pelrevo.smartlife.app.model;

/**
 * A loyalty card bound to the user.
 */
public class Card {
    private String card_number;
    private String activated_at;
    private String created_by;
    private String brandTitle;

    public String getCard_number() {
        return card_number;
    }

    public String getActivated_at() {
        return activated_at;
    }

    public String getCreated_by() {
        return created_by;
    }

    public String getBrandTitle() {
        return brandTitle;
    }
}
