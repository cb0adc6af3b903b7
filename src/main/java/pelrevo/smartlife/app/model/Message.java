package pelrevo.smartlife.app.model;

/**
 * A notification: type is "brand", "promoaction", "history", "transfer", "correction" or
 * "message", and entry_id the id it points to.
 */
public class Message {
    private String title;
    private String message;
    private String created_at;
    private String img_url;
    private String type;
    private String entry_id;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getType() {
        return type;
    }

    public String getEntry_id() {
        return entry_id;
    }
}
