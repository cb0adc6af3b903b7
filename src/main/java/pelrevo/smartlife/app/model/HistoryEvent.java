/*
 * One history entry as the server sends it. The type string decides which fields apply: the three
 * is... methods compare it with the constants, brand, store, card_number, cash_spent and purchases
 * describe a purchase, and from and to the two users of a transfer. Points holds the point amounts
 * as strings.
 */
package pelrevo.smartlife.app.model;

import java.util.ArrayList;

import pelrevo.smartlife.app.utils.Constant;

/**
 * One entry of the user's history. type is "0" purchase, "1" transfer, "2" correction, "5" mobile
 * plan; from and to are the users of a transfer.
 */
public class HistoryEvent {
    private String id;
    private String type;
    private String created_at;
    /**
     * The same moment as created_at, sent as a number, which makes it usable for sorting or
     * comparing without parsing the text.
     */
    private long created_at_timestamp;
    private Brand brand;
    private Store store;
    private String card_number;
    private String cash_spent;
    private String message;
    private Profile from;
    private Profile to;
    /**
     * Point amounts of this event; see Points.
     */
    private Points points;
    /**
     * Both are kept as the server's strings, not parsed into booleans.
     */
    private String returnable;
    private String returned;
    private ArrayList<Purchase> purchases;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * The constant is turned into a string and compared with type from that side, so a null type
     * gives false instead of throwing. If the constant is 0, type "0" matches.
     */
    public boolean isPurchase() {
        return String.valueOf(Constant.TYPE_PURCHASE).equals(type);
    }

    public boolean isTrasfer() {
        return String.valueOf(Constant.TYPE_TRANSFER).equals(type);
    }

    public boolean isCorrection() {
        return String.valueOf(Constant.TYPE_CORRECTION).equals(type);
    }

    public String getCreated_at() {
        return created_at;
    }

    public long getCreated_at_timestamp() {
        return created_at_timestamp;
    }

    public Brand getBrand() {
        return brand;
    }

    public Store getStore() {
        return store;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getCash_spent() {
        return cash_spent;
    }

    public String getMessage() {
        return message;
    }

    public Profile getFrom() {
        return from;
    }

    public Profile getTo() {
        return to;
    }

    public Points getPoints() {
        return points;
    }

    public String getReturnable() {
        return returnable;
    }

    public String getReturned() {
        return returned;
    }

    public ArrayList<Purchase> getPurchases() {
        return purchases;
    }

    /**
     * Points of an event: gained at once, spent, and gained after delay_days ("0" once gained).
     */
    public static class Points {
        /**
         * All four amounts are strings exactly as received; callers must parse them before doing
         * arithmetic.
         */
        private String gained_immediate;
        private String spent;
        private String delay_days;
        private String gained_delay;

        public String getGained_immediate() {
            return gained_immediate;
        }

        public String getSpent() {
            return spent;
        }

        public String getDelay_days() {
            return delay_days;
        }

        public String getGained_delay() {
            return gained_delay;
        }
    }
}
