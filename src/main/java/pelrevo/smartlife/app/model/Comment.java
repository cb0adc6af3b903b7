package pelrevo.smartlife.app.model;

/**
 * A comment on a promotion or brand, with the partner's answer if any.
 */
public class Comment {
    private String first_name;
    private String last_name;
    private String avatar_url;
    private String created_at;
    private String text;
    private String answer;

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getText() {
        return text;
    }

    public String getAnswer() {
        return answer;
    }
}
