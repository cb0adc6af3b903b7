package pelrevo.smartlife.app.api;

import pelrevo.smartlife.app.model.Response;

import retrofit.RetrofitError;

/**
 * complete takes a Response of the payload type T; callers that use it raw cast the payload
 * themselves.
 */
public interface RetrofitCallback<T> {
    void complete(Response<T> response);

    void failure(RetrofitError error);
}
