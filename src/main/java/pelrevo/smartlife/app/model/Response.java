package pelrevo.smartlife.app.model;

import pelrevo.smartlife.app.utils.Constant;

/**
 * Envelope of every reply but the plan purchase: status is "success" or "error", status_code names
 * the outcome and data holds the payload.
 */
public class Response<T> {
    private String status;
    private String status_code;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getStatus_code() {
        return status_code;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return Constant.SUCCESS.equals(status);
    }
}
