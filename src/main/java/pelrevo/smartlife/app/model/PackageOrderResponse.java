package pelrevo.smartlife.app.model;

/**
 * Reply of a plan purchase, not wrapped in Response: diff is the days an active plan still runs.
 */
public class PackageOrderResponse {
    private String status_code;
    private int diff;

    public String getStatus_code() {
        return status_code;
    }

    public int getDiff() {
        return diff;
    }
}
