/*
 * Read-only holder of the unread notification count as a string; it is null unless filled from
 * outside.
 */
package pelrevo.smartlife.app.model;

public class UnreadNotificationCounter {

    private String unread;

    public String getUnread() {
        return unread;
    }
}
